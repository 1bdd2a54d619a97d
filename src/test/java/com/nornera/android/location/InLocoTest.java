/*
 * Exercises the public NorneRa calls for retails, stores, maps, images, locations and location
 * permissions against a StubServer serving stubs/data, with the settings pointed at it. Request
 * calls answer through Answer subclasses that release a latch on their first result; location
 * calls answer through Locations, which records locations and errors in order. Location flows
 * either run a NorneRaService through NorneRaServiceTest.deliver, simulating positions and wifi
 * scans, or skip the service and broadcast results directly through
 * ServiceIntents.BroadcastHelper. Every test relies on setUp's fresh server, cleared
 * LocationPreferences, keys, tracking on and granted permissions.
 */
package com.nornera.android.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nornera.android.ads.NorneRa;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.exception.NorneRaException;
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
import com.nornera.android.location.models.SourceLocationMap;
import com.nornera.android.location.models.Store;
import com.nornera.android.location.private_.LocationPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InLocoTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start(new File("stubs/data")).pointSettingsHere();
    AppContext.set(app);
    // Clears stored location preferences so state from an earlier test does not carry over.
    LocationPreferences.clear();
    // A new key each test, so no token of an earlier server is reused.
    InLocoOptions.getInstance(app).setMapsKey("maps-" + UUID.randomUUID(), "secret");
    InLocoOptions.getInstance(app).setLocationKey("app-key");
    InLocoOptions.getInstance(app).setLocationTrackingEnabled(true);
    // INTERNET and fine location are granted for every test; individual tests deny them again to
    // check the errors.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  @Test
  public void retailsAndStoresInTheLocaleAskedFor() throws Exception
  {
    Retails retails = new Retails();
    // The answer is asynchronous; get waits up to 10 s and fails if the request failed.
    NorneRa.requestRetails(app, retails);
    JSONArray list = retails.get();
    assertEquals(2, list.length());
    assertEquals("recife", list.getJSONObject(0).getString("image_id"));
    assertEquals("Olinda Mall", list.getJSONObject(1).getString("name"));

    Stores stores = new Stores();
    // Stores are asked for in pt-BR, and their toString gives their names.
    NorneRa.requestStores(app, "recife", new Locale("pt", "BR"), stores);
    List<Store> found = stores.get();
    assertEquals("[Livraria, Padaria]", found.toString());
    assertEquals(200f, found.get(1).getPoint().x, 0);
    // One authentication, with the maps key, serves both requests.
    assertEquals(1, server.received("/maps/oauth/token").size());
    // The token request's body contains the maps key set in setUp.
    assertTrue(server.received("/maps/oauth/token").get(0)
        .contains(InLocoOptions.getInstance(app).getMapsKey()));
  }

  @Test
  public void mapsAndMapImagesOfARetail() throws Exception
  {
    Maps maps = new Maps();
    NorneRa.requestMaps(app, "recife", maps);
    JSONObject map = maps.get().getJSONObject(0);
    assertEquals("ground", map.getString("id"));
    // The map entries handed to the listener carry no "file" field.
    assertFalse(map.has("file"));

    // Both overloads, the one without the flag and the one with false, must yield the same floor
    // width and two stores.
    for (boolean optimized : new boolean[] {true, false})
    {
      MapImage image = new MapImage();
      if (optimized)
      {
        NorneRa.requestMapImage(app, "recife", "ground", image);
      }
      else
      {
        NorneRa.requestMapImage(app, "recife", "ground", false, image);
      }
      assertEquals(300f, image.get().getFloorWidth(), 0);
      assertEquals(2, image.get().getStores().size());
    }

    Maps unknownRetail = new Maps();
    // An unknown retail fails with RetailException, and an unknown map of a known retail with
    // RetailMapException; failure() waits for the answer before returning it.
    NorneRa.requestMaps(app, "nowhere", unknownRetail);
    assertTrue(unknownRetail.failure() instanceof RetailException);
    MapImage unknownMap = new MapImage();
    NorneRa.requestMapImage(app, "recife", "roof", unknownMap);
    assertTrue(unknownMap.failure() instanceof RetailMapException);
  }

  @Test
  public void retailImageAndItsThumbnail() throws Exception
  {
    Image image = new Image();
    NorneRa.requestRetailImage(app, "recife", image);
    // The retail image is 32 px wide and its thumbnail 8 px.
    assertEquals(32, image.get().getWidth());
    Image thumbnail = new Image();
    NorneRa.requestRetailImageThumbNail(app, "recife", thumbnail);
    assertEquals(8, thumbnail.get().getWidth());
  }

  @Test
  public void requestLocationHearsTheLocationTheServiceGetsFromTheServer() throws Exception
  {
    ServiceController<NorneRaService> service = startTrackingAtAFix();
    assertTrue(NorneRa.isLocationTrackingEnabled(app));
    Locations locations = new Locations();
    // The request waits for the service: deliver runs it, and idling the main looper delivers the
    // broadcast it sends.
    NorneRa.requestLocation(app, locations);
    NorneRaServiceTest.deliver(app, service);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(-8.05, locations.received.get(0).getLatitude(), 1e-9);
    // Once: a later broadcast is not heard. Turning tracking off answers a waiting listener.
    Locations waiting = new Locations();
    NorneRa.requestLocation(app, waiting);
    // Cleared so the next started service is the one sent by turning tracking off.
    shadowOf(app).clearStartedServices();
    NorneRa.setLocationTrackingEnabled(app, false);
    Looper serviceLooper = NorneRaServiceTest.controllerOf(service.get()).getServiceThread().getLooper();
    // Runs the disabling intent on the same service, then waits up to 10 s for its thread to
    // finish before checking listeners.
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
    serviceLooper.getThread().join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    // The first listener heard one location only, and the waiting one got UNAVAILABLE when
    // tracking was turned off.
    assertEquals(1, locations.received.size());
    assertEquals(asList(LocationError.UNAVAILABLE), waiting.errors);
  }

  @Test
  public void mapsLocationFromTheAccessPointsOfTheScanUntilRemoved() throws Exception
  {
    ServiceController<NorneRaService> service = startTrackingAtAFix();

    Locations updates = new Locations();
    // Scans are given as bssid and level pairs; each request sees the scan set just before it.
    scan("02:00:00:00:00:01", -40, "02:00:00:00:00:02", -80);
    NorneRa.requestMapsLocationUpdates(app, updates);
    NorneRaServiceTest.deliver(app, service);
    Locations once = new Locations();
    scan("02:00:00:00:00:02", -50, "02:00:00:00:00:03", -50);
    NorneRa.requestMapsLocation(app, once);
    NorneRaServiceTest.deliver(app, service);
    shadowOf(Looper.getMainLooper()).idle();

    // The stand-in weighs each access point by its level; the map's scale is 2.
    Location first = updates.received.get(0);
    assertEquals("recife", first.getRetailId());
    assertEquals(107.5f, first.getX(), 1e-3);
    assertEquals(60f, first.getY(), 1e-3);
    assertEquals(190f, once.received.get(0).getX(), 1e-3);
    // The single request and the second update come from the same delivery, so their y values
    // match.
    assertEquals(once.received.get(0).getY(), updates.received.get(1).getY(), 0);

    // After removal, a scan of an unknown access point gives the single request
    // TEMPORARY_UNAVAILABLE and the removed listener still holds two updates.
    NorneRa.removeMapsLocationUpdates(app, updates);
    Locations unknown = new Locations();
    scan("0a:00:00:00:00:09", -40);
    NorneRa.requestMapsLocation(app, unknown);
    NorneRaServiceTest.deliver(app, service);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(asList(LocationError.TEMPORARY_UNAVAILABLE), unknown.errors);
    assertEquals(2, updates.received.size());
  }

  /** Gives the device a fix, then turns tracking on: the location service starts. */
  private ServiceController<NorneRaService> startTrackingAtAFix() throws Exception
  {
    // The simulated location carries the current time and the latitude later asserted, -8.05.
    android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(-8.05);
    fix.setLongitude(-34.9);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    // Turning tracking on queues the service start that deliver then runs.
    NorneRa.setLocationTrackingEnabled(app, true);
    return NorneRaServiceTest.deliver(app, null);
  }

  /** Makes the device's last wifi scan hold these access points (bssid, level, ...). */
  private void scan(Object... accessPoints)
  {
    List<ScanResult> results = new ArrayList<>();
    // Reads the arguments two at a time; an odd count or a value of the wrong type throws here.
    for (int i = 0; i < accessPoints.length; i += 2)
    {
      ScanResult result = new ScanResult();
      result.BSSID = (String) accessPoints[i];
      result.level = (Integer) accessPoints[i + 1];
      results.add(result);
    }
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
  }

  @Test
  public void locationUpdatesUntilRemovedAndMapsUpdatesInMapCoordinates() throws Exception
  {
    Locations locations = new Locations();
    Locations mapsLocations = new Locations();
    NorneRa.requestLocationUpdates(app, locations);
    NorneRa.requestMapsLocationUpdates(app, mapsLocations);

    // A result without map coordinates and without wifi reaches the plain listener, while the maps
    // listener gets WIFI_UNAVAILABLE.
    broadcast("{\"lat\": 1.5, \"lng\": 2.5}", false);
    // The asserted values match scaling by map_scale 2 and rotating 90 degrees: (10, 5) becomes
    // (20, 10), then (-10, 20), and precision 2 becomes 4.
    broadcast("{\"x\": 10, \"y\": 5, \"z\": 1, \"precision\": 2, \"retail_id\": \"recife\","
        + " \"map_scale\": 2, \"map_orientation\": 90}", true);
    // The default location adds a second plain location and gives the maps listener UNAVAILABLE.
    ServiceIntents.BroadcastHelper.broadcastDefaultLocation(app);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1.5, locations.received.get(0).getLatitude(), 0);
    assertEquals(2, locations.received.size());
    assertEquals(asList(LocationError.WIFI_UNAVAILABLE, LocationError.UNAVAILABLE), mapsLocations.errors);
    Location indoor = mapsLocations.received.get(0);
    assertEquals(-10f, indoor.getX(), 1e-4);
    assertEquals(20f, indoor.getY(), 1e-4);
    assertEquals(4.0, indoor.getPrecision(), 1e-9);

    NorneRa.removeLocationUpdates(app, locations);
    NorneRa.removeMapsLocationUpdates(app, mapsLocations);
    // After both removals neither listener records anything more.
    broadcast("{\"x\": 1, \"y\": 1, \"z\": 1, \"precision\": 1, \"lat\": 1, \"lng\": 1}", true);
    assertEquals(2, locations.received.size());
    assertEquals(1, mapsLocations.received.size());
  }

  @Test
  public void mapsLocationOnceAndErrorsWithoutTrackingOrPermission() throws Exception
  {
    Locations once = new Locations();
    NorneRa.requestMapsLocation(app, once);
    // Only one error is recorded: the one-shot listener is answered by the first broadcast, which
    // has no map coordinates, and ignores the second.
    broadcast("{\"lat\": 1, \"lng\": 1}", true);
    broadcast("{\"x\": 1, \"y\": 1, \"z\": 1, \"precision\": 1}", true);
    assertEquals(asList(LocationError.TEMPORARY_UNAVAILABLE), once.errors);
    assertTrue(once.received.isEmpty());

    Locations unauthorized = new Locations();
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // With fine location denied the request gives UNAUTHORIZED; later, with tracking off,
    // requesting updates gives UNAVAILABLE.
    NorneRa.requestLocation(app, unauthorized);
    shadowOf(app).clearStartedServices();
    NorneRa.setLocationTrackingEnabled(app, false);
    assertFalse(NorneRa.isLocationTrackingEnabled(app));
    // Turning tracking off starts the service with ACTION_DISABLE.
    assertEquals(NorneRaService.ACTION_DISABLE, shadowOf(app).getNextStartedService().getAction());
    NorneRa.requestLocationUpdates(app, unauthorized);
    assertEquals(asList(LocationError.UNAUTHORIZED, LocationError.UNAVAILABLE), unauthorized.errors);
  }

  @Test
  public void locationPermissionsAskedAgainOnlyWhenWanted()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(app.getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);

    // COARSE is treated as denied before, so with false it is not asked and no request is made;
    // FINE shows no rationale, so it is still asked with false; with true COARSE is asked despite
    // the earlier denial.
    NorneRa.requestCoarseLocationPermission(activity, false);
    assertNull(shadowOf(activity).getLastRequestedPermission());
    NorneRa.requestLocationPermission(activity, false);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    NorneRa.requestCoarseLocationPermission(activity, true);
    assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  /** Broadcasts a location as the service does, with or without wifi among its sources. */
  private void broadcast(String result, boolean wifi) throws Exception
  {
    // The service source is always enabled; the wifi source follows the flag, which decides
    // whether maps listeners can be answered.
    SourceLocationMap sources = new SourceLocationMap();
    LocationRecord service = new LocationRecord(LocationRecord.LocationSource.NORNERA_SERVICE);
    service.setEnabled(true);
    sources.putLocation(service);
    LocationRecord wifiRecord = new LocationRecord(LocationRecord.LocationSource.WIFI);
    wifiRecord.setEnabled(wifi);
    sources.putLocation(wifiRecord);
    ServiceIntents.BroadcastHelper.broadcastLocation(app, new LocationResult(new JSONObject(result)), sources);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static class Locations implements LocationListener
  {
    final List<Location> received = new ArrayList<>();
    final List<LocationError> errors = new ArrayList<>();

    @Override
    public void onLocationChanged(Location location)
    {
      received.add(location);
    }

    @Override
    public void onLocationError(LocationError error)
    {
      errors.add(error);
    }
  }

  /** Waits (bounded) for a request's answer. */
  private static class Answer<T> implements RequestListener<T>
  {
    /**
     * Released by whichever of the two callbacks comes first.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private T data;
    private NorneRaException failure;

    @Override
    public void onRequestFinished(T data)
    {
      this.data = data;
      done.countDown();
    }

    @Override
    public void onRequestFailed(NorneRaException exception)
    {
      failure = exception;
      done.countDown();
    }

    /**
     * Fails if the request failed, else returns the data; the wait happens inside failure().
     */
    T get() throws Exception
    {
      assertNull(failure());
      return data;
    }

    NorneRaException failure() throws Exception
    {
      assertTrue("no answer in 10 s", done.await(10, TimeUnit.SECONDS));
      return failure;
    }
  }

  /**
   * Each subclass binds Answer to one listener interface and its result type, so one latch-based
   * helper serves every request kind.
   */
  private static class Retails extends Answer<JSONArray> implements RetailsRequestListener {}

  private static class Maps extends Answer<JSONArray> implements RetailMapsRequestListener {}

  private static class MapImage extends Answer<MapSvgObject> implements RetailMapImageRequestListener {}

  private static class Stores extends Answer<List<Store>> implements StoresRequestListener {}

  private static class Image extends Answer<Bitmap> implements ImageRequestListener {}
}
