/*
 * Lifecycle component with no work of its own: start, pause and destroy do nothing, and stop only
 * asks the graph to reactivate it.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Place of the device's sensors in the service's lifecycle. Nothing reads sensor data from it, so
 * it does no work of its own.
 */
public class SensorCoordinator implements LifecycleComponent {

  /**
   * Used only by stop, to reach the graph.
   */
  private final LocationServiceController controller;

  public SensorCoordinator(LocationServiceController controller) {
    this.controller = controller;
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
