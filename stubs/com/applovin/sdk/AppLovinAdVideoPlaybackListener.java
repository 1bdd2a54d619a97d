/* Stand-in for the AppLovin SDK (com.applovin.sdk): only what the mediation listeners use; no network is reached. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
