/*
 * Parses one ad object from the server's JSON into read-only fields. Only id and type are
 * required, and the constructor throws InvalidMappingException without either one. The other
 * fields fall back to null, false or no tracking. getTrackingUrls looks up the event's key in the
 * kept tracking object on each call.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ad as the ad server sends it: its id, type, html, the destination its click opens, the url
 * called when the user comes back to the app after a click, and the tracking urls of its events,
 * e.g. {"id":"a1","type":"display_small","html":"...","click_url":"...",
 * "back_to_app_url":"...","tracking":{"impression":["..."]}}.
 */
public class Advertisement
{
  private final String id;
  private final AdType type;
  private final String html;
  private final String clickUrl;
  private final String backToAppUrl;
  private final boolean video;
  /**
   * Kept as raw JSON and read per event, so a new event kind needs only a new AdTrackingEvent key,
   * not a new field.
   */
  private final JSONObject tracking;

  public Advertisement(JSONObject json) throws InvalidMappingException
  {
    // The null fallback makes a missing id null, so the check below rejects the ad.
    id = json.optString("id", null);
    // AdType.fromJSON reads the type from the whole object; a null result also rejects the ad.
    type = AdType.fromJSON(json);
    if (id == null || type == null)
    {
      throw new InvalidMappingException("Invalid json mapping for advertisement: " + json);
    }
    html = json.optString("html", null);
    clickUrl = json.optString("click_url", null);
    backToAppUrl = json.optString("back_to_app_url", null);
    video = json.optBoolean("video", false);
    tracking = json.optJSONObject("tracking");
  }

  public String getId()
  {
    return id;
  }

  public AdType getType()
  {
    return type;
  }

  public String getHtml()
  {
    return html;
  }

  /**
   * The destination a click opens, or null when the ad has none.
   */
  public String getClickUrl()
  {
    return clickUrl;
  }

  /**
   * The url called with the time the user spent away after a click, or null.
   */
  public String getBackToAppUrl()
  {
    return backToAppUrl;
  }

  public boolean isVideo()
  {
    return video;
  }

  /**
   * The urls to call when the event happens; empty when the ad lists none.
   */
  public List<String> getTrackingUrls(AdTrackingEvent event)
  {
    JSONArray urls = tracking != null ? tracking.optJSONArray(event.getKey()) : null;
    if (urls == null)
    {
      // The empty case returns the shared immutable empty list; otherwise a fresh list is built on
      // each call.
      return Collections.emptyList();
    }
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < urls.length(); i++)
    {
      result.add(urls.optString(i));
    }
    return result;
  }
}
