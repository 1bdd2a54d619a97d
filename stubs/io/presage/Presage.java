/* Stand-in for the Ogury (Presage) SDK (io.presage): only what the mediation listeners use; no network is reached. */
package io.presage;

import io.presage.utils.IADHandler;

/** The SDK's single instance. load finds an interstitial and keeps it loaded until shown. */
public class Presage {
    private static final Presage instance = new Presage();

    private boolean interstitialLoaded;

    public static Presage getInstance() {
        return instance;
    }

    /**
     * Always finds an ad at once, unlike Presage, which may report none.
     */
    public void load(IADHandler handler) {
        interstitialLoaded = true;
        handler.onAdFound();
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void show(IADHandler handler) {
        interstitialLoaded = false;
        handler.onAdDisplayed();
    }
}
