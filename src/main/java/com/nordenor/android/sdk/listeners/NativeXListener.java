/*
 * Runs a two-stage NativeX flow for one placement. When the session callback reports success, it
 * fetches an ad with this object as the event listener. Otherwise it reports failure at once.
 * Events are then mapped to the shared listener through an anonymous AbstractAdListener delegate,
 * because this class does not extend it itself.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

public class NativeXListener implements OnAdEventV2, SessionListener {

    private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.NATIVEX) {};

    private AbstractAdClientView adClientView;
    private String placementId;

    public NativeXListener(AbstractAdClientView adClientView, String placementId) {

        this.adClientView = adClientView;
        this.placementId = placementId;
    }

    @Override
    public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId) {
        if (success) {
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException here.
            MonetizationManager.fetchAd((Activity) adClientView.getContext(), placementId, this);
        } else {
            delegate.onFailedToReceiveAd(adClientView);
        }
    }

    @Override
    public void onEvent(AdEvent adEvent, AdInfo adInfo, String message) {
        AdClientLog.d("AdClientSDK", adEvent.name(), null);

        // Event types not listed here are only logged and produce no shared event.
        switch (adEvent) {

            case FETCHED:
                delegate.onLoadedAd(adClientView, true);
                break;
            case NO_AD:
                delegate.onFailedToReceiveAd(adClientView, "No Ad");
                break;
            case DISPLAYED:
                delegate.onReceivedAd(adClientView);
                break;
            case DISMISSED:
                delegate.onClosedAd(adClientView);
                break;
            case ERROR:
                delegate.onFailedToReceiveAd(adClientView, message);
                break;
        }
    }
}
