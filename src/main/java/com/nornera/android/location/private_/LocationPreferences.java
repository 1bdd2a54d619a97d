/*
 * Keeps process-wide static state for the running service: the last LocationResult and when it was
 * saved. From that state it decides whether location requests and updates may carry wifi scans.
 * Every read and write of the pair is synchronized on the class, so the result and its time always
 * change together.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.location.models.LocationResult;

import java.util.concurrent.TimeUnit;

/**
 * What the running location service may do, and the last location it found. The last location is
 * kept for as long as the service runs; a location with data is also stored in the
 * {@link LocationStore}.
 */
public final class LocationPreferences {

  /**
   * Wifi scans are sent with a location at most once in this interval, unless asked for at once.
   */
  private static final long SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(5);

  /**
   * Kept with its time of saving. Both are reset by clear.
   */
  private static LocationResult lastLocation;
  private static long lastLocationTime;

  private LocationPreferences() {
  }

  /**
   * Keeps the result as the service's last location and stores it when it has data.
   */
  public static synchronized void saveLocation(LocationResult locationResult) {
    // locationResult must not be null, because hasData is called on it below.
    lastLocation = locationResult;
    // The time is recorded for every result, with or without data, so even an empty result
    // restarts the scan interval.
    lastLocationTime = System.currentTimeMillis();
    // Persistence is skipped while AppContext has no context.
    if (locationResult.hasData() && AppContext.get() != null) {
      LocationStore.getInstance(AppContext.get()).saveLocation(locationResult);
    }
  }

  /**
   * Returns the service's last location, or null when it found none since it started.
   */
  public static synchronized LocationResult getLastLocation() {
    return lastLocation;
  }

  /**
   * Forgets the last location, when the service stops.
   */
  public static synchronized void clear() {
    lastLocation = null;
    // With lastLocation null, the next isLocationAllowed only depends on the wifi permission.
    lastLocationTime = 0;
  }

  /**
   * Whether a location request may send wifi scans: the app may read the wifi state and no
   * location was found in the last {@link #SCAN_INTERVAL}.
   */
  public static synchronized boolean isLocationAllowed(Context context) {
    // For example, a result saved 4 minutes ago gives false and one saved 5 minutes ago gives
    // true, both with the permission held.
    return hasWifiPermission(context)
        && (lastLocation == null || System.currentTimeMillis() - lastLocationTime >= SCAN_INTERVAL);
  }

  /**
   * Whether the location updates of the given mode may send wifi scans. CROWDSOURCING always
   * sends them when the app may read the wifi state.
   */
  public static boolean isProviderAllowed(Context context, PowerMode powerMode) {
    // Any mode other than CROWDSOURCING falls back to the interval rule of isLocationAllowed.
    return powerMode == PowerMode.CROWDSOURCING ? hasWifiPermission(context)
        : isLocationAllowed(context);
  }

  /**
   * Whether the receivers of wifi scans may be registered in the given mode.
   */
  public static boolean isReceiverAllowed(Context context, PowerMode powerMode) {
    // False in every mode except CROWDSOURCING, whatever the permission.
    return powerMode == PowerMode.CROWDSOURCING && hasWifiPermission(context);
  }

  private static boolean hasWifiPermission(Context context) {
    return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
        == PackageManager.PERMISSION_GRANTED;
  }
}
