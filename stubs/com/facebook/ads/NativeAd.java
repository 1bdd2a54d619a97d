/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

/**
 * A native ad: loading gives a plain ad built from the request (its title is the placement id),
 * or no fill when the placement is empty.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private String adTitle;

    public NativeAd(String placementId) {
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
            adTitle = placementId;
            listener.onAdLoaded(this);
        }
    }

    public String getAdTitle() {
        return adTitle;
    }
}
