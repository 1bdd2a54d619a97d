/*
 * Immutable value for one access point seen in a wifi scan. The timestamp is boxed as a Long so
 * that an unknown time can be told apart from zero.
 */
package com.nornera.android.location.private_;

/**
 * One access point of a wifi scan: its BSSID, its signal level, whether the device is connected to
 * it, and when it was seen (when known).
 */
public class LocationUpdate
{

  private final String bssid;
  private final int level;
  private final boolean connected;
  private final Long timestamp;

  /**
   * @param timestamp when the access point was seen, or null when not known
   */
  public LocationUpdate(String bssid, int level, boolean connected, Long timestamp)
  {
    this.bssid = bssid;
    this.level = level;
    this.connected = connected;
    this.timestamp = timestamp;
  }

  public String getBssid()
  {
    return bssid;
  }

  /**
   * The signal level in dBm.
   */
  public int getLevel()
  {
    return level;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public boolean hasTimestamp()
  {
    return timestamp != null;
  }

  /**
   * Call only when hasTimestamp is true, because unboxing a null timestamp throws
   * NullPointerException.
   */
  public long getTimestamp()
  {
    return timestamp;
  }

  @Override
  public String toString()
  {
    // An unknown timestamp prints as null.
    return "LocationUpdate{bssid='" + bssid + "', level=" + level + ", connected=" + connected
           + ", timestamp=" + timestamp + '}';
  }
}
