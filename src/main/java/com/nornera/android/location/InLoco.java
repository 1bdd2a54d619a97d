/*
 * Exposes the location SDK as static calls in two groups, which share one error handler and the
 * class lock. Maps calls turn their arguments into an encoded server path and hand it, with a
 * converter, to requestFromMaps. That method checks access and runs an asynchronous GET whose
 * builder adds a bearer token from getMapsToken and whose converter turns the answer's bytes into
 * a JSON array, a bitmap, a map SVG or a store list. Location calls go through listenToLocations,
 * which checks tracking and receiver access, registers a LocationBroadcastReceiver on the
 * application context and asks the service for a refresh. Each receiver reads the broadcast's
 * extras and reports either a location, turned into map coordinates for indoor listeners, or an
 * error chosen by getError.
 */
package com.nornera.android.location;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.location.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.location.core.communication.listeners.StoresRequestListener;
import com.nornera.android.location.exception.RetailException;
import com.nornera.android.location.exception.RetailMapException;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationRecord;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.MapSvgObject;
import com.nornera.android.location.models.MapsAuthenticationToken;
import com.nornera.android.location.models.SourceLocationMap;
import com.nornera.android.location.models.Store;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point of the location sdk: location tracking, the locations of the user that the location
 * service finds, and the retails, maps and stores of the maps server.
 * <p>
 * Maps requests run in the background, authenticated with the maps key and secret of
 * {@link InLocoOptions}, and answer through their listener on the request's thread. Location
 * listeners are called on the main thread.
 */
public final class InLoco
{

  /**
   * The setting (Java system property) holding the maps server's address.
   */
  private static final String MAPS_URL_SETTING = "nornera.maps.url";

  /**
   * Extras of the location broadcast, as ServiceIntents.BroadcastHelper writes them.
   */
  private static final String EXTRA_LOCATION_RESULT = "com.nornera.android.JT5FZJGG2BM5JURSRT09";
  private static final String EXTRA_SOURCE_MAP = "com.nornera.android.N1FMO84AFN32KKZKQVWH";

  /**
   * Shared by every maps request built in requestFromMaps, so failures of all of them go through
   * the same handler list.
   */
  private static final ErrorHandlerManager errorHandler = new ErrorHandlerManager();

  /**
   * Runs once when the class is initialized, so the retail and map handlers are in place before
   * any maps request can be built.
   */
  static
  {
    errorHandler.addErrorHandler(RetailException.ERROR_HANDLER);
    errorHandler.addErrorHandler(RetailMapException.ERROR_HANDLER);
  }

  /**
   * The receivers of the listeners with location updates, and of those with maps location updates.
   */
  private static final Map<LocationListener, BroadcastReceiver> locationReceivers = new HashMap<>();
  /**
   * Each map holds at most one receiver per listener. Both are plain HashMaps and are changed only
   * under the InLoco.class lock, which listenToLocations takes explicitly and the static
   * synchronized removeReceiver takes implicitly.
   */
  private static final Map<LocationListener, BroadcastReceiver> mapsLocationReceivers = new HashMap<>();

  /**
   * Static entry point only, so no instances can be created.
   */
  private InLoco()
  {
  }

  /**
   * Stores whether location tracking is active, then starts the location service, or disables it
   * when tracking is off.
   *
   * @param isTrackingEnabled if set to <code>true</code>, location tracking is active
   */
  public static void setLocationTrackingEnabled(Context context, boolean isTrackingEnabled)
  {
    InLocoOptions.getInstance(context).setLocationTrackingEnabled(isTrackingEnabled);
    InLocoPrivate.initLocation(context);
  }

  /**
   * Returns <code>true</code> if location tracking is active
   */
  public static boolean isLocationTrackingEnabled(Context context)
  {
    return InLocoOptions.getInstance(context).isLocationTrackingEnabled();
  }

  /**
   * Requests the list of retails.
   *
   * @param listener listener called when the request is processed or fails
   * @return the request, which can be cancelled
   */
  public static Request requestRetails(Context context, RetailsRequestListener listener)
  {
    // getJSONArray throws when the answer has no "retails" array, so such an answer fails
    // conversion instead of giving an empty list.
    return requestFromMaps(context, "/maps/retails", null, null, new DataConverter<Object>()
    {
      @Override
      public Object convert(byte[] data) throws Throwable
      {
        return DataConverter.JSON.convert(data).getJSONArray("retails");
      }
    }, listener);
  }

