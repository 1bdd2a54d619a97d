/*
 * Keeps a map from category to listener class name in private SharedPreferences. GeofenceMonitor
 * reads the categories to decide what to fetch. Each geofencing event broadcast is looked up by
 * its category, and a new listener instance is created by reflection to handle it.
 */
package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.private_.ErrorTypes;

import java.util.Set;

/**
 * Keeps the listener class registered for each geofence category, and passes each geofencing event
 * to a new instance of the listener of its category.
 */
public class GeofenceReceiver extends BroadcastReceiver {

  private static final String TAG = Logger.makeTag(GeofenceReceiver.class);

  private static final String PREFS_NAME = "com.nornera.android.location.geofencing.Listeners";

  /**
   * Registers the listener class for the category, replacing the one registered before.
   */
  public static void register(Context context, Class<? extends GeofencingEventsListener> listener,
      String category) {
    // The category is the key, so each category has one listener. commit writes before it returns,
    // so the next refresh already sees the change.
    getPrefs(context).edit().putString(category, listener.getName()).commit();
  }

  public static void unregister(Context context, String category) {
    getPrefs(context).edit().remove(category).commit();
  }

  /**
   * Makes the location service fetch the geofences again.
   */
  public static void refresh(Context context) {
    // The intent carries ACTION_REFRESH, the action GeofenceMonitor.onIntentReceived acts on.
    GeofencingIntents.forwardToService(context, new Intent(GeofencingIntents.ACTION_REFRESH));
  }

  /**
   * The categories that have a listener.
   */
  static Set<String> getCategories(Context context) {
    // These are the keys of the stored map, so a category counts only while a listener is
    // registered for it.
    return getPrefs(context).getAll().keySet();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!GeofencingIntents.ACTION_GEOFENCING_EVENT.equals(intent.getAction())) {
      return;
    }
    // Events of a category unregistered since they were sent are dropped.
    String listenerName =
        getPrefs(context).getString(intent.getStringExtra(GeofencingIntents.EXTRA_CATEGORY), null);
    if (listenerName != null) {
      try {
        // The listener is built through newInstance, so it needs a no-argument constructor. A new
        // instance handles each event, so no state carries over between events.
        GeofencingEventsListener listener = Class.forName(listenerName)
            .asSubclass(GeofencingEventsListener.class).newInstance();
        listener.onGeofencingEvent(context,
            intent.getIntExtra(GeofencingIntents.EXTRA_TRANSITION, 0),
            intent.getStringArrayListExtra(GeofencingIntents.EXTRA_GEOFENCE_IDS));
      } catch (ReflectiveOperationException | ClassCastException e) {
        // A missing class, or a class that is not a GeofencingEventsListener, is reported here
        // instead of crashing the receiver.
        CriticalErrorManager.notifyError(TAG, e, ErrorTypes.Trigger.GEOFENCING);
      }
    }
  }

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }
}
