package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application context for the parts of the SDK that are not handed one.
 */
public final class AppContext
{

  private static volatile Context sContext;

  private AppContext()
  {
  }

  /**
   * Stores the application context of the given context (the context itself when it has none).
   * A null context leaves the stored one unchanged.
   */
  public static void set(Context context)
  {
    if (context != null)
    {
      Context applicationContext = context.getApplicationContext();
      sContext = applicationContext != null ? applicationContext : context;
    }
  }

  /**
   * Returns the stored context, or null before {@link #set(Context)} is called.
   */
  public static Context get()
  {
    return sContext;
  }
}
