/*
 * Relays InMobi interstitial events to the ad client view. Load success is reported through
 * onLoadedAd, the actual display through onReceivedAd, dismissal through onClosedAd and leaving
 * the app through onShowAdScreen. The endTimer latch lets only the first of load success or load
 * failure through. resetTimer sets the latch and removes any pending runnable from the handler.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/**
 * 
 * Forwards InMobi interstitial callbacks to the ad client view.
 *
 */
public class InMobiInterstitialListener extends AbstractAdListener implements InMobiInterstitial.InterstitialAdListener2 {
	
	private final AbstractAdClientView adClientView;
	
	/**
	 * Latch set by resetTimer and never cleared; once set, load success and load failure are both
	 * ignored.
	 */
	private boolean endTimer = false;
	
	private Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	didFailed("");
        }
    };

    public InMobiInterstitialListener(final AbstractAdClientView adClientView) {
    	super(AdNetworkType.IN_MOBI_V3);
    	this.adClientView = adClientView;
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial inmobiAd, InMobiAdRequestStatus status) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadFailed", null);
		// Goes through didFailed, so it is dropped once a load success or a display has already
		// set the latch.
		didFailed(status.getMessage());
	}

	@Override
	public void onAdReceived(InMobiInterstitial inmobiAd) {
		 AdClientLog.d("AdClientSDK", "[InMobi] onAdReceived", null);
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial inmobiAd) {
		 AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadSucceeded", null);
		 if (!endTimer) {
			 resetTimer();
			 // true marks the interstitial as ready to show; the display itself is reported later
			 // by onAdDisplayed.
			 onLoadedAd(adClientView, true);
		 }
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial inmobiAd,
			Map<Object, Object> params) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdRewardActionCompleted", null);
	}

	@Override
	public void onAdDisplayFailed(InMobiInterstitial inmobiAd) {
		 AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayFailed", null);
		 // Uses the overload without a message and bypasses the latch, so a display failure is
		 // reported even after a successful load.
		 onFailedToReceiveAd(adClientView);
	}

	@Override
	public void onAdWillDisplay(InMobiInterstitial inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdWillDisplay", null);
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial inmobiAd) {
		 AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed", null);
		 // Sets the latch before reporting, so a load failure that arrives after display is
		 // ignored.
		 resetTimer();
		 onReceivedAd(adClientView);
	}

	@Override
	public void onAdInteraction(InMobiInterstitial inmobiAd,
			Map<Object, Object> params) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdInteraction", null);
	}

	@Override
	public void onAdDismissed(InMobiInterstitial inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDismissed", null);
		onClosedAd(adClientView);
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication", null);
		onShowAdScreen(adClientView);
	}
	
	/**
	 * Shared failure path for the load-failure callback and the runnable; it reports once, with
	 * the given message.
	 */
	private void didFailed(String message) {
		if (!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, message);
		}
	}
	
	public void startTimer() {
	}
	
	public void resetTimer() {
		endTimer = true;
		mHandler.removeCallbacks(runnable);
	}

}
