/*
 * Adapts Chartboost's interstitial callbacks for one ad view to the SDK's listener events. This
 * class must extend ChartboostDelegate, and Java allows only one superclass, so it holds an
 * anonymous AbstractAdListener under the CHARTBOOST type and forwards each event to it. Caching
 * reports a load and display reports a received ad. Dismiss and close both go through close(),
 * which reports a single close.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Wrapper for Chartboost ads listener
 *
 */
public class ChartboostListener extends ChartboostDelegate {

	private AbstractAdClientView adClientView;
	/**
	 * Starts false and is only ever set to true, so one listener instance reports at most one
	 * close.
	 */
	private boolean isClosed;
	/**
	 * Empty anonymous subclass, used only to reach the inherited reporting methods.
	 */
	private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.CHARTBOOST) {};

	public ChartboostListener(AbstractAdClientView adClientView) {
		this.adClientView = adClientView;
	}

	@Override
	public void didCacheInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didCacheInterstitial " + location, null);
		delegate.onLoadedAd(adClientView, true);
	}

	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didFailToLoadInterstitial " + location + ",  error: " + error.toString(), null);
		// The error's toString() text serves as the failure reason, the same text that was logged.
		delegate.onFailedToReceiveAd(adClientView, error.toString());
	}

	@Override
	public void didDismissInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didDismissInterstitial " + location, null);
		close();
	}

	@Override
	public void didCloseInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didCloseInterstitial " + location, null);
		close();
	}

	@Override
	public void didClickInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didClickInterstitial " + location, null);
		delegate.onShowAdScreen(adClientView);
	}

	@Override
	public void didDisplayInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didDisplayInterstitial " + location, null);
		delegate.onReceivedAd(adClientView);
	}

	@Override
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didFailToRecordClick error: " + error.name() + ", uri = " + uri, null);
		// The click failure is only logged and passed to the superclass; no SDK listener event is
		// raised.
		super.didFailToRecordClick(uri, error);
	}

	// Reports the close only once, whether dismissed or closed
	private void close() {
		if (!isClosed) {
			delegate.onClosedAd(adClientView);
		}
		// Set after the check, so the first call reports the close and every later call only sets
		// the flag again.
		isClosed = true;
	}
}
