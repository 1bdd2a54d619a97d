/*
 * Runs Communication's sync and async request paths against a local StubServer that is started
 * before and stopped after every test, so each test sees only the routes registered here and in
 * its own body. Every request comes from a SimpleJsonHttpRequestBuilder made by post, whose build
 * supplies the JSON body and URL params and whose handleRequestOverview gathers one
 * RequestOverview per attempt into a list the test owns. Assertions cover the converted answer,
 * the encoded query and content type, how ErrorHandlerManager turns a failed status into the
 * exception a listener gets, and how many attempts a failure causes.
 */
package com.nornera.android.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunicationTest
{

  /**
   * JsonRequestParams needs a Context; the Robolectric application serves for every request built
   * here.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start(null);
    // Doubles the posted number, and echoes the query and the content type.
    server.on("/double", (exchange, body) -> {
      // The body arrives as raw bytes and is decoded as UTF-8; getInt throws if "n" is missing, so
      // the route answers only the bodies post builds.
      JSONObject sent = new JSONObject(new String(body, StandardCharsets.UTF_8));
      return StubServer.Reply.json(new JSONObject()
          .put("n", sent.getInt("n") * 2)
          .put("query", exchange.getRequestURI().getRawQuery())
          .put("type", exchange.getRequestHeaders().getFirst("Content-Type")).toString());
    });
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  /**
   * Every builder made here posts {"n": 21} to the given path; the overviews list is shared with
   * the caller, which counts attempts through it.
   */
  private SimpleJsonHttpRequestBuilder post(final String path, ErrorHandlerManager handlers,
      final List<RequestOverview> overviews)
  {
    return new SimpleJsonHttpRequestBuilder(handlers)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        JsonRequestParams params = new JsonRequestParams(context, server.url() + path);
        params.setBody(new JSONObject().put("n", 21));
        // The space is expected as "app_id=a+b" in the raw query, so URL params are form-encoded.
        params.addUrlParam("app_id", "a b");
        // The expected query holds only app_id, so a param whose value is null is left out of the
        // URL.
        params.addUrlParam("missing", null);
        return params;
      }

      @Override
      public void handleRequestOverview(RequestOverview requestOverview)
      {
        // Called once per attempt: the async test sees three overviews for three hits on the
        // server.
        overviews.add(requestOverview);
      }
    };
  }

  @Test
  public void syncRequestIsSentAndItsAnswerConverted() throws Exception
  {
    List<RequestOverview> overviews = new ArrayList<>();
    // An empty ErrorHandlerManager suffices because this request succeeds; executeSync blocks and
    // returns the answer already parsed as JSON.
    JSONObject answer = Communication.executeSync(post("/double", new ErrorHandlerManager(), overviews));

    assertEquals(42, answer.getInt("n"));
    assertEquals("app_id=a+b", answer.getString("query"));
    assertEquals("application/json; charset=utf-8", answer.getString("type"));
    // A single overview shows the successful request was sent once, with no retry.
    assertEquals(1, overviews.size());
    assertEquals("POST", overviews.get(0).getMethod());
    assertEquals(200, overviews.get(0).getStatusCode());
  }

  @Test
  public void asyncFailureReachesListenerThroughErrorHandlersAfterRetries() throws Exception
  {
    final AtomicInteger hits = new AtomicInteger();
    // This route always answers 503 and counts each hit, so the number of attempts can be checked.
    server.on("/busy", (exchange, body) -> {
      hits.incrementAndGet();
      return StubServer.Reply.status(503);
    });
    final NorneRaException known = new NorneRaException("server busy");
    ErrorHandlerManager handlers = new ErrorHandlerManager();
    // The handler maps status 503 to one fixed exception and returns null for any other status.
    handlers.addErrorHandler((statusCode, response, error) -> statusCode == 503 ? known : null);

    final CountDownLatch done = new CountDownLatch(1);
    final AtomicReference<Object> outcome = new AtomicReference<>();
    List<RequestOverview> overviews = new ArrayList<>();
    // Timeout 5000 and 2 retries; both listener methods store their outcome and release the latch,
    // so the test waits the same way for success or failure.
    Communication.executeAsync(post("/busy", handlers, overviews), new RequestListener<JSONObject>()
    {
      @Override
      public void onRequestFinished(JSONObject data)
      {
        outcome.set(data);
        done.countDown();
      }

      @Override
      public void onRequestFailed(NorneRaException exception)
      {
        outcome.set(exception);
        done.countDown();
      }
    }, 5000, 2);

    // A false result here means neither listener method was called within the bound.
    assertTrue(done.await(20, TimeUnit.SECONDS));
    // assertSame shows the listener receives the very exception the error handler returned, not a
    // wrapped copy.
    assertSame(known, outcome.get());
    // Three hits are the first attempt plus the 2 allowed retries, each also producing an
    // overview.
    assertEquals(3, hits.get());
    assertEquals(3, overviews.size());
  }

  @Test
  public void unknownFailuresAreWrappedAndClientErrorsNotRetried() throws Exception
  {
    List<RequestOverview> overviews = new ArrayList<>();
    ErrorHandlerManager handlers = new ErrorHandlerManager();
    try
    {
      // build throws before anything is sent; executeSync reports it as a NorneRaException whose
      // cause is the original exception.
      Communication.executeSync(new SimpleJsonHttpRequestBuilder(handlers)
      {
        @Override
        public HttpRequestParams build() throws Throwable
        {
          throw new IllegalArgumentException("no url");
        }
      });
      // Thrown only if executeSync returns normally; an AssertionError is not a NorneRaException,
      // so the catch below lets it through.
      throw new AssertionError("no failure");
    }
    catch (NorneRaException e)
    {
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    // /nowhere has no route, so the server answers 404; although 3 retries are allowed, only one
    // overview is expected, so a client error is not retried. The returned future's get waits up
    // to 20 s for the request to end, since no listener is passed.
    Communication.executeAsync(post("/nowhere", handlers, overviews), null, 5000, 3).get(20, TimeUnit.SECONDS);
    assertEquals(1, overviews.size());
    assertEquals(404, overviews.get(0).getStatusCode());
  }
}
