/*
 * Reverse-geocodes a coordinate with Android's Geocoder. The result is collapsed into a single
 * Address, or null when no geocoder backend exists, it finds nothing, or it fails with an I/O
 * error.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocodes coordinates with the platform's {@link Geocoder}.
 */
public class AddressResolver
{

  /**
   * Returns the first address the geocoder knows for the coordinates, or null when there is no
   * geocoder on the device, it knows none, or it fails (it needs the network).
   */
  public static Address resolve(Context context, double latitude, double longitude)
  {
    if (!Geocoder.isPresent())
    {
      return null;
    }
    try
    {
      // A maximum of 1 result, so at most the best match comes back.
      List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
      return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
    }
    catch (IOException e)
    {
      // Only IOException is caught. Other runtime exceptions from the geocoder propagate to the
      // caller.
      return null;
    }
  }
}
