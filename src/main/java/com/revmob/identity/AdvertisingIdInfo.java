/*
 * Immutable pair of an advertising id and its limit-ad-tracking flag, which only code in the same
 * package can construct.
 */
package com.revmob.identity;

public final class AdvertisingIdInfo
{
  private final String advertisingId;
  private final boolean limitAdTracking;
  
  AdvertisingIdInfo(String advertisingId, boolean limitAdTracking)
  {
    this.advertisingId = advertisingId;
    this.limitAdTracking = limitAdTracking;
  }
  
  public final String getAdvertisingId()
  {
    return this.advertisingId;
  }
  
  public final boolean isLimitAdTracking()
  {
    return this.limitAdTracking;
  }
}
