/*
 * Checks that SharedPreferencesManager entries hold writes until commit, keep each entry name
 * separate and reset on clear, and that Device's ids stay stable for the install.
 */
package com.nornera.android.core.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.core.profile.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest
{

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Fetches a new Entry on each call, so reads through it see only what was committed, not another
   * Entry's pending puts.
   */
  private SharedPreferencesManager.Entry entry()
  {
    return SharedPreferencesManager.getInstance(context).getEntry("test.Entry");
  }

  @Test
  public void putsAreWrittenOnCommitAndReadBackUntilCleared()
  {
    SharedPreferencesManager.Entry writer = entry().put("s", "text").put("b", true).put("l", 42L);
    // Before commit, the chained puts are invisible to a newly fetched entry of the same name.
    assertNull(entry().getString("s", null));

    assertTrue(writer.commit());
    assertEquals("text", entry().getString("s", null));
    assertTrue(entry().getBoolean("b", false));
    assertEquals(42L, entry().getLong("l", 0));
    // An entry with another name shares none of the committed values.
    assertNull(SharedPreferencesManager.getInstance(context).getEntry("other").getString("s", null));

    // clear takes effect without a commit: the reads below already fall back to their defaults,
    // such as 7 for the long.
    entry().clear();
    assertNull(entry().getString("s", null));
    assertFalse(entry().getBoolean("b", false));
    assertEquals(7L, entry().getLong("l", 7));
  }

  @Test
  public void deviceIdsAreKeptForTheInstall()
  {
    String developmentId = Device.getDevelopmentDeviceId(context);
    // The development id is 32 uppercase hex characters, and a second call returns the same value,
    // so it is kept rather than made anew.
    assertTrue(developmentId.matches("[0-9A-F]{32}"));
    assertEquals(developmentId, Device.getDevelopmentDeviceId(context));
    // Here the ad-or-device id equals the device id and repeats between calls.
    assertEquals(Device.getDeviceId(context), Device.getAdOrDeviceId(context));
    assertEquals(Device.getAdOrDeviceId(context), Device.getAdOrDeviceId(context));
  }
}
