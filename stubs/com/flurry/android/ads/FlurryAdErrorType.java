/* Stand-in for the Flurry ads SDK (com.flurry.android.ads): only what the mediation listeners use; no network is reached. */
package com.flurry.android.ads;

/** The step that failed. */
public enum FlurryAdErrorType {
    FETCH
}
