/* Stand-in for the Flurry ads SDK (com.flurry.android.ads): only what the mediation listeners use; no network is reached. */
package com.flurry.android.ads;

/**
 * A banner: fetches for its ad space, or fails the fetch when the ad space is empty; displayAd
 * renders it. After destroy it reports nothing.
 */
public class FlurryAdBanner {
    private final String adSpace;
    private FlurryAdBannerListener listener;

    public FlurryAdBanner(String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before fetchAd returns, unlike the Flurry SDK, which answers after a
     * network fetch.
     */
    public void fetchAd() {
        if (adSpace == null || adSpace.isEmpty()) {
            listener.onError(this, FlurryAdErrorType.FETCH, 0);
        } else {
            listener.onFetched(this);
        }
    }

    public void displayAd() {
        if (listener != null) {
            listener.onRendered(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
