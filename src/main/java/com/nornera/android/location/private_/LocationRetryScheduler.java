/*
 * Keeps at most one pending retry and runs it on the service thread, either a minute after
 * schedule or at the next connectivity broadcast, whichever comes first. Running takes the retry
 * out before calling it, so it runs once. stop drops it, so a delayed task that fires afterwards
 * finds nothing to run.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

import java.util.concurrent.TimeUnit;

/**
 * Runs a failed location request again after a delay, or as soon as the device's connectivity
 * changes.
 */
public class LocationRetryScheduler implements LifecycleComponent {

  private static final long RETRY_DELAY = TimeUnit.MINUTES.toMillis(1);

  private final LocationServiceController controller;
  private Runnable pendingRetry;

  public LocationRetryScheduler(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Schedules the retry, replacing a pending one. Runs on the service thread.
   */
  public void schedule(Runnable retry) {
    pendingRetry = retry;
    // Each call posts its own delayed task. Whichever task fires first runs the retry pending at
    // that moment, and the later ones find null.
    controller.getServiceThread().postDelayedForComponent(this, new Runnable() {
      @Override
      public void run() {
        runPendingRetry();
      }
    }, RETRY_DELAY, TimeUnit.MILLISECONDS);
  }

  /**
   * A connectivity change runs the pending retry at once.
   */
  public void onIntentReceived(Intent intent) {
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      runPendingRetry();
    }
  }

  private void runPendingRetry() {
    // Clearing the field before calling run lets the retry schedule a new one without that one
    // being wiped.
    Runnable retry = pendingRetry;
    pendingRetry = null;
    if (retry != null) {
      retry.run();
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
    pendingRetry = null;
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
