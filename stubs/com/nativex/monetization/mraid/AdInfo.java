/* Stand-in for the NativeX SDK (com.nativex.monetization): only what the mediation listeners use; no network is reached. */
package com.nativex.monetization.mraid;

/** The ad an event is about. */
public class AdInfo {
}
