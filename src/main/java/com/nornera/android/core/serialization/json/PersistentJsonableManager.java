/*
 * Clears stored Jsonable data across SDK upgrades. init compares the stored version code with the
 * current one and, when they differ, wipes the whole entry and records the new version.
 */
package com.nornera.android.core.serialization.json;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

/**
 * Keeps the {@link Jsonable} models the SDK stores across launches. They are stored in the form of
 * one SDK version, so those of another version are dropped.
 */
public final class PersistentJsonableManager
{

  private static final String ENTRY = "nornera_persistent_jsonables";
  private static final String KEY_VERSION = "sdk_version";

  private PersistentJsonableManager()
  {
  }

  /**
   * Drops the stored models when they were stored by another SDK version than this one.
   *
   * @param version the SDK's version code, for example 30006 for 3.0.6
   */
  public static void init(Context context, int version)
  {
    SharedPreferencesManager.Entry entry = SharedPreferencesManager.getInstance(context).getEntry(ENTRY);
    // A fresh install has no stored version and reads -1, so its entry is cleared and stamped too.
    if (entry.getLong(KEY_VERSION, -1) != version)
    {
      // The clear must come first, because it would also remove the version put afterwards.
      entry.clear();
      entry.put(KEY_VERSION, version).commit();
    }
  }
}
