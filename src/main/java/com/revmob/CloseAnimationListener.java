/*
 * When the close animation ends, removes the ad view and any other children from the container and
 * then finishes the activity; start and repeat do nothing.
 */
package com.revmob;

import android.view.animation.Animation;

final class CloseAnimationListener implements Animation.AnimationListener
{
  private FullscreenActivity activity;
  
  CloseAnimationListener(FullscreenActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    this.activity.container.removeView(this.activity.adView);
    this.activity.container.removeAllViews();
    this.activity.finish();
  }
  
  public final void onAnimationRepeat(Animation animation) {}
  
  public final void onAnimationStart(Animation animation) {}
}
