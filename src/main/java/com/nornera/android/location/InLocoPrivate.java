package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.geofencing.GeofenceReceiver;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.GeofencingSupport;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.private_.ErrorTypes;
import com.nornera.android.location.private_.LocationPermissions;
import com.nornera.android.location.private_.LocationRefresher;
import com.nornera.android.location.private_.LocationStore;
import com.nornera.android.location.private_.ServiceStarter;

/**
 * This is a static facade. Every call that reads the tracking flag reads it from storage each
 * time, so a change applies from the next call onward.
 */
public class InLocoPrivate
{

  private static String TAG = Logger.makeTag(InLocoPrivate.class);

  /**
   * Starts the geofencing module.
   */
  public static void initGeofencing(@NonNull Context ctx)
  {
    // Each init passes the application context rather than the caller's, and differs from the
    // others only in its trigger.
    ServiceStarter.start(ctx.getApplicationContext(), ErrorTypes.Trigger.GEOFENCING);
  }

  public static void initConfigurableModels(@NonNull Context ctx)
  {
    ServiceStarter.start(ctx.getApplicationContext(), ErrorTypes.Trigger.CONFIGURABLE_MODELS);
  }

  public static void initLocation(@NonNull Context ctx)
  {
    ServiceStarter.start(ctx.getApplicationContext(), ErrorTypes.Trigger.LOCATION);
  }

  public static void initCrowdSourcing(@NonNull Context ctx)
  {
    ServiceStarter.start(ctx.getApplicationContext(), ErrorTypes.Trigger.CROWD_SOURCING);
  }

  public static boolean hasMapsAccess(Context ctx)
  {
    return LocationPermissions.hasMapsPermission(ctx);
  }

  public static boolean hasLocationReceiver(Context ctx)
  {
    return LocationPermissions.hasReceiverPermission(ctx);
  }

  public static boolean hasBootCompletedPermission(Context ctx)
  {
    return LocationPermissions.hasBootCompletedPermission(ctx);
  }

  /**
   * Refresh current location, if location tracking is enabled.
   */
  public static void requestLocationRefresh(Context ctx)
  {
    // When tracking is disabled the refresh is silently skipped and nothing signals the caller.
    if (InLocoOptions.getInstance(ctx).isLocationTrackingEnabled())
    {
      LocationRefresher.refresh(ctx);
    }
  }

  /**
   * Returns the last known valid location of the user.
   * Returns null if location tracking is disabled.
   *
   * @param ctx the application context
   * @return the last known location of the user.
   */
  public static Location getLastKnownValidLocation(Context ctx)
  {
    // This returns null whenever tracking is disabled, even if a location is stored. Callers must
    // handle null in both cases.
    if (InLocoOptions.getInstance(ctx).isLocationTrackingEnabled())
    {
      return LocationStore.getInstance(ctx).getLastValidLocation();
    }

    return null;
  }

  public static class Geofencing
  {

    /**
     * Returns if location tracking is enabled and the device has geofencing support.
     *
     * @param context your application context
     * @return true or false depending on the geofencing support.
     */
    public static boolean isAvailable(Context context)
    {
      // The && short-circuits, so geofencing support is not queried while tracking is off.
      return InLocoOptions.getInstance(context).isLocationTrackingEnabled()
             && GeofencingSupport.isSupported(context);
    }

    /**
     * Refresh geofences, if location tracking is enabled.
     *
     * @param context your application context
     */
    public static void requestRefresh(Context context)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        // This call is skipped entirely while tracking is disabled.
        GeofenceReceiver.refresh(context);
      }
    }

    /**
     * Registers a listener for the geofences of the given category, if location tracking is enabled.
     *
     * @param context   your application context
     * @param listener  implementation of {@link GeofencingEventsListener} to be called upon geofence events.
     * @param category  the category of geofences that are going to be triggered
     */
    public static void registerListener(Context context,
                                        Class<? extends GeofencingEventsListener> listener,
                                        String category)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        // Registration while tracking is disabled is dropped, not deferred, so it must be repeated
        // after tracking is turned on.
        GeofenceReceiver.register(context, listener, category);
      }
    }

    /**
     * Removes the listener registered for the given category, if location tracking is enabled.
     *
     * @param context  your application context
     * @param category the category of geofences that are no further registered
     */
    public static void unregisterListener(Context context, String category)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        // Unregistering is also gated. A listener registered while tracking was on is not removed
        // here if tracking has since been disabled.
        GeofenceReceiver.unregister(context, category);
      }
    }

    /**
     * Test if geofence triggered event had a enter transition.
     *
     * @param geofencingTransition the geofencing transition.
     * @return true or false depending if enter transition occur.
     * @see GeofenceUtils#containsTransition(int, int)
     */
    public static boolean containsEnterTransition(int geofencingTransition)
    {
      // The transition checks do not read the tracking flag and work regardless of options. Each
      // passes a different constant to GeofenceUtils.containsTransition.
      return GeofenceUtils.containsTransition(geofencingTransition, GeofenceUtils.TRANSITION_ENTER);
    }

    /**
     * Test if geofence triggered event had a dwell transition.
     *
     * @param geofencingTransition the geofencing transition.
     * @return true or false depending if dwell transition occur.
     * @see GeofenceUtils#containsTransition(int, int)
     */
    public static boolean containsDwellTransition(int geofencingTransition)
    {
      return GeofenceUtils.containsTransition(geofencingTransition, GeofenceUtils.TRANSITION_DWELL);
    }

    /**
     * Test if geofence triggered event had a polling transition.
     *
     * @param geofencingTransition the geofencing transition.
     * @return true or false depending if polling transition occur.
     * @see GeofenceUtils#containsTransition(int, int)
     */
    public static boolean containsPollingTransition(int geofencingTransition)
    {
      return GeofenceUtils.containsTransition(geofencingTransition, GeofenceUtils.TRANSITION_POLLING);
    }

  }

}
