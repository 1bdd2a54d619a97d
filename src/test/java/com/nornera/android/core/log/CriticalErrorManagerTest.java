/*
 * Follows CriticalErrorManager from init through start to the "/errors" route of a StubServer that
 * the settings are pointed at. An error notified before start is kept and uploaded once start
 * runs, as a JSON report of message, module, error class and the extra params added earlier. An
 * invalidating error marks its module invalid; later invalidating errors of that module are not
 * uploaded, while ordinary ones still are. Module validity is static state, so tearDown restores
 * STORAGE for later tests.
 */
package com.nornera.android.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.Environment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CriticalErrorManagerTest
{

  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @After
  public void tearDown()
  {
    // The test leaves STORAGE invalid, and that state would otherwise carry into other tests in
    // the same run.
    Environment.CoreModulesManager.STORAGE.setValid();
    server.stop();
  }

  /** Waits (bounded) until the upload endpoint has received count reports. */
  private List<String> awaitReports(int count) throws InterruptedException
  {
    // Polls up to 100 times at 50 ms, about 5 s in all; if fewer reports arrived it returns them
    // anyway, so the assertion that follows reports the shortfall.
    for (int i = 0; i < 100 && server.received("/errors").size() < count; i++)
    {
      Thread.sleep(50);
    }
    return server.received("/errors");
  }

  @Test
  public void errorsReachTheUploadEndpointOnceStartedAndInvalidatingOnesOnlyOnce() throws Exception
  {
    server = StubServer.start(null).pointSettingsHere();
    // init must come before addExtraParam and notifyError; the second argument is null here.
    CriticalErrorManager.init(context, null);
    CriticalErrorManager.addExtraParam(context, "app_id", "key");
    CriticalErrorManager.addExtraParam(context, "dev", true);

    // Kept until started, then sent with the extra params.
    CriticalErrorManager.notifyError("tag", new IllegalStateException("first"),
        Environment.CoreModulesManager.SDK);
    CriticalErrorManager.start(context);
    // Only one error was notified before start, so the first report is the kept "first" error.
    JSONObject report = new JSONObject(awaitReports(1).get(0));
    assertEquals("first", report.getString("message"));
    assertEquals("SDK", report.getString("module"));
    assertEquals("java.lang.IllegalStateException", report.getString("error"));
    assertEquals("key", report.getJSONObject("params").getString("app_id"));
    assertTrue(report.getJSONObject("params").getBoolean("dev"));
    assertTrue(Environment.CoreModulesManager.SDK.isValid());

    // An invalidating error makes the module invalid; later ones of that module are only logged.
    CriticalErrorManager.notifyError("tag", new RuntimeException("second"),
        Environment.CoreModulesManager.STORAGE, true);
    assertFalse(Environment.CoreModulesManager.STORAGE.isValid());
    // Waiting for the second report first makes the later count of three cover only what follows.
    awaitReports(2);
    CriticalErrorManager.notifyError("tag", new RuntimeException("dropped"),
        Environment.CoreModulesManager.STORAGE, true);
    CriticalErrorManager.notifyError("tag", new RuntimeException("third"),
        Environment.CoreModulesManager.STORAGE);
    String all = String.valueOf(awaitReports(3));
    // Exactly three reports after waiting shows the "dropped" error was never sent, not merely
    // late.
    assertEquals(3, server.received("/errors").size());
    assertTrue(all.contains("second") && all.contains("third"));
    assertFalse(all.contains("dropped"));
  }
}
