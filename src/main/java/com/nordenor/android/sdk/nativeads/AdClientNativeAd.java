/*
 * Ties a native ad to the app listener given at construction; the listener is final, so it cannot
 * be swapped later.
 */
package com.nordenor.android.sdk.nativeads;

/**
 * The native ad the app holds; the networks' native listeners report its events to the app's
 * ClientNativeAdListener.
 */
public class AdClientNativeAd {

    private final ClientNativeAdListener clientNativeAdListener;

    public AdClientNativeAd(ClientNativeAdListener clientNativeAdListener) {
        this.clientNativeAdListener = clientNativeAdListener;
    }

    public ClientNativeAdListener getClientNativeAdListener() {
        return clientNativeAdListener;
    }
}
