/* Stand-in for the Leadbolt (AppTracker) SDK (com.apptracker.android): only what the mediation listeners use; no network is reached. */
package com.apptracker.android.nativead;

import java.util.Collections;
import java.util.List;

/**
 * The native ads of one request. load gives one plain ad built from the request (its title is the
 * placement), or fails when the placement is empty.
 */
public class ATNativeAdCollection {
    private final List<ATNativeAd> ads;

    public ATNativeAdCollection(List<ATNativeAd> ads) {
        this.ads = ads;
    }

    public static void load(String placement, ATNativeListener listener) {
        if (placement == null || placement.isEmpty()) {
            listener.onAdsFailed("No placement");
        } else {
            listener.onAdsLoaded(new ATNativeAdCollection(Collections.singletonList(new ATNativeAd(placement))));
        }
    }

    public List<ATNativeAd> getAds() {
        return ads;
    }
}
