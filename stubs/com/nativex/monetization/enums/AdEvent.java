/* Stand-in for the NativeX SDK (com.nativex.monetization): only what the mediation listeners use; no network is reached. */
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED,
    NO_AD,
    DISPLAYED,
    DISMISSED,
    ERROR
}
