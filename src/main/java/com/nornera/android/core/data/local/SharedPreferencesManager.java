/*
 * Wraps Android SharedPreferences behind one process-wide manager that hands out Entry objects,
 * one for each preferences file. Reads go straight to the file. Puts are gathered on a single
 * Editor made on the first put, and are only written when commit() runs; after that the next put
 * starts a new Editor. clear() writes at once and throws away the puts still waiting.
 */
package com.nornera.android.core.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives access to the SDK's preferences. Each entry is one Android preferences file, named by the
 * entry's name.
 */
public class SharedPreferencesManager
{

  /**
   * Made by the first getInstance call; the contexts given to later calls are ignored.
   */
  private static SharedPreferencesManager sInstance;

  private final Context mContext;

  private SharedPreferencesManager(Context context)
  {
    // Keeping the application context keeps an Activity from being held by the singleton. When
    // getApplicationContext returns null, the given context is kept instead.
    Context applicationContext = context.getApplicationContext();
    mContext = applicationContext != null ? applicationContext : context;
  }

  /**
   * Returns the shared instance, made from the first context given.
   */
  public static synchronized SharedPreferencesManager getInstance(Context context)
  {
    if (sInstance == null)
    {
      sInstance = new SharedPreferencesManager(context);
    }
    return sInstance;
  }

  /**
   * Returns the entry (preferences file) of the given name.
   */
  public Entry getEntry(String name)
  {
    // Each call wraps the file in a new Entry, so two Entry objects for the same name do not share
    // their waiting puts.
    return new Entry(mContext.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  /**
   * One preferences file. Reads see what is stored; puts are kept until {@link #commit()} writes
   * them together.
   */
  public static class Entry
  {

    private final SharedPreferences mPreferences;
    /**
     * The puts waiting to be written; null when there are none.
     */
    private SharedPreferences.Editor mEditor;

    Entry(SharedPreferences preferences)
    {
      mPreferences = preferences;
    }

    public String getString(String key, String defaultValue)
    {
      return mPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
      return mPreferences.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue)
    {
      return mPreferences.getLong(key, defaultValue);
    }

    public Entry put(String key, String value)
    {
      editor().putString(key, value);
      return this;
    }

    public Entry put(String key, boolean value)
    {
      editor().putBoolean(key, value);
      return this;
    }

    public Entry put(String key, long value)
    {
      editor().putLong(key, value);
      return this;
    }

    /**
     * Writes the puts made since the last commit.
     *
     * @return whether they were written
     */
    public boolean commit()
    {
      // commit writes synchronously and reports whether it succeeded. mEditor is reset either way,
      // so a batch that failed is not sent again with the next commit.
      boolean committed = editor().commit();
      mEditor = null;
      return committed;
    }

    /**
     * Removes every value of this entry at once, including puts not yet committed.
     */
    public void clear()
    {
      mEditor = null;
      // A separate editor clears and commits the file, so the puts in the dropped editor are lost.
      mPreferences.edit().clear().commit();
    }

    private SharedPreferences.Editor editor()
    {
      if (mEditor == null)
      {
        mEditor = mPreferences.edit();
      }
      return mEditor;
    }
  }
}
