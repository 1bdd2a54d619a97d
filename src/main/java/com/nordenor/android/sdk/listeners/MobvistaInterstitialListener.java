/*
 * Maps each Mobvista interstitial callback to one shared listener event for the stored view. A
 * load success reports a loaded ad that is ready, and a show success reports it as received. Load
 * and show failures both report failure with the SDK's message. A click opens the ad screen and a
 * close reports closed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.mobvista.msdk.out.InterstitialListener;

public class MobvistaInterstitialListener extends AbstractAdListener implements InterstitialListener {

    private final AbstractAdClientView adClientView;

    public MobvistaInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MOBVISTA);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoadSuccess() {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialLoadFail(String errorMsg) {
        onFailedToReceiveAd(adClientView, errorMsg);
    }

    @Override
    public void onInterstitialShowSuccess() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialShowFail(String errorMsg) {
        onFailedToReceiveAd(adClientView, errorMsg);
    }

    @Override
    public void onInterstitialClosed() {
        onClosedAd(adClientView);
    }

    @Override
    public void onInterstitialAdClick() {
        onShowAdScreen(adClientView);
    }
}
