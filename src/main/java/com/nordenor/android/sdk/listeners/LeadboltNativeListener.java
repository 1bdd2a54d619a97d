/*
 * Receives Leadbolt native ad results and hands the first ad to the wrapper. A null collection, a
 * null list and an empty list are each reported as a plain failure. Otherwise ads.get(0) is filled
 * into the wrapper and, if that succeeds, reported as loaded. Clicks are forwarded as
 * onShowAdScreen.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.networks.adapters.wrappers.LeadboltNativeWrapper;
import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.apptracker.android.nativead.ATNativeAd;
import com.apptracker.android.nativead.ATNativeAdCollection;
import com.apptracker.android.nativead.ATNativeListener;

import java.util.List;

public class LeadboltNativeListener extends AbstractNativeAdListener implements ATNativeListener {

	private LeadboltNativeWrapper wrapper;
	private AdClientNativeAd adClientNativeAd;

	public LeadboltNativeListener(AdClientNativeAd adClientNativeAd,
			LeadboltNativeWrapper wrapper) {
		super(AdNetworkType.LEADBOLT);
		this.wrapper = wrapper;
		this.adClientNativeAd = adClientNativeAd;
	}

	@Override
	public void onAdsFailed(String message) {
		AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdsFailed", null);
		// The SDK's message is passed through unchanged.
		onFailedToReceiveAd(adClientNativeAd, message);
	}

	@Override
	public void onAdsLoaded(ATNativeAdCollection adCollection) {
		AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdsLoaded", null);
		if (adCollection != null) {
			List<ATNativeAd> ads = adCollection.getAds();
			if (ads != null && ads.size() > 0) {
				// Only the first ad is used; for a collection of three ads, the other two are
				// ignored.
				ATNativeAd nativeAd = ads.get(0);
				try {
					wrapper.fillNative(nativeAd);
					onLoadedAd(adClientNativeAd, true);
				} catch (Exception e) {
					// The exception detail is replaced by a fixed reason, and onLoadedAd is not
					// called.
					onFailedToReceiveAd(adClientNativeAd, "Error filling ad");
				}
			} else {
				onFailedToReceiveAd(adClientNativeAd);
			}
		} else {
			onFailedToReceiveAd(adClientNativeAd);
		}
	}

	@Override
	public void onAdClicked(ATNativeAd atNativeAd) {
		AdClientLog.d("AdClientSDK", "[LEADBOLT]: onAdClicked", null);
		onShowAdScreen(adClientNativeAd);
	}

	private void fillNativeAdContent(ATNativeAd atNativeAd) throws Exception {

	}

}
