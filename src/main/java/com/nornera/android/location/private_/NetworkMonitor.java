/*
 * While started, a runtime receiver catches connectivity broadcasts, reads the current network
 * kind on the service thread, and passes it to the state tracker along with the time since the
 * previous change. start must run before the first broadcast so that lastChange has a base. stop
 * unregisters the receiver and idles the component.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Watches the device's network while started and reports each change to the listeners of the
 * {@link StateTracker}.
 */
public class NetworkMonitor implements LifecycleComponent {

  private final LocationServiceController controller;
  private BroadcastReceiver receiver;
  /**
   * Elapsed realtime of the last change, or of start, so the first change reports the time since
   * start.
   */
  private long lastChange;

  private NetworkMonitor(LocationServiceController controller) {
    this.controller = controller;
  }

  public static NetworkMonitor create(LocationServiceController controller) {
    return new NetworkMonitor(controller);
  }

  /**
   * Reports a connectivity change; other intents are ignored.
   */
  public void onIntentReceived(Intent intent) {
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      long now = SystemClock.elapsedRealtime();
      // For example, start at 10000 ms and a broadcast at 25000 ms reports 15000 and moves the
      // base to 25000.
      long elapsedTime = now - lastChange;
      lastChange = now;
      controller.getStateTracker()
          .onNetworkChanged(NetworkState.from(controller.getContext()), elapsedTime);
    }
  }

  @Override
  public void start() {
    lastChange = SystemClock.elapsedRealtime();
    // Connectivity broadcasts reach only receivers registered at run time, on the service thread.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        controller.getServiceThread().postForComponent(NetworkMonitor.this, new Runnable() {
          @Override
          public void run() {
            onIntentReceived(intent);
          }
        });
      }
    };
    controller.getContext().registerReceiver(receiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null,
        controller.getServiceThread().getHandler());
  }

  @Override
  public void stop() {
    // The null check keeps stop before start, or a second stop, from unregistering a receiver that
    // is not registered, which Android rejects with IllegalArgumentException.
    if (receiver != null) {
      controller.getContext().unregisterReceiver(receiver);
      receiver = null;
    }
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
