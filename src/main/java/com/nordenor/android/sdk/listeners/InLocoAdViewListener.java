/*
 * Adapts the InLoco banner view callbacks for one ad view to SDK events under IN_LOCO_MEDIA. The
 * class already extends AdViewListener, so an empty anonymous AbstractAdListener receives the
 * forwarded events. A ready view counts as received, leaving the app opens the ad screen, and an
 * error becomes a failure.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

/**
 * Wrapper listener for InLoco Media provider.
 *
 */
public class InLocoAdViewListener extends AdViewListener {

	private final AbstractAdClientView adClientView;
	private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.IN_LOCO_MEDIA) {};

	public InLocoAdViewListener(AbstractAdClientView adClientView) {
		this.adClientView = adClientView;
	}

	@Override
	public void onAdViewReady(AdView adView) {
		delegate.onReceivedAd(adClientView);
	}

	@Override
	public void onAdLeftApplication(AdView adView) {
		delegate.onShowAdScreen(adClientView);
	}

	@Override
	public void onAdError(AdView adView, AdError error) {
		// name() supplies the error constant's name as the failure reason.
		delegate.onFailedToReceiveAd(adClientView, error.name());
	}
}
