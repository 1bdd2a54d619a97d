/*
 * When started, registers itself with the passive provider on the service thread's looper, records
 * each fix it is given, and exposes the latest one through getLastLocation. stop removes the
 * registration, but the last location stays readable until destroy clears it.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Listens, while started, to the locations other apps make the device find (the passive provider),
 * and keeps the last one.
 */
public class PassiveLocationListener implements LifecycleComponent, LocationListener {

  private final LocationServiceController controller;
  /**
   * Volatile because fixes are written on the service looper while getLastLocation may be read
   * from other threads.
   */
  private volatile Location lastLocation;

  public PassiveLocationListener(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Returns the last location heard while started, or null.
   */
  public Location getLastLocation() {
    return lastLocation;
  }

  @Override
  public void start() {
    // The passive provider needs fine location permission.
    if (controller.getContext().checkCallingOrSelfPermission(
        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      // A minimum time and distance of zero ask for every passive fix. Without the permission
      // nothing is registered, so lastLocation keeps whatever it held before.
      getLocationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this,
          controller.getServiceThread().getLooper());
    }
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
    lastLocation = null;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Each fix replaces the previous one without any comparison of accuracy or age.
    lastLocation = location;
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

  private LocationManager getLocationManager() {
    return (LocationManager) controller.getContext().getSystemService(Context.LOCATION_SERVICE);
  }
}
