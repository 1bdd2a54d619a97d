/*
 * Keeps the SDK's location settings in one named shared-preferences entry and exposes typed
 * getters and setters over it through a process-wide instance. Each setter writes through the
 * entry and commits at once. Each getter reads the entry on every call with a default, so the
 * instance holds no option values, only the application context. newInstance wipes the entry
 * before returning a fresh instance, while getInstance reuses the existing one. reset wipes the
 * entry and drops the instance, so the next getInstance builds a new one.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

/**
 * Options for the SDK functionality
 */
@SuppressLint("CommitPrefEdits")
public final class InLocoOptions
{

  /**
   * Every key is this entry name plus a suffix after '#', and all live in the one entry that
   * clear() wipes.
   */
  private static final String PREFS_NAME = "com.nornera.android.location.InLocoOptions";
  private static final String PREFS_MAPS_KEY = PREFS_NAME + "#MAPS_KEY";
  private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";

  // Fallback for the location key, in the preferences entry of NorneRaOptions
  private static final String PREFS_ADS_NAME = "com.nornera.android.ads.NorneRaOptions";
  /**
   * Read only as a fallback by getLocationKey; nothing in this class writes it.
   */
  private static final String PREFS_ADS_KEY =
      "com.nornera.android.ads.NorneRaOptions#ADS_KEY";

  private static final String PREFS_MAPS_SECRET = PREFS_NAME + "#MAPS_SECRET";

  /** Option for the cache size */
  private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";
  /**
   * Returned by getCacheSize when no size was stored: 10 * 1024 * 1024 = 10485760 bytes.
   */
  private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024; // 10MB

  /** Option for logs */
  private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";

  private static final String PREFS_LOCATION_TRACKING_ENABLED =
      PREFS_NAME + "#LOCATION_TRACKING_ENABLED";

  private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";

  /**
   * Shared by newInstance, getInstance and reset.
   */
  private static InLocoOptions sInstance;

  private final Context mContext;

  public synchronized static InLocoOptions newInstance(Context context)
  {
    // Replaces any existing instance and clears every stored option, so earlier settings are lost.
    sInstance = new InLocoOptions(context, true);
    return sInstance;
  }

  public synchronized static InLocoOptions getInstance(Context context)
  {
    if (sInstance == null)
    {
      // Created without clearing, so options stored earlier survive; the context of later calls is
      // ignored once this exists.
      sInstance = new InLocoOptions(context, false);
    }
    return sInstance;
  }

  private InLocoOptions(Context context, boolean clearPrefs)
  {
    // The application context is kept, not the caller's, so the instance does not hold on to an
    // activity or service.
    mContext = context.getApplicationContext();
    if (clearPrefs)
    {
      clear();
    }
  }

  public void clear()
  {
    getPrefsEntry(mContext).clear();
  }

  public String getMapsKey()
  {
    return getPrefsEntry(mContext).getString(PREFS_MAPS_KEY, null);
  }

  public String getMapsSecret()
  {
    return getPrefsEntry(mContext).getString(PREFS_MAPS_SECRET, null);
  }

  public void setMapsKey(String mapsProductionKey, String mapsProductionSecret)
  {
    // The key and the secret are written in one commit, so both change together.
    getPrefsEntry(mContext).put(PREFS_MAPS_KEY, mapsProductionKey)
        .put(PREFS_MAPS_SECRET, mapsProductionSecret)
        .commit();
  }

  public String getLocationKey()
  {
    String locKey = getPrefsEntry(mContext).getString(PREFS_LOCATION_KEY, null);
    // Return the ads key if that key is null on local prefs
    if (locKey == null)
    {
      // The fallback is read from the preferences entry NorneRaOptions writes, so clear() and
      // reset() leave it in place.
      return SharedPreferencesManager.getInstance(mContext).getEntry(PREFS_ADS_NAME)
          .getString(PREFS_ADS_KEY, null);
    }
    return locKey;
  }

  public void setLocationKey(String locationProductionKey)
  {
    getPrefsEntry(mContext).put(PREFS_LOCATION_KEY, locationProductionKey)
        .commit();
  }

  public void setCacheSize(long cacheSize)
  {
    getPrefsEntry(mContext).put(PREFS_CACHE_SIZE, cacheSize).commit();
  }

  public long getCacheSize()
  {
    return getPrefsEntry(mContext).getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
  }

  public void setLogEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).put(PREFS_LOGS_ENABLED, enabled).commit();
  }

  public boolean isLogEnabled()
  {
    // Logging counts as on until it is explicitly set.
    return getPrefsEntry(mContext).getBoolean(PREFS_LOGS_ENABLED, true);
  }

  public void setLocationTrackingEnabled(boolean enabled)
  {
    getPrefsEntry(mContext).put(PREFS_LOCATION_TRACKING_ENABLED, enabled).commit();
  }

  public boolean isLocationTrackingEnabled()
  {
    // Tracking counts as on until it is explicitly set.
    return getPrefsEntry(mContext).getBoolean(PREFS_LOCATION_TRACKING_ENABLED, true);
  }

  public boolean isDevelopmentEnvironment()
  {
    // Only setDevelopmentDevices writes this flag.
    return getPrefsEntry(mContext).getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
  }

  public void setDevelopmentDevices(String... developmentDevices)
  {
    // The flag is true only when this device's id is non-empty and equals one of the given ids.
    String deviceId = Device.getDevelopmentDeviceId(mContext);
    boolean developmentEnabled = false;
    if (!Validator.isNullOrEmpty(deviceId) && developmentDevices != null)
    {
      for (String device : developmentDevices)
      {
        if (deviceId.equals(device))
        {
          developmentEnabled = true;
          break;
        }
      }
    }
    // False is stored in every other case, including no ids or a null array, which overwrites an
    // earlier true.
    getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, developmentEnabled).commit();
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    // Looked up on each call rather than cached.
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }

  public static void reset(Context context)
  {
    // Static, so the entry can be wiped without an instance; the next getInstance then creates one
    // without clearing.
    getPrefsEntry(context).clear();
    sInstance = null;
  }

}
