package com.belbelix.androidsdk;

/**
 * Base listener used by {@link BaseController}. Contains all the callbacks that this
 * controller reports from the Belbelix side of things.
 */
public class BaseListener {

    /**
     * Package-private, so only classes in this package can extend it directly.
     */
    BaseListener() {
    }

    void onAdLoaded() {

    }

    void onAdError(AdError adError) {

    }

    void onAdClicked() {

    }

    void onAdDisplayed() {

    }

    void onAdDismissed() {

    }

    void onAdImpression() {
    }
}
