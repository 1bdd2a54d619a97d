/*
 * Relays myTarget banner callbacks to the shared listener for one view. A load starts the banner
 * and reports it as received, a no-ad reports failure with the given reason, and a click opens the
 * ad screen.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.my.target.ads.MyTargetView;

public class MyTargetBannerListener extends AbstractAdListener implements MyTargetView.MyTargetViewListener {


    private AbstractAdClientView adClientView;

    public MyTargetBannerListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MY_TARGET);
        this.adClientView = adClientView;
    }


    @Override
    public void onLoad(MyTargetView myTargetView) {
        // The banner is started as soon as it loads and is reported as received; no separate
        // loaded event is sent.
        myTargetView.start();
        onReceivedAd(adClientView);
    }

    @Override
    public void onNoAd(String reason, MyTargetView myTargetView) {
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(MyTargetView myTargetView) {
        onShowAdScreen(adClientView);
    }
}
