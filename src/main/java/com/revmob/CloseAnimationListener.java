package com.revmob;

import android.view.View;
import android.view.animation.Animation;

final class CloseAnimationListener implements Animation.AnimationListener
{
  private FullscreenActivity activity;
  
  CloseAnimationListener(FullscreenActivity paramFullscreenActivity)
  {
    this.activity = paramFullscreenActivity;
  }
  
  /**
   * Views are detached only once the close animation has ended, so it plays fully before the
   * activity finishes.
   */
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.activity.container.removeView((View) this.activity.adView);
    this.activity.container.removeAllViews();
    this.activity.finish();
  }
  
  public final void onAnimationRepeat(Animation paramAnimation) {}
  
  public final void onAnimationStart(Animation paramAnimation) {}
}
