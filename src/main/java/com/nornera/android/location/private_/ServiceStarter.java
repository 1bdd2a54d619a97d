/*
 * Turns a trigger into a service command. With tracking enabled it starts the service with an
 * authentication id built from the configured location key; otherwise it sends the disable action.
 * The trigger's state follows whichever branch ran.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.ServiceIntents;

/**
 * Starts the location service for a trigger.
 */
public final class ServiceStarter {

  private static final String TAG = Logger.makeTag(ServiceStarter.class);

  private ServiceStarter() {
  }

  /**
   * While the trigger is valid, starts the location service authenticated with the app's location
   * key and marks the trigger active; with location tracking disabled the service is disabled
   * instead. A failure is reported under the trigger, which it makes invalid.
   */
  public static void start(Context context, ErrorTypes.Trigger trigger) {
    // An invalid trigger sends no command and leaves its state unchanged.
    if (!trigger.isValid()) {
      return;
    }
    try {
      InLocoOptions options = InLocoOptions.getInstance(context);
      if (options.isLocationTrackingEnabled()) {
        ServiceIntents.ServiceCommands.startWithAuthentication(context,
            new AuthenticationId(options.getLocationKey()));
        trigger.setActive();
      } else {
        Intent intent = new Intent(context, NorneRaService.class);
        intent.setAction(NorneRaService.ACTION_DISABLE);
        context.startService(intent);
        trigger.setInactive();
      }
    } catch (RuntimeException e) {
      CriticalErrorManager.notifyError(TAG, e, trigger, true);
    }
  }
}
