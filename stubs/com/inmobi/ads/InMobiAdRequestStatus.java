/* Stand-in for the InMobi SDK (com.inmobi.ads): only what the mediation listeners use; no network is reached. */
package com.inmobi.ads;

/** Why a request failed. */
public class InMobiAdRequestStatus {

    public enum StatusCode {
        REQUEST_INVALID
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return "Request failed: " + statusCode;
    }
}
