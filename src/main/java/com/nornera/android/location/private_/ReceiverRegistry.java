/*
 * Maps each listener to its own runtime receiver for wifi scan-result broadcasts. Each broadcast
 * is posted onto the service thread, where the latest scans are read and handed to the listener
 * with the time since that listener registered. register, unregister and stop share the object's
 * lock, so the map and the receivers registered with Android stay in step.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers, for a listener, the receiver of the device's wifi scans, which hands each scan to the
 * listener's {@link LocationUpdateListener#onLocationUpdates} on the service thread.
 */
public class ReceiverRegistry implements LifecycleComponent {

  private final LocationServiceController controller;
  /**
   * Keyed by the listener's equals and hashCode, with at most one receiver per listener.
   */
  private final Map<LocationUpdateListener, BroadcastReceiver> receivers = new HashMap<>();

  public ReceiverRegistry(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Registers the listener's receiver, unless it is not allowed or is registered already.
   */
  public synchronized void register(final LocationUpdateListener listener, boolean allowed) {
    // A disallowed call returns without touching an existing registration, so passing false does
    // not unregister anything.
    if (!allowed || receivers.containsKey(listener)) {
      return;
    }
    // Captured once per registration, so accumulatedTime keeps growing across scans: registered at
    // 5000 ms, a scan at 65000 ms reports 60000.
    final long registeredAt = SystemClock.elapsedRealtime();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        controller.getServiceThread().postForComponent(ReceiverRegistry.this, new Runnable() {
          @Override
          public void run() {
            listener.onLocationUpdates(LocationProvider.readWifiScans(controller),
                SystemClock.elapsedRealtime() - registeredAt);
          }
        });
      }
    };
    controller.getContext().registerReceiver(receiver,
        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null,
        controller.getServiceThread().getHandler());
    receivers.put(listener, receiver);
  }

  /**
   * Unregisters the listener's receiver, if it has one.
   */
  public synchronized void unregister(LocationUpdateListener listener) {
    // Removing the entry first, and unregistering only what was found, makes a second unregister
    // do nothing.
    BroadcastReceiver receiver = receivers.remove(listener);
    if (receiver != null) {
      controller.getContext().unregisterReceiver(receiver);
    }
  }

  @Override
  public void start() {
  }

  @Override
  public synchronized void stop() {
    for (BroadcastReceiver receiver : receivers.values()) {
      controller.getContext().unregisterReceiver(receiver);
    }
    receivers.clear();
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
