/* Stand-in for the MoPub SDK (com.mopub.mobileads): only what the mediation listeners use; no network is reached. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
