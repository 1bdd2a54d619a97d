/* Stand-in for the AppLovin SDK (com.applovin.sdk): only what the mediation listeners use; no network is reached. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
