/*
 * Checks that the first-opening identifiers are sent once per install. A send that the server
 * answers with 500 leaves the install untracked, so the next track call sends again; once tracked,
 * a further call sends nothing. The failing server is reached through the nornera.ads.url system
 * property and is stopped before the StubServer takes over.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.ads.core.AdRequests;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith( RobolectricTestRunner.class )
public class FirstOpeningTrackerTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @After
  public void tearDown()
  {
    // Null when the test fails before the StubServer is started.
    if ( server != null )
    {
      server.stop();
    }
  }

  @Test
  public void identifiersAreSentOncePerInstallAndAFailedSendIsRetried() throws Exception
  {
    // An ad server that fails every request.
    HttpServer failing = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    // Counted down only after the 500 is sent, so the await below proves the failed request
    // reached this server before it is stopped.
    final CountDownLatch failed = new CountDownLatch( 1 );
    failing.createContext( "/", exchange -> {
      exchange.sendResponseHeaders( 500, -1 );
      exchange.close();
      failed.countDown();
    } );
    failing.start();
    System.setProperty( "nornera.ads.url", "http://127.0.0.1:" + failing.getAddress().getPort() );
    FirstOpeningTracker.track( context );
    assertTrue( failed.await( 10, TimeUnit.SECONDS ) );
    failing.stop( 0 );

    // This second track sends only because the failed send did not mark the install as tracked;
    // hasTracked, read through a new tracker, turns true once this send succeeds.
    server = StubServer.start( null ).pointSettingsHere();
    FirstOpeningTracker.track( context );
    await( () -> new FirstOpeningTracker( context ).hasTracked() );
    List<String> sent = server.received( "/ads/identifiers" );
    assertEquals( 1, sent.size() );
    assertTrue( sent.get( 0 ).startsWith( "package_name=" + context.getPackageName() + "&ad_id=" ) );

    // Tracked: a later track sends nothing (the marker sent after it is the only other send).
    FirstOpeningTracker.track( context );
    // If the track call above had sent again, the count would reach two without the marker, and
    // the startsWith check on the second entry would fail.
    AdRequests.sendAdIdentifiers( context, "marker", null, null, null, null );
    await( () -> server.received( "/ads/identifiers" ).size() >= 2 );
    assertEquals( 2, server.received( "/ads/identifiers" ).size() );
    assertTrue( server.received( "/ads/identifiers" ).get( 1 ).startsWith( "package_name=marker" ) );
  }
}
