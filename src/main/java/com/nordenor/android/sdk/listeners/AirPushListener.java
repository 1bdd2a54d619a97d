/*
 * Bridges the ad network's callbacks for one ad view to the SDK's AbstractAdListener events, and
 * adds a five-second loading timeout. The constructor posts a runnable on a Handler, and load,
 * cache and error callbacks cancel it; if none arrives in time, the runnable reports a failure.
 * The endTimer flag is shared by onAdLoaded, receivedAd and the private onFailedToReceiveAd, so
 * the first of them to report an outcome blocks the others. The view is held weakly, so each
 * callback checks that it still exists before reporting.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.znhf.vxpn203683.AdConfig;
import com.znhf.vxpn203683.AdListener;

import java.lang.ref.WeakReference;

public class AirPushListener extends AbstractAdListener implements AdListener {

	/**
	 * Set once onAdLoaded, receivedAd or the private failure method reports; nothing clears it, so
	 * those paths report at most one outcome per listener instance.
	 */
	private boolean endTimer = false;
	/**
	 * Weak so the listener does not keep the view alive; callbacks that arrive after the view is
	 * collected report nothing.
	 */
	private final WeakReference<AbstractAdClientView> viewReference;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the timeout runnable
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler();
	// Reports a failure if no ad arrives before the loading timeout
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			onFailedToReceiveAd("End of loading time.");
		}
	};

	public AirPushListener(AbstractAdClientView view) {
		super(AdNetworkType.AIR_PUSH);
		this.viewReference = new WeakReference<>(view);
		// The five-second window starts when the listener is built, not when a load is requested.
		startTimer();
	}

	public void onError(ErrorType errorType, String message) {
		AdClientLog.d("AdClientSDK", "Airpush : onError", null);
		resetTimer();
		// A message saying an ad is in cache counts as a successful load for interstitials; for
		// banners the else branch is skipped, so nothing is reported at all.
		if(message!=null && message.contains("ad available in cache")){
			AbstractAdClientView adClientView = viewReference.get();
			if(adClientView!=null && adClientView.isInterstitial()){
				onLoadedAd(adClientView, true);
			}
		} else {
			onFailedToReceiveAd("errorType=" + errorType + ",  " + message);
		}

	}

	public void onAdLoading() {
		AdClientLog.d("AdClientSDK", "Airpush : onAdLoading", null);
	}

	public void onAdLoaded() {
		AdClientLog.d("AdClientSDK", "Airpush : onAdLoaded", null);
		if (!endTimer) {
			AbstractAdClientView adClientView = viewReference.get();
			if (adClientView != null) {
				endTimer = true;
				resetTimer();
				onReceivedAd(adClientView);
			}
		}
	}

	public void onAdExpanded() {
		AdClientLog.d("AdClientSDK", "Airpush : onAdExpanded", null);
		// Passing true means only an interstitial view is reported as received here, because
		// receivedAd compares isInterstitial() with this flag.
		receivedAd(true);
	}

	public void onAdClicked() {
		AdClientLog.d("AdClientSDK", "Airpush : onAdClicked", null);
		AbstractAdClientView adClientView = viewReference.get();
		if (adClientView != null) {
			onShowAdScreen(adClientView);
		}
	}

	public void onAdCached(AdConfig.AdType adType) {
		AdClientLog.d("AdClientSDK", "Airpush : onAdCached", null);
		AbstractAdClientView adClientView = viewReference.get();
		// Banners ignore this callback; for interstitials endTimer is left unset, so a later
		// onAdLoaded can still report the ad as received.
		if(adClientView!=null && adClientView.isInterstitial()){
			onLoadedAd(adClientView, true);
			resetTimer();
		}
	}

	public void onAdClosed() {
		AdClientLog.d("AdClientSDK", "Airpush : onAdClosed", null);
		AbstractAdClientView adClientView = viewReference.get();
		if(adClientView!=null && adClientView.isInterstitial()){
			onClosedAd(adClientView);
		}
	}

	private void receivedAd(boolean preview) {
        if (!endTimer) {
	        // The flag is set before the view check, so a view-type mismatch still blocks any
	        // later success or failure report.
	        endTimer = true;
	        AbstractAdClientView adClientView = viewReference.get();
	        if (adClientView != null && adClientView.isInterstitial() == preview) {
		        resetTimer();
		        onReceivedAd(adClientView);
	        }
        }
    }

	/**
	 * Both the timeout runnable and onError come through here; the guard prevents a second failure
	 * report, or a failure after a success.
	 */
	private void onFailedToReceiveAd(String error) {
		if (!endTimer) {
			endTimer = true;
			resetTimer();
			AbstractAdClientView adClientView = viewReference.get();
			if (adClientView != null) {
				onFailedToReceiveAd(adClientView, error);
			}
		}
	}

	private void startTimer(){
		// Timeout in milliseconds: 5000 is five seconds.
		mHandler.postDelayed(runnable, 5000);
	}

	private void resetTimer(){
		mHandler.removeCallbacks(runnable);
	}
}
