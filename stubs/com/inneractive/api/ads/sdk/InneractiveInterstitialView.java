/* Stand-in for the Inneractive SDK (com.inneractive.api.ads.sdk): only what the mediation listeners use; no network is reached. */
package com.inneractive.api.ads.sdk;

/** A fullscreen ad: loads like InneractiveAdView; showAd shows it. */
public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView adView);

        void inneractiveInterstitialFailed(InneractiveInterstitialView adView, InneractiveErrorCode error);

        void inneractiveInterstitialShown(InneractiveInterstitialView adView);

        void inneractiveInterstitialClicked(InneractiveInterstitialView adView);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView adView);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView adView);
    }

    private final String appId;
    private InneractiveInterstitialAdListener listener;

    public InneractiveInterstitialView(String appId) {
        this.appId = appId;
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before loadAd returns, unlike the Inneractive SDK, which answers
     * after a network request.
     */
    public void loadAd() {
        if (appId == null || appId.isEmpty()) {
            listener.inneractiveInterstitialFailed(this, InneractiveErrorCode.INVALID_INPUT);
        } else {
            listener.inneractiveInterstitialLoaded(this);
        }
    }

    public void showAd() {
        listener.inneractiveInterstitialShown(this);
    }
}
