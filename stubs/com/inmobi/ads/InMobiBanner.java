/* Stand-in for the InMobi SDK (com.inmobi.ads): only what the mediation listeners use; no network is reached. */
package com.inmobi.ads;

import java.util.Map;

/** A banner: loads for its placement, or fails with an invalid request when the placement is 0. */
public class InMobiBanner {

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner ad);

        void onAdDismissed(InMobiBanner ad);

        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner ad);

        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }

    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(long placementId) {
        this.placementId = placementId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before load returns, unlike the InMobi SDK, which answers after a
     * network request.
     */
    public void load() {
        if (placementId == 0) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
        } else {
            listener.onAdLoadSucceeded(this);
        }
    }
}
