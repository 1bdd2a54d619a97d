/* Stand-in for the Chartboost SDK (com.chartboost.sdk): only what the mediation listeners use; no network is reached. */
package com.chartboost.sdk.Model;

public class CBError {

    /** Why an ad was not cached or shown. */
    public enum CBImpressionError {
        NO_AD_FOUND
    }

    /** Why a click was not recorded. */
    public enum CBClickError {
        URI_INVALID
    }
}
