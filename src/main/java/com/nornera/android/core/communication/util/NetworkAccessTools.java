/*
 * Answers whether the device is online by asking the system's ConnectivityManager for its active
 * network.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells about the device's network.
 */
public final class NetworkAccessTools
{

  private NetworkAccessTools()
  {
  }

  /**
   * Whether the device has an active network that is connected.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service counts as no network instead of throwing.
    if (manager == null)
    {
      return false;
    }
    NetworkInfo info = manager.getActiveNetworkInfo();
    // A null active network also gives false, and a network that is still connecting does not
    // count.
    return info != null && info.isConnected();
  }
}
