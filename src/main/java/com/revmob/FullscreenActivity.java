/*
 * Builds its screen in code from the static fullscreen field: a full-size text view with the ad's
 * "text" and a close button pinned top-right. onCreate reads the field once, so
 * RevMobFullscreen.show must set it before starting the activity. A click on the ad reports
 * onRevMobAdClicked and opens "click_url". It then runs a 300 ms fade on the container, whose
 * listener is a CloseAnimationListener given this activity.
 */
package com.revmob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the fullscreen ad given to it by RevMobFullscreen.show, with a close button. A click on the
 * ad opens its link and fades the ad out before finishing.
 */
public class FullscreenActivity extends Activity
{
  /**
   * A static hand-off slot written by RevMobFullscreen.show just before the activity starts. Each
   * later show overwrites it.
   */
  static RevMobFullscreen fullscreen;
  
  RelativeLayout container;
  View adView;
  RevMobAdsListener listener;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Copied to a local, so the click handler keeps this activity's ad even if another show
    // replaces the static field meanwhile.
    final RevMobFullscreen shown = fullscreen;
    this.listener = shown.listener;
    this.container = new RelativeLayout(this);
    
    TextView text = new TextView(this);
    text.setGravity(Gravity.CENTER);
    text.setText(shown.ad.optString("text"));
    text.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view)
      {
        if (FullscreenActivity.this.listener != null) {
          FullscreenActivity.this.listener.onRevMobAdClicked();
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shown.ad.optString("click_url"))));
        // Alpha goes from 1 to 0 over 300 ms. The whole container fades, close button included,
        // while the link opens.
        Animation close = new AlphaAnimation(1.0F, 0.0F);
        close.setDuration(300L);
        close.setAnimationListener(new CloseAnimationListener(FullscreenActivity.this));
        FullscreenActivity.this.container.startAnimation(close);
      }
    });
    this.adView = text;
    // Added before the close button, so the button, added later, draws above it in the
    // RelativeLayout.
    this.container.addView(this.adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    
    Button closeButton = new Button(this);
    closeButton.setText("X");
    closeButton.setOnClickListener(new DismissClickListener(this));
    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    this.container.addView(closeButton, closeParams);
    
    setContentView(this.container);
    // Reported only after setContentView, once the views are attached to the window.
    if (this.listener != null) {
      this.listener.onRevMobAdDisplayed();
    }
  }
}
