/*
 * Forwards MoPub interstitial events to the ad client view and keeps no state of its own. Loading
 * marks the ad ready, showing counts as received, a click opens the ad screen and dismissal closes
 * it.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialListener extends AbstractAdListener implements MoPubInterstitial.InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public MoPubInterstitialListener(final AbstractAdClientView adClientView) {
    	super(AdNetworkType.MO_PUB);
    	this.adClientView = adClientView;
    }

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitialView) {
		onLoadedAd(adClientView, true);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitialView,
			MoPubErrorCode errorCode) {
		// A failure first marks the ad not ready and then reports the reason; a null error code
		// yields the text "Mopub: [null]".
		onLoadedAd(adClientView, false);
		onFailedToReceiveAd(adClientView, "Mopub: [" + errorCode + "]");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitialView) {
		// Received is reported at show time, so an interstitial that loads but is never shown is
		// never counted as received.
		onReceivedAd(adClientView);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitialView) {
		onShowAdScreen(adClientView);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitialView) {
		onClosedAd(adClientView);
	}
   
}
