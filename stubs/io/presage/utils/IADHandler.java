/* Stand-in for the Ogury (Presage) SDK (io.presage): only what the mediation listeners use; no network is reached. */
package io.presage.utils;

public interface IADHandler {
    void onAdFound();

    void onAdNotFound();

    void onAdClosed();

    void onAdError(int errorCode);

    void onAdDisplayed();
}
