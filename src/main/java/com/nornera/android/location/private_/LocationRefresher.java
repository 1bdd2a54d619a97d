/*
 * Holds one static entry point that asks the location service for a new location by sending the
 * service's start command with its flag set to true.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.location.ServiceIntents;

/**
 * Asks the location service for a new location.
 */
public final class LocationRefresher {

  /**
   * No instances are made; refresh is the only way in.
   */
  private LocationRefresher() {
  }

  /**
   * Sends a location request that skips the service's wait between wifi scans.
   */
  public static void refresh(Context context) {
    ServiceIntents.ServiceCommands.startWithFlag(context, true);
  }
}
