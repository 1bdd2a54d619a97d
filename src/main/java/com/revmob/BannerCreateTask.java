/*
 * Creates the banner and records it, its layout params, its container and its activity in shared
 * static fields, which the hide, show and remove tasks read later. The banner sits in a container
 * that fills the activity's content area. It is sized either at full screen width or by explicit
 * margins and size.
 */
package com.revmob;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.internal.RMLog;

final class BannerCreateTask implements Runnable
{
  private RevMob revMob;
  private Activity activity;
  private String placement;
  private RevMobAdsListener listener;
  private int leftMargin;
  private int topMargin;
  private int width;
  private int height;
  private int gravity;
  
  BannerCreateTask(RevMob revMob, Activity activity, String placement, RevMobAdsListener listener, int leftMargin, int topMargin, int width, int height, int gravity)
  {
    this.revMob = revMob;
    this.activity = activity;
    this.placement = placement;
    this.listener = listener;
    this.leftMargin = leftMargin;
    this.topMargin = topMargin;
    this.width = width;
    this.height = height;
    this.gravity = gravity;
  }
  
  public final void run()
  {
    try {
    	RevMob.banner = this.revMob.createBanner(this.activity, this.placement);
    	RevMob.banner.determineDefaultDimensions();
    	RevMob.banner.setPublisherListener(this.revMob.createWrapperListenerForPublisher(this.listener, RevMob.banner));
    	
    	RevMob.bannerContainer = new RelativeLayout(this.activity.getApplicationContext());
    	
    	// -144 in every position argument means: full screen width, default aspect ratio
    	if ((this.leftMargin == -144) && (this.topMargin == -144) && (this.width == -144) && (this.height == -144))
    	{
    		// The height keeps the default aspect ratio at full screen width. Multiplying before
    		// dividing stops integer division from dropping the fraction of the ratio.
    		RevMob.bannerParams = new RelativeLayout.LayoutParams(this.revMob.screenWidth(this.activity), RevMobBanner.DEFAULT_HEIGHT_IN_DIP * this.revMob.screenWidth(this.activity) / RevMobBanner.DEFAULT_WIDTH_IN_DIP);
    		RevMob.bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		// Any gravity other than Gravity.TOP, including zero, puts the banner at the bottom.
    		if (this.gravity == Gravity.TOP) {
    			RevMob.bannerContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    		} else {
    			RevMob.bannerContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    		}
    	}
    	else
    	{
    		// This branch is taken when any one of the four values differs from -144. The values
    		// are used as the given pixel size and margins, and gravity is not applied.
    		RevMob.bannerParams = new RelativeLayout.LayoutParams(this.width, this.height);
    		RevMob.bannerParams.leftMargin = this.leftMargin;
    		RevMob.bannerParams.topMargin = this.topMargin;
    	}

    	// The container fills the content area, so banner margins count from its top-left corner.
    	this.activity.addContentView(RevMob.bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    	RevMob.bannerContainer.addView(RevMob.banner, RevMob.bannerParams);
     
    	// The activity is stored last, so it changes only once the banner is attached, and the
    	// received callback posts the show task to it. If an exception occurs, it is logged, and
    	// any static fields set by earlier steps stay set.
    	RevMob.bannerActivity = this.activity;
    }
    catch (Exception e) {
      RMLog.e(e.toString());
    }
  }
}
