/* Stand-in for the MoPub SDK (com.mopub.mobileads): only what the mediation listeners use; no network is reached. */
package com.mopub.mobileads;

/** A banner: loads for its ad unit, or fails when the ad unit id is missing. */
public class MoPubView {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final String adUnitId;
    private BannerAdListener listener;

    public MoPubView(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before loadAd returns, unlike the MoPub SDK, which answers later.
     */
    public void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        } else {
            listener.onBannerLoaded(this);
        }
    }
}
