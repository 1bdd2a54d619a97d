/* Stand-in for the AppLovin native ads SDK (com.applovin.nativeAds): only what the mediation listeners use; no network is reached. */
package com.applovin.nativeAds;

import com.applovin.sdk.AppLovinAd;

import java.util.Collections;

/**
 * A native ad. loadNativeAds gives one plain ad built from the request (its title is the zone id,
 * the other fields unset), or no fill when the zone is empty.
 */
public class AppLovinNativeAd {
    private final String title;

    private AppLovinNativeAd(String title) {
        this.title = title;
    }

    /**
     * Calls the listener at once on the caller's thread, whereas AppLovin's own loading reaches
     * the network and answers later.
     */
    public static void loadNativeAds(String zoneId, AppLovinNativeAdLoadListener listener) {
        if (zoneId == null || zoneId.isEmpty()) {
            listener.onNativeAdsFailedToLoad(AppLovinAd.NO_FILL);
        } else {
            listener.onNativeAdsLoaded(Collections.singletonList(new AppLovinNativeAd(zoneId)));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCaptionText() {
        return null;
    }

    public String getDescriptionText() {
        return null;
    }

    public float getStarRating() {
        return 0;
    }

    public String getCtaText() {
        return null;
    }

    public String getClickUrl() {
        return null;
    }
}
