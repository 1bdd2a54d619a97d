/*
 * Calls LocationService's static request methods against a StubServer that answers from files
 * under stubs/data. Each test checks the returned values and also the request bodies the server
 * recorded for each path. setUp authenticates as client-1, which every body must carry as app_id.
 * A shadow replaces Geocoder, so reverse geocoding gives a known address and the test can count
 * lookups.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.geofencing.GeofenceRequestPayload;
import com.nornera.android.location.geofencing.GeofenceResult;
import com.nornera.android.location.models.LocationData;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.AuthenticationManager;
import com.nornera.android.location.private_.UserTrackingEvent;
import com.nornera.android.location.private_.VisitEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The shadow applies to every test in the class, so no real device geocoder is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.CityGeocoder.class)
public class LocationServiceTest
{

  private final Application app = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    // After pointSettingsHere, this server is the one LocationService's requests reach, as the
    // received() checks show.
    server = StubServer.start(new File("stubs/data")).pointSettingsHere();
    AppContext.set(app);
    // Requests need an authenticated client; requestsAreRefusedWithoutArgumentOrAuthentication
    // clears this to show refusal.
    AuthenticationManager.authenticate(new AuthenticationId("client-1"));
  }

  @After
  public void tearDown()
  {
    // Stopping per test means each test's received() lists only its own requests.
    server.stop();
  }

  @Test
  public void requestLocationDataSendsTheProtoAndReadsTheAnswer() throws Exception
  {
    android.location.Location geo = new android.location.Location("gps");
    geo.setLatitude(-23.56);
    geo.setLongitude(-46.65);
    geo.setTime(1000L);
    SerializableAddress address = new SerializableAddress();
    address.setLocality("Sao Paulo");
    LocationData data = new LocationData();
    data.setGeoLocation(geo);
    data.setAddress(address);
    // The assertion below shows this value is sent as "FINE".
    data.setLocationPermission(2);

    LocationResult result = LocationService.requestLocationData(app, data);

    assertEquals(-23.56, result.getLatitude(), 0);
    assertEquals(-46.65, result.getLongitude(), 0);
    // The fix time of 1000 comes back as the result's outTs.
    assertEquals(1000L, result.getOutTs());
    assertEquals("Sao Paulo", result.getAddress().getLocality());
    // received returns the raw bodies sent to a path, in order; index 0 is the first.
    JSONObject sent = new JSONObject(server.received("/location").get(0));
    assertEquals("client-1", sent.getString("app_id"));
    assertEquals("FINE", sent.getString("location_permission"));

    // Data without coordinates: the server's location error becomes a LocationException.
    try
    {
      LocationService.requestLocationData(app, new LocationData());
      fail();
    }
    catch (LocationException expected)
    {
    }
  }

  @Test
  public void visitEventsAndTrackingAreSent() throws Exception
  {
    SerializableAddress address = new SerializableAddress();
    address.setCountryCode("BR");
    // The country code set above is expected in the body under the key "country".
    VisitEvent visit = new VisitEvent("arrival", 5L, 1.5, 2.5, address);

    LocationService.sendVisitEvent(app, visit);
    // The same event twice is sent as two entries, not merged into one.
    LocationService.sendVisitEvents(app, Arrays.asList(visit, visit));
    LocationService.sendUserTracking(app,
        UserTrackingEvent.Payload.newBuilder().setEvent("opened").setTimestamp(7L).build());

    JSONObject one = new JSONObject(server.received("/visits/event").get(0));
    assertEquals("client-1", one.getString("app_id"));
    assertEquals("arrival", one.getString("type"));
    assertEquals("BR", one.getJSONObject("address").getString("country"));
    JSONObject many = new JSONObject(server.received("/visits/events").get(0));
    assertEquals(2, many.getJSONArray("events").length());
    UserTrackingEvent.Payload tracked = UserTrackingEvent.Payload.parseFrom(
        server.received("/tracking").get(0).getBytes(StandardCharsets.UTF_8));
    assertEquals("opened", tracked.getEvent());
  }

  @Test
  public void requestGeofencesNeedsALocationPermission() throws Exception
  {
    GeofenceRequestPayload payload =
        new GeofenceRequestPayload(-23.5534, -46.6583, Collections.singletonList("stores"));
    try
    {
      // With no location permission granted, the call throws before any request is made.
      LocationService.requestGeofences(app, payload);
      fail();
    }
    catch (NorneRaException expected)
    {
      assertTrue(server.received("/geofences").isEmpty());
    }

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    List<GeofenceResult.Geofence> geofences =
        LocationService.requestGeofences(app, payload).getGeofences();

    // Only the requested category, nearest first.
    assertEquals(3, geofences.size());
    assertEquals("store-augusta", geofences.get(0).getId());
    assertEquals("store-faria-lima", geofences.get(2).getId());
    assertEquals(100f, geofences.get(0).getRadius(), 0);
    // The recorded entry for /geofences is exactly this string.
    assertEquals("app_id=client-1", server.received("/geofences").get(0));
  }

  @Test
  public void registerUrlsCallsEachUrl() throws Exception
  {
    final CountDownLatch finished = new CountDownLatch(1);
    // The same URL twice yields two hits on the server, so duplicate URLs are not collapsed.
    LocationService.registerUrls(app, Arrays.asList(server.url() + "/tracking", server.url() + "/tracking"),
        new RequestListener<Void>()
        {
          @Override
          public void onRequestFinished(Void data)
          {
            finished.countDown();
          }

          // A failure never counts the latch down, so the await below times out after ten seconds
          // and the assert fails.
          @Override
          public void onRequestFailed(NorneRaException exception)
          {
          }
        });

    // registerUrls completes asynchronously; the latch waits for the listener's success callback.
    assertTrue(finished.await(10, TimeUnit.SECONDS));
    assertEquals(2, server.received("/tracking").size());
  }

  @Test
  public void requestsAreRefusedWithoutArgumentOrAuthentication() throws Exception
  {
    assertRefused(() -> LocationService.requestLocationData(app, null));
    assertRefused(() -> LocationService.sendVisitEvent(app, null));
    assertRefused(() -> LocationService.sendVisitEvents(app, null));
    assertRefused(() -> LocationService.sendUserTracking(app, null));

    // Clearing authentication makes even non-null arguments, including an empty list, be refused.
    AuthenticationManager.authenticate(null);
    assertRefused(() -> LocationService.requestLocationData(app, new LocationData()));
    assertRefused(() -> LocationService.sendVisitEvents(app, Collections.<VisitEvent>emptyList()));

    // None of the refused calls may reach the server.
    assertTrue(server.received("/visits/events").isEmpty());
    assertTrue(server.received("/location").isEmpty());
  }

  @Test
  public void reverseGeocodeResolvesOnceAndCaches()
  {
    SerializableAddress address = LocationService.reverseGeocode(app, 10.0, 20.0);
    // The second call must be served from the cache: the same instance comes back and the lookup
    // count stays at one.
    SerializableAddress again = LocationService.reverseGeocode(app, 10.0, 20.0);

    assertEquals("City at 10.0,20.0", address.getLocality());
    // The address keeps the Locale of the geocoder's Address.
    assertEquals(Locale.US, address.getLocale());
    assertSame(address, again);
    assertEquals(1, CityGeocoder.lookups);
    // The geocoder knows nothing at 0,0: no address, and nothing cached.
    assertNull(LocationService.reverseGeocode(app, 0, 0));
  }

  /**
   * Unlike Runnable, this lets the lambdas above throw checked exceptions.
   */
  private interface Call
  {
    void run() throws Exception;
  }

  private static void assertRefused(Call call) throws Exception
  {
    try
    {
      call.run();
      // fail() throws an AssertionError, which this catch does not handle, so a call that returns
      // normally fails the test.
      fail();
    }
    catch (NorneRaException e)
    {
      // A refusal is a NorneRaException that wraps a NorneRaAPIException.
      assertTrue(e.getCause() instanceof NorneRaAPIException);
    }
  }

  /**
   * Stands in for the device's geocoder: an address named after the coordinates, none at 0,0.
   */
  @Implements(Geocoder.class)
  public static class CityGeocoder
  {
    /**
     * Static because Robolectric calls the shadow's methods without the test holding the instance;
     * counts every lookup, including empty ones.
     */
    static int lookups;

    @Implementation
    protected static boolean isPresent()
    {
      // Reports a geocoder as present on the device.
      return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
    {
      lookups++;
      // An empty list makes reverseGeocode return null and cache nothing, as the last assertion of
      // reverseGeocodeResolvesOnceAndCaches expects.
      if (latitude == 0 && longitude == 0)
      {
        return Collections.emptyList();
      }
      Address address = new Address(Locale.US);
      // Doubles are concatenated as printed, so 10.0 and 20.0 give "City at 10.0,20.0".
      address.setLocality("City at " + latitude + "," + longitude);
      return Collections.singletonList(address);
    }
  }
}
