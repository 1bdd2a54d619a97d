/*
 * Turns visit events into UTF-8 JSON bytes. toJson builds each event's object, and the two
 * serialize methods add the app id read from AuthenticationManager. The single form puts the app
 * id on the event object; the batch form puts it beside an "events" array.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes visit events as the JSON body the location server takes: one event as an object with the
 * app id, several as {"app_id": ..., "events": [...]}.
 */
public class VisitEventSerializer
{

  /**
   * The app id sits on the event object itself, so the body is flat: type, timestamp, lat, lng,
   * the optional address, and app_id.
   */
  public static byte[] serialize(Context context, VisitEvent event) throws JSONException
  {
    JSONObject json = toJson(event);
    json.put("app_id", AuthenticationManager.getAppId(context));
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * An empty collection still gives a body, with "events" as an empty array. The app id is read
   * once for the whole batch.
   */
  public static byte[] serialize(Context context, Collection<VisitEvent> events)
      throws JSONException
  {
    JSONArray array = new JSONArray();
    for (VisitEvent event : events)
    {
      array.put(toJson(event));
    }
    JSONObject json = new JSONObject();
    json.put("app_id", AuthenticationManager.getAppId(context));
    json.put("events", array);
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }

  /**
   * The address goes under "address" with the visit keys of
   * {@link com.nornera.android.location.models.SerializableAddress#toVisitMap()}.
   */
  private static JSONObject toJson(VisitEvent event) throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("type", event.getType());
    json.put("timestamp", event.getTimestamp());
    json.put("lat", event.getLatitude());
    json.put("lng", event.getLongitude());
    // A missing address leaves the key out rather than writing a JSON null.
    if (event.getAddress() != null)
    {
      json.put("address", new JSONObject(event.getAddress().toVisitMap()));
    }
    return json;
  }
}
