/*
 * Holds the placement, the number of slots, the preloading flag and the device info of one
 * request. getJsonObject builds a new body on every call, and the preloading flag is not sent in
 * it.
 */
package com.belbelix.androidsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request for ads of a placement, sent to the ad server by {@link AdLoadTask}.
 */
public class BaseAdRequest {

    String placement;

    int slotsSize;

    /**
     * true when the loaded ads only go into the pool and nothing is displayed
     */
    boolean preloading;

    JSONObject deviceInfo;

    BaseAdRequest(String placement, int slotsSize, boolean preloading, JSONObject deviceInfo) {
        this.placement = placement;
        this.slotsSize = slotsSize;
        this.preloading = preloading;
        this.deviceInfo = deviceInfo;
    }

    /**
     * The body sent to the ad server
     */
    public JSONObject getJsonObject() throws JSONException {
        // A null placement or deviceInfo leaves its key out, because JSONObject.put with a null
        // value removes the name.
        return new JSONObject()
                .put("placement", placement)
                .put("slots", slotsSize)
                .put("device", deviceInfo);
    }
}
