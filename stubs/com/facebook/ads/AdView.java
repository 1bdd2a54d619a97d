/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

/** A banner: loads for its placement, or fails with no fill when the placement is empty. */
public class AdView implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before loadAd returns, unlike the Audience Network SDK, which answers
     * later.
     */
    @Override
    public void loadAd() {
        if (placementId == null || placementId.isEmpty()) {
            listener.onError(this, AdError.NO_FILL);
        } else {
            listener.onAdLoaded(this);
        }
    }
}
