/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

public class AdError {
    /** No ad for the placement. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
