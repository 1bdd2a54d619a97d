/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only what the mediation listeners use; no network is reached. */
package com.facebook.ads;

/** An ad that loads and answers through its listener. */
public interface Ad {
    void loadAd();
}
