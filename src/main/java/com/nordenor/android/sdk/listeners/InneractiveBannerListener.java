/*
 * Forwards Inneractive banner events to the ad client view. isReceived makes the load result
 * one-shot: the first of loaded or failed is reported and later load events are ignored. On a
 * failure the view is hidden unless the constructor's visibility flag keeps it. Clicks are
 * forwarded every time, and the expand, collapse, resize and browser events are only logged.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

/**
 * 
 * Methods are called when load state changes.  
 *
 */
public class InneractiveBannerListener extends AbstractAdListener implements InneractiveAdView.InneractiveBannerAdListener {
	
    private final AbstractAdClientView adClientView;
   
    /**
     * Set after the first load outcome and never reset within this instance.
     */
    private boolean isReceived = false;
    
    /**
     * When false, a failed load sets the view to GONE, so it takes no layout space.
     */
    private boolean visibility;

    public InneractiveBannerListener(final AbstractAdClientView adClientView, boolean insVisibility) {
    	super(AdNetworkType.INNERACTIVE);
    	this.adClientView = adClientView;
    	isReceived = false;
    	visibility = insVisibility;
	}
    
    @Override
	public void inneractiveBannerLoaded(InneractiveAdView adView) {
    	AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerLoaded", null);
		if (!isReceived) {
			onReceivedAd(adClientView);
		} 
		// Set even when it is already true, so a failure that arrives after a successful load is
		// also suppressed.
		isReceived = true;
	}

	@Override
	public void inneractiveBannerFailed(InneractiveAdView adView,
			InneractiveErrorCode error) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerFailed", null);
		if (!isReceived) {// prevent invoke twice
			if (!visibility) {
				adClientView.setVisibility(View.GONE);
			}
			// The error code's toString is the reason; a null code gives a null reason.
			onFailedToReceiveAd(adClientView, error != null ? error.toString() : null);
		}
		isReceived = true;
	}

	@Override
	public void inneractiveBannerClicked(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerClicked", null);
		// Not gated by isReceived, so each click is forwarded.
		onShowAdScreen(adClientView);
	}

	@Override
	public void inneractiveBannerExpanded(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerExpanded", null);
	}

	@Override
	public void inneractiveBannerCollapsed(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerCollapsed", null);
	}

	@Override
	public void inneractiveBannerResized(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerResized", null);
	}

	@Override
	public void inneractiveAdWillOpenExternalApp(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveAdWillOpenExternalApp", null);
	}

	@Override
	public void inneractiveInternalBrowserDismissed(InneractiveAdView adView) {
		AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveInternalBrowserDismissed", null);
	}
}
