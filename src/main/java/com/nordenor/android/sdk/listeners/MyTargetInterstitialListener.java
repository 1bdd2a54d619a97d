/*
 * Relays myTarget interstitial callbacks to the shared listener for one view, logging each
 * callback first. A load reports a loaded ad marked ready, and a display reports it as received.
 * No-ad reports failure with the reason, a click opens the ad screen and a dismiss reports closed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.my.target.ads.InterstitialAd;

public class MyTargetInterstitialListener extends AbstractAdListener implements InterstitialAd.InterstitialAdListener {

    private AbstractAdClientView adClientView;

    public MyTargetInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MY_TARGET);
        this.adClientView = adClientView;
    }


    @Override
    public void onLoad(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onLoad", null);
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onNoAd(String reason, InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onNoAd", null);
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onClick", null);
        onShowAdScreen(adClientView);
    }

    @Override
    public void onDismiss(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onDismiss", null);
        onClosedAd(adClientView);
    }

    /**
     * Video completion is only logged and is not passed on to the shared listener.
     */
    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onVideoCompleted", null);
    }

    @Override
    public void onDisplay(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onDisplay", null);
        // A received ad is reported on display, not on load, so it arrives after onLoadedAd.
        onReceivedAd(adClientView);
    }
}
