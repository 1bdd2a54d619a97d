package com.belbelix.androidsdk;

/**
 * Errors reported to {@link BaseListener#onAdError(AdError)}.
 */
public enum AdError {
    /**
     * The ad could not be loaded: no answer, a failed request or an answer without ads.
     */
    GENERIC
}
