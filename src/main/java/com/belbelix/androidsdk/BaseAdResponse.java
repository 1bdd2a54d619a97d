package com.belbelix.androidsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed form of one ad server response. All fields are set in the constructor; only dynamicLayout
 * can be replaced later, by setCachedDynamicLayout.
 */
public class BaseAdResponse {

    /**
     * this is a json array containing the slots (and the ads in them) of the reponse
     */
    JSONArray jsonSlots = null;

    /**
     * this is the json that holds the target placement
     */
    JSONObject placement = null;

    /**
     * holds the request identifier of the request and response
     */
    String requestId = null;

    /**
     * The server message (e.g., no fill reason)
     */
    String serverMessage = null;

    /**
     * The dynamic layout
     */
    JSONObject dynamicLayout = null;

    /**
     * The dynamic global configuration
     */
    JSONObject configuration = null;

    /**
     * The contructor for a response that is associated to an AdRequest
     *
     * @param jsonResponse the JSONObject response
     */
    BaseAdResponse(JSONObject jsonResponse) throws Exception {

        // optString yields "" for a missing key, so serverMessage and requestId are never null
        // after construction.
        serverMessage = jsonResponse.optString("message");
        requestId = jsonResponse.optString("requestId");
        placement = jsonResponse.optJSONObject("placement");

        // dynamicLayout stays null when there is no placement object or it lacks a "dynamicLayout"
        // object.
        if (placement != null && placement.has("dynamicLayout")) {
            dynamicLayout = placement.optJSONObject("dynamicLayout");
        }

        configuration = jsonResponse.optJSONObject("configuration");

        jsonSlots = jsonResponse.optJSONArray("ads");

        // Parsing has a global side effect: every response pushes its configuration, even a null
        // one and even with no ads.
        DynamicConfiguration.update(configuration);

    }

    /**
     * Only the "ads" array is checked here; its entries are not validated.
     */
    public boolean isFilled() {
        return jsonSlots != null && jsonSlots.length() > 0;
    }

    public String getRequestId() {
        return requestId;
    }

    public JSONObject getPlacement() {
        return placement;
    }

    public String getMessage() {
        return serverMessage;
    }

    public JSONArray getJSONSlots() {
        return jsonSlots;
    }

    public JSONObject getDynamicLayout() {
        return dynamicLayout;
    }

    public void setCachedDynamicLayout(JSONObject jsonObject) {
        dynamicLayout = jsonObject;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }
}
