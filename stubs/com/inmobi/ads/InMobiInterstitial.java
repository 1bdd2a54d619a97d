/* Stand-in for the InMobi SDK (com.inmobi.ads): only what the mediation listeners use; no network is reached. */
package com.inmobi.ads;

import java.util.Map;

/** A fullscreen ad: loads like InMobiBanner (received, then load succeeded); show displays it. */
public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final long placementId;
    private final InterstitialAdListener2 listener;

    public InMobiInterstitial(long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Both success callbacks run before load returns, unlike the InMobi SDK, which delivers them
     * later after a network request.
     */
    public void load() {
        if (placementId == 0) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
        } else {
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        }
    }

    public void show() {
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this);
    }
}
