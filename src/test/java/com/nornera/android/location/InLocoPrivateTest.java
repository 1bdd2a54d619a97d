/*
 * Tests InLocoPrivate's entry points: the init calls, location refresh and last valid location,
 * geofence transition bits and availability, and dispatch to geofencing listeners. setUp sets
 * AppContext, marks the SDK module valid and resets InLocoOptions, so each test starts from
 * default options. Service starts are seen through the application shadow's queue of started
 * intents. The geofencing test runs a NorneRaService through NorneRaServiceTest helpers against a
 * StubServer serving stubs/data, and moves the device with simulated locations.
 */
package com.nornera.android.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.private_.ErrorTypes;
import com.nornera.android.location.private_.LocationStore;
import com.nornera.android.location.private_.PowerMode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InLocoPrivateTest {

  private Application app;

  /** Records the events of its category. */
  public static class StoresListener implements GeofencingEventsListener {
    /**
     * The listener is registered by class, not by instance, so its events are kept in a static
     * list the test reads; a copy-on-write list tolerates being added to from another thread while
     * read.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onGeofencingEvent(Context context, int transition, List<String> geofenceIds) {
      // Each event is recorded as "transition [ids]", for example "8 [store-paulista]".
      events.add(transition + " " + geofenceIds);
    }
  }

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    AppContext.set(app);
    Environment.CoreModulesManager.SDK.setValid();
    InLocoOptions.reset(app);
  }

  @Test
  public void initsStartTheServiceForTheirTrigger() {
    InLocoPrivate.initGeofencing(app);
    InLocoPrivate.initConfigurableModels(app);
    InLocoPrivate.initLocation(app);
    InLocoPrivate.initCrowdSourcing(app);
    // Each of the four inits queued one service start with the START action; the loop takes them
    // in order and checks every trigger is active.
    for (ErrorTypes.Trigger trigger : asList(ErrorTypes.Trigger.GEOFENCING,
        ErrorTypes.Trigger.CONFIGURABLE_MODELS, ErrorTypes.Trigger.LOCATION,
        ErrorTypes.Trigger.CROWD_SOURCING)) {
      assertEquals(LocationReceiverTest.START, shadowOf(app).getNextStartedService().getAction());
      assertTrue(trigger.isActive());
    }
  }

  @Test
  public void refreshAndLastValidLocationFollowTracking() throws Exception {
    // The saved location becomes the last known valid one while tracking is on.
    LocationStore.getInstance(app).saveLocation(
        new LocationResult(new JSONObject("{\"lat\": -23.5, \"lng\": -46.6}")));
    InLocoPrivate.requestLocationRefresh(app);
    Intent refresh = shadowOf(app).getNextStartedService();
    // The refresh intent carries this boolean extra set to true.
    assertTrue(refresh.getBooleanExtra("com.nornera.android.KZK4YTQBH1NQTWTO8HXR", false));
    assertEquals(-23.5, InLocoPrivate.getLastKnownValidLocation(app).getLatitude(), 1e-9);

    // With tracking off, a refresh starts no service and no last valid location is returned.
    InLocoOptions.getInstance(app).setLocationTrackingEnabled(false);
    InLocoPrivate.requestLocationRefresh(app);
    assertNull(shadowOf(app).getNextStartedService());
    assertNull(InLocoPrivate.getLastKnownValidLocation(app));
  }

  @Test
  public void transitionBitsAvailabilityAndRefresh() {
    // Per these checks 1 is enter, 4 dwell and 8 polling: 1 | 8 = 9 holds enter and polling but
    // not dwell.
    assertTrue(InLocoPrivate.Geofencing.containsEnterTransition(1 | 8));
    assertFalse(InLocoPrivate.Geofencing.containsDwellTransition(1 | 8));
    assertTrue(InLocoPrivate.Geofencing.containsDwellTransition(4));
    assertTrue(InLocoPrivate.Geofencing.containsPollingTransition(8));
    assertFalse(InLocoPrivate.Geofencing.containsPollingTransition(1 | 4));

    // The location feature alone is not enough; granting fine location makes geofencing available,
    // and turning tracking off makes it unavailable again.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
    assertFalse(InLocoPrivate.Geofencing.isAvailable(app));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertTrue(InLocoPrivate.Geofencing.isAvailable(app));

    // A refresh is forwarded as a start of NorneRaService.
    InLocoPrivate.Geofencing.requestRefresh(app);
    Intent forwarded = shadowOf(app).getNextStartedService();
    assertEquals(NorneRaService.class.getName(), forwarded.getComponent().getClassName());

    InLocoOptions.getInstance(app).setLocationTrackingEnabled(false);
    assertFalse(InLocoPrivate.Geofencing.isAvailable(app));
  }

  private void moveTo(double latitude, double longitude, ServiceController<NorneRaService> service)
      throws Exception {
    // Updates come at most once a minute.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    // Both wall-clock time and elapsed realtime are set to now on the simulated location.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .simulateLocation(location);
    // When a service runs, its own thread must process the new location before the main looper
    // delivers what it broadcasts.
    if (service != null) {
      shadowOf(NorneRaServiceTest.controllerOf(service.get()).getServiceThread().getLooper())
          .idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void geofenceTransitionsReachTheListenerOfTheirCategory() throws Exception {
    StubServer server = StubServer.start(new File("stubs/data")).pointSettingsHere();
    try {
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
      InLocoPrivate.Geofencing.registerListener(app, StoresListener.class, "stores");
      // Sets the starting position before geofencing starts; no service runs yet.
      moveTo(-23.5614, -46.6559, null);

      InLocoPrivate.initGeofencing(app);
      // deliver starts the service from the queued start intent and returns its controller for
      // later deliveries.
      ServiceController<NorneRaService> service = NorneRaServiceTest.deliver(app, null);
      shadowOf(Looper.getMainLooper()).idle();
      // The first event is a polling transition for the store that holds the starting position.
      assertEquals(asList("8 [store-paulista]"), StoresListener.events);
      // Outside power saving the service stays up while the device moves.
      ServiceIntents.ServiceCommands.startWithPowerMode(app, PowerMode.ACTIVE, null);
      service = NorneRaServiceTest.deliver(app, service);

      // After moving away and then into another store, the second recorded event is an enter for
      // store-augusta.
      moveTo(-23.60, -46.70, service);
      moveTo(-23.5534, -46.6583, service);
      assertEquals("1 [store-augusta]", StoresListener.events.get(1));

      // Once unregistered, returning to the first store adds no event.
      InLocoPrivate.Geofencing.unregisterListener(app, "stores");
      moveTo(-23.5614, -46.6559, service);
      assertEquals(2, StoresListener.events.size());
    } finally {
      server.stop();
    }
  }
}
