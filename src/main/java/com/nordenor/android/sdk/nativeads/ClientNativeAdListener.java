package com.nordenor.android.sdk.nativeads;

/**
 * Interface for implementing in application for getting notifications on the native ads loaded
 */
public interface ClientNativeAdListener {
    /**
     * Called when the network's ad was loaded into its wrapper
     * @param nativeAd Native ad
     * @param isLoaded Whether the ad is ready
     */
    void onLoadedAd(AdClientNativeAd nativeAd, boolean isLoaded);

    /**
     * Called when the ad was shown and counted
     * @param nativeAd Native ad
     */
    void onReceivedAd(AdClientNativeAd nativeAd);

    /**
     * Called when failed to load ad
     * @param nativeAd Native ad
     * @param message The network's reason, or null
     */
    void onFailedToReceiveAd(AdClientNativeAd nativeAd, String message);

    /**
     * Called when the ad was clicked
     * @param nativeAd Native ad
     */
    void onShowAdScreen(AdClientNativeAd nativeAd);
}
