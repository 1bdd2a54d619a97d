/*
 * Reads the connected access point's BSSID on demand for the wifi scans, and otherwise takes part
 * in the component lifecycle without any work of its own.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationServiceController;

/**
 * Tells which wifi access point the device is connected to, so the scans sent with a location can
 * mark it.
 */
public class ConnectivityTracker implements LifecycleComponent {

  private final LocationServiceController controller;

  public ConnectivityTracker(LocationServiceController controller) {
    this.controller = controller;
  }

  /**
   * Returns the BSSID of the access point the device is connected to, or null.
   */
  public String getConnectedBssid() {
    // Looked up on each call, so nothing is held between calls, and a missing WifiManager leads to
    // null.
    WifiManager wifiManager = (WifiManager) controller.getContext()
        .getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
    // Null at either step, no manager or no connection info, makes the result null.
    // LocationProvider.readWifiScans compares it against each scan BSSID.
    return wifiInfo != null ? wifiInfo.getBSSID() : null;
  }

  /**
   * No setup is needed: every query is made fresh.
   */
  @Override
  public void start() {
  }

  @Override
  public void stop() {
    // Idle once stopped, so the graph can tear it down.
    controller.getGraph().reactivate(this);
  }

  @Override
  public void pause() {
  }

  @Override
  public void destroy() {
  }
}
