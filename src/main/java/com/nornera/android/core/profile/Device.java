/*
 * Derives device identifiers and caches them in the preferences file named after this class.
 * getDeviceId prefers the system ANDROID_ID and otherwise makes and stores a random UUID.
 * getDevelopmentDeviceId hashes that id with MD5. getAdOrDeviceId prefers the advertising id and
 * falls back to the stored value, then to the device id. These public methods are synchronized on
 * the class, so two threads cannot each create and store a different id.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.revmob.identity.AdvertisingIdClient;
import com.revmob.identity.AdvertisingIdInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

/**
 * The identifiers of this device, stable for the app's install.
 */
public final class Device
{

  private static final String PREFS_NAME = "com.nornera.android.core.profile.Device";
  /**
   * Every key starts with the file's name, and all of them live in the same entry.
   */
  private static final String PREFS_DEVICE_ID = PREFS_NAME + "#DEVICE_ID";
  private static final String PREFS_DEVELOPMENT_DEVICE_ID = PREFS_NAME + "#DEVELOPMENT_DEVICE_ID";
  private static final String PREFS_AD_OR_DEVICE_ID = PREFS_NAME + "#AD_OR_DEVICE_ID";

  private Device()
  {
  }

  /**
   * The device's Android id. Where the device has none, an id made for this install and kept in
   * the preferences.
   */
  public static synchronized String getDeviceId(Context context)
  {
    String androidId =
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    // An empty ANDROID_ID is treated the same as a missing one.
    if (androidId != null && !androidId.isEmpty())
    {
      return androidId;
    }
    SharedPreferencesManager.Entry entry = getPrefsEntry(context);
    String deviceId = entry.getString(PREFS_DEVICE_ID, null);
    // The UUID is made once and committed, so later calls and launches return the same value until
    // the app's data is cleared.
    if (deviceId == null)
    {
      deviceId = UUID.randomUUID().toString();
      entry.put(PREFS_DEVICE_ID, deviceId).commit();
    }
    return deviceId;
  }

  /**
   * The id an app's developer gives to setDevelopmentDevices to get test ads on this device: the
   * MD5 of the device id in upper-case hex, kept in the preferences once made.
   */
  public static synchronized String getDevelopmentDeviceId(Context context)
  {
    SharedPreferencesManager.Entry entry = getPrefsEntry(context);
    String developmentId = entry.getString(PREFS_DEVELOPMENT_DEVICE_ID, null);
    if (developmentId == null)
    {
      // Locale.US keeps the upper-casing independent of the device's language. Once stored, this
      // value no longer follows changes to the device id.
      developmentId = md5(getDeviceId(context)).toUpperCase(Locale.US);
      entry.put(PREFS_DEVELOPMENT_DEVICE_ID, developmentId).commit();
    }
    return developmentId;
  }

  /**
   * The Google advertising id when it can be read, else the id kept from an earlier call, else
   * the device id. The id returned is kept in the preferences.
   */
  public static synchronized String getAdOrDeviceId(Context context)
  {
    SharedPreferencesManager.Entry entry = getPrefsEntry(context);
    // A fresh advertising id always wins and overwrites the stored one, so a reset advertising id
    // is picked up.
    String id = getGoogleAdvertisingId(context);
    if (id == null)
    {
      id = entry.getString(PREFS_AD_OR_DEVICE_ID, null);
    }
    if (id == null)
    {
      id = getDeviceId(context);
    }
    // The id is stored every time, even when it came from the store, so a later call on the main
    // thread returns the last advertising id seen.
    entry.put(PREFS_AD_OR_DEVICE_ID, id).commit();
    return id;
  }

  /**
   * The Google advertising id, read from the device's advertising-id service, or null when it
   * cannot be read (no such service, or it failed). Reading blocks until the service is connected,
   * so on the main thread this returns null without asking.
   */
  public static String getGoogleAdvertisingId(Context context)
  {
    // On the main thread getAdOrDeviceId therefore falls back to the stored id or the device id.
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      return null;
    }
    try
    {
      AdvertisingIdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      return info != null ? info.getAdvertisingId() : null;
    }
    catch (Throwable e)
    {
      return null;
    }
  }

  private static String md5(String value)
  {
    try
    {
      byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest)
      {
        // Each byte becomes two hex digits. %02x prints a negative byte as its unsigned value, so
        // -1 becomes "ff" and the result is always 32 characters.
        hex.append(String.format(Locale.US, "%02x", b));
      }
      return hex.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      // MD5 is a standard algorithm that every Java platform must provide, so this branch is not
      // expected to run.
      throw new IllegalStateException(e);
    }
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }
}
