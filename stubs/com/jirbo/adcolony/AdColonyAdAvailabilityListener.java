/* Stand-in for the AdColony SDK (com.jirbo.adcolony): only what the mediation listeners use; no network is reached. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    /**
     * @param available whether the zone now has an ad
     * @param zoneId the zone
     */
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
