/*
 * Connects Facebook native ad callbacks for one AdClientNativeAd to the SDK's native listener,
 * filling the wrapper from the loaded ad. A load fills the wrapper first and then reports loaded.
 * A logged impression sets two flags on the wrapper and then reports the ad as received.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.networks.adapters.wrappers.FacebookNativeWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Wrapper listener for Facebook provider.
 *
 */
public class FacebookNativeListener extends AbstractNativeAdListener implements AdListener {

	private AdClientNativeAd adClientNativeAd;
	private FacebookNativeWrapper wrapper;

	public FacebookNativeListener(AdClientNativeAd adClientNativeAd, FacebookNativeWrapper wrapper) {
		super(AdNetworkType.FACEBOOK);
		this.adClientNativeAd = adClientNativeAd;
		this.wrapper = wrapper;
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		// A null error gives a null reason instead of a call on null.
		onFailedToReceiveAd(adClientNativeAd, adError!=null?adError.getErrorMessage():null);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// The Ad is cast to NativeAd, so this listener only fits native ad loads.
		NativeAd nativeAd = (NativeAd)ad;
		wrapper.fillNativeAd(nativeAd);
		onLoadedAd(adClientNativeAd, true);
	}

	@Override
	public void onAdClicked(Ad ad) {
		onShowAdScreen(adClientNativeAd);
	}

	public void onLoggingImpression(Ad ad) {
		// Both wrapper flags are set before onReceivedAd runs.
		wrapper.setShowedMinimalTimeFromSupportNetwork(true);
		wrapper.setImpressionsSentBySupportNetwork(true);
		onReceivedAd(adClientNativeAd);
	}

}
