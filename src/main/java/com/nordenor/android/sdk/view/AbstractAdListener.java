/*
 * Network listeners subclass this with their AdNetworkType. Every event first sends a state
 * string, prefixed with the network name, to onLogState when the view's listener is a
 * ClientAdListenerExtended. It then calls the matching ClientAdListener method if the view has a
 * listener.
 */
package com.nordenor.android.sdk.view;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.listeners.ClientAdListenerExtended;
import com.nordenor.android.sdk.type.AdNetworkType;

/**
 * Base of the networks' listeners: reports an ad's events to the ClientAdListener of its view,
 * and the state as text to onLogState when that listener is a ClientAdListenerExtended.
 */
public abstract class AbstractAdListener {

    private final AdNetworkType adNetworkType;

    public AbstractAdListener(AdNetworkType adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    /**
     * Reports the network's ad as loaded. Only a ready ad (isLoaded true) reaches onLoadingAd,
     * with the network's name.
     */
    public void onLoadedAd(AbstractAdClientView adClientView, boolean isLoaded) {
        // An ad that is not ready still reaches onLogState as "ad not ready", but the app's
        // onLoadingAd is not called.
        logState(adClientView, isLoaded ? "loaded ad" : "ad not ready");
        ClientAdListener listener = adClientView.getClientAdListener();
        if (isLoaded && listener != null) {
            // The app receives the network's constant name, for example "APPLOVIN".
            listener.onLoadingAd(adClientView, adNetworkType.name());
        }
    }

    public void onReceivedAd(AbstractAdClientView adClientView) {
        logState(adClientView, "received ad");
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onReceivedAd(adClientView);
        }
    }

    public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
        onFailedToReceiveAd(adClientView, null);
    }

    /**
     * @param message the network's reason, given to onLogState; null for none
     */
    public void onFailedToReceiveAd(AbstractAdClientView adClientView, String message) {
        // The reason goes only into the state text, for example "IN_MOBI: failed to receive ad: no
        // fill"; the app's onFailedToReceiveAd gets just the view.
        logState(adClientView, message != null ? "failed to receive ad: " + message : "failed to receive ad");
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onFailedToReceiveAd(adClientView);
        }
    }

    public void onShowAdScreen(AbstractAdClientView adClientView) {
        logState(adClientView, "showed ad screen");
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onShowAdScreen(adClientView);
        }
    }

    public void onClosedAd(AbstractAdClientView adClientView) {
        logState(adClientView, "closed ad");
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onClosedAd(adClientView);
        }
    }

    private void logState(AbstractAdClientView adClientView, String state) {
        // Reads the listener again rather than taking it from the caller, so every event behaves
        // the same; a plain ClientAdListener, or null, gets no state text.
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener instanceof ClientAdListenerExtended) {
            ((ClientAdListenerExtended) listener).onLogState(adNetworkType.name() + ": " + state);
        }
    }
}
