/* Stand-in for the Inneractive SDK (com.inneractive.api.ads.sdk): only what the mediation listeners use; no network is reached. */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    INVALID_INPUT
}
