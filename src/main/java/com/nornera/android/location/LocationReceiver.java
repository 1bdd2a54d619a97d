/*
 * Receives boot, battery, power and custom broadcasts and handles them off the main thread.
 * onReceive creates a handler lazily, preferring one built by a registered factory, and passes
 * each intent to it. The handler acts only while both the geofencing and location triggers are
 * valid. It then starts the matching module on the thread pool and forwards the intent to the
 * geofencing service only while location tracking is enabled. The handler also serves as the
 * uncaught-exception handler passed to the pool, reporting failures as critical errors.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.location.geofencing.GeofencingIntents;
import com.nornera.android.location.private_.ErrorTypes;
import com.nornera.android.location.private_.ServiceStarter;

public class LocationReceiver extends BroadcastReceiver
{

  private ReceiverHandler mReceiverHandler;

  @Override
  public final void onReceive(final Context context, final Intent intent)
  {

    // Built on first receive and reused for later broadcasts delivered to this receiver object.
    if (mReceiverHandler == null)
    {
      mReceiverHandler = ReceiverHandler.createInstance();
    }

    mReceiverHandler.handleIntent(context, intent);
  }

  public static class ReceiverHandler implements Thread.UncaughtExceptionHandler
  {
    private final String tag = Logger.makeTag(ReceiverHandler.class);

    static ReceiverHandler createInstance()
    {
      // A factory registered for this class takes precedence and is cast to the no-argument
      // factory type.
      Factories.EmptyConstructor factory =
          (Factories.EmptyConstructor) FactoryManager.getFactory(ReceiverHandler.class);

      if (factory == null)
      {
        return new ReceiverHandler();
      }

      return (ReceiverHandler) factory.newInstance();
    }

    @VisibleForTesting
    protected void handleIntent(final Context context, final Intent intent)
    {
      // If either trigger is invalid, the intent is dropped and no module is started.
      if (ErrorTypes.Trigger.GEOFENCING.isValid()
          && ErrorTypes.Trigger.LOCATION.isValid())
      {
        ThreadPool.execute(new Runnable()
        {
          @Override
          public void run()
          {
            String action = intent.getAction();
            // An intent with no action does nothing.
            if (action != null)
            {
              switch (action)
              {

                case Intent.ACTION_BOOT_COMPLETED:
                  ServiceStarter.start(context, ErrorTypes.Trigger.GEOFENCING);
                  if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
                  {
                    GeofencingIntents.forwardToService(context, intent);
                  }
                  break;

                // These custom actions follow the same path as boot: start geofencing, then
                // forward.
                case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                case "com.nornera.android.7RHBYSNYKBV98AM26NCW":
                  ServiceStarter.start(context, ErrorTypes.Trigger.GEOFENCING);
                  if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
                  {
                    GeofencingIntents.forwardToService(context, intent);
                  }
                  break;


                // Battery and power changes start the location module rather than geofencing, but
                // they are still forwarded to the geofencing service.
                case Intent.ACTION_BATTERY_LOW:
                case Intent.ACTION_BATTERY_OKAY:
                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_POWER_DISCONNECTED:
                  ServiceStarter.start(context, ErrorTypes.Trigger.LOCATION);
                  if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
                  {
                    GeofencingIntents.forwardToService(context, intent);
                  }
                  break;

                case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                  ServiceStarter.start(context, ErrorTypes.Trigger.LOCATION);
                  if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
                  {
                    GeofencingIntents.forwardToService(context, intent);
                  }
                  break;

                // Any other action is ignored.
                default:
                  break;
              }
            }
          }
        }, this);
      }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
      // Reported under the location trigger even when the failing work had started geofencing.
      CriticalErrorManager.notifyError(tag, ex, ErrorTypes.Trigger.LOCATION, true);
    }
  }

}
