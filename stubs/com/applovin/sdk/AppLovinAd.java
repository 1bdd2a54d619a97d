/* Stand-in for the AppLovin SDK (com.applovin.sdk): only what the mediation listeners use; no network is reached. */
package com.applovin.sdk;

/** An ad for a zone: loads, or fails with no fill when the zone is empty; show displays it. */
public class AppLovinAd {
    /** AppLovin's error code for no ad. */
    public static final int NO_FILL = 204;

    public static void loadNextAd(String zoneId, AppLovinAdLoadListener listener) {
        if (zoneId == null || zoneId.isEmpty()) {
            listener.failedToReceiveAd(NO_FILL);
        } else {
            listener.adReceived(new AppLovinAd());
        }
    }

    public void show(AppLovinAdDisplayListener listener) {
        // adHidden, which AppLovin sends when the ad closes, is never called here.
        listener.adDisplayed(this);
    }
}
