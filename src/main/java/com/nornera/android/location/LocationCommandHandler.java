/*
 * Receives the location service's commands and turns each into work on the service thread of a
 * LocationServiceController, which holds the location modules as a graph of components. Start,
 * location, power-mode and dispatch commands go through runWhenReady and rearm the shutdown timer,
 * while stop and disable post straight to the thread and shut down. The handler also hears
 * location updates, network changes and the controller's start and stop, and it broadcasts
 * locations and the service state back to the app. The state it keeps is the current power mode,
 * the last seen network availability and the shutdown timer. The timer's firing calls shutdown(),
 * and the service ends in onServiceStopped.
 */
package com.nornera.android.location;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ConstructorFactory;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ShutdownTimer;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.models.LocationData;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SourceLocationMap;
import com.nornera.android.location.private_.AnalyticsLogger;
import com.nornera.android.location.private_.AuthenticationManager;
import com.nornera.android.location.private_.ConfigProvider;
import com.nornera.android.location.private_.EnvironmentListener;
import com.nornera.android.location.private_.ErrorTypes;
import com.nornera.android.location.private_.LocationPreferences;
import com.nornera.android.location.private_.LocationUpdate;
import com.nornera.android.location.private_.LocationUpdateListener;
import com.nornera.android.location.private_.NetworkChangeListener;
import com.nornera.android.location.private_.NetworkState;
import com.nornera.android.location.private_.PowerMode;

import java.util.List;

/**
 * Handles the commands received by {@link NorneRaService} and drives the location modules
 * through a {@link LocationServiceController}. The service shuts itself down after a delay while in
 * power saving mode.
 */

