/*
 * Polls a condition until it holds, failing after 10 seconds. Between checks it sleeps 20 ms and
 * then runs the Robolectric main looper, so results that a background request posts to the main
 * thread are delivered before the next check.
 */
package com.nornera.android.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Bounded waits for the ads tests: background requests, and their results posted to the main looper. */
public final class AdsTesting
{
  private AdsTesting()
  {
  }

  public static void await( BooleanSupplier condition ) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10000;
    while ( !condition.getAsBoolean() )
    {
      if ( System.currentTimeMillis() > end )
      {
        fail( "condition not met in 10 s" );
      }
      Thread.sleep( 20 );
      shadowOf( Looper.getMainLooper() ).idle();
    }
  }
}
