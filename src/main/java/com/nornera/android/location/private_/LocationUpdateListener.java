package com.nornera.android.location.private_;

import com.nornera.android.location.models.LocationData;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SourceLocationMap;

import java.util.List;

/**
 * Receives the locations found by the {@link LocationProvider} and the wifi scans collected by the
 * {@link ReceiverRegistry}.
 */
public interface LocationUpdateListener {

  /**
   * Called with the location server's answer for a fix, the data sent for it, and the sources it
   * came from.
   */
  void onLocationUpdate(LocationResult locationResult, LocationData locationData,
      SourceLocationMap sourceMap);

  /**
   * Called with the wifi scans collected since the receivers were registered.
   *
   * @param accumulatedTime Milliseconds since the receivers were registered.
   */
  void onLocationUpdates(List<LocationUpdate> locationUpdates, long accumulatedTime);
}