@SuppressWarnings("WeakerAccess")
public class LocationCommandHandler
    implements NorneRaService.CommandHandler, LocationServiceController.ServiceListener,
    ServiceThread.ErrorCallback, LocationUpdateListener, EnvironmentListener,
    NetworkChangeListener {

  /**
   * Tag given with each critical error that handleError reports.
   */
  private static final String TAG = Logger.makeTag(LocationCommandHandler.class);
  private NorneRaService service;

  /**
   * Network availability seen at the last non-null network change; it starts false.
   */
  private boolean networkAvailable;

  // Power control
  private PowerMode powerMode;
  /**
   * Runs shutdown() when no refresh comes within the configured delay; it is armed only while
   * powerMode is POWER_SAVING.
   */
  private ShutdownTimer shutdownTimer;
  private LocationServiceController coordinator;

// Constructor /////////////////////////////////////////////////////////////////////////////////////

  /**
   * Instantiates the Location Manager based on the given service.
   */
  LocationCommandHandler(NorneRaService service) {

    this.service = service;

    // Starting in POWER_SAVING makes refreshShutdownTimer arm the timer below. A service that
    // receives no further command shuts itself down after the configured delay.
    powerMode = PowerMode.POWER_SAVING;
    // The controller gets this handler as its service listener, which is how onServiceStarted and
    // onServiceStopped are reached.
    coordinator = new LocationServiceController(service, this);

    // The same thread object gets start() again in onStop and onDisable before they post to it.
    coordinator.getServiceThread().start();

    // The timer fires on the service thread's message handler, so shutdown() runs there.
    shutdownTimer = new ShutdownTimer(coordinator.getServiceThread().getMessageHandler(),
        new Runnable() {
          @Override
          public void run() {
            shutdown();
          }
        });
    // With powerMode at POWER_SAVING, this arms the timer with ConfigProvider's shutdown delay.
    refreshShutdownTimer();
  }

  /**
   * Handles the start command: authenticates the client and refreshes the shutdown timer.
   *
   * @param intent Any additional information provided during the broadcast.
   */
  @Override
  public void onStart(Intent intent) {

    // Authentication runs on the calling thread, before any task is queued.
    AuthenticationId authenticationId = ServiceIntents.BroadcastHelper.getAuthenticationId(intent);
    // A missing id throws NorneRaAPIException here, so neither authentication nor any queued task
    // happens.
    Validator.notNull(authenticationId, "Location client Identification");
    AuthenticationManager.authenticate(authenticationId);

    // In power saving, each start command pushes the shutdown back by a full delay.
    coordinator.runWhenReady(new Runnable() {
      @Override
      public void run() {
        refreshShutdownTimer();
      }
    });

    // Queued after the runWhenReady task, so if that task activates the controller, this one finds
    // it running.
    coordinator.getServiceThread().postForComponent(coordinator, new Runnable() {
      @Override
      public void run() {
        AnalyticsLogger.getInstance(service).log("service_start");
      }
    });
  }

  /**
   * Called whenever the application requests a location.
   *
   * @param intent Any additional information provided during the broadcast.
   */
  @Override
  public void onLocationRequest(final Intent intent) {
    // Every location request also pushes back the shutdown, so a power-saving service stays up
    // while the app keeps asking.
    coordinator.runWhenReady(new Runnable() {
      public void run() {
        refreshShutdownTimer();
        // A missing extra reads as false, leaving the decision to
        // LocationPreferences.isLocationAllowed.
        boolean immediateRefresh = ServiceIntents.BroadcastHelper.getFlag(intent);
        requestLocation(immediateRefresh);
      }
    });
  }

  /**
   * Handles a power mode change requested through the broadcast.
   *
   * @param intent Any additional information provided during the broadcast.
   */
  @Override
  public void onPowerModeChange(final Intent intent) {
    coordinator.runWhenReady(new Runnable() {
      @Override
      public void run() {
        // A missing extra yields null. Null differs from POWER_SAVING, so the timer is stopped.
        PowerMode newPowerMode = ServiceIntents.BroadcastHelper.getPowerMode(intent);
        // The mode is set before the timer decision, so refreshShutdownTimer sees the new mode,
        // and a switch to POWER_SAVING arms the timer at once.
        setPowerMode(newPowerMode);
        // Outside POWER_SAVING the service must stay up, so the timer is stopped; switching back
        // to POWER_SAVING arms it again.
        if (newPowerMode != PowerMode.POWER_SAVING) {
          stopShutdownTimer();
        } else {
          refreshShutdownTimer();
        }
      }
    });
  }

  /**
   * Passes the intent, on the service thread, to each of the active modules that handle intents.
   *
   * @param intent Any additional information provided during the broadcast.
   */
  @Override
  public void onDispatch(final Intent intent) {
    coordinator.runWhenReady(new Runnable() {
      @Override
      public void run() {
        // Only started modules receive the intent. The geofence and network monitors are never
        // started without fine location permission.
        if (coordinator.getGraph().isActive(coordinator.getGeofenceMonitor())) {
          coordinator.getGeofenceMonitor().onIntentReceived(intent);
        }
        // Each module is checked on its own, so the intent reaches any subset of the four, always
        // in this fixed order.
        if (coordinator.getGraph().isActive(coordinator.getNetworkMonitor())) {
          coordinator.getNetworkMonitor().onIntentReceived(intent);
        }
        if (coordinator.getGraph().isActive(coordinator.getRetryScheduler())) {
          coordinator.getRetryScheduler().onIntentReceived(intent);
        }
        if (coordinator.getGraph().isActive(coordinator.getLocationSink())) {
          coordinator.getLocationSink().onIntentReceived(intent);
        }
      }
    });
  }

  @Override
  public void onStop(Intent intent) {
    coordinator.getServiceThread().start();
    // Uses post() instead of runWhenReady, so shutdown runs without activating the controller
    // first.
    coordinator.getServiceThread().post(new Runnable() {
      @Override
      public void run() {
        // shutdown() can reach onServiceStopped, which stops the service, before the stop is
        // logged.
        shutdown();
        AnalyticsLogger.getInstance(service).log("service_stop");
      }
    });
  }

  @Override
  public void onDisable(Intent intent) {
    coordinator.getServiceThread().start();

    coordinator.getServiceThread().post(new Runnable() {
      @Override
      public void run() {
        // Started components get pause() before the stop that shutdown() triggers.
        forceShutdown();
        // The default location is broadcast only after forceShutdown() has returned.
        ServiceIntents.BroadcastHelper.broadcastDefaultLocation(service);
        AnalyticsLogger.getInstance(service).log("service_disable");
      }
    });
  }

// Service listener ////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onServiceStarted() {
    // Runs from LocationServiceController.start(), after all components are activated, on the
    // thread that activated the controller.
    coordinator.getStateTracker().register(this);
    // The started state is broadcast only after this handler is registered with the state tracker.
    ServiceIntents.BroadcastHelper.broadcastServiceStarted(service);


    // The controller node is already marked started when start() runs, so this task is not
    // dropped.
    coordinator.getServiceThread().postForComponent(coordinator, new Runnable() {
      @Override
      public void run() {
        AnalyticsLogger.getInstance(service).log("environment_started");
      }
    });
  }

  @Override
  public void onServiceStopped() {

    // Reached either from the controller's destroy(), after the service thread is stopped, or
    // directly from shutdown() when the controller was not active.
    LocationPreferences.clear();
    // stopSelf only asks the system to stop the service, so the stopped broadcast and the log
    // below still run.
    service.stopSelf();
    ServiceIntents.BroadcastHelper.broadcastServiceStopped(service);

    // Logged here: the controller is no longer running and its thread is stopped, so a task
    // posted for it would be dropped.
    AnalyticsLogger.getInstance(service).log("environment_finished");
  }

