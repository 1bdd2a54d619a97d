/*
 * Relays Ogury (Presage) ad callbacks to the shared listener for one view, with a log line for
 * each callback. Found, displayed and closed map to loaded, received and closed. Not-found and
 * errors both report a failure without a message.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;

import io.presage.Presage;
import io.presage.utils.IADHandler;

public class OguryListener extends AbstractAdListener implements IADHandler {

    AbstractAdClientView adClientView;

    public OguryListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.OGURY);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdFound() {
        AdClientLog.d("AdClientSDK", "[OGURY] : onAdFound", null);
        // Whether the ad counts as ready comes from Presage's current interstitial state, not a
        // fixed true.
        onLoadedAd(adClientView, Presage.getInstance().isInterstitialLoaded());
    }

    @Override
    public void onAdNotFound() {
        AdClientLog.d("AdClientSDK", "[OGURY] : onAdNotFound", null);
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[OGURY] : onAdClosed", null);
        onClosedAd(adClientView);
    }

    /**
     * The error code is only received; the failure is reported without it.
     */
    @Override
    public void onAdError(int errorCode) {
        AdClientLog.d("AdClientSDK", "[OGURY] : onAdError", null);
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdDisplayed() {
        AdClientLog.d("AdClientSDK", "[OGURY] : onAdDisplayed", null);
        onReceivedAd(adClientView);
    }
}
