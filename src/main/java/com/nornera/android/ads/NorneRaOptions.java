package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.ads.private_.LocationSdkChecker;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;

/**
 * Every put in this class is followed by an explicit commit(), which lint cannot see through the
 * Entry wrapper.
 */
@SuppressLint( "CommitPrefEdits" )
public class NorneRaOptions
{
  private static final String PREFS_NAME = "com.nornera.android.ads.NorneRaOptions";
  private static final String PREFS_ADS_KEY = "com.nornera.android.ads.NorneRaOptions#ADS_KEY";
  private static final String PREFS_LOGS_ENABLED = "com.nornera.android.ads.NorneRaOptions#LOGS_ENABLED";
  private static final String PREFS_DEVELOPMENT_ENABLED = "com.nornera.android.ads.NorneRaOptions#DEVELOPMENT";

  /**
   * Shared instance. newInstance replaces it and reset drops it.
   */
  private static NorneRaOptions sInstance;

  private final Context mContext;

  /**
   * Creates a new NorneRaOptions instances, clearing any saved state.
   * This will affect InLocoOptions also.
   *
   * @param context the context
   * @return new NorneRaOptions instance
   */
  public static synchronized NorneRaOptions newInstance( Context context )
  {
    // Replaces any existing instance and wipes the stored ads options, plus the location options
    // when that sdk exists.
    sInstance = new NorneRaOptions( context, true );
    return sInstance;
  }

  /**
   * Returns the NorneRaOptions singleton instance.
   *
   * @param context the context
   * @return global NorneRaOptions instance
   */
  public static synchronized NorneRaOptions getInstance( Context context )
  {
    // The context is only used on first creation, and later calls ignore it.
    if ( sInstance == null )
    {
      sInstance = new NorneRaOptions( context, false );
    }

    return sInstance;
  }

  private NorneRaOptions( Context context, boolean clearPrefs )
  {
    // Holds the application context so the singleton does not keep an Activity alive.
    mContext = context.getApplicationContext();

    if ( clearPrefs )
    {
      clear();
    }
  }

