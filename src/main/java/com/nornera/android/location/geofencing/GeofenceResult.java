/*
 * Parses the server's geofence answer into a read-only list of circular geofences, which
 * GeofenceMonitor tests against positions.
 */
package com.nornera.android.location.geofencing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The geofences the server answered a geofence request with.
 */
public class GeofenceResult
{

  private final List<Geofence> geofences;

  private GeofenceResult(List<Geofence> geofences)
  {
    this.geofences = geofences;
  }

  /**
   * Reads {"geofences": [{"id", "lat", "lng", "radius", "category"}, ...]}; an answer without
   * geofences gives an empty list.
   *
   * @throws JSONException when a geofence misses one of its keys
   */
  public static GeofenceResult fromJson(JSONObject json) throws JSONException
  {
    List<Geofence> geofences = new ArrayList<>();
    // optJSONArray gives null when the key is missing or is not an array. The loop checks for
    // null, so either case gives an empty list.
    JSONArray array = json.optJSONArray("geofences");
    for (int i = 0; array != null && i < array.length(); i++)
    {
      JSONObject geofence = array.getJSONObject(i);
      // getDouble also accepts numeric strings. The radius is narrowed to float so it compares
      // directly with the float distance of Location.distanceBetween. The first malformed element
      // stops parsing, and no partial result is returned.
      geofences.add(new Geofence(geofence.getString("id"), geofence.getDouble("lat"),
          geofence.getDouble("lng"), (float) geofence.getDouble("radius"),
          geofence.getString("category")));
    }
    // The list is wrapped as unmodifiable, so a caller cannot change it.
    return new GeofenceResult(Collections.unmodifiableList(geofences));
  }

  public List<Geofence> getGeofences()
  {
    return geofences;
  }

  /**
   * A circle of the given radius (in meters) around a position, in a category.
   */
  public static class Geofence
  {

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String category;

    /**
     * The constructor is package-private, so geofences are built only by fromJson or elsewhere in
     * this package.
     */
    Geofence(String id, double latitude, double longitude, float radius, String category)
    {
      this.id = id;
      this.latitude = latitude;
      this.longitude = longitude;
      this.radius = radius;
      this.category = category;
    }

    public String getId()
    {
      return id;
    }

    public double getLatitude()
    {
      return latitude;
    }

    public double getLongitude()
    {
      return longitude;
    }

    public float getRadius()
    {
      return radius;
    }

    public String getCategory()
    {
      return category;
    }
  }
}
