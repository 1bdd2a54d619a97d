/* Stand-in for the AppLovin SDK (com.applovin.sdk): only what the mediation listeners use; no network is reached. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