  /**
   * Clears any saved state.
   */
  public void clear()
  {
    getPrefsEntry( mContext ).clear();

    // The location options are cleared too, but only when the location sdk exists.
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).clear();
    }
  }

  /**
   * Returns the current used maps key.
   *
   * @return current maps key
   */
  public String getMapsKey()
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      return InLocoOptions.getInstance( mContext ).getMapsKey();
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    // Returns null without the location sdk.
    return null;
  }

  /**
   * Returns the current used maps secret.
   *
   * @return return current maps secret
   */
  public String getMapsSecret()
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      return InLocoOptions.getInstance( mContext ).getMapsSecret();
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }

    // Returns null without the location sdk.
    return null;
  }

  /**
   * Sets the maps production key, secret to be used.
   *
   * @param mapsProductionKey    maps production key
   * @param mapsProductionSecret maps production secret
   */
  public void setMapsKey( String mapsProductionKey, String mapsProductionSecret )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).setMapsKey( mapsProductionKey, mapsProductionSecret );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Returns the ads key.
   *
   * @return current ads key
   */
  public String getAdsKey()
  {
    return getPrefsEntry( mContext ).getString( PREFS_ADS_KEY, null );
  }

  /**
   * Sets the ads production key to be used and the location key which is the same.
   *
   * @param adsProductionKey the ads production key
   */
  public void setAdsKey( String adsProductionKey )
  {
    // The ads key is stored locally even without the location sdk. When that sdk exists, the same
    // value is also set as the location key.
    getPrefsEntry( mContext ).put( PREFS_ADS_KEY, adsProductionKey ).commit();

    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).setLocationKey( adsProductionKey );
    }

  }

  /**
   * Sets the maximum cache size to be used.
   *
   * @param sizeInBytes cache size in bytes
   */
  public void setCacheSize( long sizeInBytes )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).setCacheSize( sizeInBytes );
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
  }

  /**
   * Gets current cache size.
   *
   * @return max cache size in bytes, or -1 if the location sdk is not available
   */
  public long getCacheSize()
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      return InLocoOptions.getInstance( mContext ).getCacheSize();
    }
    else
    {
      DevLogger.w( "In order to use Location, you have to add the In Loco Location SDK as a dependency as well." );
    }
    // -1 marks that no cache size is available because the location sdk is absent.
    return -1;
  }

  /**
   * Enables or disables logging for ads and location.
   *
   * @param isEnabled logging enabled flag
   */
  public void setLogEnabled( boolean isEnabled )
  {
    getPrefsEntry( mContext ).put( PREFS_LOGS_ENABLED, isEnabled ).commit();
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).setLogEnabled( isEnabled );
    }

  }

  /**
   * Verifies if logging is enabled.
   *
   * @return logging enabled flag
   */
  public boolean isLogEnabled()
  {
    // Logging counts as enabled until setLogEnabled stores a value.
    return getPrefsEntry( mContext ).getBoolean( PREFS_LOGS_ENABLED, true );
  }

  /**
   * Enables or disables location tracking.
   *
   * @param locationTrackingEnabled location tracking enabled flag
   */
  public void setLocationTrackingEnabled( boolean locationTrackingEnabled )
  {
    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.getInstance( mContext ).setLocationTrackingEnabled( locationTrackingEnabled );
    }
  }

  /**
   * Verifies if location tracking is enabled.
   *
   * @return location tracking enabled flag
   */
  public boolean isLocationTrackingEnabled()
  {
    // Short-circuits so InLocoOptions is never touched when the location sdk is absent.
    return LocationSdkChecker.isLocationSdkAvailable() && InLocoOptions.getInstance( mContext ).isLocationTrackingEnabled();
  }


  /**
   * Whether the development environment is enabled or not.
   * This will be enabled if the development device id of this device is contained in the development devices list.
   * By default this is <code>false</code>
   *
   * @return if the development environment is enabled
   */
  public boolean isDevelopmentEnvironment()
  {
    return getPrefsEntry( mContext ).getBoolean( PREFS_DEVELOPMENT_ENABLED, false );
  }


  /**
   * Sets development enabled if the development device id of this device is inside the list
   *
   * @param developmentDevices array of development device ids
   */
  public void setDevelopmentDevices( String... developmentDevices )
  {
    boolean isDevelopment = false;
    String thisDevice = Device.getDevelopmentDeviceId( mContext );

    // A null or empty device id, or a null array, leaves the flag false. Because the flag is
    // always overwritten, calling with no ids turns development off. Example: ids {"a", "b"} on
    // device "b" stores true.
    if ( !Validator.isNullOrEmpty( thisDevice ) && ( developmentDevices != null ) )
    {
      for ( String developmentDevice : developmentDevices )
      {
        if ( thisDevice.equals( developmentDevice ) )
        {
          isDevelopment = true;
          break;
        }
      }
    }
    getPrefsEntry( mContext ).put( PREFS_DEVELOPMENT_ENABLED, isDevelopment ).commit();


    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      // The array is forwarded as given, including null.
      InLocoOptions.getInstance( mContext ).setDevelopmentDevices( developmentDevices );
    }

  }

  /**
   * Returns the preference entry used to store these options.
   */
  private static SharedPreferencesManager.Entry getPrefsEntry( Context context )
  {
    return SharedPreferencesManager
      .getInstance( context )
      .getEntry( PREFS_NAME );
  }

  /**
   * Clears any saved state and drops the singleton instance.
   */
  public static void reset( Context context )
  {
    // Static, so it works without an instance. The next getInstance builds a fresh instance
    // without clearing again.
    getPrefsEntry( context ).clear();

    if ( LocationSdkChecker.isLocationSdkAvailable() )
    {
      InLocoOptions.reset( context );
    }

    sInstance = null;
  }
}