  /**
   * Requests the image of a retail.
   *
   * @param imageId  image identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, which can be cancelled
   */
  public static Request requestRetailImage(Context context, String imageId, ImageRequestListener listener)
  {
    // Uri.encode also escapes '/', so an id such as "a/b" becomes "a%2Fb" and stays a single path
    // segment.
    return requestFromMaps(context, "/maps/images/" + Uri.encode(imageId), null, null, BITMAP, listener);
  }

  /**
   * Requests the thumbnail of the image of a retail.
   *
   * @param imageId  image identification on the server
   * @param listener listener called when the request is processed or fails
   * @return the request, which can be cancelled
   */
  public static Request requestRetailImageThumbnail(Context context, String imageId, ImageRequestListener listener)
  {
    // Uses the same id encoding as requestRetailImage, with "/thumbnail" appended after the
    // encoded id, and the same BITMAP converter.
    return requestFromMaps(context, "/maps/images/" + Uri.encode(imageId) + "/thumbnail", null, null,
        BITMAP, listener);
  }

  /**
   * Requests the list of maps of a retail.
   *
   * @param retailId the retail's identifier
   * @param listener listener called when the request is processed or fails
   * @return the request, which can be cancelled
   * @throws NorneRaAPIException when the app may not reach the maps server
   */
  public static Request requestMaps(Context context, String retailId, RetailMapsRequestListener listener)
      throws NorneRaAPIException
  {
    // The declared NorneRaAPIException comes from requestFromMaps, before any request is sent; the
    // id is encoded as in requestRetailImage.
    return requestFromMaps(context, "/maps/retails/" + Uri.encode(retailId) + "/maps", null, null,
        new DataConverter<Object>()
        {
          @Override
          public Object convert(byte[] data) throws Throwable
          {
            return DataConverter.JSON.convert(data).getJSONArray("maps");
          }
        }, listener);
  }

  /**
   * Requests the SVG image of a map of a retail, read into a {@link MapSvgObject}.
   *
   * @param retailId           the retail the map belongs to
   * @param mapId              map identification on the server
   * @param enableOptimization whether the server sends the image optimized (smaller)
   * @param listener           listener called when the request is processed or fails; an image
   *                           that is not a map fails it with a MapInvalidImageException
   * @return the request, which can be cancelled
   */
  public static Request requestMapImage(Context context, String retailId, String mapId,
                                        boolean enableOptimization, RetailMapImageRequestListener listener)
  {
    // enableOptimization goes out as the "optimized" URL parameter, written as "true" or "false".
    return requestFromMaps(context,
        "/maps/retails/" + Uri.encode(retailId) + "/maps/" + Uri.encode(mapId) + "/image",
        "optimized", String.valueOf(enableOptimization), new DataConverter<Object>()
        {
          @Override
          public Object convert(byte[] data) throws Throwable
          {
            // The whole answer is handed to the MapSvgObject constructor, and any exception it
            // throws propagates out of convert.
            return new MapSvgObject(data);
          }
        }, listener);
  }

  /**
   * Requests the list of stores of a retail, named in the given locale.
   *
   * @param retailId the retail's identifier
   * @param locale   the locale of the stores' names
   * @param listener listener called when the request is processed or fails
   * @return the request, which can be cancelled
   */
  public static Request requestStores(Context context, String retailId, Locale locale, StoresRequestListener listener)
  {
    // The locale goes out as the "locale" URL parameter, in the string form that
    // LocaleHelper.localeToString gives.
    return requestFromMaps(context, "/maps/retails/" + Uri.encode(retailId) + "/stores",
        "locale", LocaleHelper.localeToString(locale), new DataConverter<Object>()
        {
          @Override
          public Object convert(byte[] data) throws Throwable
          {
            // Store.parseListFromJSON gets the whole JSON answer, not one array taken from it as
            // the retail and map lists do.
            return Store.parseListFromJSON(DataConverter.JSON.convert(data));
          }
        }, listener);
  }

  /**
   * Starts location updates for the listener: it hears each location the location service finds,
   * until {@link #removeLocationUpdates} is called with it.
   */
  public static void requestLocationUpdates(Context context, LocationListener listener)
  {
    // Passing the registry keeps the receiver until it is removed; calling this again with the
    // same listener replaces that listener's receiver.
    listenToLocations(context, listener, false, locationReceivers);
  }

