/*
 * Lists the kinds of location failure, each with a display string that toString returns instead of
 * the constant name.
 */
package com.nornera.android.location;

public enum LocationError
{
  WIFI_UNAVAILABLE("Wifi Unavailable"),
  GPS_UNAVAILABLE("Gps Unavailable"),
  NETWORK_UNAVAILABLE("Network Unavailable"),
  UNAUTHORIZED("Unauthorized"),
  TEMPORARY_UNAVAILABLE("Temporary_Unavailable"),
  UNAVAILABLE("Unavailable"),
  INTERNAL_ERROR("Internal error");

  private String mValue;

  LocationError(String value)
  {
    mValue = value;
  }

  public String getValue()
  {
    return mValue;
  }

  /**
   * String concatenation and logging therefore show the display text, not the enum name.
   */
  @Override
  public String toString()
  {
    return mValue;
  }

}
