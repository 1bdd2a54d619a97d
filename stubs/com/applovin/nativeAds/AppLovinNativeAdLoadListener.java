/* Stand-in for the AppLovin native ads SDK (com.applovin.nativeAds): only what the mediation listeners use; no network is reached. */
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
