/*
 * Exercises the ad request helpers against the StubServer after AuthenticationHolder gets the app
 * key, the sdk state is set up and the SDK module is marked valid. Results come back through a
 * RequestListener that stores the data, the word done for a null result, or the exception in one
 * AtomicReference. The tests poll that reference and reset it between calls.
 */
package com.nornera.android.ads.core;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.private_.AdFetchRequest;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception {
    server = StubServer.start(null).pointSettingsHere();
    AuthenticationHolder.initialize(context, "app-key");
    AdsSdkState.setUp(context);
    Environment.CoreModulesManager.SDK.setValid();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * A null payload is stored as "done" so that awaiting a non-null value still ends for calls that
   * return nothing.
   */
  private static <T> RequestListener<T> into(final AtomicReference<Object> result) {
    return new RequestListener<T>() {
      @Override
      public void onRequestFinished(T data) {
        result.set(data != null ? data : "done");
      }

      @Override
      public void onRequestFailed(NorneRaException exception) {
        result.set(exception);
      }
    };
  }

  @Test
  public void fetchAdPostsTheRequestWithTheAdUnitIdOrElseTheAppId() throws Exception {
    final AtomicReference<Object> answer = new AtomicReference<Object>();
    AdRequests.fetchAd(context, new AdFetchRequest(new AdRequest().addKeyword("shoes").setAdUnitId("unit 1"),
        AdType.DISPLAY_BANNER_SMALL), into(answer));
    await(() -> answer.get() != null);
    JSONObject ad = ((JSONObject) answer.get()).getJSONArray("ads").getJSONObject(0);
    assertEquals("display_small", ad.getString("type"));
    // The stub records a request as its query line, a newline, then the body.
    String[] sent = server.received("/ads/request").get(0).split("\n");
    // The space in "unit 1" is form-encoded as +, and the query holds only the ad unit id, with no
    // app id.
    assertEquals("ad_unit_id=unit+1", sent[0]);
    JSONObject body = new JSONObject(sent[1]);
    assertEquals("display_small", body.getJSONObject("ad_type").getString("type"));
    assertEquals("shoes", body.getJSONArray("keywords").getString(0));

    // Reset so the next await waits for the second answer instead of seeing the first one.
    answer.set(null);
    AdRequests.fetchAd(context, new AdFetchRequest(new AdRequest(), AdType.DISPLAY_TILE), into(answer));
    await(() -> answer.get() != null);
    // With no ad unit id, the query falls back to the app id given to AuthenticationHolder.
    assertTrue(server.received("/ads/request").get(1).startsWith("app_id=app-key\n"));
  }

  @Test
  public void backToAppAndRegisterCallTheirUrls() throws Exception {
    final AtomicReference<Object> done = new AtomicReference<Object>();
    AdRequests.sendBackToAppUrl(context, server.url() + "/ads/back_to_app?ad=a1", 1500, into(done));
    await(() -> done.get() != null);
    done.set(null);
    AdRequests.registerUrl(context, server.url() + "/ads/register?event=impression", into(done));
    await(() -> done.get() != null);
    // The back-to-app call appends the duration, 1500, after the URL's own query; the register URL
    // is called exactly as given.
    assertEquals("ad=a1&duration=1500", server.received("/ads/back_to_app").get(0));
    assertEquals("event=impression", server.received("/ads/register").get(0));
  }
}
