package com.nornera.android.location;

/**
 * Represents a component that can be started and stopped.
 */
public interface LifecycleComponent {

  /**
   * Called when the component is started.
   */
  void start();

  /**
   * Called when the component is asked to stop.
   */
  void stop();

  /**
   * Called when the component is paused.
   */
  void pause();

  /**
   * Called when the component is torn down.
   */
  void destroy();

}
