/*
 * Owns the location module's components and drives their lifecycle through a LifecycleGraph and a
 * ServiceThread. The constructor registers every component as a dependent of the controller and
 * starts the service thread. On first use, runWhenReady activates the controller on that thread,
 * and the controller's start() then activates each component in a fixed order. Errors reported by
 * the service thread deactivate the controller, which stops it and then its dependents. destroy(),
 * which stops the thread and notifies the listener, runs only when the graph tears the controller
 * down, which needs every dependent idle.
 */
package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.geofencing.GeofenceMonitor;
import com.nornera.android.location.geofencing.GeofencingSupport;
import com.nornera.android.location.private_.ErrorTypes;
import com.nornera.android.location.private_.LocationRetryScheduler;
import com.nornera.android.location.private_.ActivityDetector;
import com.nornera.android.location.private_.ConnectivityTracker;
import com.nornera.android.location.private_.LocationProvider;
import com.nornera.android.location.private_.LocationSink;
import com.nornera.android.location.private_.NetworkMonitor;
import com.nornera.android.location.private_.PassiveLocationListener;
import com.nornera.android.location.private_.ReceiverRegistry;
import com.nornera.android.location.private_.SensorCoordinator;
import com.nornera.android.location.private_.StateTracker;

public class LocationServiceController implements ServiceThread.ErrorCallback,
        LifecycleComponent {

  private static final String TAG = Logger.makeTag(LocationServiceController.class);

  private Context context;
  /**
   * May be null; it is checked before each callback.
   */
  private ServiceListener listener;
  private LifecycleGraph graph;
  private ServiceThread serviceThread;

  private StateTracker stateTracker;
  private ReceiverRegistry receiverRegistry;
  private ActivityDetector activityDetector;
  private LocationProvider locationProvider;
  private LocationRetryScheduler retryScheduler;
  private NetworkMonitor networkMonitor;
  private GeofenceMonitor geofenceMonitor;
  private PassiveLocationListener passiveListener;
  private LocationSink locationSink;
  private ConnectivityTracker connectivityTracker;
  private SensorCoordinator sensorCoordinator;

  interface ServiceListener {

    void onServiceStarted();

    void onServiceStopped();

  }

// Construction ////////////////////////////////////////////////////////////////////////////////////

  public LocationServiceController(Context context, @Nullable ServiceListener listener) {

    // Keeps the application context, so a shorter-lived context passed by the caller is not
    // retained.
    this.context = context.getApplicationContext();
    // The graph is created first because the service thread consults it to decide whether a
    // component task may run.
    graph = new LifecycleGraph(this.context);
    serviceThread = new ServiceThread(graph, this);
    this.listener = listener;

    stateTracker = new StateTracker(this);
    receiverRegistry = new ReceiverRegistry(this);
    activityDetector = ActivityDetector.create(this);
    locationProvider = LocationProvider.create(this);
    retryScheduler = new LocationRetryScheduler(this);
    networkMonitor = NetworkMonitor.create(this);
    geofenceMonitor = GeofenceMonitor.create(this);
    passiveListener = new PassiveLocationListener(this);
    locationSink = new LocationSink(this);
    connectivityTracker = new ConnectivityTracker(this);
    sensorCoordinator = new SensorCoordinator(this);

    // Registration order is the order of the controller node's dependents list, which is the order
    // in which stop and pause reach the components.
    graph.addDependency(this, stateTracker);
    graph.addDependency(this, receiverRegistry);
    graph.addDependency(this, activityDetector);
    graph.addDependency(this, locationProvider);
    graph.addDependency(this, retryScheduler);
    graph.addDependency(this, networkMonitor);
    graph.addDependency(this, geofenceMonitor);
    graph.addDependency(this, passiveListener);
    graph.addDependency(this, locationSink);
    graph.addDependency(this, connectivityTracker);
    graph.addDependency(this, sensorCoordinator);

    serviceThread.start();
  }

  /**
   * Activates the registered components in the correct order.
   */
  @Override
  public void start() {
    // Activation is skipped for components whose node is already started, so repeated calls only
    // start those still inactive.
    graph.activate(stateTracker);
    graph.activate(receiverRegistry);
    graph.activate(activityDetector);

    graph.activate(locationProvider);
    graph.activate(retryScheduler);

    // Without fine location permission these two nodes are never started and stay idle, so they
    // never hold up the controller's teardown.
    if (GeofencingSupport.hasFineLocationPermission(context)) {
      graph.activate(networkMonitor);
      graph.activate(geofenceMonitor);
    }
    graph.activate(passiveListener);
    graph.activate(locationSink);
    graph.activate(connectivityTracker);
    graph.activate(sensorCoordinator);

    // The listener is told only after every activate call has returned.
    if (listener != null) {
      listener.onServiceStarted();
    }
  }

  @Override
  public void stop() {
    // Reached through graph.deactivate. wake marks the controller node idle and tears it down,
    // calling destroy(), only if every dependent is idle; otherwise teardown waits until the last
    // dependent tears down and asks its parent again.
    graph.reactivate(this);
  }

  @Override
  public void pause() {
    // No need
  }

  @Override
  public void destroy() {
    // Stops the service thread before the listener hears that the service stopped.
    serviceThread.stop();

    if (listener != null) {
      listener.onServiceStopped();
    }
  }

  /**
   * Runs the task on the service thread. If the controller is not active yet, the service thread is
   * started and the controller is activated before the task runs.
   */
  void runWhenReady(final Runnable runnable) {
    // isActive reads the controller node's started flag, which teardown clears, so after destroy()
    // the next call restarts the thread and reactivates.
    if (!graph.isActive(this)) {
      serviceThread.start();
      // Activation is posted rather than done inline so every component's start() runs on the
      // service thread ahead of the task; anything thrown goes to handleError with no component.
      serviceThread.post(new Runnable() {
        @Override
        public void run() {
          graph.activate(LocationServiceController.this);
          runnable.run();
        }
      });
    } else {
      // postForComponent drops the task if the controller has been stopped by the time it runs.
      serviceThread.postForComponent(this, runnable);
    }

  }

// Components //////////////////////////////////////////////////////////////////////////////////////

  public ReceiverRegistry getReceiverRegistry() {
    return receiverRegistry;
  }

  public ActivityDetector getActivityDetector() {
    return activityDetector;
  }

  public LocationProvider getLocationProvider() {
    return locationProvider;
  }

  public LifecycleGraph getGraph() {
    return graph;
  }

  GeofenceMonitor getGeofenceMonitor() {
    return geofenceMonitor;
  }

  public NetworkMonitor getNetworkMonitor() {
    return networkMonitor;
  }

  public StateTracker getStateTracker() {
    return stateTracker;
  }

  public ServiceThread getServiceThread() {
    return serviceThread;
  }

  public LocationRetryScheduler getRetryScheduler() {
    return retryScheduler;
  }

  public PassiveLocationListener getPassiveListener() {
    return passiveListener;
  }

  public LocationSink getLocationSink() {
    return locationSink;
  }

  public ConnectivityTracker getConnectivityTracker() {
    return connectivityTracker;
  }

  /**
   * This is the application context, not the one passed to the constructor.
   */
  public Context getContext() {
    return context;
  }

// Exceptions //////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void handleError(Thread thread, final Throwable throwable,
      @Nullable LifecycleComponent component) {
    // Posting moves the deactivation onto the service thread, in queue order with other tasks,
    // whichever thread reported the error. deactivate stops the controller and its dependents only
    // if it is started.
    getServiceThread().post(new Runnable() {
      @Override
      public void run() {
        graph.deactivate(LocationServiceController.this);
        CriticalErrorManager.notifyError(TAG, throwable,
            ErrorTypes.Trigger.SERVICE_ERROR);
      }
    });
  }

}
