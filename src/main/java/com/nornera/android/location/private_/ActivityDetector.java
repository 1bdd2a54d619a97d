/*
 * Takes part in the service's component lifecycle without detecting anything. Its only behaviour
 * is on stop, where it asks the controller's graph to reactivate it.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Place of the user's activity detection in the service's lifecycle. Nothing reads a detected
 * activity, so it does no work of its own.
 */
public class ActivityDetector implements LifecycleComponent {

  /**
   * Read only in stop, to reach the graph.
   */
  private final LocationServiceController controller;

  private ActivityDetector(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Factory that is the only way to build one, since the constructor is private.
   */
  public static ActivityDetector create(LocationServiceController controller) {
    return new ActivityDetector(controller);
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
