package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.Location;

/**
 * Hears the locations of the user that the location service finds, on the main thread.
 */
public interface LocationListener
{

  /**
   * Called with a location of the user.
   */
  void onLocationChanged(Location location);

  /**
   * Called when no location could be found, with the reason.
   */
  void onLocationError(LocationError error);
}
