/*
 * Builds the intents that carry geofencing work. Incoming intents are copied and pointed
 * explicitly at the location service class, which starts it. Events for a category's listener are
 * packed into an intent aimed at GeofenceReceiver, with the category, transition mask and geofence
 * ids as extras under the keys declared here. The sender and the receiving side must agree on
 * these action and extra strings.
 */
package com.nornera.android.location.geofencing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.NorneRaService;

import java.util.ArrayList;

/**
 * The intents of geofencing: those forwarded to the location service, and the geofencing events
 * sent to the {@link GeofenceReceiver}.
 */
public final class GeofencingIntents {

  /**
   * Makes the geofence monitor fetch the geofences again.
   */
  static final String ACTION_REFRESH = "com.nornera.android.location.geofencing.REFRESH";

  /**
   * Action set on every event intent built by createEventIntent.
   */
  static final String ACTION_GEOFENCING_EVENT =
      "com.nornera.android.location.geofencing.GEOFENCING_EVENT";
  /**
   * Extra keys of an event intent: category string, transition int mask and geofence id list. The
   * receiving side must read them with these same keys.
   */
  static final String EXTRA_CATEGORY = "com.nornera.android.location.geofencing.CATEGORY";
  static final String EXTRA_TRANSITION = "com.nornera.android.location.geofencing.TRANSITION";
  static final String EXTRA_GEOFENCE_IDS = "com.nornera.android.location.geofencing.GEOFENCE_IDS";

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private GeofencingIntents() {
  }

  /**
   * Sends the intent, with its action and extras, to the location service, which dispatches it to
   * its modules.
   */
  public static void forwardToService(Context context, Intent intent) {
    // Copies the intent so the caller's own intent keeps its component, while the copy keeps its
    // action and extras.
    Intent forward = new Intent(intent);
    // An explicit component means only the location service class gets the copy, whatever its
    // action.
    forward.setComponent(new ComponentName(context, NorneRaService.class));
    context.startService(forward);
  }

  /**
   * Creates the event for the listener of the category.
   */
  static Intent createEventIntent(Context context, String category, int transition,
      ArrayList<String> geofenceIds) {
    // Explicit target class, so the event reaches GeofenceReceiver alone.
    Intent intent = new Intent(context, GeofenceReceiver.class);
    intent.setAction(ACTION_GEOFENCING_EVENT);
    intent.putExtra(EXTRA_CATEGORY, category);
    intent.putExtra(EXTRA_TRANSITION, transition);
    // The list must be an ArrayList because putStringArrayListExtra takes one.
    intent.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, geofenceIds);
    return intent;
  }
}
