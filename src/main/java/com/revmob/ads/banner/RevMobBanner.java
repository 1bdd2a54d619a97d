/*
 * A TextView that is itself the ad. The constructor hides it and starts a background fetch through
 * RevMob.fetchAd. On the UI thread it then fills the text and click link from the answer and tells
 * the listener. The caller adds it to a layout and calls show, which makes it visible and reports
 * onRevMobAdDisplayed. hide only makes it gone again, without any callback.
 */
package com.revmob.ads.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

import org.json.JSONObject;

/**
 * A banner ad. It starts loading from the RevMob ad server when made and stays hidden until shown;
 * a click opens the ad's link.
 */
public class RevMobBanner extends TextView
{
  /** Default banner size, in dip. */
  public static final int DEFAULT_WIDTH_IN_DIP = 320;
  public static final int DEFAULT_HEIGHT_IN_DIP = 50;
  
  private RevMobAdsListener listener;
  private String clickUrl;
  
  public RevMobBanner(final Activity activity, final RevMob revMob, final String placement)
  {
    super(activity);
    // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
    setVisibility(View.GONE);
    setGravity(Gravity.CENTER);
    setOnClickListener(new View.OnClickListener() {
      public void onClick(View view)
      {
        if (RevMobBanner.this.listener != null) {
          RevMobBanner.this.listener.onRevMobAdClicked();
        }
        // The link comes from the answer's "click_url", and the view starts it through its
        // context, the Activity given to the constructor.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RevMobBanner.this.clickUrl)));
      }
    });
    // The answer is handed over on the UI thread, so a listener set right after this constructor on
    // that thread hears it.
    new Thread(() -> {
      try {
        final JSONObject ad = revMob.fetchAd("banner", placement);
        activity.runOnUiThread(() -> {
          setText(ad.optString("text"));
          // Stored for the click handler, which reads it only when clicked.
          this.clickUrl = ad.optString("click_url");
          if (this.listener != null) {
            this.listener.onRevMobAdReceived();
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
  
  /**
   * Sizes the banner at the default size, in this screen's pixels.
   */
  public void determineDefaultDimensions()
  {
    float density = getResources().getDisplayMetrics().density;
    // For example, a density of 2.0 gives 640 by 100 pixels and 1.5 gives 480 by 75; the int cast
    // drops any fraction.
    setLayoutParams(new ViewGroup.LayoutParams((int) (DEFAULT_WIDTH_IN_DIP * density), (int) (DEFAULT_HEIGHT_IN_DIP * density)));
  }
  
  public void setPublisherListener(RevMobAdsListener listener)
  {
    this.listener = listener;
  }
  
  public void show()
  {
    // Does not wait for the answer: shown before it arrives, the banner is visible with no text
    // yet and the display is still reported.
    setVisibility(View.VISIBLE);
    if (this.listener != null) {
      this.listener.onRevMobAdDisplayed();
    }
  }
  
  public void hide()
  {
    // Sends no listener callback.
    setVisibility(View.GONE);
  }
}
