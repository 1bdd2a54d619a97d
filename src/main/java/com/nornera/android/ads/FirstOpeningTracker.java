/*
 * Sends the device's ad identifiers to the server and records success in shared preferences, so
 * later calls skip the request. The static track entry builds a tracker through a registered
 * factory when one exists. The constructor stores the context in AppContext and derives the
 * preference key, and requestFirstOpening then reads and writes the flag under that key.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdRequests;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;

public class FirstOpeningTracker
{

  private static final String TAG = Logger.makeTag( FirstOpeningTracker.class );
  /**
   * Package name followed by the ad-or-device id, so a different id gives a fresh key whose flag
   * reads false, and the identifiers are sent again.
   */
  private String prefsKey;

  private static FirstOpeningTracker create( Context context )
  {
    FirstOpeningTracker tracker;
    // A factory registered for this class takes precedence over the constructor, which lets
    // another tracker type be supplied.
    Factories.ContextConstructor factory = (Factories.ContextConstructor) FactoryManager.getFactory( FirstOpeningTracker.class );
    if ( factory != null )
    {
      tracker = (FirstOpeningTracker) factory.newInstance( context );
    }
    else
    {
      tracker = new FirstOpeningTracker( context );
    }

    return tracker;
  }

  @VisibleForTesting
  FirstOpeningTracker( Context context )
  {
    // Must run before requestFirstOpening, hasTracked or setTracked, since all of them read the
    // context back from AppContext.
    AppContext.set( context );
    prefsKey = context.getPackageName() + Device.getAdOrDeviceId( context );
  }

  public static void track( Context context )
  {
    FirstOpeningTracker tracker = create( context );
    tracker.requestFirstOpening();
  }



  public void requestFirstOpening()
  {

    if ( !hasTracked() )
    {
      RequestListener<Void> requestListener = new RequestListener<Void>()
      {
        @Override
        public void onRequestFinished( Void data )
        {
          // Only success sets the flag; a failure leaves it false, so the next call sends the
          // identifiers again.
          setTracked( true );
        }

        @Override
        public void onRequestFailed( NorneRaException exception )
        {
        }
      };

      String packageName = AppContext.get().getPackageName();
      String uuid = Device.getAdOrDeviceId( AppContext.get() );
      String device = Device.getDeviceId( AppContext.get() );
      String googleAid = Device.getGoogleAdvertisingId( AppContext.get() );

      AdRequests.sendAdIdentifiers( AppContext.get(), packageName, uuid, device, googleAid, requestListener );
    }

  }

  private static SharedPreferencesManager.Entry getPrefsEntry( Context context )
  {
    return SharedPreferencesManager
      .getInstance( context )
      .getEntry( "com.nornera.android.ads.FirstOpeningTracker" );
  }

  @VisibleForTesting
  protected void setTracked( boolean tracked )
  {
    getPrefsEntry( AppContext.get() ).put( prefsKey, tracked ).commit();
  }

  @VisibleForTesting
  boolean hasTracked()
  {
    // Reads false when nothing has been stored under this key.
    return getPrefsEntry( AppContext.get() ).getBoolean( prefsKey, false );
  }
}
