/*
 * Tests LocationReceiver. Listed actions make it start the location service with a start intent
 * that carries the location key, and then forward the received intent. Turning tracking off sends
 * a disable command instead. An invalid trigger suppresses everything. The receiver does this work
 * on a background thread, so the tests poll the shadow application's queue of started services
 * instead of checking it once.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.location.private_.ErrorTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

  /**
   * Action expected on the first intent the receiver starts, ahead of the forwarded one.
   */
  static final String START = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The key set here must come back as the client id of the start intent's authentication extra.
    Environment.CoreModulesManager.SDK.setValid();
    InLocoOptions.reset(app);
    InLocoOptions.getInstance(app).setLocationKey("location-key");
  }

  @After
  public void validateTriggers() {
    // Trigger state outlives a test, and actionBranches leaves LOCATION invalid, so it is restored
    // after every test.
    ErrorTypes.Trigger.LOCATION.setValid();
  }

  /** Waits (bounded) for the next service intent started from the receiver's background thread. */
  static Intent awaitStartedService(Application app) throws InterruptedException {
    // 500 polls of 10 ms give a bound of about five seconds; on timeout null is returned, and the
    // caller's next dereference fails the test.
    for (int i = 0; i < 500; i++) {
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(10);
    }
    return null;
  }

  @Test
  public void bootCompletedStartsTheServiceAndForwardsTheIntent() throws Exception {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The broadcast is delivered through the main looper, so it must be idled before onReceive
    // runs.
    shadowOf(Looper.getMainLooper()).idle();

    Intent start = awaitStartedService(app);
    assertEquals(START, start.getAction());
    assertEquals("location-key", ((AuthenticationId) start
        .getSerializableExtra("com.nornera.android.JWV1TK0SGGR4Q6I61OY9")).getClientId());
    // Waiting again after the start intent also checks the order: start first, then the forwarded
    // intent.
    Intent forwarded = awaitStartedService(app);
    assertEquals(Intent.ACTION_BOOT_COMPLETED, forwarded.getAction());
    assertEquals(NorneRaService.class.getName(), forwarded.getComponent().getClassName());
    // Boot completion activates the GEOFENCING trigger; power actions activate LOCATION.
    assertTrue(ErrorTypes.Trigger.GEOFENCING.isActive());
  }

  @Test
  public void actionBranches() throws Exception {
    // Calling onReceive directly bypasses broadcast delivery, so no looper idling is needed here.
    LocationReceiver receiver = new LocationReceiver();
    // Without an action, or with an unlisted one, nothing runs.
    receiver.onReceive(app, new Intent());
    receiver.onReceive(app, new Intent("com.example.UNLISTED"));
    // Power actions start the LOCATION trigger.
    receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
    // Two waits in a row expect the start intent first and the forwarded power intent second.
    assertEquals(START, awaitStartedService(app).getAction());
    assertEquals(Intent.ACTION_POWER_CONNECTED, awaitStartedService(app).getAction());
    assertTrue(ErrorTypes.Trigger.LOCATION.isActive());

    // With tracking off the service is disabled and the intent is not forwarded.
    InLocoOptions.getInstance(app).setLocationTrackingEnabled(false);
    receiver.onReceive(app, new Intent("com.nornera.android.EPLJPPKMG2OYJ4BQ02QA"));
    // Only the disable command is expected; with tracking off, no start intent precedes it.
    assertEquals(NorneRaService.ACTION_DISABLE, awaitStartedService(app).getAction());

    // While a trigger is invalid nothing runs. Tracking stays off: the task above may still be
    // reading it, and turning it on here would let that task forward its intent late.
    ErrorTypes.Trigger.LOCATION.setInvalid();
    receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
    // Checked at once, without polling, because an invalid trigger should make onReceive queue
    // nothing.
    assertNull(shadowOf(app).getNextStartedService());
  }
}
