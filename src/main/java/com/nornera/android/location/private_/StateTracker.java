/*
 * Network changes from NetworkMonitor arrive through onNetworkChanged and are forwarded, in
 * registration order, to every registered environment listener. Listeners stay registered across
 * stop and are dropped only by destroy.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of the device's environment and passes the changes the other components see
 * on to them.
 */
public class StateTracker implements LifecycleComponent, NetworkChangeListener {

  /**
   * Copy-on-write, so the loop in onNetworkChanged iterates a snapshot. A listener may unregister
   * itself or others during a callback without a ConcurrentModificationException.
   */
  private final List<EnvironmentListener> listeners = new CopyOnWriteArrayList<>();

  private final LocationServiceController controller;

  public StateTracker(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Registers the listener; registering it again does nothing.
   */
  public void register(EnvironmentListener listener) {
    // The contains check keeps a listener from being called twice for one change.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void unregister(EnvironmentListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void onNetworkChanged(NetworkState networkState, long elapsedTime) {
    for (EnvironmentListener listener : listeners) {
      listener.onNetworkChanged(networkState, elapsedTime);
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
    listeners.clear();
  }
}
