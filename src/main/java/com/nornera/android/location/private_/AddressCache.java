/*
 * Caches reverse-geocoded addresses in a bounded, access-ordered map keyed by the coordinate text.
 * Both get and put are synchronized, because a read in an access-ordered map also reorders it.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.models.SerializableAddress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the addresses reverse geocoded for coordinates, so the same coordinates are not
 * looked up again. Keeps the most recently used entries only.
 */
public class AddressCache
{

  private static final int MAX_ENTRIES = 100;

  /**
   * The third argument, true, orders entries by access, so each get or put moves its entry to the
   * end and the eldest entry is the least recently used.
   */
  private final Map<String, SerializableAddress> mAddresses =
      new LinkedHashMap<String, SerializableAddress>(16, 0.75f, true)
      {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SerializableAddress> eldest)
        {
          // Checked after each put. The 101st distinct key evicts the entry that has gone longest
          // without a get or put.
          return size() > MAX_ENTRIES;
        }
      };

  /**
   * Returns the address stored for the coordinates, or null.
   */
  public synchronized SerializableAddress get(double latitude, double longitude)
  {
    return mAddresses.get(key(latitude, longitude));
  }

  public synchronized void put(SerializableAddress address, double latitude, double longitude)
  {
    mAddresses.put(key(latitude, longitude), address);
  }

  private static String key(double latitude, double longitude)
  {
    // Uses Double's string form, so 0.0 and -0.0 are different keys and only exactly equal doubles
    // share an entry.
    return latitude + "," + longitude;
  }
}
