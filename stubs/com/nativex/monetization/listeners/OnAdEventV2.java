/* Stand-in for the NativeX SDK (com.nativex.monetization): only what the mediation listeners use; no network is reached. */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.mraid.AdInfo;

public interface OnAdEventV2 {
    void onEvent(AdEvent event, AdInfo adInfo, String message);
}