// Location update /////////////////////////////////////////////////////////////////////////////////

  /**
   * Callback received from the Location Manager.
   *
   * @param locationResult The location data of the current location update.
   */
  @Override
  public void onLocationUpdate(LocationResult locationResult, LocationData locationData,
      SourceLocationMap sourceMap) {

    if (locationResult.hasData()) {
      DevLogger.i("Location Received");
    } else {
      DevLogger.i("No location available");
    }
    // The result is saved even when it has no data, and it is broadcast either way.
    LocationPreferences.saveLocation(locationResult);

    broadcastLocation(locationResult, sourceMap);
  }

  /**
   * Batched updates are ignored here; only single results arriving through onLocationUpdate are
   * saved and broadcast.
   */
  @Override
  public void onLocationUpdates(List<LocationUpdate> locationUpdates, long accumulatedTime) {

  }

  @Override
  public void onNetworkChanged(NetworkState networkState, long elapsedTime) {

    // A null state is ignored and leaves networkAvailable unchanged.
    if (networkState != null) {

      // Availability is read from the system through NetworkAccessTools, not from networkState,
      // which only decides whether the check runs.
      boolean networkAvailable = NetworkAccessTools.isNetworkAvailable(service);

      // Requests a location only on the change from unavailable to available. networkAvailable
      // starts false, so the first non-null state that finds the network available also triggers a
      // request.
      if (!this.networkAvailable && networkAvailable) {
        // For the states unavailable, available, available, one request is made, at the second
        // state; a later drop to unavailable arms it again.
        requestLocation(false);
      }

      this.networkAvailable = networkAvailable;
    }
  }

// Location Manager ////////////////////////////////////////////////////////////////////////////////


  @VisibleForTesting
  protected synchronized void shutdown() {
    // Unregistered before the controller stops, so this handler gets no more tracker callbacks
    // during or after the stop.
    coordinator.getStateTracker().unregister(this);

    // An active controller is stopped through the graph, and onServiceStopped is left to the
    // controller's destroy(). Otherwise it is called here, so the service still stops.
    if (coordinator.getGraph().isActive(coordinator)) {
      coordinator.getGraph().deactivate(coordinator);
    } else {
      onServiceStopped();
    }
  }

  private synchronized void forceShutdown() {
    // Pause reaches only started nodes and changes no flags; shutdown() below still stops them.
    if (coordinator.getGraph().isActive(coordinator)) {
      coordinator.getGraph().pause(coordinator);
    }
    shutdown();
  }


  /**
   * Broadcasts the location result together with the map of location sources.
   *
   * @param locationResult Object containing the location received.
   */
  private void broadcastLocation(LocationResult locationResult, SourceLocationMap sourceMap) {
    ServiceIntents.BroadcastHelper.broadcastLocation(service, locationResult, sourceMap);
  }

