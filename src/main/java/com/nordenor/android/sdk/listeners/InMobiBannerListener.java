/*
 * Relays InMobi banner events to the ad client view through the inherited AbstractAdListener
 * callbacks, and limits the load to five seconds. The timer only runs once startTimer is called.
 * After that, the first of load success, load failure or the timer firing is forwarded, and the
 * endTimer flag blocks the other two. Leaving the app is forwarded separately and is not gated by
 * the flag.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * 
 * Forwards InMobi banner callbacks to the ad client view; a load that does not
 * finish within the timer is reported as failed.
 * 
 */
public class InMobiBannerListener extends AbstractAdListener implements InMobiBanner.BannerAdListener {

    private final AbstractAdClientView adClientView;
    
    /**
     * One-way latch, set by resetTimer and never cleared, so each listener instance reports at
     * most one load outcome.
     */
    private boolean endTimer = false;
	
	/**
	 * Created with no Looper argument, so the handler posts to the thread that builds the
	 * listener, and the timeout runnable runs on that thread.
	 */
	Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	// Reports failure with an empty message, but only if neither load callback has already
        	// set endTimer.
        	didFailed("");
        }
    };

    public InMobiBannerListener(final AbstractAdClientView adClientView) {
    	super(AdNetworkType.IN_MOBI_V3);
    	this.adClientView = adClientView;
	}
    
	@Override
	public void onAdLoadSucceeded(InMobiBanner inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadSucceeded", null);
		if (!endTimer) {
			resetTimer();
			onReceivedAd(adClientView);
		}
	}

	@Override
	public void onAdLoadFailed(InMobiBanner inmobiAd,
			InMobiAdRequestStatus status) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadFailed", null);
		if (!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, status.getMessage());
		}
	}

	@Override
	public void onAdDisplayed(InMobiBanner inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed", null);
	}

	@Override
	public void onAdDismissed(InMobiBanner inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDismissed", null);
	}

	@Override
	public void onAdInteraction(InMobiBanner inmobiAd,
			Map<Object, Object> params) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdInteraction", null);
	}

	@Override
	public void onUserLeftApplication(InMobiBanner inmobiAd) {
		AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication", null);
		onShowAdScreen(adClientView);
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner inmobiAd,
			Map<Object, Object> params) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdRewardActionCompleted", null);
	}
	
	private void didFailed(String message) {
		if (!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, message);
		}
	}
	
	public void startTimer() {
		// 5000 ms is five seconds; because of the latch, only the first run of the runnable can
		// report anything.
		mHandler.postDelayed(runnable, 5000L);
	}
	
	public void resetTimer() {
		endTimer = true;
		// Cancels any pending timeout, so a load that finishes at, say, 3000 ms leaves nothing to
		// fire at 5000 ms.
		mHandler.removeCallbacks(runnable);
	}
}
