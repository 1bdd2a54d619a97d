/*
 * On click, tells the activity's listener, if there is one, that the ad was dismissed, then
 * finishes the activity.
 */
package com.revmob;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
  private FullscreenActivity activity;
  
  DismissClickListener(FullscreenActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onClick(View view)
  {
    if (this.activity.listener != null) {
      this.activity.listener.onRevMobAdDismissed();
    }
    this.activity.finish();
  }
}
