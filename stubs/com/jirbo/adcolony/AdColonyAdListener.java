/* Stand-in for the AdColony SDK (com.jirbo.adcolony): only what the mediation listeners use; no network is reached. */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
