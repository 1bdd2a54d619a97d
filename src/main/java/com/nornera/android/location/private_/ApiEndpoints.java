/*
 * Enumerates server endpoints as a pairing of a system property name with a path. The URL is
 * rebuilt from the property on every call rather than cached.
 */
package com.nornera.android.location.private_;

/**
 * The location and maps server's endpoints. Each server's address is a setting (a Java system
 * property holding a base such as http://127.0.0.1:40123), read whenever a URL is built; while it
 * is not set, the URLs are null.
 */
public enum ApiEndpoints
{
  /**
   * Only this endpoint reads nornera.maps.url. The others share nornera.location.url.
   */
  MAPS_AUTHENTICATION("nornera.maps.url", "/maps/oauth/token"),
  LOCATION_DATA("nornera.location.url", "/location"),
  VISIT_EVENT("nornera.location.url", "/visits/event"),
  VISIT_EVENTS("nornera.location.url", "/visits/events"),
  USER_TRACKING("nornera.location.url", "/tracking"),
  GEOFENCING("nornera.location.url", "/geofences");

  private final String mSetting;
  private final String mPath;

  ApiEndpoints(String setting, String path)
  {
    mSetting = setting;
    mPath = path;
  }

  /**
   * Returns the endpoint's URL, or null while its server's address is not set.
   */
  public String getUrl()
  {
    // Read on every call, so changing the property at run time affects the next URL built.
    String base = System.getProperty(mSetting);
    // Plain concatenation with no separator added, so a base ending in "/" gives a double slash
    // before the path.
    return base != null ? base + mPath : null;
  }

  public static String getLocationDataUrl()
  {
    return LOCATION_DATA.getUrl();
  }

  public static String getVisitEventUrl()
  {
    return VISIT_EVENT.getUrl();
  }

  public static String getVisitEventsUrl()
  {
    return VISIT_EVENTS.getUrl();
  }

  public static String getUserTrackingUrl()
  {
    return USER_TRACKING.getUrl();
  }

  public static String getGeofencingUrl()
  {
    return GEOFENCING.getUrl();
  }
}
