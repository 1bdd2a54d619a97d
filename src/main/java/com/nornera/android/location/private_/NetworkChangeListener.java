package com.nornera.android.location.private_;

/**
 * Receives the network changes seen by the {@link NetworkMonitor}.
 */
public interface NetworkChangeListener {

  /**
   * @param networkState The network the device is on now.
   * @param elapsedTime  Milliseconds since the previous change.
   */
  void onNetworkChanged(NetworkState networkState, long elapsedTime);
}
