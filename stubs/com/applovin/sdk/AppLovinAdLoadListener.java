/* Stand-in for the AppLovin SDK (com.applovin.sdk): only what the mediation listeners use; no network is reached. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
