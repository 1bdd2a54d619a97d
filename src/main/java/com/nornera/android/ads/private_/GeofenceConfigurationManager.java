/*
 * Names the geofence category of the ads configuration and supplies the listener for it. Any event
 * in that category, whatever its transition or geofence ids, starts a refresh of the ads
 * configuration with no listener.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingEventsListener;

import java.util.List;

/**
 * The geofences of the ads configuration: when the configuration enables them, AdsInitializer
 * registers {@link GeofenceListener} for their category, and an event in one of them refreshes
 * the ads configuration.
 */
public final class GeofenceConfigurationManager
{
  private static final String GEOFENCE_CATEGORY = "ads_configuration";

  private static GeofenceConfigurationManager instance;

  private GeofenceConfigurationManager()
  {
  }

  public static synchronized GeofenceConfigurationManager getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new GeofenceConfigurationManager();
    }
    return instance;
  }

  /**
   * The geofence category that {@link GeofenceListener} is registered for.
   */
  public String getGeofenceCategory()
  {
    return GEOFENCE_CATEGORY;
  }

  /**
   * Made by the location sdk for each event of the category.
   */
  public static class GeofenceListener implements GeofencingEventsListener
  {
    @Override
    public void onGeofencingEvent(Context context, int transition, List<String> geofenceIds)
    {
      // The refresh gets the application context, not the caller's. It passes a null listener, so
      // a failed refresh is not reported here.
      AdsConfigManager.refresh(context.getApplicationContext(), null);
    }
  }
}
