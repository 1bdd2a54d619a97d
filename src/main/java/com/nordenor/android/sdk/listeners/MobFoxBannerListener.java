/*
 * Forwards MobFox banner events to the ad client view, logging each one first. Errors and no-fill
 * both become failures, a load becomes received, and a click becomes onShowAdScreen. Close and
 * finish are only logged.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.mobfox.sdk.bannerads.BannerListener;

public class MobFoxBannerListener extends AbstractAdListener implements BannerListener {
	private AbstractAdClientView adClientView;
	
    public MobFoxBannerListener(AbstractAdClientView view) {
    	super(AdNetworkType.MOB_FOX_2);
    	this.adClientView = view;
	}

	@Override
	public void onBannerError(View view, Exception e) {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onBannerError", null);
		// The exception's message is the reason, which is null for exceptions created without one.
		onFailedToReceiveAd(adClientView, e.getMessage());
	}

	@Override
	public void onBannerLoaded(View view) {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onBannerLoaded", null);
		onReceivedAd(adClientView);
	}

	@Override
	public void onBannerClosed(View view) {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onBannerClosed", null);

	}

	@Override
	public void onBannerFinished() {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onBannerFinished", null);
	}

	@Override
	public void onBannerClicked(View view) {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onBannerClicked", null);
		onShowAdScreen(adClientView);
	}

	@Override
	public void onNoFill(View view) {
		AdClientLog.d("AdClientSDK", "[MOB_FOX] onNoFill", null);
		// No-fill is reported as an ordinary failure with the fixed reason "No Fill".
		onFailedToReceiveAd(adClientView, "No Fill");
	}

}
