/* Stand-in for the Inneractive SDK (com.inneractive.api.ads.sdk): only what the mediation listeners use; no network is reached. */
package com.inneractive.api.ads.sdk;

/** A banner: loads for its app id, or fails with invalid input when the app id is empty. */
public class InneractiveAdView {

    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView adView);

        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode error);

        void inneractiveBannerClicked(InneractiveAdView adView);

        void inneractiveBannerExpanded(InneractiveAdView adView);

        void inneractiveBannerCollapsed(InneractiveAdView adView);

        void inneractiveBannerResized(InneractiveAdView adView);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private final String appId;
    private InneractiveBannerAdListener listener;

    public InneractiveAdView(String appId) {
        this.appId = appId;
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before loadAd returns, unlike the Inneractive SDK, which answers
     * after a network request.
     */
    public void loadAd() {
        if (appId == null || appId.isEmpty()) {
            listener.inneractiveBannerFailed(this, InneractiveErrorCode.INVALID_INPUT);
        } else {
            listener.inneractiveBannerLoaded(this);
        }
    }
}
