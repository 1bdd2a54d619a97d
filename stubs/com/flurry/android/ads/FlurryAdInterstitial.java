/* Stand-in for the Flurry ads SDK (com.flurry.android.ads): only what the mediation listeners use; no network is reached. */
package com.flurry.android.ads;

/**
 * A fullscreen ad: fetches like FlurryAdBanner and is then ready; displayAd shows it. After
 * destroy it reports nothing.
 */
public class FlurryAdInterstitial {
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private boolean ready;

    public FlurryAdInterstitial(String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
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
            ready = true;
            listener.onFetched(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void displayAd() {
        if (listener != null && ready) {
            listener.onDisplay(this);
        }
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
