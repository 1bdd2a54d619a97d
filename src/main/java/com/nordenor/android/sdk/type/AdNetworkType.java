/*
 * Each constant's name() is sent to the app and prefixed to state logs by the listeners, so
 * renaming one changes what apps receive.
 */
package com.nordenor.android.sdk.type;

/**
 * The ad networks whose callbacks the listeners forward. The name is reported to the app as the
 * network's system name.
 */
public enum AdNetworkType {
    ADCOLONY,
    AIR_PUSH,
    APPLOVIN,
    APPNEXT,
    CHARTBOOST,
    FACEBOOK,
    FLURRY,
    INNERACTIVE,
    IN_LOCO_MEDIA,
    IN_MOBI,
    IN_MOBI_V3,
    LEADBOLT,
    MOBVISTA,
    MOB_FOX_2,
    MO_PUB,
    MY_TARGET,
    NATIVEX,
    OGURY,
    REV_MOB
}
