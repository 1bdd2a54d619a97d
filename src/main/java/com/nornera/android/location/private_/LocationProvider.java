/*
 * Drives location updates for each listener. A Registration is the LocationManager callback for
 * both GPS and network providers, delivered on the service thread's looper. Every fix, and the
 * last known location when updates are requested, goes through Registration.report. That builds
 * LocationData, optionally with the current wifi scans, queries the server through
 * LocationService, and passes the result with a source map to the listener. Registrations are
 * keyed by listener in a map guarded by this object's lock, and stop unregisters them all.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationServiceController;
import com.nornera.android.location.models.LocationData;
import com.nornera.android.location.models.LocationRecord;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SourceLocationMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Finds the device's location with Android's LocationManager and asks the location server about
 * each fix, handing the {@link LocationResult} to the listener that requested updates. Runs on the
 * service thread.
 */
public class LocationProvider implements LifecycleComponent {

  /**
   * Both providers are tried, in this order, for requests and for last known locations.
   */
  private static final String[] PROVIDERS =
      {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

  /**
   * Minimum time between updates passed to LocationManager. The minimum distance is 0.
   */
  private static final long MIN_UPDATE_TIME = TimeUnit.MINUTES.toMillis(1);

  private final LocationServiceController controller;
  /**
   * At most one registration per listener. The map value is the object LocationManager holds, and
   * it is needed to unregister.
   */
  private final Map<LocationUpdateListener, Registration> registrations = new HashMap<>();

  private LocationProvider(LocationServiceController controller) {
    this.controller = controller;
  }

  public static LocationProvider create(LocationServiceController controller) {
    return new LocationProvider(controller);
  }

  /**
   * Requests location updates for the listener, replacing its earlier request. The last known
   * location, when there is one, is reported at once.
   *
   * @param allowed Whether the wifi scans are sent with each fix.
   */
  public synchronized void requestUpdates(LocationUpdateListener listener, boolean allowed) {
    // Removing first unregisters the old Registration from LocationManager, so a listener never
    // gets updates from two registrations.
    removeUpdates(listener);
    Registration registration = new Registration(listener, allowed);
    registrations.put(listener, registration);

    // Without a location permission the listener is still recorded, but only the last known
    // location can reach it.
    if (hasLocationPermission()) {
      for (String provider : PROVIDERS) {
        // Checked only now. A provider enabled later gives no updates until the next
        // requestUpdates.
        if (getLocationManager().isProviderEnabled(provider)) {
          // Callbacks run on the service thread's looper.
          getLocationManager().requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, registration,
              controller.getServiceThread().getLooper());
        }
      }
    }

    // Reported synchronously, within this call and under the lock, including the server request.
    Location lastLocation = getLastKnownLocation();
    if (lastLocation != null) {
      registration.report(lastLocation);
    }
  }

  /**
   * Stops the listener's location updates.
   */
  public synchronized void removeUpdates(LocationUpdateListener listener) {
    // A listener never registered is a no-op.
    Registration registration = registrations.remove(listener);
    if (registration != null) {
      getLocationManager().removeUpdates(registration);
    }
  }

  /**
   * Reports a location that reached the service by other means to every listener with updates.
   */
  synchronized void onLocationReceived(Location location) {
    // Iterates a copy, so a listener that requests or removes updates during report does not
    // change the map being iterated.
    for (Registration registration : new ArrayList<>(registrations.values())) {
      registration.report(location);
    }
  }

  @Override
  public void start() {
  }

  @Override
  public synchronized void stop() {
    // Each registration is unregistered from LocationManager before the map is emptied.
    for (Registration registration : registrations.values()) {
      getLocationManager().removeUpdates(registration);
    }
    registrations.clear();
    // Idle once stopped, so the graph can tear it down.
    controller.getGraph().reactivate(this);
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
  }

// Location ////////////////////////////////////////////////////////////////////////////////////////

  /**
   * The newest of the providers' last known locations and the passive listener's last location.
   */
  private Location getLastKnownLocation() {
    // The passive listener's location is the starting candidate, so without a location permission
    // it is the only one.
    Location best = controller.getPassiveListener().getLastLocation();
    if (hasLocationPermission()) {
      for (String provider : PROVIDERS) {
        Location location = getLocationManager().getLastKnownLocation(provider);
        // A provider location wins only with a strictly newer time, so on a tie the earlier
        // candidate is kept.
        if (location != null && (best == null || location.getTime() > best.getTime())) {
          best = location;
        }
      }
    }
    return best;
  }

  private boolean hasLocationPermission() {
    return getLocationPermission() != 0;
  }

