/*
 * Maps the active network reported by ConnectivityManager to one of three kinds.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is connected to.
 */
public enum NetworkState {
  WIFI,
  MOBILE,
  DISCONNECTED;

  /**
   * Reads the device's active network.
   */
  public static NetworkState from(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo =
        connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    // A missing service, no active network, and a network that is not yet connected all count as
    // DISCONNECTED.
    if (networkInfo == null || !networkInfo.isConnected()) {
      return DISCONNECTED;
    }
    // Any connected type other than wifi, such as ethernet, counts as MOBILE.
    return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
  }
}
