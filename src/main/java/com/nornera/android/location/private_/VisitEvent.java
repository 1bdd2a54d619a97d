/*
 * An immutable value holding one visit event. VisitEventSerializer reads it through the getters to
 * build each event's JSON object for the server.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.models.SerializableAddress;

/**
 * A visit of the user to a place: what happened (for example an arrival or a departure), when,
 * where, and the address of the place when it is known.
 */
public class VisitEvent
{

  /**
   * A free-form string, not checked here, written unchanged under the "type" key.
   */
  private final String type;
  private final long timestamp;
  /**
   * Serialized as "lat", and longitude as "lng".
   */
  private final double latitude;
  private final double longitude;
  /**
   * Null is allowed and makes toJson leave out the "address" key entirely.
   */
  private final SerializableAddress address;

  /**
   * @param address the address of the place, or null when not known
   */
  public VisitEvent(String type, long timestamp, double latitude, double longitude,
      SerializableAddress address)
  {
    this.type = type;
    this.timestamp = timestamp;
    this.latitude = latitude;
    this.longitude = longitude;
    this.address = address;
  }

  public String getType()
  {
    return type;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public SerializableAddress getAddress()
  {
    return address;
  }
}
