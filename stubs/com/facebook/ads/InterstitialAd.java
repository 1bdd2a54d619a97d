/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

/** A fullscreen ad: loads like AdView; show displays it and logs the impression. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        if (placementId == null || placementId.isEmpty()) {
            listener.onError(this, AdError.NO_FILL);
        } else {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Reports a display even when no ad loaded, unlike the Audience Network SDK, whose show
     * returns false then.
     */
    public void show() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }
}
