/*
 * Maps Leadbolt module events onto the ad client view. A cached module counts as loaded and ready,
 * a loaded module as received and a close as closed. Any failure is reported with no reason passed
 * on. Clicks are forwarded only once per listener instance, through the isClicked flag.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.apptracker.android.listener.AppModuleListener;

public class LeadboltListener extends AbstractAdListener implements AppModuleListener {

    private AbstractAdClientView adClientView;
    /**
     * Defaults to false and is never cleared once set, so repeated clicks produce a single
     * onShowAdScreen.
     */
    private boolean isClicked;

	public LeadboltListener (AbstractAdClientView view) {
		super(AdNetworkType.LEADBOLT);
		this.adClientView = view;
	}

	@Override
	public void onMediaFinished(boolean completed) {
		AdClientLog.d("AdClientSDK", "LEADBOLT : onMediaFinished", null);
	}

	@Override
	public void onModuleCached(String location) {
		AdClientLog.d("AdClientSDK", "LEADBOLT : onModuleCached", null);
		onLoadedAd(adClientView, true);
	}

	@Override
	public void onModuleLoaded(String location) {
		AdClientLog.d("AdClientSDK", "LEADBOLT : onModuleLoaded", null);
		onReceivedAd(adClientView);
	}

	@Override
	public void onModuleClicked(String location) {
		AdClientLog.d("AdClientSDK", "LEADBOLT : onModuleClicked", null);
		if (!isClicked) {
			isClicked = true;
			onShowAdScreen(adClientView);
		}
	}

	@Override
	public void onModuleClosed(String location) {
		AdClientLog.d("AdClientSDK", "LEADBOLT : onModuleClosed", null);
		onClosedAd(adClientView);
	}

	@Override
	public void onModuleFailed(String location, String error, boolean isCached) {
		// The error text is only logged; onFailedToReceiveAd gets no message.
		AdClientLog.d("AdClientSDK", "LEADBOLT : onModuleFailed : " + error, null);
		onFailedToReceiveAd(adClientView);
	}

}
