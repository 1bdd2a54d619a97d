/*
 * The constructor starts a background fetch through RevMob.fetchAd and hands the answer to the UI
 * thread, where ad is set and the listener is told. show and the answer meet through
 * showWhenReceived: a show before the answer only sets the flag, and the answer then calls show
 * itself. FullscreenActivity reads ad and listener directly, hence their package access.
 */
package com.revmob;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A fullscreen ad. It starts loading from the RevMob ad server when made; show opens it in
 * FullscreenActivity, at once or as soon as it is received.
 */
public class RevMobFullscreen
{
  private final Activity activity;
  final RevMobAdsListener listener;
  JSONObject ad;
  private boolean showWhenReceived;
  
  RevMobFullscreen(final Activity activity, final RevMob revMob, final String placement, RevMobAdsListener listener)
  {
    this.activity = activity;
    this.listener = listener;
    new Thread(() -> {
      try {
        final JSONObject received = revMob.fetchAd("fullscreen", placement);
        activity.runOnUiThread(() -> {
          this.ad = received;
          if (this.listener != null) {
            this.listener.onRevMobAdReceived();
          }
          // A show that came before the answer is carried out here. After a failed fetch, ad stays
          // null and the pending show never opens.
          if (this.showWhenReceived) {
            show();
          }
        });
      } catch (final Exception e) {
        activity.runOnUiThread(() -> {
          if (this.listener != null) {
            this.listener.onRevMobAdNotReceived(e.toString());
          }
        });
      }
    }).start();
  }
  
  public void show()
  {
    if (this.ad == null) {
      this.showWhenReceived = true;
      return;
    }
    // Published just before startActivity so FullscreenActivity.onCreate finds this instance.
    FullscreenActivity.fullscreen = this;
    this.activity.startActivity(new Intent(this.activity, FullscreenActivity.class));
  }
}
