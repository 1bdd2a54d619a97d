/*
 * Adds to the shared asset stores a reference to the AppLovin native ad the assets came from, set
 * through setAppLovinNativeAd.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.applovin.nativeAds.AppLovinNativeAd;

/**
 * An AppLovin native ad's assets, and the ad they came from.
 */
public class AppLovinNativeWrapper extends AbstractNativeWrapper {

    private AppLovinNativeAd appLovinNativeAd;

    public void setAppLovinNativeAd(AppLovinNativeAd appLovinNativeAd) {
        this.appLovinNativeAd = appLovinNativeAd;
    }
}
