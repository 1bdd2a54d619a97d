/*
 * Watches the device's position against circular geofences fetched from the location server and
 * broadcasts enter, dwell and polling events grouped by category. start registers for location
 * updates on the service thread's looper and posts poll, which reschedules itself and then calls
 * refresh. refresh replaces the geofence list and records the ones already containing the device.
 * Each update then runs onLocation against that list. The geofences, enteredAt and dwelled are
 * shared by these steps and are touched only from the service thread. destroy resets all of them.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Fetches from the location server the geofences of the categories that have a listener, and
 * follows the device's location through them. Entering a geofence, staying in it for
 * {@link #DWELL_DELAY}, and being found in it when the geofences are fetched (every
 * {@link #POLLING_INTERVAL}) send an event to the {@link GeofenceReceiver}. Runs on the service
 * thread, and is started only with fine location permission.
 */
public class GeofenceMonitor implements LifecycleComponent, LocationListener {

  /**
   * start requests updates only from providers enabled at that moment, but getLastKnownLocation
   * asks all three.
   */
  private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
      LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

  /**
   * Updates come at most once a minute with a minimum distance of 0, so they are paced by time and
   * not by movement.
   */
  private static final long MIN_UPDATE_TIME = TimeUnit.MINUTES.toMillis(1);
  private static final long DWELL_DELAY = TimeUnit.MINUTES.toMillis(5);
  private static final long POLLING_INTERVAL = TimeUnit.MINUTES.toMillis(30);

  private final LocationServiceController controller;

  /**
   * Each successful refresh replaces this list. It stays empty until the first one, so onLocation
   * reports nothing before then.
   */
  private List<GeofenceResult.Geofence> geofences = Collections.emptyList();
  /** Time each geofence the device is in was entered, by id. */
  private final Map<String, Long> enteredAt = new HashMap<>();
  /**
   * These are the ids already reported as dwelling, so each stay sends at most one dwell event. An
   * id is removed when the device leaves.
   */
  private final Set<String> dwelled = new HashSet<>();

  /**
   * Fetches the geofences and schedules the next fetch.
   */
  private final Runnable poll = new Runnable() {
    @Override
    public void run() {
      // The next fetch is scheduled before refresh runs, so the chain goes on even when refresh
      // returns early or the server fails.
      controller.getServiceThread().postDelayedForComponent(GeofenceMonitor.this, poll,
          POLLING_INTERVAL, TimeUnit.MILLISECONDS);
      refresh();
    }
  };

  private GeofenceMonitor(LocationServiceController controller) {
    this.controller = controller;
  }

  public static GeofenceMonitor create(LocationServiceController controller) {
    return new GeofenceMonitor(controller);
  }

  /**
   * A refresh intent fetches the geofences again; other intents are ignored.
   */
  public void onIntentReceived(Intent intent) {
    // The constant comes first, so an intent without an action is simply ignored.
    if (GeofencingIntents.ACTION_REFRESH.equals(intent.getAction())) {
      refresh();
    }
  }

  @Override
  public void start() {
    for (String provider : PROVIDERS) {
      if (getLocationManager().isProviderEnabled(provider)) {
        // Callbacks arrive on the service thread's looper, the same thread that runs poll and
        // onLocation.
        getLocationManager().requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, this,
            controller.getServiceThread().getLooper());
      }
    }
    // The first fetch is posted right away; after that, poll schedules each following one.
    controller.getServiceThread().postForComponent(this, poll);
  }

  @Override
  public void stop() {
    getLocationManager().removeUpdates(this);
    // Idle once stopped, so the graph can tear it down.
    controller.getGraph().reactivate(this);
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
    // Clearing the state makes a restarted monitor report every geofence the device is in as a new
    // entry.
    geofences = Collections.emptyList();
    enteredAt.clear();
    dwelled.clear();
  }

