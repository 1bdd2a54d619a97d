/*
 * Forwards MoPub banner events to the ad client view: a load as received, a failure as a failure,
 * and a click as leaving for the ad screen. Expand and collapse do nothing.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerListener extends AbstractAdListener implements MoPubView.BannerAdListener {

    private final AbstractAdClientView adClientView;

    public MoPubBannerListener(final AbstractAdClientView adClientView) {
    	super(AdNetworkType.MO_PUB);
    	this.adClientView = adClientView;
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		onReceivedAd(adClientView);
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		// String concatenation puts the error code's text inside brackets; a null code gives
		// "Mopub: [null]".
		onFailedToReceiveAd(adClientView, "Mopub: [" + errorCode + "]");
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		onShowAdScreen(adClientView);
	}

	@Override
	public void onBannerExpanded(MoPubView bannerView) {
	}

	@Override
	public void onBannerCollapsed(MoPubView bannerView) {
	}

}
