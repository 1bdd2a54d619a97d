/*
 * Each event logs a debug line tagged with the network type, then calls the same method on the
 * native ad's ClientNativeAdListener. Subclasses give their network type once, through the
 * constructor.
 */
package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;

/**
 * Base of the networks' native listeners: reports a native ad's events to its
 * ClientNativeAdListener.
 */
public abstract class AbstractNativeAdListener {

    private final AdNetworkType adNetworkType;

    public AbstractNativeAdListener(AdNetworkType adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    public void onLoadedAd(AdClientNativeAd nativeAd, boolean isLoaded) {
        AdClientLog.d("AdClientSDK", adNetworkType + ": native onLoadedAd " + isLoaded, null);
        // There is no null check: the ad must have been built with a listener, or this throws
        // NullPointerException.
        nativeAd.getClientNativeAdListener().onLoadedAd(nativeAd, isLoaded);
    }

    public void onReceivedAd(AdClientNativeAd nativeAd) {
        AdClientLog.d("AdClientSDK", adNetworkType + ": native onReceivedAd", null);
        nativeAd.getClientNativeAdListener().onReceivedAd(nativeAd);
    }

    public void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
        // A failure with no reason passes null, which the log shows as "null" and the app receives
        // as null.
        onFailedToReceiveAd(nativeAd, null);
    }

    public void onFailedToReceiveAd(AdClientNativeAd nativeAd, String message) {
        AdClientLog.d("AdClientSDK", adNetworkType + ": native onFailedToReceiveAd " + message, null);
        nativeAd.getClientNativeAdListener().onFailedToReceiveAd(nativeAd, message);
    }

    public void onShowAdScreen(AdClientNativeAd nativeAd) {
        AdClientLog.d("AdClientSDK", adNetworkType + ": native onShowAdScreen", null);
        nativeAd.getClientNativeAdListener().onShowAdScreen(nativeAd);
    }
}
