package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.RequestApi;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.exception.RetailException;
import com.nornera.android.location.exception.RetailMapException;
import com.nornera.android.location.geofencing.GeofenceRequestPayload;
import com.nornera.android.location.geofencing.GeofenceResult;
import com.nornera.android.location.models.LocationData;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.AddressCache;
import com.nornera.android.location.private_.AddressResolver;
import com.nornera.android.location.private_.ApiEndpoints;
import com.nornera.android.location.private_.AnalyticsLogger;
import com.nornera.android.location.private_.AuthenticationManager;
import com.nornera.android.location.private_.LocationDataProto;
import com.nornera.android.location.private_.LocationPermissions;
import com.nornera.android.location.private_.UserTrackingEvent;
import com.nornera.android.location.private_.VisitEvent;
import com.nornera.android.location.private_.VisitEventSerializer;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Entry point for location related requests
 */
public class LocationService
{

  /**
   * Each static method delegates to getInstance(ctx). Only the first caller's context is stored;
   * later context arguments are ignored.
   */
  private static final String tag = Logger.makeTag(LocationService.class);

  private static final ErrorHandlerManager errorHandler = new ErrorHandlerManager();

  /**
   * These handlers are shared by the requests that pass errorHandler. The visit event requests are
   * built without it.
   */
  static
  {
    errorHandler.addErrorHandler(LocationException.ERROR_HANDLER);
    errorHandler.addErrorHandler(RetailException.ERROR_HANDLER);
    errorHandler.addErrorHandler(RetailMapException.ERROR_HANDLER);
  }

  /**
   * Reverse geocode the address associated with the given coordinates.
   *
   * @param ctx       application context
   * @param latitude  latitude of the desired location
   * @param longitude longitude of the desired location
   * @return the address associated with the given location.
   */
  public static SerializableAddress reverseGeocode(Context ctx, double latitude, double longitude)
  {
    return LocationService.getInstance(ctx).reverseGeocode(latitude, longitude);
  }

  /**
   * Reverse geocode the address associated with the given coordinates.
   *
   * @param latitude  latitude of the desired location
   * @param longitude longitude of the desired location
   * @return the address associated with the given location.
   */
  @Nullable
  public SerializableAddress reverseGeocode(double latitude, double longitude)
  {
    // The address cache is static and created on the first reverse geocode.
    if (addressCache == null)
    {
      synchronized (LocationService.class)
      {
        if (addressCache == null)
        {
          addressCache = new AddressCache();
        }
      }
    }

    SerializableAddress address = addressCache.get(latitude, longitude);
    // A cache hit is remembered so it is not stored again below.
    boolean cached = address != null;
    if (address == null)
    {
      // This resolves with the stored AppContext, not a caller context.
      Address addressLookUp = AddressResolver.resolve(AppContext.get(), latitude, longitude);
      // A failed lookup returns null and is not cached, so a later call for the same coordinates
      // tries again.
      address = addressLookUp != null ? new SerializableAddress(addressLookUp) : null;
    }

    if (!cached && address != null && addressCache != null)
    {
      addressCache.put(address, latitude, longitude);
    }

    return address;
  }

  private static volatile AddressCache addressCache;

  @AccessedByTests
  private static LocationService instance;

  /**
   * Requests location data based on specified parameters.
   * <p>
   * Must be called inside a background thread.
   *
   * @param ctx  application context
   * @param data {@link LocationData} containing the data used to retrieve response data.
   * @return the requested {@link LocationResult}.
   * @throws NorneRaException
   */
  public static LocationResult requestLocationData(Context ctx, final LocationData data)
      throws NorneRaException
  {
    return LocationService.getInstance(ctx).requestLocationData(data);
  }