  /**
   * Stops the location updates of the listener.
   */
  public static void removeLocationUpdates(Context context, LocationListener listener)
  {
    // A listener that has no receiver in the registry is ignored.
    removeReceiver(context, listener, locationReceivers);
  }

  /**
   * Starts maps location updates for the listener: it hears each indoor position the location
   * service finds, in the coordinates of the retail's maps, until
   * {@link #removeMapsLocationUpdates} is called with it.
   */
  public static void requestMapsLocationUpdates(Context context, LocationListener listener)
  {
    // Uses its own registry, so one listener can hold a plain receiver and a maps receiver at
    // once, each removed by its own call.
    listenToLocations(context, listener, true, mapsLocationReceivers);
  }

  /**
   * Stops the maps location updates of the listener.
   */
  public static void removeMapsLocationUpdates(Context context, LocationListener listener)
  {
    removeReceiver(context, listener, mapsLocationReceivers);
  }

  /**
   * Requests the current location of the device: the listener hears the next location the
   * location service finds, once.
   */
  public static void requestLocation(Context context, LocationListener listener)
  {
    // A null registry makes the receiver one-shot: it unregisters itself on the first broadcast
    // and is never put in a map, so there is nothing to remove.
    listenToLocations(context, listener, false, null);
  }

  /**
   * Requests the current indoor position of the device, in the coordinates of the retail's maps:
   * the listener hears the next position the location service finds, once.
   */
  public static void requestMapsLocation(Context context, LocationListener listener)
  {
    listenToLocations(context, listener, true, null);
  }

  /**
   * Requests the fine location permission from the user.
   *
   * @param shouldAskIfDenied whether to ask again if the permission was denied before
   */
  public static void requestLocationPermission(Activity context, boolean shouldAskIfDenied)
  {
    PermissionsManager.getInstance().requestPermissions(context,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, shouldAskIfDenied, null);
  }

  /**
   * Requests the coarse location permission from the user.
   *
   * @param shouldAskIfDenied whether to ask again if the permission was denied before
   */
  public static void requestCoarseLocationPermission(Activity context, boolean shouldAskIfDenied)
  {
    PermissionsManager.getInstance().requestPermissions(context,
        new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, shouldAskIfDenied, null);
  }

// Maps requests ///////////////////////////////////////////////////////////////////////////////////

  private static final DataConverter<Object> BITMAP = new DataConverter<Object>()
  {
    @Override
    public Object convert(byte[] data) throws Throwable
    {
      // decodeByteArray returns null for bytes it cannot decode, including an empty array;
      // throwing makes that a conversion failure instead of handing the listener a null image.
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      if (bitmap == null)
      {
        throw new IOException("The answer is not an image");
      }
      return bitmap;
    }
  };

  /**
   * Runs a request to the maps server in the background: a GET of the path, with the URL
   * parameter when its value is not null, whose answer is converted by the converter.
   *
   * @throws NorneRaAPIException when the app lacks the permission to reach the maps server
   */
  private static Request requestFromMaps(Context context, final String path, final String paramName,
                                         final String paramValue, final DataConverter<Object> converter,
                                         RequestListener<?> listener)
  {
    // Only the application context is kept, because the builder below captures it and lives on
    // after this call returns.
    final Context appContext = context.getApplicationContext();
    // Checked on the calling thread, so the exception reaches the caller directly and no request
    // is started.
    if (!InLocoPrivate.hasMapsAccess(appContext))
    {
      throw new NorneRaAPIException("Maps need the INTERNET permission");
    }
    // executeAsync starts the request, and Request.get wraps what it returns into the cancellable
    // handle given back to the caller.
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandler)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        // The property is read each time a request is built, so changing it affects later
        // requests; when it is unset, the URL passed on is null.
        String base = System.getProperty(MAPS_URL_SETTING);
        HttpRequestParams params = new HttpRequestParams(appContext, base != null ? base + path : null);
        params.addUrlParam(paramName, paramValue);
        // The token is fetched inside build(), so any authentication round trip happens while the
        // request is being built, not in the calling method.
        params.addHeader("Authorization", "Bearer " + getMapsToken(appContext));
        return params;
      }

      @Override
      public Object convert(byte[] data) throws Throwable
      {
        // Delegates to the converter passed in for each call, so this one builder class serves
        // every maps request.
        return converter.convert(data);
      }
    }, listener));
  }

  /**
   * Returns the maps server's token for the maps key and secret of the options. The stored token
   * is used while it was got for that key and secret; otherwise a new one is asked for.
   */
  private static String getMapsToken(Context context) throws NorneRaException
  {
    InLocoOptions options = InLocoOptions.getInstance(context);
    MapsAuthenticationToken token = new MapsAuthenticationToken(context);
    // TextUtils.equals counts two nulls as equal. A stored token is reused only if it is
    // authenticated and both its key and its secret match the options; changing the maps key from
    // K1 to K2 fails the second test and forces a new token.
    if (!token.isAuthenticated() || !TextUtils.equals(token.getAppKey(), options.getMapsKey())
        || !TextUtils.equals(token.getSecret(), options.getMapsSecret()))
    {
      token = new MapsAuthenticationToken(context, options.getMapsKey(), options.getMapsSecret());
      // authenticate may throw a NorneRaException, which leaves getMapsToken through its throws
      // clause and makes build() fail.
      token.authenticate(context);
    }
    return token.getToken();
  }

