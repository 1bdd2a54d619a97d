/*
 * Checks ShutdownTimer, which runs its task once on a MessageHandler's looper when a delay has
 * passed since the latest refresh, and not at all after stop. The clock is Robolectric's, moved by
 * advance, so the timing is exact and needs no real waiting.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTimerTest
{

  /**
   * The handler is started inside the test and stopped in tearDown; its second argument is null
   * here.
   */
  private final MessageHandler handler = new MessageHandler("test", null);
  private final AtomicInteger runs = new AtomicInteger();
  /**
   * The task only counts its runs, which the assertions read.
   */
  private final ShutdownTimer timer = new ShutdownTimer(handler, runs::incrementAndGet);

  @After
  public void tearDown()
  {
    handler.stop();
  }

  /** Advances the clock, then waits until the handler thread has run what is due. */
  private void advance(long millis)
  {
    ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    // idle runs the messages that are due at the advanced time on the handler's looper.
    shadowOf(handler.getLooper()).idle();
  }

  @Test
  public void runsOnceAfterTheLastRefreshUnlessStopped()
  {
    handler.start();
    // Trace: refresh at 0 is due at 1000; the refresh at 600 moves it to 1600, so at 1200 nothing
    // has run and at 1600 it runs once.
    timer.refresh(1000);
    advance(600);
    timer.refresh(1000);
    advance(600);
    assertEquals("a refresh postpones the run", 0, runs.get());
    advance(400);
    assertEquals(1, runs.get());
    advance(5000);
    assertEquals("runs once per refresh", 1, runs.get());

    timer.refresh(1000);
    // stop right after a refresh drops the pending run, so even 2000 ms later the count stays 1.
    timer.stop();
    advance(2000);
    assertEquals("stop drops the run", 1, runs.get());
  }
}