  /**
   * Requests location data based on specified parameters.
   * <p>
   * Must be called inside a background thread.
   *
   * @param data {@link LocationData} containing the data used to retrieve response data.
   * @return the requested {@link LocationResult}.
   * @throws NorneRaException
   */
  public LocationResult requestLocationData(final LocationData data)
      throws NorneRaException
  {
    // executeSync blocks until the response arrives, which is why callers must be on a background
    // thread.
    return Communication.executeSync(new SimpleHttpRequestBuilder(errorHandler)
    {
      @Override
      public LocationResult convert(byte[] response) throws Throwable
      {
        JSONObject jsonObject = DataConverter.JSON.convert(response);

        return new LocationResult(jsonObject);
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // Validation runs inside build(), so it happens when the request executes. A null data or
        // missing authentication aborts before anything is sent.
        Validator.notNull(data, "LocationData");
        Validator.authenticationIdAccess(
            AuthenticationManager.getAuthentication(AppContext.get()));

        // This mutates the caller's LocationData, setting its app id to the authenticated client
        // id before conversion.
        data.setAppId(
            AuthenticationManager.getAuthentication(AppContext.get()).getClientId());

        LocationDataProto.LocationDataBuilder protoData = data.toProto();
        JsonRequestParams params =
            new JsonRequestParams(AppContext.get(), ApiEndpoints.getLocationDataUrl());
        params.setBody(protoData.toByteArray());
        return params;
      }

      @Override
      public void handleRequestOverview(RequestOverview requestOverview)
      {
        // The request overview is logged for analytics after execution.
        AnalyticsLogger.getInstance(AppContext.get()).logRequest(requestOverview);
      }
    });
  }

  /**
   * Sends the specified visit event.
   * <p>
   * Must be called inside a background thread.
   *
   * @param ctx   application context
   * @param event {@link VisitEvent} containing the data used for visit report.
   * @throws NorneRaException
   */
  public static void sendVisitEvent(Context ctx, final VisitEvent event)
      throws NorneRaException
  {
    LocationService.getInstance(ctx).sendVisitEvent(event);
  }

  /**
   * Sends the specified visit event.
   * <p>
   * Must be called inside a background thread.
   *
   * @param event {@link VisitEvent} containing the data used for visit report.
   * @throws NorneRaException
   */
  public void sendVisitEvent(final VisitEvent event) throws NorneRaException
  {
    Communication.executeSync(new SimpleHttpRequestBuilder()
    {
      @Override
      public Void convert(byte[] response) throws Throwable
      {
        // The response body is ignored. Success means only that no exception was thrown.
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        Validator.notNull(event, "Visit Event");

        Validator.authenticationIdAccess(
            AuthenticationManager.getAuthentication(AppContext.get()));

        HttpRequestParams httpRequest =
            new HttpRequestParams(AppContext.get(), ApiEndpoints.getVisitEventUrl());
        // Plain HttpRequestParams is used here, so the JSON content type is added explicitly.
        httpRequest.addHeader("Content-Type", "application/json");
        httpRequest.setBody(VisitEventSerializer.serialize(AppContext.get(), event));
        return httpRequest;
      }
    });
  }

  /**
   * Sends a collection of visit events.
   * <p>
   * Must be called inside a background thread.
   *
   * @param ctx    application context
   * @param events {@link Collection} of {@link VisitEvent} containing the data used for visit report.
   * @throws NorneRaException
   */
  public static void sendVisitEvents(Context ctx, final Collection<VisitEvent> events)
      throws NorneRaException
  {
    getInstance(ctx).sendVisitEvents(events);
  }

