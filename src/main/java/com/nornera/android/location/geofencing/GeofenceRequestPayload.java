/*
 * Holds the position and categories of a geofence request and writes them as the JSON body sent to
 * the server.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * What a geofence request asks the server for: the geofences around a position, of the given
 * categories.
 */
public class GeofenceRequestPayload
{

  private final double latitude;
  private final double longitude;
  private final Collection<String> categories;

  /**
   * @param categories the categories of the geofences wanted
   */
  public GeofenceRequestPayload(double latitude, double longitude, Collection<String> categories)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    // The collection is kept as given, so toJson reads its contents at the time it is called.
    this.categories = categories;
  }

  /**
   * Returns the body of the request: {"lat": ..., "lng": ..., "categories": [...]}.
   */
  public JSONObject toJson(Context context) throws JSONException
  {
    JSONObject json = new JSONObject();
    // JSONObject.put(double) throws JSONException for NaN or infinite coordinates, which is why
    // toJson declares it.
    json.put("lat", latitude);
    json.put("lng", longitude);
    // Each category becomes one element of the JSON array.
    json.put("categories", new JSONArray(categories));
    return json;
  }
}
