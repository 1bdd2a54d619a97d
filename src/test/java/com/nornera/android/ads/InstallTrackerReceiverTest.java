/*
 * Sends install-referrer broadcasts to the app's own receiver. Only a referrer that begins with
 * source=inloco and carries a token posts that token to /ads/token. The rejected cases run first,
 * so a single recorded entry proves none of them sent anything.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith( RobolectricTestRunner.class )
public class InstallTrackerReceiverTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start( null ).pointSettingsHere();
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  /**
   * setPackage limits the broadcast to this app, and idling the main looper delivers it to the
   * receiver before the method returns.
   */
  private void broadcastReferrer( String referrer )
  {
    context.sendBroadcast( new Intent( "com.android.vending.INSTALL_REFERRER" )
                             .setPackage( context.getPackageName() )
                             .putExtra( "referrer", referrer ) );
    shadowOf( Looper.getMainLooper() ).idle();
  }

  @Test
  public void onlyTheTokenOfAnInlocoReferrerIsSent() throws Exception
  {
    // Ignored: a null intent, another source, no token, a referrer not starting with "source".
    new InstallTrackerReceiver().onReceive( context, null );
    broadcastReferrer( "source=other&token=T2" );
    broadcastReferrer( "source=inloco" );
    broadcastReferrer( "token=T3&source=inloco" );

    broadcastReferrer( "source=inloco&token=T1" );
    // Waiting only for a non-empty list is enough because the accepted broadcast comes last; any
    // earlier send would appear as an extra entry in the equals check.
    await( () -> !server.received( "/ads/token" ).isEmpty() );
    assertEquals( List.of( "token=T1" ), server.received( "/ads/token" ) );
  }
}
