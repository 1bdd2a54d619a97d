/* Stand-in for the NativeX SDK (com.nativex.monetization): only what the mediation listeners use; no network is reached. */
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
