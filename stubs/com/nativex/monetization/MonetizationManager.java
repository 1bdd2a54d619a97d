/* Stand-in for the NativeX SDK (com.nativex.monetization): only what the mediation listeners use; no network is reached. */
package com.nativex.monetization;

import android.app.Activity;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

public class MonetizationManager {

    /**
     * Fetches an ad for placement: FETCHED, or NO_AD when the placement is empty.
     */
    public static void fetchAd(Activity activity, String placement, OnAdEventV2 listener) {
        // The listener is called before fetchAd returns, unlike NativeX, which answers after a
        // network request.
        if (placement == null || placement.isEmpty()) {
            listener.onEvent(AdEvent.NO_AD, new AdInfo(), null);
        } else {
            listener.onEvent(AdEvent.FETCHED, new AdInfo(), null);
        }
    }
}
