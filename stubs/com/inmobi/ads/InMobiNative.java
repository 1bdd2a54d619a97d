/* Stand-in for the InMobi SDK (com.inmobi.ads): only what the mediation listeners use; no network is reached. */
package com.inmobi.ads;

/**
 * A native ad: loading gives a plain ad built from the request, its content a JSON string whose
 * title is the placement id; a placement of 0 fails with an invalid request.
 */
public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final long placementId;
    private final NativeAdListener listener;
    private Object adContent;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.placementId = placementId;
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
            adContent = "{\"title\":\"" + placementId + "\"}";
            listener.onAdLoadSucceeded(this);
        }
    }

    public Object getAdContent() {
        return adContent;
    }
}
