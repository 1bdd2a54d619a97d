/* Stand-in for the AirPush SDK (com.znhf.vxpn203683): only what the mediation listeners use; no network is reached. */
package com.znhf.vxpn203683;

/** The SDK's ad callbacks. */
public interface AdListener {

    /** The kinds of error onError reports. */
    enum ErrorType {
        NETWORK_ERROR
    }

    void onError(ErrorType errorType, String message);

    void onAdLoading();

    void onAdLoaded();

    void onAdExpanded();

    void onAdClicked();

    void onAdCached(AdConfig.AdType adType);

    void onAdClosed();
}
