package com.revmob.identity;

/**
 * Immutable pair of advertising ID and limit-tracking flag. Only this package can construct it.
 */
public final class AdvertisingIdInfo
{
  private final String advertisingId;
  private final boolean limitAdTracking;
  
  AdvertisingIdInfo(String paramString, boolean paramBoolean)
  {
    this.advertisingId = paramString;
    this.limitAdTracking = paramBoolean;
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
