/*
 * Names the visit-event broadcast action and the extra key carrying its location.
 */
package com.nornera.android.location;

public class LocationActions
{

  public static final String ACTION_VISIT_EVENT = "com.nornera.android.location.VISIT_EVENT";

  public static final String ACTION_VISIT_EVENT_EXTRAS_LOCATION =
      "com.nornera.android.location.EXTRAS_LOCATION";

}
