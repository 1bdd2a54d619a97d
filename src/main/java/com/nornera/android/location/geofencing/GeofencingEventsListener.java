package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.List;

/**
 * Listener of the geofences of a category, registered by class through
 * {@link com.nornera.android.location.InLocoPrivate.Geofencing#registerListener}. A new instance is
 * made for each event, so implementations need a public constructor without arguments.
 */
public interface GeofencingEventsListener {

  /**
   * Called when the device makes a transition in geofences of the listener's category.
   *
   * @param transition  The transition bits, read with {@link GeofenceUtils#containsTransition}.
   * @param geofenceIds The ids of the geofences of the transition.
   */
  void onGeofencingEvent(Context context, int transition, List<String> geofenceIds);
}