  /**
   * 2 with the fine location permission, 1 with the coarse one, 0 without either, as
   * {@link LocationData#setLocationPermission(int)} takes it.
   */
  private int getLocationPermission() {
    Context context = controller.getContext();
    // Fine is checked first, so an app holding both permissions gets 2.
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      return 2;
    }
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      return 1;
    }
    return 0;
  }

  private LocationManager getLocationManager() {
    return (LocationManager) controller.getContext().getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Reads the device's last wifi scan, marking the access point the device is connected to.
   */
  static List<LocationUpdate> readWifiScans(LocationServiceController controller) {
    List<LocationUpdate> updates = new ArrayList<>();
    WifiManager wifiManager = (WifiManager) controller.getContext()
        .getSystemService(Context.WIFI_SERVICE);
    List<ScanResult> scanResults = wifiManager != null ? wifiManager.getScanResults() : null;
    if (scanResults != null) {
      // Read once per scan list, and compared with each scan's BSSID to set the connected flag.
      String connectedBssid = controller.getConnectivityTracker().getConnectedBssid();
      // ScanResult.timestamp counts microseconds since boot.
      long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
      for (ScanResult scanResult : scanResults) {
        // Timestamps become wall-clock ms. For example, now 1,000,000 ms with 400,000 ms since
        // boot gives bootTime 600,000, and a scan at 300,000,000 µs gives 900,000. A timestamp of
        // 0 or less becomes null.
        updates.add(new LocationUpdate(scanResult.BSSID, scanResult.level,
            scanResult.BSSID != null && scanResult.BSSID.equals(connectedBssid),
            scanResult.timestamp > 0 ? bootTime + scanResult.timestamp / 1000 : null));
      }
    }
    return updates;
  }

  /**
   * The location updates requested by one listener.
   */
  private class Registration implements LocationListener {

    private final LocationUpdateListener listener;
    private final boolean allowed;

    Registration(LocationUpdateListener listener, boolean allowed) {
      this.listener = listener;
      this.allowed = allowed;
    }

    /**
     * Sends the fix to the location server and hands the answer to the listener. A failed request
     * is left to the retry scheduler.
     */
    void report(final Location location) {
      // Built fresh on each call, so a retry re-reads the permission and, when allowed, the
      // current scans.
      LocationData data = new LocationData();
      data.setGeoLocation(location);
      data.setLocationPermission(getLocationPermission());
      if (allowed) {
        data.setScanData(readWifiScans(controller), System.currentTimeMillis());
      }

      LocationResult result;
      try {
        result = LocationService.requestLocationData(controller.getContext(), data);
      } catch (NorneRaException e) {
        // The retry calls report again with the same fix, and the listener hears nothing about
        // this attempt.
        controller.getRetryScheduler().schedule(new Runnable() {
          @Override
          public void run() {
            report(location);
          }
        });
        return;
      }
      // Only reached after a successful server answer.
      listener.onLocationUpdate(result, data, createSourceMap(location, data, result));
    }

    private SourceLocationMap createSourceMap(Location location, LocationData data,
        LocationResult result) {
      long now = System.currentTimeMillis();
      SourceLocationMap sourceMap = new SourceLocationMap();

      // Any provider other than GPS, such as the passive one, is recorded as NETWORK.
      LocationRecord fixRecord = new LocationRecord(
          LocationManager.GPS_PROVIDER.equals(location.getProvider())
              ? LocationRecord.LocationSource.GPS : LocationRecord.LocationSource.NETWORK);
      fixRecord.setEnabled(true);
      fixRecord.setTimestamp(location.getTime());
      fixRecord.setLastUpdate(now);
      sourceMap.putLocation(fixRecord);

      // The wifi record appears only when scans were sent and found results.
      if (data.hasScanResults()) {
        LocationRecord wifiRecord = new LocationRecord(LocationRecord.LocationSource.WIFI);
        wifiRecord.setEnabled(true);
        wifiRecord.setLastUpdate(now);
        sourceMap.putLocation(wifiRecord);
      }

      // Marked enabled with neither a timestamp nor a last update.
      LocationRecord serviceRecord =
          new LocationRecord(LocationRecord.LocationSource.NORNERA_SERVICE);
      serviceRecord.setEnabled(true);
      sourceMap.putLocation(serviceRecord);

      LocationRecord locationRecord =
          new LocationRecord(LocationRecord.LocationSource.NORNERA_LOCATION);
      locationRecord.setLastUpdate(now);
      // Enabled only when the server's result has data.
      locationRecord.setEnabled(result.hasData());
      sourceMap.putLocation(locationRecord);
      return sourceMap;
    }

    @Override
    public void onLocationChanged(final Location location) {
      // Updates arriving after the provider stopped are dropped.
      controller.getServiceThread().postForComponent(LocationProvider.this, new Runnable() {
        @Override
        public void run() {
          report(location);
        }
      });
    }

    /**
     * Status and enable or disable callbacks are ignored, and registrations stay as they are.
     */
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
}