// Locations ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Lets the listener hear the locations the location service broadcasts, and asks the service
   * for a new one. With a registry, the listener hears every location until it is removed from
   * it; without one, it hears one location. While tracking is disabled the listener hears
   * UNAVAILABLE, and without a location permission UNAUTHORIZED, and nothing more.
   *
   * @param indoor whether the listener hears indoor positions in map coordinates
   */
  private static void listenToLocations(Context context, LocationListener listener, boolean indoor,
                                        Map<LocationListener, BroadcastReceiver> registry)
  {
    Context appContext = context.getApplicationContext();
    // The tracking check comes first, so with tracking off and no access the listener hears only
    // UNAVAILABLE. Either early return leaves nothing registered and asks the service for nothing.
    if (!InLocoOptions.getInstance(appContext).isLocationTrackingEnabled())
    {
      listener.onLocationError(LocationError.UNAVAILABLE);
      return;
    }
    if (!InLocoPrivate.hasLocationReceiver(appContext))
    {
      listener.onLocationError(LocationError.UNAUTHORIZED);
      return;
    }

    // A listener that asks again gets a new receiver in place of its old one.
    if (registry != null)
    {
      // Done before the new receiver is built, so the old receiver is unregistered and no longer
      // delivers to this listener.
      removeReceiver(appContext, listener, registry);
    }
    // The registry is passed to the receiver so that it knows whether to unregister itself after
    // one broadcast.
    LocationBroadcastReceiver receiver = new LocationBroadcastReceiver(listener, indoor, registry);
    synchronized (InLoco.class)
    {
      // The map insert and the registration are made under one lock, so removeReceiver cannot run
      // between them and find a listener that is in the map but not yet registered.
      if (registry != null)
      {
        registry.put(listener, receiver);
      }
      // The filter matches only the action that ServiceIntents gives for this app's service.
      IntentFilter filter = new IntentFilter(ServiceIntents.getServiceAction(appContext));
      // The service's broadcast comes from this app, so since Android 13 the receiver is kept from
      // other apps' broadcasts (which Android 14 requires of apps that target it).
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      }
      else
      {
        appContext.registerReceiver(receiver, filter);
      }
    }
    // Asked for only after registering, so the broadcast that answers the refresh cannot arrive
    // before a receiver is listening.
    InLocoPrivate.requestLocationRefresh(appContext);
  }

  /**
   * Being static synchronized, it holds the InLoco.class lock, the same lock listenToLocations
   * takes around its map insert and registration. A listener absent from the map makes this do
   * nothing, so a second removal is a no-op.
   */
  private static synchronized void removeReceiver(Context context, LocationListener listener,
                                                  Map<LocationListener, BroadcastReceiver> registry)
  {
    BroadcastReceiver receiver = registry.remove(listener);
    if (receiver != null)
    {
      context.getApplicationContext().unregisterReceiver(receiver);
    }
  }

  /**
   * Hands the locations the location service broadcasts to a listener.
   */
  private static class LocationBroadcastReceiver extends BroadcastReceiver
  {

    private final LocationListener mListener;
    private final boolean mIndoor;
    private final Map<LocationListener, BroadcastReceiver> mRegistry;

    /**
     * @param registry where the receiver is kept while the listener wants updates, or null when
     *                 the listener wants one location
     */
    LocationBroadcastReceiver(LocationListener listener, boolean indoor,
                              Map<LocationListener, BroadcastReceiver> registry)
    {
      mListener = listener;
      mIndoor = indoor;
      mRegistry = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // A one-shot receiver unregisters before reading the broadcast, so it handles one broadcast
      // only, even if the listener asks again from its callback. The application context is used
      // because registration was made on it.
      if (mRegistry == null)
      {
        context.getApplicationContext().unregisterReceiver(this);
      }
      // A broadcast missing either extra gives null here. A null result goes to the error branch,
      // and a null source map makes getError return UNAVAILABLE.
      LocationResult result = (LocationResult) intent.getSerializableExtra(EXTRA_LOCATION_RESULT);
      SourceLocationMap sourceMap = (SourceLocationMap) intent.getSerializableExtra(EXTRA_SOURCE_MAP);

      // Indoor listeners need a full position and others need any data, so a result with data but
      // no full position is an error for an indoor listener and a location for a plain one.
      if (result != null && (mIndoor ? result.hasFullPosition() : result.hasData()))
      {
        mListener.onLocationChanged(mIndoor ? toMapLocation(result) : result.toLocation());
      }
      else
      {
        mListener.onLocationError(getError(sourceMap, mIndoor));
      }
    }
  }

  /**
   * Why a broadcast holds no location: UNAVAILABLE when the service did not run, WIFI_UNAVAILABLE
   * when an indoor position was wanted and no wifi scans were sent, TEMPORARY_UNAVAILABLE
   * otherwise.
   */
  private static LocationError getError(SourceLocationMap sourceMap, boolean indoor)
  {
    // Without a source map, or without an enabled service record, the answer is UNAVAILABLE
    // whatever the other sources say.
    LocationRecord service = sourceMap != null
        ? sourceMap.getLocation(LocationRecord.LocationSource.NORNERA_SERVICE) : null;
    if (service == null || !service.isEnabled())
    {
      return LocationError.UNAVAILABLE;
    }
    // sourceMap cannot be null here, since a non-null service record was read from it.
    LocationRecord wifi = sourceMap.getLocation(LocationRecord.LocationSource.WIFI);
    // The wifi record matters only for indoor listeners, so plain listeners past the check above
    // always get TEMPORARY_UNAVAILABLE.
    if (indoor && (wifi == null || !wifi.isEnabled()))
    {
      return LocationError.WIFI_UNAVAILABLE;
    }
    return LocationError.TEMPORARY_UNAVAILABLE;
  }

  /**
   * The result's location with its indoor position in map coordinates: turned by the map's
   * orientation (degrees) and multiplied by the map's scale, when the result has them.
   */
  private static Location toMapLocation(LocationResult result)
  {
    Location location = result.toLocation();
    Map<String, Serializable> values = result.toMap();
    // A missing key leaves the orientation at 0 and the scale at 1, and then the rotation and
    // scaling below change nothing.
    double orientation = values.containsKey("map_orientation")
        ? Math.toRadians((Double) values.get("map_orientation")) : 0;
    double scale = values.containsKey("map_scale") ? (Double) values.get("map_scale") : 1;

    double x = location.getX();
    double y = location.getY();
    // The position is rotated by the orientation and then scaled: x=1, y=0 with orientation 90 and
    // scale 2 gives x near 0 and y=2. The angle gets the orientation added in degrees and the
    // precision is multiplied by the scale. A null angle or precision stays null, and the other
    // fields are copied unchanged.
    return new Location.Builder()
        .setX((float) (scale * (x * Math.cos(orientation) - y * Math.sin(orientation))))
        .setY((float) (scale * (x * Math.sin(orientation) + y * Math.cos(orientation))))
        .setFloor(location.getFloor())
        .setAngle(location.getAngle() != null
            ? (float) (location.getAngle() + Math.toDegrees(orientation)) : null)
        .setPrecision(location.getPrecision() != null ? location.getPrecision() * scale : null)
        .setRetailId(location.getRetailId())
        .setLatitude(location.getLatitude())
        .setLongitude(location.getLongitude())
        .setAddress(location.getAddress())
        .setInTimestamp(location.getInTimestamp())
        .setOutTimestamp(location.getOutTimestamp())
        .build();
  }
}
