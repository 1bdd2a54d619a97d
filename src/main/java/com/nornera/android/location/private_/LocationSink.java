/*
 * Unpacks a location from each intent the service receives and forwards it to the controller's
 * location provider. It keeps no state, so its only lifecycle work is idling itself on stop.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Takes the locations that reach the service inside intents (under
 * {@link LocationManager#KEY_LOCATION_CHANGED}) and hands them to the {@link LocationProvider}.
 */
public class LocationSink implements LifecycleComponent {

  private final LocationServiceController controller;

  public LocationSink(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Intents without a location are ignored.
   */
  public void onIntentReceived(Intent intent) {
    // Android puts location updates delivered through a PendingIntent under this extra. Other
    // intents lack it and yield null.
    Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
    if (location != null) {
      controller.getLocationProvider().onLocationReceived(location);
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
    // Idle once stopped, so the graph can tear it down.
    controller.getGraph().reactivate(this);
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
  }
}