// Private methods /////////////////////////////////////////////////////////////////////////////////

  private void requestLocation(boolean immediate) {
    // The immediate flag skips the isLocationAllowed check.
    coordinator.getLocationProvider()
        .requestUpdates(this, immediate || LocationPreferences.isLocationAllowed(service));
  }

  /**
   * Stops the shutdown timer so the service is not closed while it is needed.
   */
  private void stopShutdownTimer() {
    shutdownTimer.stop();
  }

  /**
   * Refreshes the shutdown timer if the power mode is POWER_SAVING.
   */
  private void refreshShutdownTimer() {
    // In any other mode this does nothing, so a timer stopped by stopShutdownTimer stays stopped.
    if (powerMode == PowerMode.POWER_SAVING) {
      // The delay is read from ConfigProvider on each refresh, and refresh drops the earlier
      // pending run, so only the latest refresh counts.
      shutdownTimer.refresh(ConfigProvider.getInstance(coordinator.getContext()).getShutdownDelay());
    }
  }

  /**
   * Switches to a new power mode. The current location and receiver registrations are removed and,
   * unless the new mode is POWER_SAVING, registered again for the new mode.
   *
   * @param newMode The new power mode option.
   */
  private void setPowerMode(PowerMode newMode) {

    // Setting the current mode again does nothing and keeps the existing registrations.
    if (powerMode != newMode) {

      // The field changes before any registration, so a null mode from onPowerModeChange is stored
      // and treated like any other mode outside POWER_SAVING.
      powerMode = newMode;

      // Old registrations are always removed first, so POWER_SAVING ends up with none.
      coordinator.getLocationProvider().removeUpdates(this);
      coordinator.getReceiverRegistry().unregister(this);

      if (powerMode != PowerMode.POWER_SAVING) {
        // isProviderAllowed decides per mode. Going from POWER_SAVING to CROWDSOURCING removes
        // nothing that was held, then requests updates and registers receivers; going back removes
        // both and adds none.
        coordinator.getLocationProvider().requestUpdates(this,
            LocationPreferences.isProviderAllowed(service, powerMode));

        // Receivers are registered only in CROWDSOURCING; other modes outside POWER_SAVING get
        // location updates alone.
        if (powerMode == PowerMode.CROWDSOURCING) {
          coordinator.getReceiverRegistry()
              .register(this,
                  LocationPreferences.isReceiverAllowed(service, powerMode));
        }
      }
    }
  }

// Exceptions //////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void handleError(Thread thread, final Throwable throwable,
      @Nullable LifecycleComponent component) {
    // Deactivating the controller node stops the components through the graph, and the error is
    // reported only after that.
    coordinator.getGraph().deactivate(coordinator);

    CriticalErrorManager.notifyError(TAG, throwable,
        ErrorTypes.Trigger.SERVICE_ERROR);
  }

// Create //////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates an instance of the location module based on the given service, using the registered
   * factory if there is one.
   *
   * @param service The supported service for module.
   * @return An instance of the location module.
   */
  public static LocationCommandHandler create(NorneRaService service) {

    // The lookup uses this class as its key and the result is cast, so the factory registered for
    // LocationCommandHandler must be a LocationCommandHandlerFactory.
    LocationCommandHandlerFactory factory = (LocationCommandHandlerFactory) FactoryManager
        .getFactory(LocationCommandHandler.class);

    // A registered factory takes precedence; without one, the constructor is used.
    return factory == null ?
        new LocationCommandHandler(service) :
        factory.create(service);
  }

// Factory /////////////////////////////////////////////////////////////////////////////////////////

  interface LocationCommandHandlerFactory extends ConstructorFactory {

    /**
     * Receives the same service the constructor would, so a registered factory can supply another
     * instance in its place, such as a subclass.
     */
    LocationCommandHandler create(NorneRaService service);
  }
}
