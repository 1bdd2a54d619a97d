/*
 * Reports Facebook banner callbacks for one view under the FACEBOOK type. A load counts as a
 * received ad, a click opens the ad screen, and an error becomes a failure that carries the SDK's
 * message. Impression logging is only written to the log.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Wrapper listener for Facebook provider.
 *
 */
public class FacebookBannerListener extends AbstractAdListener implements AdListener {

	private final AbstractAdClientView adClientView;

	public FacebookBannerListener(AbstractAdClientView view) {
		super(AdNetworkType.FACEBOOK);
		this.adClientView = view;
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onError", null);
		// The message gets the prefix "Error: ", so a message "No fill" becomes "Error: No fill".
		onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdLoaded", null);
		// For banners the load itself is the received event; no separate loaded step is reported.
		onReceivedAd(adClientView);
	}

	@Override
	public void onAdClicked(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdClicked", null);
		onShowAdScreen(adClientView);
	}

	public void onLoggingImpression(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onLoggingImpression", null);
	}
}
