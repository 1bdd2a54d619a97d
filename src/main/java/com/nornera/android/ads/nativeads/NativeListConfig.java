/*
 * Reads the placement values from the JSON object once in the constructor and exposes them as
 * immutable fields.
 */
package com.nornera.android.ads.nativeads;

import org.json.JSONObject;

/**
 * The placement of the ads in a native list, sent by the ad server with the ads, e.g.
 * {"exhibition_type":"immediately","initial_position":2,"items_interval":5,"ads_count_limit":3}.
 * A missing number reads as 0; a missing exhibition type as null.
 */
public class NativeListConfig
{
    private final String mExhibitionType;
    private final int mInitialPosition;
    private final int mItemsInterval;
    private final int mAdsCountLimit;

    /**
     * Creates the config from the "native_list_config" object of the ad server's answer.
     *
     * @param json the config object.
     */
    public NativeListConfig(JSONObject json) {
        // The null fallback makes a missing key read as null instead of an empty string.
        mExhibitionType = json.optString("exhibition_type", null);
        // optInt also gives 0 when the value cannot be read as a number, so
        // {"initial_position":"x"} reads as 0.
        mInitialPosition = json.optInt("initial_position");
        mItemsInterval = json.optInt("items_interval");
        mAdsCountLimit = json.optInt("ads_count_limit");
    }

    /**
     * Returns when ads are shown: "immediately", or "after_scrolling" (outside the visible rows).
     */
    public String getExhibitionType() {
        return mExhibitionType;
    }

    /**
     * Returns the position of the first ad slot; 0 means the items interval.
     */
    public int getInitialPosition() {
        return mInitialPosition;
    }

    /**
     * Returns the number of items between two ad slots.
     */
    public int getItemsInterval() {
        return mItemsInterval;
    }

    /**
     * Returns the most ads a list shows; 0 means no limit.
     */
    public int getAdsCountLimit() {
        return mAdsCountLimit;
    }
}
