/* Stand-in for the AdColony SDK (com.jirbo.adcolony): only what the mediation listeners use; no network is reached. */
package com.jirbo.adcolony;

/**
 * A video ad for a zone. show plays it through (started, then attempt finished) or, when the zone
 * is empty, finishes the attempt at once with no fill.
 */
public class AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;
    private boolean noFill;

    public AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Both callbacks run before show returns, unlike AdColony, which finishes the attempt only
     * once the video ends.
     */
    public void show() {
        if (zoneId == null || zoneId.isEmpty()) {
            noFill = true;
        } else {
            listener.onAdColonyAdStarted(this);
        }
        listener.onAdColonyAdAttemptFinished(this);
    }

    public boolean noFill() {
        return noFill;
    }

    /** The stand-in's videos play through, so they are never canceled or skipped. */
    public boolean canceled() {
        return false;
    }

    public boolean skipped() {
        return false;
    }
}
