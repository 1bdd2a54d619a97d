/*
 * Keeps one process-wide store that writes a location result as JSON into a shared-preferences
 * entry and reads it back as a Location. Saving overwrites the single stored value. Reading goes
 * back through LocationResult's JSON constructor, so parseToJSON and that constructor must stay
 * compatible.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.models.Location;
import com.nornera.android.location.models.LocationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the last valid location found by the location service, as the JSON of its
 * {@link LocationResult}.
 */
public class LocationStore {

  private static final String PREFS_NAME = "com.nornera.android.location.LocationStore";
  private static final String PREFS_LAST_VALID_LOCATION = PREFS_NAME + "#LAST_VALID_LOCATION";

  private static LocationStore instance;

  private final Context context;

  private LocationStore(Context context) {
    // Holding the application context means the singleton keeps no activity or service alive. The
    // first caller's context is the one used for the life of the process.
    this.context = context.getApplicationContext();
  }

  public static synchronized LocationStore getInstance(Context context) {
    if (instance == null) {
      instance = new LocationStore(context);
    }
    return instance;
  }

  /**
   * Stores the result as the last valid location.
   */
  public void saveLocation(LocationResult locationResult) {
    getPrefsEntry().put(PREFS_LAST_VALID_LOCATION, locationResult.parseToJSON().toString())
        .commit();
  }

  /**
   * Returns the last valid location stored, or null when none is stored or it cannot be read.
   */
  public Location getLastValidLocation() {
    String json = getPrefsEntry().getString(PREFS_LAST_VALID_LOCATION, null);
    if (json == null) {
      return null;
    }
    try {
      return new LocationResult(new JSONObject(json)).toLocation();
    } catch (JSONException | InvalidMappingException e) {
      return null;
    }
  }

  private SharedPreferencesManager.Entry getPrefsEntry() {
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }
}
