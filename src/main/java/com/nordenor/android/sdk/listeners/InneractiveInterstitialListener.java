/*
 * Forwards Inneractive interstitial events to the ad client view and keeps no state of its own. A
 * load reports onLoadedAd(true). A failure first reports onLoadedAd(false) and then
 * onFailedToReceiveAd with the error code's text, or null. Showing maps to onReceivedAd, a click
 * to onShowAdScreen and dismissal to onClosedAd; the external-app, browser and video-completed
 * callbacks are empty.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

/**
 * 
 * This class determines if the interstitial is ready for showing
 *
 */
public class InneractiveInterstitialListener extends AbstractAdListener implements InneractiveInterstitialView.InneractiveInterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public InneractiveInterstitialListener(AbstractAdClientView adClientView) {
    	super(AdNetworkType.INNERACTIVE);
    	this.adClientView = adClientView;
	}

    private void onInterstitialAdLoaded() {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void inneractiveInterstitialLoaded(
            InneractiveInterstitialView adView) {
    	onInterstitialAdLoaded();
    }

    @Override
    public void inneractiveInterstitialFailed(
            InneractiveInterstitialView adView,
            InneractiveErrorCode error) {
        // The not-ready report comes before the failure report, so the view receives both, in that
        // order.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView, error != null ? error.toString() : null);
        
    }

    @Override
    public void inneractiveInterstitialShown(
            InneractiveInterstitialView adView) {
        // Delivery is counted when the ad is shown, not when it loads.
        onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveInterstitialClicked(
            InneractiveInterstitialView adView) {
        onShowAdScreen(adClientView);    
    }

    @Override
    public void inneractiveInterstitialDismissed(
            InneractiveInterstitialView adView) {
        onClosedAd(adClientView);     
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView adView) {
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView adView) {
    }

    @Override
    public void inneractiveInterstitialVideoCompleted(
            InneractiveInterstitialView adView) {
    }

}
