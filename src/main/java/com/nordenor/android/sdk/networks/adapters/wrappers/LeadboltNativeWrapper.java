/*
 * Native wrapper for Leadbolt ads; fillNative stores the ad's title under "title_asset", replacing
 * any earlier one.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.apptracker.android.nativead.ATNativeAd;

/**
 * A Leadbolt native ad's assets.
 */
public class LeadboltNativeWrapper extends AbstractNativeWrapper {

    /**
     * Takes the title of nativeAd.
     */
    public void fillNative(ATNativeAd nativeAd) {
        addTextAsset("title_asset", nativeAd.getTitle());
    }
}
