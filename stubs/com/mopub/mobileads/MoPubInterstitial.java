/* Stand-in for the MoPub SDK (com.mopub.mobileads): only what the mediation listeners use; no network is reached. */
package com.mopub.mobileads;

/** A fullscreen ad: loads like MoPubView; show reports it shown. */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before load returns, unlike the MoPub SDK, which answers after a
     * network request.
     */
    public void load() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        } else {
            listener.onInterstitialLoaded(this);
        }
    }

    /**
     * Returns nothing and reports shown even when unloaded, unlike the MoPub SDK, whose show
     * returns false then.
     */
    public void show() {
        listener.onInterstitialShown(this);
    }
}
