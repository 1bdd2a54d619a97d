package com.nornera.android.location.private_;

/**
 * How much work the location service does while it runs.
 */
public enum PowerMode {

  /**
   * No location updates or receivers are kept; the service shuts itself down after a delay.
   */
  POWER_SAVING,

  /**
   * Location updates are kept while the service runs.
   */
  ACTIVE,

  /**
   * Location updates and the receivers that collect wifi scans are kept.
   */
  CROWDSOURCING
}