// Geofences ///////////////////////////////////////////////////////////////////////////////////////

  /**
   * Fetches the geofences around the last known location and reports those the device is in as a
   * polling transition.
   */
  private void refresh() {
    Context context = controller.getContext();
    Location location = getLastKnownLocation();
    Set<String> categories = GeofenceReceiver.getCategories(context);
    // Without a position or any listener category nothing is fetched, and the previous geofences
    // stay in use.
    if (location == null || categories.isEmpty()) {
      return;
    }
    try {
      geofences = LocationService.requestGeofences(context, new GeofenceRequestPayload(
          location.getLatitude(), location.getLongitude(), categories)).getGeofences();
    } catch (NorneRaException e) {
      // If the server fails, the old geofences and the entry times are kept unchanged.
      return;
    }

    long now = System.currentTimeMillis();
    Map<String, ArrayList<String>> polled = new LinkedHashMap<>();
    for (GeofenceResult.Geofence geofence : geofences) {
      if (contains(geofence, location)) {
        // The entry time is recorded here, so a later location update does not send an enter for
        // this geofence. Its dwell time counts from this poll instead.
        if (!enteredAt.containsKey(geofence.getId())) {
          enteredAt.put(geofence.getId(), now);
        }
        add(polled, geofence);
      }
    }
    // A polling event is sent for each category on every fetch, even for geofences the device was
    // already in.
    send(polled, GeofenceUtils.TRANSITION_POLLING);
  }

  @Override
  public void onLocationChanged(final Location location) {
    // Handling is posted as a task for this component, as poll is, so it is queued behind the work
    // already waiting on the service thread.
    controller.getServiceThread().postForComponent(this, new Runnable() {
      @Override
      public void run() {
        onLocation(location);
      }
    });
  }

  private void onLocation(Location location) {
    long now = System.currentTimeMillis();
    Map<String, ArrayList<String>> entered = new LinkedHashMap<>();
    Map<String, ArrayList<String>> dwelling = new LinkedHashMap<>();
    for (GeofenceResult.Geofence geofence : geofences) {
      String id = geofence.getId();
      // Leaving a geofence forgets it, so coming back sends a new enter and starts the dwell time
      // again.
      if (!contains(geofence, location)) {
        enteredAt.remove(id);
        dwelled.remove(id);
      } else if (!enteredAt.containsKey(id)) {
        enteredAt.put(id, now);
        add(entered, geofence);
      } else if (!dwelled.contains(id) && now - enteredAt.get(id) >= DWELL_DELAY) {
        dwelled.add(id);
        add(dwelling, geofence);
      }
    }
    // Enter events go out before dwell events; an empty map sends nothing.
    send(entered, GeofenceUtils.TRANSITION_ENTER);
    send(dwelling, GeofenceUtils.TRANSITION_DWELL);
  }

  private static boolean contains(GeofenceResult.Geofence geofence, Location location) {
    float[] distance = new float[1];
    Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
        location.getLatitude(), location.getLongitude(), distance);
    // The result is in meters, and the edge counts as inside: with a radius of 100, a distance of
    // exactly 100.0 matches.
    return distance[0] <= geofence.getRadius();
  }

  private static void add(Map<String, ArrayList<String>> idsByCategory,
      GeofenceResult.Geofence geofence) {
    // Groups ids by category in first-seen order, since the maps are LinkedHashMaps; send then
    // makes one broadcast per category.
    ArrayList<String> ids = idsByCategory.get(geofence.getCategory());
    if (ids == null) {
      ids = new ArrayList<>();
      idsByCategory.put(geofence.getCategory(), ids);
    }
    ids.add(geofence.getId());
  }

  /**
   * Sends one event per category to the {@link GeofenceReceiver}.
   */
  private void send(Map<String, ArrayList<String>> idsByCategory, int transition) {
    Context context = controller.getContext();
    for (Map.Entry<String, ArrayList<String>> entry : idsByCategory.entrySet()) {
      context.sendBroadcast(GeofencingIntents.createEventIntent(context, entry.getKey(),
          transition, entry.getValue()));
    }
  }

  private Location getLastKnownLocation() {
    // It starts from the passive listener's last fix and takes a provider's fix only if its time
    // is strictly later. A tie keeps the passive fix, and it returns null when there is no fix at
    // all.
    Location best = controller.getPassiveListener().getLastLocation();
    for (String provider : PROVIDERS) {
      Location location = getLocationManager().getLastKnownLocation(provider);
      if (location != null && (best == null || location.getTime() > best.getTime())) {
        best = location;
      }
    }
    return best;
  }

  private LocationManager getLocationManager() {
    return (LocationManager) controller.getContext().getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
