/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
