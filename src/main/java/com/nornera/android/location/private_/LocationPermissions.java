/*
 * Checks whether the app, or the caller during IPC, holds the Android permissions that the
 * location features use. validate turns a missing location permission into a checked exception.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Tells which of the permissions the location features rest on the app holds.
 */
public class LocationPermissions
{

  /**
   * Maps download their data and images, so they need the internet permission.
   */
  public static boolean hasMapsPermission(Context context)
  {
    return isGranted(context, Manifest.permission.INTERNET);
  }

  /**
   * Location updates reach the app with the fine or the coarse location permission.
   */
  public static boolean hasReceiverPermission(Context context)
  {
    // Either permission is enough. Fine is checked first, so with fine granted the coarse check is
    // skipped.
    return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
           || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /**
   * Whether the app may receive the boot-completed broadcast.
   */
  public static boolean hasBootCompletedPermission(Context context)
  {
    return isGranted(context, Manifest.permission.RECEIVE_BOOT_COMPLETED);
  }

  /**
   * Throws when the app holds neither location permission.
   */
  public static void validate(Context context) throws NorneRaException
  {
    if (!hasReceiverPermission(context))
    {
      throw new NorneRaException("The app holds no location permission");
    }
  }

  private static boolean isGranted(Context context, String permission)
  {
    // checkCallingOrSelfPermission also checks the calling process while an IPC call is being
    // handled.
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