  /**
   * Sends a collection of visit events.
   * <p>
   * Must be called inside a background thread.
   *
   * @param events {@link Collection} of {@link VisitEvent} containing the data used for visit report.
   * @throws NorneRaException
   */
  public void sendVisitEvents(final Collection<VisitEvent> events) throws NorneRaException
  {
    Communication.executeSync(new SimpleHttpRequestBuilder()
    {
      @Override
      public Void convert(byte[] response) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // A null collection is rejected. An empty collection passes this check and is still sent.
        Validator.notNull(events, "Visit Event");

        Validator.authenticationIdAccess(
            AuthenticationManager.getAuthentication(AppContext.get()));

        HttpRequestParams httpRequest =
            new HttpRequestParams(AppContext.get(), ApiEndpoints.getVisitEventsUrl());
        httpRequest.addHeader("Content-Type", "application/json");
        httpRequest.setBody(VisitEventSerializer.serialize(AppContext.get(), events));
        return httpRequest;
      }
    });
  }

  /**
   * Sends the specified user tracking request.
   * <p>
   * Must be called inside a background thread.
   *
   * @param ctx             application context
   * @param trackingPayload {@link UserTrackingEvent.Payload} containing the user tracking data.
   * @throws NorneRaException
   */
  public static void sendUserTracking(Context ctx, final UserTrackingEvent.Payload trackingPayload)
      throws NorneRaException
  {
    LocationService.getInstance(ctx).sendUserTracking(trackingPayload);
  }

  /**
   * Sends the specified user tracking request.
   * <p>
   * Must be called inside a background thread.
   *
   * @param trackingPayload {@link UserTrackingEvent.Payload} containing the user tracking data.
   * @throws NorneRaException
   */
  private void sendUserTracking(final UserTrackingEvent.Payload trackingPayload)
      throws NorneRaException
  {
    // This is private, so it is reached only through the static sendUserTracking.
    Communication.executeSync(new SimpleHttpRequestBuilder(errorHandler)
    {
      @Override
      public Void convert(byte[] response) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // A null payload or missing authentication aborts before anything is sent.
        Validator.notNull(trackingPayload, "UserTracking");

        Validator.authenticationIdAccess(
            AuthenticationManager.getAuthentication(AppContext.get()));

        JsonRequestParams httpRequest =
            new JsonRequestParams(AppContext.get(), ApiEndpoints.getUserTrackingUrl());
        httpRequest.setBody(trackingPayload.toByteArray());
        return httpRequest;
      }

      @Override
      public void handleRequestOverview(RequestOverview requestOverview) throws Throwable
      {
        AnalyticsLogger.getInstance(AppContext.get()).logRequest(requestOverview);
      }
    });
  }

  /**
   * Register additional urls.
   *
   * @param ctx      application context
   * @param urls     the list of urls to be registered
   * @param listener a callback to make sure that operation finished successfully.
   */
  public static void registerUrls(Context ctx, Collection<String> urls, RequestListener<Void> listener)
  {
    LocationService.getInstance(ctx).registerUrls(urls, listener);
  }

  /**
   * Register additional urls.
   *
   * @param urls     the list of urls to be registered
   * @param listener a callback to make sure that operation finished successfully.
   */
  public void registerUrls(Collection<String> urls, RequestListener<Void> listener)
  {
    // This does not block. The outcome arrives through the listener, and no authentication check
    // is made here.
    RequestApi.registerUrls(AppContext.get(), urls, listener);
  }

  /**
   * Request geofences from server.
   * <p>
   * Must be called inside a background thread.
   *
   * @param ctx            application context
   * @param requestPayload {@link GeofenceRequestPayload} the parameters used to fetch geofences from server.
   * @return the {@link GeofenceResult} of the request.
   */
  public static GeofenceResult requestGeofences(Context ctx, final GeofenceRequestPayload requestPayload)
      throws NorneRaException
  {
    return LocationService.getInstance(ctx).requestGeofences(requestPayload);
  }

  /**
   * Request geofences from server.
   * <p>
   * Must be called inside a background thread.
   *
   * @param requestPayload {@link GeofenceRequestPayload} the parameters used to fetch geofences from server.
   * @return the {@link GeofenceResult} of the request.
   */
  public GeofenceResult requestGeofences(final GeofenceRequestPayload requestPayload)
      throws NorneRaException
  {

    return Communication.executeSync(new SimpleHttpRequestBuilder(errorHandler)
    {

      @Override
      public GeofenceResult convert(byte[] response) throws Throwable
      {
        return GeofenceResult.fromJson(DataConverter.JSON.convert(response));
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // Unlike the other requests, this checks location permissions instead of the
        // authentication id.
        LocationPermissions.validate(AppContext.get());

        JsonRequestParams params =
            new JsonRequestParams(AppContext.get(), ApiEndpoints.getGeofencingUrl());
        // requestPayload is not null-checked, so a null payload fails here with a
        // NullPointerException.
        params.setBody(requestPayload.toJson(AppContext.get()));

        // Add app id
        params.addUrlParam("app_id", AuthenticationManager.getAppId(AppContext.get()));
        return params;
      }

      @Override
      public void handleRequestOverview(RequestOverview requestOverview)
      {
        AnalyticsLogger.getInstance(AppContext.get()).logRequest(requestOverview);
      }

    });
  }

  /**
   * Returns the singleton instance.
   */
  public synchronized static LocationService getInstance(Context ctx)
  {
    // Synchronized so that concurrent first calls create only one instance.
    if (instance == null)
    {
      instance = new LocationService(ctx);
    }

    return instance;
  }

  /**
   * Stores the given context as the application context.
   */
  private LocationService(Context ctx)
  {
    // AppContext is set only here, once, from the context that created the singleton.
    AppContext.set(ctx);
  }
}
