/*
 * Drives banner and interstitial ads end to end against StubServer: a load sends a request, the ad
 * page is rendered into a web view inside the content view, a simulated tap follows the ad link,
 * and AdActivity opens the destination and reports back. setUp points settings at the server and
 * initializes authentication and SDK state before each test; tearDown stops the server. events is
 * a CopyOnWriteArrayList so await can read it while callbacks append to it. Server-side effects
 * are checked through the requests the server recorded per path.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.ads.core.NotificationIntents;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nornera.android.ads.private_.NotificationClickData;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.Environment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith( RobolectricTestRunner.class )
public class AdViewTest
{
  private final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
  private final List<String> events = new CopyOnWriteArrayList<String>();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    // Settings are redirected before SDK setup, so every request in the test reaches this server.
    server = StubServer.start( null ).pointSettingsHere();
    AuthenticationHolder.initialize( activity, "app-key" );
    AdsSdkState.setUp( activity );
    Environment.CoreModulesManager.SDK.setValid();
  }

  @After
  public void tearDown()
  {
    server.stop();
  }

  /** Plays the web engine: the page starts, then the user taps the ad's link. */
  private static boolean showAndClick( AdContentView content ) throws Exception
  {
    // The rendered ad is expected as the content view's first child.
    AdWebView web = (AdWebView) content.getChildAt( 0 );
    WebViewClient client = shadowOf( web ).getWebViewClient();
    client.onPageStarted( web, null, null );
    long now = SystemClock.uptimeMillis();
    // The ACTION_UP at (10, 20) comes before the link load, so the view sees a user tap ahead of
    // navigation.
    web.onTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_UP, 10, 20, 0 ) );
    String html = shadowOf( web ).getLastLoadDataWithBaseURL().data;
    // Takes the text between the first href=" (6 characters, hence + 6) and the first ">; for <a
    // href="x"> that gives x, assuming that "> closes the anchor.
    String link = html.substring( html.indexOf( "href=\"" ) + 6, html.indexOf( "\">" ) );
    // True means the ad intercepted the link instead of letting the web view navigate.
    return client.shouldOverrideUrlLoading( web, link );
  }

  @Test
  public void bannerLoadsShowsAndReportsItsClick() throws Exception
  {
    AdView adView = new AdView( activity );
    activity.setContentView( adView );
    adView.setAdListener( new AdViewListener()
    {
      @Override
      public void onAdViewReady( AdView view )
      {
        events.add( "ready" );
      }

      @Override
      public void onAdLeftApplication( AdView view )
      {
        events.add( "left" );
      }
    } );
    adView.loadAd( new AdRequest() );
    AdContentView content = adView.findViewById( R.id.ads_content );
    // Loading is asynchronous; one child in the content view means the ad page was rendered.
    await( () -> content.getChildCount() == 1 );

    // SMART_BANNER resolves to a concrete type for this screen; its value must appear quoted in
    // the request, and the view takes its height.
    AdType functional = AdType.SMART_BANNER.getFunctionalAdType( activity );
    assertTrue( server.received( "/ads/request" ).get( 0 ).contains( "\"" + functional.getValue() + "\"" ) );
    adView.measure( 0, 0 );
    assertEquals( functional.getHeightPx( activity ), adView.getMeasuredHeight() );

    assertTrue( showAndClick( content ) );
    assertEquals( List.of( "ready", "left" ), events );
    // Two register requests arrive, one of them the impression.
    await( () -> server.received( "/ads/register" ).size() == 2 );
    assertTrue( server.received( "/ads/register" ).toString().contains( "event=impression" ) );

    // AdActivity opens the destination, and reports the time away when the user comes back.
    Intent manage = shadowOf( activity ).getNextStartedActivity();
    // The click started AdActivity; building it makes it start the destination intent.
    ActivityController<AdActivity> click = Robolectric.buildActivity( AdActivity.class, manage ).setup();
    Intent destination = shadowOf( click.get() ).getNextStartedActivity();
    assertTrue( destination.getDataString().contains( "/ads/click?ad=" ) );
    // Leaving and returning through the lifecycle makes AdActivity finish and send back_to_app
    // with a duration.
    click.pause().stop().restart().start().resume();
    assertTrue( click.get().isFinishing() );
    await( () -> server.received( "/ads/back_to_app" ).size() == 1 );
    assertTrue( server.received( "/ads/back_to_app" ).get( 0 ).contains( "duration=" ) );
  }

  @Test
  public void bannerReportsTheErrorWhenTheServerFails() throws Exception
  {
    // Port 0 picks a free port; every request is answered 500 with no body, -1 being the no-body
    // length.
    HttpServer failing = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    failing.createContext( "/", exchange -> {
      exchange.sendResponseHeaders( 500, -1 );
      exchange.close();
    } );
    failing.start();
    // This property overrides the ads address, so the request goes to the failing server.
    System.setProperty( "nornera.ads.url", "http://127.0.0.1:" + failing.getAddress().getPort() );
    AdView adView = new AdView( activity );
    adView.setAdListener( new AdViewListener()
    {
      @Override
      public void onAdError( AdView view, AdError error )
      {
        events.add( error.name() );
      }
    } );
    adView.loadAd( new AdRequest() );
    await( () -> !events.isEmpty() );
    failing.stop( 0 );
    // With the server's address unset, the listener hears the error too.
    System.clearProperty( "nornera.ads.url" );
    adView.loadAd( new AdRequest() );
    await( () -> events.size() == 2 );
    // The 500 reply maps to SERVER_ERROR, while the load with the address cleared maps to
    // INTERNAL_ERROR.
    assertEquals( List.of( "SERVER_ERROR", "INTERNAL_ERROR" ), events );
  }

  @Test
  public void bannerDeclaredInALayoutTakesItsAdTypeAttribute() throws Exception
  {
    AdView adView = new AdView( activity,
      Robolectric.buildAttributeSet().addAttribute( R.attr.adType, "DISPLAY_BANNER_LARGE" ).build() );
    activity.setContentView( adView );
    adView.loadAd( new AdRequest() );
    await( () -> ((AdContentView) adView.findViewById( R.id.ads_content )).getChildCount() == 1 );

    assertEquals( AdType.DISPLAY_BANNER_LARGE, adView.getType() );
    assertTrue( server.received( "/ads/request" ).get( 0 ).contains( "\"display_large\"" ) );
    adView.measure( 0, 0 );
    assertEquals( AdType.DISPLAY_BANNER_LARGE.getHeightPx( activity ), adView.getMeasuredHeight() );
  }

  @Test
  public void interstitialLoadsOpensReportsItsClickAndCloses() throws Exception
  {
    InterstitialAd interstitial = new InterstitialAd( activity );
    interstitial.setInterstitialAdListener( new InterstitialAdListener()
    {
      @Override
      public void onAdReady( InterstitialAd ad )
      {
        events.add( "ready" );
      }

      @Override
      public void onAdOpened( InterstitialAd ad )
      {
        events.add( "opened" );
      }

      @Override
      public void onAdClosed( InterstitialAd ad )
      {
        events.add( "closed" );
      }

      @Override
      public void onAdLeftApplication( InterstitialAd ad )
      {
        events.add( "left" );
      }
    } );
    interstitial.loadAd( new AdRequest() );
    // Polls isLoaded until the ad has arrived.
    await( interstitial::isLoaded );
    assertTrue( server.received( "/ads/request" ).get( 0 ).contains( "display_full_screen" ) );

    interstitial.show();
    ActivityController<AdActivity> shown =
      Robolectric.buildActivity( AdActivity.class, shadowOf( activity ).getNextStartedActivity() ).setup();
    assertTrue( showAndClick( shown.get().findViewById( R.id.ads_content ) ) );
    shown.get().findViewById( R.id.ads_close ).performClick();
    assertTrue( shown.get().isFinishing() );
    // Destroying completes the lifecycle before the four events are compared in order.
    shown.pause().stop().destroy();
    assertEquals( List.of( "ready", "opened", "left", "closed" ), events );
  }

  @Test
  public void notificationClickOpensTheAdDestination() throws Exception
  {
    // send() fires the click intent; idling the main looper lets its handling run, which starts a
    // VIEW activity for the stored URL.
    NotificationIntents.createNotificationClickIntent( activity,
      new NotificationClickData( "http://example.invalid/offer" ) ).send();
    shadowOf( android.os.Looper.getMainLooper() ).idle();
    Intent opened = shadowOf( activity.getApplication() ).getNextStartedActivity();
    assertEquals( Intent.ACTION_VIEW, opened.getAction() );
    assertEquals( "http://example.invalid/offer", opened.getDataString() );
  }
}
