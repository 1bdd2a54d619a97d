/*
 * Runs NorneRaService end to end. The service intents the app queues are delivered by hand through
 * deliver, and the service thread's looper is idled so each command finishes.
 * LocationServiceController is pulled out by reflection so its LifecycleGraph can be inspected. A
 * StubServer shared by the whole class answers network calls. The tests cover the start and stop
 * broadcasts, shutdown after the configured delay, a location request, power modes, and the stop
 * and disable commands.
 */
package com.nornera.android.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.private_.AuthenticationManager;
import com.nornera.android.location.private_.ConfigProvider;
import com.nornera.android.location.private_.LocationPreferences;
import com.nornera.android.location.private_.PowerMode;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NorneRaServiceTest {

  /**
   * Started once for the class; per-test state is reset in setUp instead.
   */
  private static StubServer server;
  private Application app;
  private ServiceController<NorneRaService> service;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start(new File("stubs/data")).pointSettingsHere();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    AppContext.set(app);
    // Stops a last location saved in one test from being seen by another.
    LocationPreferences.clear();
  }

  /** Delivers the next intent the app started to the service, as Android does, and lets it work. */
  static ServiceController<NorneRaService> deliver(Application app,
      ServiceController<NorneRaService> service) throws Exception {
    Intent intent = shadowOf(app).getNextStartedService();
    // A service that stopped itself is replaced by a freshly created one, as Android would create
    // a new instance; otherwise the existing one gets the command.
    if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
      service = Robolectric.buildService(NorneRaService.class, intent).create();
    }
    // Flags 0, start id 1.
    service.withIntent(intent).startCommand(0, 1);
    // Idling the service thread's looper lets the command's work finish before the caller asserts.
    shadowOf(controllerOf(service.get()).getServiceThread().getLooper()).idle();
    return service;
  }

  static LocationServiceController controllerOf(NorneRaService service) throws Exception {
    // Reads the private fields commandHandler and coordinator by name, so renaming either breaks
    // these tests.
    Field handler = NorneRaService.class.getDeclaredField("commandHandler");
    Field coordinator = LocationCommandHandler.class.getDeclaredField("coordinator");
    handler.setAccessible(true);
    coordinator.setAccessible(true);
    return (LocationServiceController) coordinator.get(handler.get(service));
  }

  private LocationServiceController start(String... permissions) throws Exception {
    // Permissions are granted before starting, because the graph shows that start decides which
    // components run.
    shadowOf(app).grantPermissions(permissions);
    ServiceIntents.ServiceCommands.startWithAuthentication(app, new AuthenticationId("app-key"));
    service = deliver(app, service);
    return controllerOf(service.get());
  }

  private boolean hasReceiver(String action) {
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.getIntentFilter().hasAction(action)) {
        return true;
      }
    }
    return false;
  }

  private void passShutdownDelay(LocationServiceController controller) {
    // Advances the service thread's clock by the configured shutdown delay, so a pending shutdown
    // timer fires.
    shadowOf(controller.getServiceThread().getLooper()).idleFor(
        Duration.ofMillis(ConfigProvider.getInstance(app).getShutdownDelay()));
  }

  /** The service thread ends once the controller is destroyed, just before the service stops. */
  private void awaitShutdown(LocationServiceController controller) throws Exception {
    // A thread that has ended already has no looper.
    Looper looper = controller.getServiceThread().getLooper();
    if (looper != null) {
      // Waits at most ten seconds for the service thread to end.
      looper.getThread().join(10000);
    }
  }

  @Test
  public void startAuthenticatesActivatesComponentsAndArmsShutdownTimer() throws Exception {
    List<String> heard = new CopyOnWriteArrayList<>();
    IntentFilter filter = new IntentFilter("com.nornera.android.location.service_started");
    filter.addAction("com.nornera.android.location.service_stopped");
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Keeps only the short action name, so the list can be compared with plain strings.
        heard.add(intent.getAction().replace("com.nornera.android.location.", ""));
      }
    }, filter, Context.RECEIVER_EXPORTED);
    LocationServiceController controller = start(Manifest.permission.ACCESS_COARSE_LOCATION);
    // Broadcasts are delivered on the main looper, so it is idled before the list is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(asList("service_started"), heard);

    assertEquals("app-key", AuthenticationManager.getAuthentication(app).getClientId());
    LifecycleGraph graph = controller.getGraph();
    // With only coarse permission, the controller, location provider and location sink still run.
    assertTrue(graph.isRunning(controller) && graph.isRunning(controller.getLocationProvider())
        && graph.isRunning(controller.getLocationSink()));
    // Without fine location permission these two are never started.
    assertFalse(graph.isActive(controller.getGeofenceMonitor()));
    assertFalse(graph.isActive(controller.getNetworkMonitor()));

    passShutdownDelay(controller);
    awaitShutdown(controller);
    // With no further command, the shutdown delay alone makes the service stop itself and
    // deactivate its components.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertFalse(graph.isActive(controller) || graph.isActive(controller.getLocationProvider()));
    shadowOf(Looper.getMainLooper()).idle();
    // The stop broadcast is heard only after the main looper is idled again.
    assertEquals(asList("service_started", "service_stopped"), heard);
  }

  @Test
  public void locationRequestSendsTheFixToTheServerAndBroadcastsTheResult() throws Exception {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(-23.5614);
    fix.setLongitude(-46.6559);
    fix.setTime(System.currentTimeMillis());
    // A fix is simulated before the service starts, so the location request finds coordinates to
    // send.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    LocationServiceController controller = start(Manifest.permission.ACCESS_FINE_LOCATION);
    // With fine permission the geofence and network monitors also run, unlike in the coarse-only
    // test.
    assertTrue(controller.getGraph().isRunning(controller.getGeofenceMonitor())
        && controller.getGraph().isRunning(controller.getNetworkMonitor()));

    // Sends the command that makes the service resolve the simulated fix through the server.
    ServiceIntents.ServiceCommands.startWithFlag(app, true);
    service = deliver(app, service);

    Intent broadcast = null;
    // If several broadcasts match, the last one is kept.
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if (ServiceIntents.getServiceAction(app).equals(intent.getAction())) {
        broadcast = intent;
      }
    }
    LocationResult result = (LocationResult) broadcast
        .getSerializableExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09");
    assertEquals(-23.5614, result.getLatitude(), 1e-9);
    // The broadcast result is also stored as the last location.
    assertEquals(result, LocationPreferences.getLastLocation());
    assertTrue(server.received("/location").toString().contains("\"app_id\":\"app-key\""));
  }

  @Test
  public void powerModeKeepsReceiversOnlyInCrowdsourcingAndTimerOnlyInPowerSaving()
      throws Exception {
    LocationServiceController controller = start(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE);
    LocationManager locationManager = (LocationManager) app.getSystemService(
        Context.LOCATION_SERVICE);
    // Baseline count of location listeners after a plain start, compared below after each mode
    // change.
    int passiveListeners = shadowOf(locationManager).getLocationUpdateListeners().size();

    ServiceIntents.ServiceCommands.startWithPowerMode(app, PowerMode.CROWDSOURCING, null);
    service = deliver(app, service);
    // Only crowdsourcing mode registers the wifi scan receiver; switching to active removes it and
    // adds location listeners.
    assertTrue(hasReceiver(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    ServiceIntents.ServiceCommands.startWithPowerMode(app, PowerMode.ACTIVE, null);
    service = deliver(app, service);
    assertFalse(hasReceiver(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners().size() > passiveListeners);
    passShutdownDelay(controller);
    // In active mode, passing the shutdown delay does not stop the service.
    assertFalse(shadowOf(service.get()).isStoppedBySelf());

    ServiceIntents.ServiceCommands.startPowerSaving(app);
    service = deliver(app, service);
    // Power saving drops the extra listeners back to the baseline and re-arms shutdown, so the
    // service then stops itself.
    assertEquals(passiveListeners, shadowOf(locationManager).getLocationUpdateListeners().size());
    passShutdownDelay(controller);
    awaitShutdown(controller);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  public void stopAndDisableCommandsShutTheServiceDown() throws Exception {
    // Each iteration starts fresh; the previous iteration's service stopped itself, so deliver
    // creates a new one.
    for (String action : new String[] {NorneRaService.ACTION_STOP, NorneRaService.ACTION_DISABLE}) {
      LocationServiceController controller = start(Manifest.permission.ACCESS_FINE_LOCATION);
      app.startService(new Intent(app, NorneRaService.class).setAction(action));
      // Not idled: the service thread may end at any moment from here on.
      service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
      awaitShutdown(controller);

      assertTrue(shadowOf(service.get()).isStoppedBySelf());
      assertFalse(controller.getGraph().isActive(controller)
          || controller.getGraph().isActive(controller.getGeofenceMonitor()));
      // Shutdown also unregisters the connectivity receiver.
      assertFalse(hasReceiver(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }
}
