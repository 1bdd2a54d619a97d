/*
 * Exposes three plain methods for other code to call. They report a loaded ad marked ready, a
 * received ad, or a failure without a message for the stored view.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;

public class MobvistaListener extends AbstractAdListener {

    private final AbstractAdClientView adClientView;

    public MobvistaListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MOBVISTA);
        this.adClientView = adClientView;
    }


    public void onAdLoaded() {
        onLoadedAd(adClientView, true);
    }

    public void onAdReceived() {
        onReceivedAd(adClientView);
    }

    public void onFailedAd() {
        onFailedToReceiveAd(adClientView);
    }
}
