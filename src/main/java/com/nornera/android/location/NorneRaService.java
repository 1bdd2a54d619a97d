/*
 * Routes each start command by its action to one method of a CommandHandler built once in
 * onCreate. Known actions go to their own methods, and any other action, or none, goes to
 * onDispatch. Intents always run through onStartCommand, never through binding.
 */
package com.nornera.android.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The location service. Each command sent through {@link ServiceIntents.ServiceCommands} is passed
 * to its {@link CommandHandler}; any other intent, such as one forwarded by the
 * {@link LocationReceiver}, is dispatched to the location modules.
 */
public class NorneRaService extends Service {

  /**
   * These three actions are package-private, so only code in this package can name them; the
   * switch in onStartCommand matches them exactly.
   */
  static final String ACTION_START = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";
  static final String ACTION_LOCATION_REQUEST = "com.nornera.android.2G1GEB4D7GUFPH704NUF";
  static final String ACTION_POWER_MODE = "com.nornera.android.B1WVN2AD032A3OKFH8J8";

  /**
   * Stops the service.
   */
  public static final String ACTION_STOP = "com.nornera.android.location.STOP";

  /**
   * Stops the service, pausing its modules first.
   */
  public static final String ACTION_DISABLE = "com.nornera.android.location.DISABLE";

  /**
   * Handles the commands received by the service.
   */
  public interface CommandHandler {

    void onStart(Intent intent);

    void onLocationRequest(Intent intent);

    void onPowerModeChange(Intent intent);

    void onDispatch(Intent intent);

    void onStop(Intent intent);

    void onDisable(Intent intent);
  }

  /**
   * It is set in onCreate, which the system runs before any onStartCommand, so it is never null
   * when a command arrives.
   */
  private CommandHandler commandHandler;

  @Override
  public void onCreate() {
    super.onCreate();
    commandHandler = LocationCommandHandler.create(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A service restarted by the system gets a null intent, and has nothing to do.
    if (intent != null) {
      // A missing action becomes the empty string because a switch on a null String throws
      // NullPointerException; the empty string matches no case and so reaches onDispatch.
      String action = intent.getAction() != null ? intent.getAction() : "";
      switch (action) {
        case ACTION_START:
          commandHandler.onStart(intent);
          break;
        case ACTION_LOCATION_REQUEST:
          commandHandler.onLocationRequest(intent);
          break;
        case ACTION_POWER_MODE:
          commandHandler.onPowerModeChange(intent);
          break;
        case ACTION_STOP:
          commandHandler.onStop(intent);
          break;
        case ACTION_DISABLE:
          commandHandler.onDisable(intent);
          break;
        default:
          commandHandler.onDispatch(intent);
          break;
      }
    }
    // With START_NOT_STICKY the system does not recreate a killed service unless start intents are
    // pending, so a restart rarely delivers the null intent skipped above.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding always gets null, so clients reach the service only through start intents.
    return null;
  }
}
