package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsInitializer;
import com.nornera.android.ads.core.AdsSetup;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.notification.NotificationAdsManager;
import com.nornera.android.ads.private_.LocationSdkChecker;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.location.core.communication.listeners.StoresRequestListener;
import com.nornera.android.location.listeners.LocationListener;

import java.util.Locale;

/**
 * Entry point for initializing the sdk and for location and notification ad operations.
 * Location operations are forwarded to the location sdk when it is available.
 */
public final class NorneRa
{

  /**
   * Static entry point only, so no instances can be created.
   */
  private NorneRa()
  {
  }

  public static void init( @NonNull Context context, NorneRaOptions options )
  {
    // The application context is passed on so the sdk does not keep a reference to an Activity the
    // caller might hand in.
    AdsInitializer.initialize( context.getApplicationContext(), options, AdsSetup.Modules.sdkModule );
  }

  /**
   * If set to true then the location tracking is active.
   *
   * @param isTrackingEnabled if set to <code>true</code>, location tracking is active
   */
  public static void setLocationTrackingEnabled( Context context, boolean isTrackingEnabled )
  {
    // Every location call is gated on LocationSdkChecker, so InLoco is only reached when the
    // location sdk is present. Otherwise the call does nothing except log a warning.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.setLocationTrackingEnabled( context, isTrackingEnabled );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Returns <code>true</code> if location tracking is active
   *
   * @return <code>true</code> if location tracking is active
   */
  public static boolean isLocationTrackingEnabled( Context context )
  {
    // Stays false when the location sdk is absent, so callers cannot tell "disabled" from
    // "unavailable".
    boolean isLocationTracking = false;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      isLocationTracking = InLoco.isLocationTrackingEnabled( context );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return isLocationTracking;
  }

  /**
   * Requests the list of retails.
   *
   * @param context  the current context
   * @param listener listener called when the request is processed or fails
   */
  public static void requestRetails( final Context context, final RetailsRequestListener listener )
  {
    // Without the location sdk the listener is never called, so callers waiting for a success or
    // failure callback get neither.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestRetails( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the image of some retail given the parameter `imageId`.
   *
   * @param imageId  image identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestRetailImage( final Context context, final String imageId, ImageRequestListener listener )
  {
    // Stays null without the location sdk. Callers must null-check the returned request before
    // using it.
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      request = InLoco.requestRetailImage( context, imageId, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }

  /**
   * Requests the thumbnail image of some retail given the parameter `imageId`.
   *
   * @param imageId  image identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestRetailImageThumbNail( final Context context, final String imageId, ImageRequestListener listener )
  {
    // Stays null without the location sdk, as in requestRetailImage.
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      request = InLoco.requestRetailImageThumbnail( context, imageId, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }


  /**
   * Requests the list of maps available for the retail given the parameter `retailId`.
   *
   * @param context  the current context
   * @param retailId the retail's identifier for which we want to get the list of maps
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestMaps( final Context context, String retailId, RetailMapsRequestListener listener ) throws NorneRaAPIException
  {
    // Stays null without the location sdk.
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      request = InLoco.requestMaps( context, retailId, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }

  /**
   * Requests the image of some map given the parameters `retailId` and `mapId`.
   *
   * @param retailId retailId to which the map belongs to
   * @param mapId    map identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestMapImage( final Context context, String retailId, final String mapId, RetailMapImageRequestListener listener )
  {
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      // This overload always asks for the optimized image. Use the overload taking
      // enableOptimization to turn that off.
      request = InLoco.requestMapImage( context, retailId, mapId, true, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }

  /**
   * Requests the image of some map given the parameters `retailId` and `mapId`.
   *
   * @param retailId retailId to which the map belongs to
   * @param mapId    map identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestMapImage( final Context context, String retailId, final String mapId, boolean enableOptimization, RetailMapImageRequestListener listener )
  {
    // Stays null without the location sdk.
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      request = InLoco.requestMapImage( context, retailId, mapId, enableOptimization, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }

  /**
   * Requests the list of stores available for the retail given the parameter `retailId`.
   *
   * @param context  the current context
   * @param retailId the retail's identifier for which we want to get the list of stores
   * @param locale   current locale of the device.
   * @param listener listener called when the request is processed or fails
   * @return the request, or <code>null</code> if the location sdk is not available
   */
  public static Request requestStores( final Context context, String retailId, Locale locale, StoresRequestListener listener )
  {
    // The locale is forwarded unchanged, and the request stays null without the location sdk.
    Request request = null;
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      request = InLoco.requestStores( context, retailId, locale, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    return request;
  }

  /**
   * Start maps location updates for the specified listener.
   */
  public static void requestMapsLocationUpdates( final Context context, LocationListener listener )
  {
    // Pair this with removeMapsLocationUpdates using the same listener. Without the location sdk
    // neither call registers or removes anything.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestMapsLocationUpdates( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Stops the maps location updates for the specified listener.
   */
  public static void removeMapsLocationUpdates( final Context context, LocationListener listener )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.removeMapsLocationUpdates( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Start location updates for the specified listener.
   */
  public static void requestLocationUpdates( final Context context, LocationListener listener )
  {
    // Pair this with removeLocationUpdates using the same listener. Without the location sdk
    // nothing is registered and the listener never fires.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestLocationUpdates( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Stops the location updates for the specified listener.
   */
  public static void removeLocationUpdates( final Context context, LocationListener listener )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.removeLocationUpdates( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the current location of the device within the coordinate system of the maps.
   *
   * @param listener listener called when the request is processed or fails
   */
  public static void requestMapsLocation( final Context context, LocationListener listener )
  {
    // One-shot request. The listener is not called at all when the location sdk is absent.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestMapsLocation( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the location of the device.
   *
   * @param listener called with the location
   */
  public static void requestLocation( final Context context, LocationListener listener )
  {
    // One-shot request. The listener is not called at all when the location sdk is absent.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestLocation( context, listener );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the location permission from the user.
   *
   * @param context           the context to request the permission.
   * @param shouldAskIfDenied whether to ask again if the permission was denied before.
   */
  public static void requestLocationPermission( final Activity context, boolean shouldAskIfDenied )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestLocationPermission( context, shouldAskIfDenied );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the Coarse location permission from the user.
   *
   * @param context           the context to request the permission.
   * @param shouldAskIfDenied whether to ask again if the permission was denied before.
   */
  public static void requestCoarseLocationPermission( final Activity context, boolean shouldAskIfDenied )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLoco.requestCoarseLocationPermission( context, shouldAskIfDenied );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Requests the specified permissions from the user.
   *
   * @param context           the context to request the permission.
   * @param permissions       the permissions to request
   * @param shouldAskIfDenied whether to ask again if the permission was denied before.
   */
  public static void requestPermissions( final Activity context, String[] permissions, boolean shouldAskIfDenied, PermissionsListener listener )
  {
    // Unlike the location calls, this is not gated on LocationSdkChecker, so it works with the ads
    // sdk alone.
    PermissionsManager.getInstance().requestPermissions( context, permissions, shouldAskIfDenied, listener );
  }

  /**
   * Utility class to handle notification ads operations.
   */
  public static final class Notification
  {

    /**
     * Static helpers only, so no instances can be created.
     */
    private Notification()
    {

    }

    /**
     * Enables / Disables notification ads
     *
     * @param enabled true for enabled, false for disabled
     */
    public static void setEnabled( Activity activity, boolean enabled )
    {
      // Notification ads also depend on the location sdk, so every method here is gated the same
      // way and logs a notification-specific warning.
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        NotificationAdsManager.setEnabled( activity, enabled );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
    }

    /**
     * Sets the request used for notification ads.
     */
    public static void setAdRequest( Context context, NotificationAdRequest adRequest )
    {
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        NotificationAdsManager.setAdRequest( context, adRequest );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
    }

    /**
     * Checks if notification ads have been enabled
     */
    public static boolean isEnabled( Context context )
    {
      // Stays false when the location sdk is absent.
      boolean isNotificationAdsEnabled = false;
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        isNotificationAdsEnabled = NotificationAdsManager.isEnabled( context );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
      return isNotificationAdsEnabled;
    }

    /**
     * Gets a notification ad by Id
     *
     * @return NotificationAdResponse
     */
    public static NotificationAdResponse getById( Context context, String adId )
    {
      // Stays null when the location sdk is absent.
      NotificationAdResponse notificationAdResponse = null;
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        // The manager instance is fetched from the context on each call rather than held by this
        // class.
        NotificationAdsManager manager = NotificationAdsManager.getInstance( context );
        notificationAdResponse = manager.getById( adId );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
      return notificationAdResponse;
    }

    /**
     * Shows a notification ad by id
     */
    public static void showById( Context context, String adId )
    {
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        NotificationAdsManager manager = NotificationAdsManager.getInstance( context );
        manager.showById( adId );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
    }

    /**
     * Discards a notification ad by ID
     *
     * @return the status of the operation
     */
    public static boolean discardById( Context context, String adId )
    {
      // Stays false when the location sdk is absent, which is the same value a failed discard
      // returns.
      boolean status = false;
      if ( LocationSdkChecker.isLocationSdkAvailable() )
      {
        NotificationAdsManager manager = NotificationAdsManager.getInstance( context );
        status = manager.discardById( adId );
      }
      else
      {
        DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
      }
      return status;
    }

  }


}
