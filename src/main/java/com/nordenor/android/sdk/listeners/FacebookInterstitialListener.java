/*
 * Reports Facebook interstitial callbacks for one view under the FACEBOOK type. Unlike the banner
 * listener, a load is reported as a loaded ad with true. The ad counts as received only when its
 * impression is logged; the displayed callback only writes to the log. Dismissal reports a close.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wrapper listener for Facebook provider.
 *
 */
public class FacebookInterstitialListener extends AbstractAdListener implements InterstitialAdListener {

	private final AbstractAdClientView adClientView;

	public FacebookInterstitialListener(AbstractAdClientView view) {
		super(AdNetworkType.FACEBOOK);
		this.adClientView = view;
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onError", null);
		onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdLoaded", null);
		// Reports the ad as loaded with true, where FlurryListener passes the interstitial's
		// isReady() result.
		onLoadedAd(adClientView, true);
	}

	@Override
	public void onAdClicked(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdClicked", null);
		onShowAdScreen(adClientView);
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onInterstitialDisplayed", null);
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onInterstitialDismissed", null);
		onClosedAd(adClientView);
	}

	public void onLoggingImpression(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onLoggingImpression", null);
		// Logging the impression, not displaying the ad, is what reports it as received.
		onReceivedAd(adClientView);
	}
}
