/*
 * Turns one slot of a server answer into an ad model. The constructor reads only optional fields,
 * so missing or wrongly typed values become null or empty lists instead of exceptions, and it
 * records when the model was loaded. isValid decides whether the ad can be shown. hasExpired
 * compares the model's age with its placement's expirationTime from DynamicConfiguration. The
 * video starts as null and is filled in later through setVideo.
 */
package com.belbelix.androidsdk;

import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a response slot: its id, media, destination and the URLs pinged on a click.
 */
public class BaseModel {

    String id;

    String requestId;

    ImageModel image;

    String vastTag;

    VideoModel video;

    String destinationUrl;

    List<String> clickUrls;

    List<String> trackers;

    // When the ad was loaded, on the clock hasExpired reads.
    long loadedAt;

    BaseModel(JSONObject slot, String requestId) {
        // A slot entry that is not an object gives a model without id, which is not valid.
        JSONObject json = slot != null ? slot : new JSONObject();

        this.requestId = requestId;
        id = json.optString("id", null);
        JSONObject imageJson = json.optJSONObject("image");
        // An ImageModel always exists, with a null URL when there is no image object, so
        // image.isValid needs no null check.
        image = new ImageModel(imageJson != null ? imageJson.optString("url", null) : null);
        vastTag = json.optString("vast", null);
        destinationUrl = json.optString("destinationUrl", null);
        clickUrls = strings(json.optJSONArray("clickUrls"));
        trackers = strings(json.optJSONArray("trackers"));
        // elapsedRealtime keeps counting through deep sleep and cannot be changed by the user, so
        // the age measured in hasExpired stays correct.
        loadedAt = SystemClock.elapsedRealtime();
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list, and optString turns entries that are not strings into
        // text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * A model needs an id and something to show: an image or a VAST tag
     */
    public boolean isValid() {
        // For example, id "a1" with no image but a VAST tag is valid; an empty or null id is never
        // valid.
        return !TextUtils.isEmpty(id) && (image.isValid() || hasVastTag());
    }

    public String getId() {
        return id;
    }

    public boolean hasVastTag() {
        return !TextUtils.isEmpty(vastTag);
    }

    String getVastTag() {
        return vastTag;
    }

    public ImageModel getImage() {
        return image;
    }

    /**
     * The downloaded video of the VAST tag, null until it is downloaded
     */
    public VideoModel getVideo() {
        return video;
    }

    void setVideo(VideoModel video) {
        this.video = video;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getTrackers() {
        return trackers;
    }

    /**
     * An ad expires once it has been loaded longer than the placement's expirationTime (seconds)
     */
    public boolean hasExpired(String placement) {
        // For example, an expirationTime of 3600 gives 3,600,000 ms. An ad loaded 3,600,001 ms ago
        // has expired; one loaded exactly 3,600,000 ms ago has not.
        long ttl = DynamicConfiguration.getIntFallbackToDefault(placement,
                DynamicConfiguration.Settings.expirationTime) * DateUtils.SECOND_IN_MILLIS;
        return SystemClock.elapsedRealtime() - loadedAt > ttl;
    }

    /**
     * The image of an ad
     */
    public static class ImageModel {

        String url;

        ImageModel(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(url);
        }
    }
}
