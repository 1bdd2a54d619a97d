/*
 * Adapts InLoco interstitial callbacks for one ad view to SDK events under IN_LOCO_MEDIA. The
 * class already extends InterstitialAdListener, so an embedded anonymous AbstractAdListener
 * receives the events. Ready maps to loaded, opened to received, closed to close, and leaving the
 * app to the ad screen. Errors become failures named by the error constant.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

/**
 * Wrapper listener for InLoco Media provider.
 *
 */
public class InLocoInterstitialListener extends InterstitialAdListener {

	private final AbstractAdClientView adClientView;
	private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.IN_LOCO_MEDIA) {};

	public InLocoInterstitialListener(AbstractAdClientView adClientView) {
		this.adClientView = adClientView;
	}

	@Override
	public void onAdReady(InterstitialAd ad) {
		// Ready means loaded but not yet shown; the received event waits for onAdOpened.
		delegate.onLoadedAd(adClientView, true);
	}

	@Override
	public void onAdError(InterstitialAd ad, AdError error) {
		delegate.onFailedToReceiveAd(adClientView, error.name());
	}

	@Override
	public void onAdOpened(InterstitialAd ad) {
		delegate.onReceivedAd(adClientView);
	}

	@Override
	public void onAdClosed(InterstitialAd ad) {
		delegate.onClosedAd(adClientView);
	}

	@Override
	public void onAdLeftApplication(InterstitialAd ad) {
		delegate.onShowAdScreen(adClientView);
	}
}
