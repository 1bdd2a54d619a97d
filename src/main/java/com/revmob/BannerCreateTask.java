package com.revmob;

import android.app.Activity;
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
  
  BannerCreateTask(RevMob paramRevMob, Activity paramActivity, String paramString, RevMobAdsListener paramRevMobAdsListener, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    this.revMob = paramRevMob;
    this.activity = paramActivity;
    this.placement = paramString;
    this.listener = paramRevMobAdsListener;
    this.leftMargin = paramInt1;
    this.topMargin = paramInt2;
    this.width = paramInt3;
    this.height = paramInt4;
    this.gravity = paramInt5;
  }
  
  public final void run()
  {
    try {
    	// The shared fields are set step by step; if a step throws, the earlier ones keep their
    	// new values.
    	RevMob.banner = this.revMob.createBanner(this.activity, this.placement);
    	RevMob.banner.determineDefaultDimensions();
    	RevMob.banner.setPublisherListener(this.revMob.createWrapperListenerForPublisher(this.listener, RevMob.banner));
    	
    	RevMob.bannerContainer = new RelativeLayout(this.activity.getApplicationContext());
    	
    	// -144 in every position argument means: full screen width, default aspect ratio
    	if ((this.leftMargin == -144) && (this.topMargin == -144) && (this.width == -144) && (this.height == -144))
    	{
    		// Height keeps the default aspect ratio at full screen width. For example, defaults of
    		// 320 by 50 at a width of 1080 give 168.
    		RevMob.bannerParams = new RelativeLayout.LayoutParams(this.revMob.screenWidth(this.activity), (int)(RevMobBanner.DEFAULT_HEIGHT_IN_DIP * this.revMob.screenWidth(this.activity) / RevMobBanner.DEFAULT_WIDTH_IN_DIP));
    		// 14 is RelativeLayout.CENTER_HORIZONTAL.
    		RevMob.bannerParams.addRule(14);
    		// 48 is Gravity.TOP, which gives TOP|CENTER_HORIZONTAL (49). Any other value gives
    		// BOTTOM|CENTER_HORIZONTAL (81).
    		if (this.gravity == 48) {
    			RevMob.bannerContainer.setGravity(49);
    		} else {
    			RevMob.bannerContainer.setGravity(81);
    		}
    	}
    	else
    	{
    		RevMob.bannerParams = new RelativeLayout.LayoutParams(this.width, this.height);
    		RevMob.bannerParams.leftMargin = this.leftMargin;
    		RevMob.bannerParams.topMargin = this.topMargin;
    	}

    	// The container fills the content area (-1 is MATCH_PARENT), so banner margins count from
    	// its top-left corner.
    	this.activity.addContentView(RevMob.bannerContainer, new RelativeLayout.LayoutParams(-1, -1));
    	RevMob.bannerContainer.addView(RevMob.banner, RevMob.bannerParams);
     
    	// This is set last, so it stays unset if any earlier step threw. The received callback
    	// then cannot show the banner.
    	RevMob.bannerActivity = this.activity;
    }
    catch (Exception e) {
      RMLog.e(e.toString());
    }
  }
}
