/* Stand-in for the Leadbolt (AppTracker) SDK (com.apptracker.android): only what the mediation listeners use; no network is reached. */
package com.apptracker.android.nativead;

/** A native ad. */
public class ATNativeAd {
    private final String title;

    public ATNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
