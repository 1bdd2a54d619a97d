/* Stand-in for the Leadbolt (AppTracker) SDK (com.apptracker.android): only what the mediation listeners use; no network is reached. */
package com.apptracker.android.nativead;

public interface ATNativeListener {
    void onAdsFailed(String message);

    void onAdsLoaded(ATNativeAdCollection adCollection);

    void onAdClicked(ATNativeAd nativeAd);
}
