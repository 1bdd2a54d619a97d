/*
 * Tests geofencing transition masks, where each event's transition value may combine several of
 * the bit constants below, and a listener picks out the bits it cares about.
 */
package com.nornera.android.location.geofencing;

/**
 * Transition bits of the geofencing events. An event's transition holds one or more of them.
 */
public class GeofenceUtils {

  /**
   * The device entered the geofence.
   */
  public static final int TRANSITION_ENTER = 1;

  /**
   * The device stayed in the geofence for the dwell delay.
   */
  public static final int TRANSITION_DWELL = 4;

  /**
   * The device was found in the geofence when the geofences were fetched.
   */
  public static final int TRANSITION_POLLING = 8;

  /**
   * Tests whether the transition holds the given transition bit.
   */
  public static boolean containsTransition(int transition, int transitionType) {
    // Any shared bit gives true, so a combined transitionType tests for any of its bits. For
    // example, 9 (ENTER | POLLING) & DWELL 4 is 0, so false, while 9 & ENTER 1 is 1, so true.
    return (transition & transitionType) != 0;
  }
}
