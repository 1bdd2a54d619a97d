/* Stand-in for the AirPush SDK (com.znhf.vxpn203683): only what the mediation listeners use; no network is reached. */
package com.znhf.vxpn203683;

public class AdConfig {

    /** The kinds of ad the SDK caches. */
    public enum AdType {
        INTERSTITIAL
    }
}
