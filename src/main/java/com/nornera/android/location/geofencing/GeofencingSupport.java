/*
 * Combines a device feature check and a permission check to decide whether geofencing can run.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the device and the app can monitor geofences.
 */
public class GeofencingSupport {

  /**
   * Geofences are monitored with the device's location, which needs the fine location permission.
   */
  public static boolean hasFineLocationPermission(Context context) {
    // checkCallingOrSelfPermission also takes the calling process into account while an IPC call
    // is being handled.
    return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Whether the device has location and the app the fine location permission.
   */
  public static boolean isSupported(Context context) {
    // Short-circuits, so the permission is only checked on devices that report the location
    // feature.
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)
        && hasFineLocationPermission(context);
  }
}
