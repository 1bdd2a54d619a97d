/*
 * Detects the location sdk by loading its entry class by name and caches the answer. That answer
 * is then combined with the ads configuration to decide whether the configuration's geofences are
 * used.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

/**
 * Tells whether the location sdk is part of the app, so that the ads sdk reaches the location
 * classes only when they are there.
 */
public final class LocationSdkChecker
{
  private static final String LOCATION_SDK_CLASS = "com.nornera.android.location.InLoco";

  /**
   * null means not looked up yet; it is set once under the class lock and never reset.
   */
  private static Boolean locationSdkAvailable;

  private LocationSdkChecker()
  {
  }

  /**
   * Looks the location sdk's entry class up once and keeps the answer.
   */
  public static synchronized boolean isLocationSdkAvailable()
  {
    if (locationSdkAvailable == null)
    {
      try
      {
        Class.forName(LOCATION_SDK_CLASS);
        locationSdkAvailable = true;
      }
      catch (ClassNotFoundException e)
      {
        locationSdkAvailable = false;
      }
    }
    return locationSdkAvailable;
  }

  /**
   * Whether the geofences of the ads configuration are to be monitored: the location sdk must be
   * present and the configuration from the ad server must enable them.
   */
  public static boolean isGeofenceConfigurationEnabled(Context context)
  {
    // The class check comes first, so without the location sdk the stored configuration is never
    // read.
    return isLocationSdkAvailable() && AdsConfigManager.isGeofenceConfigurationEnabled(context);
  }
}
