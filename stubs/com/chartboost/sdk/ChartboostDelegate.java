/* Stand-in for the Chartboost SDK (com.chartboost.sdk): only what the mediation listeners use; no network is reached. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Chartboost's callbacks for a location's interstitial; each does nothing unless overridden. */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }
}
