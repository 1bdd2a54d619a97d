/*
 * Runs the example app end to end inside a Robolectric test. main runs the test through JUnit and
 * turns its result into the process exit code. The test starts the stub server on stubs/data,
 * binds the advertising-id service and creates ExampleActivity. After each step it calls settle so
 * the main looper runs until the ads stop changing. It then pages through the list printing every
 * visible row, reports where the adapter holds ads, describes the banner, and counts the requests
 * the server received on each path.
 */
package com.nornera.android.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.views.AdWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import advertisingid.AdvertisingIdService;
import stubserver.StubServer;

/**
 * Starts the example app under Robolectric (the device) with the stand-in server running, scrolls
 * its list to the end and prints what the screen shows and what the server received.
 * Run: mvn -B -q test-compile exec:exec@example
 */
@RunWith( RobolectricTestRunner.class )
public class ExampleLauncher
{
  public static void main( String[] args )
  {
    // Set before JUnit starts the Robolectric runner, which reads this property as it builds its
    // environment.
    System.setProperty( "robolectric.usePreinstrumentedJars", "false" );
    Result result = JUnitCore.runClasses( ExampleLauncher.class );
    for ( Failure failure : result.getFailures() )
    {
      System.err.println( failure.getTrace() );
    }
    // Exits with 0 only when every test passed, so a build step fails on any test failure.
    System.exit( result.wasSuccessful() ? 0 : 1 );
  }

  @Test
  public void run() throws Exception
  {
    // The server has to run before the activity is built, because the activity asks for ads in
    // onCreate.
    StubServer server = StubServer.start( new File( "stubs/data" ) ).pointSettingsHere();
    // The device's advertising-id service.
    shadowOf( RuntimeEnvironment.getApplication() ).setComponentNameAndServiceForBindServiceForIntent(
      AdvertisingIdService.intent(), new ComponentName( AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName() ),
      new AdvertisingIdService().onBind( null ) );
    System.out.println( "stand-in server at " + server.url() );

    // A finger scrolls the list: the screen is in touch mode.
    InstrumentationRegistry.getInstrumentation().setInTouchMode( true );
    // setup takes the activity through create, start, resume and visible, so onCreate has already
    // asked for ads at this point.
    ExampleActivity activity = Robolectric.buildActivity( ExampleActivity.class ).setup().get();
    settle( activity, server );

    // The web engine starts the banner's page: that is the banner's impression.
    AdContentView content = activity.mBanner.findViewById( R.id.ads_content );
    // The banner's web view is the first child of its content view; settle waited until that view
    // had a child.
    AdWebView web = (AdWebView) content.getChildAt( 0 );
    WebViewClient client = shadowOf( web ).getWebViewClient();
    // Robolectric's web view runs no page, so the client's onPageStarted is called by hand to
    // start the banner's impression.
    client.onPageStarted( web, null, null );
    // The HTML the banner passed to loadDataWithBaseURL, used below for its text and link.
    String html = shadowOf( web ).getLastLoadDataWithBaseURL().data;

    System.out.println( "\nthe list (" + ExampleActivity.ROWS + " rows), screen by screen:" );
    // Each pass prints one screenful, stops once the adapter's last position is visible, and
    // otherwise scrolls one list height and settles, so newly shown positions can get their ads.
    for ( int screen = 1; ; screen++ )
    {
      System.out.println( " screen " + screen );
      for ( int i = 0; i < activity.mList.getChildCount(); i++ )
      {
        System.out.println( String.format( "  %2d  %s", activity.mList.getFirstVisiblePosition() + i, row( activity.mList.getChildAt( i ) ) ) );
      }
      // The end is the adapter's last position, and the adapter count includes ads as well as the
      // ROWS items.
      if ( activity.mList.getLastVisiblePosition() == activity.mAdapter.getCount() - 1 )
      {
        break;
      }
      activity.mList.scrollListBy( activity.mList.getHeight() );
      settle( activity, server );
    }
    StringBuilder ads = new StringBuilder();
    for ( int position = 0; position < activity.mAdapter.getCount(); position++ )
    {
      // Positions whose item is null are reported as ad positions; for example, nulls at 3 and 10
      // print " 3 10".
      ads.append( activity.mAdapter.getItem( position ) == null ? " " + position : "" );
    }
    System.out.println( "ads stand at positions" + ads + " of " + activity.mAdapter.getCount() );

    AdType type = activity.mBanner.getType().getFunctionalAdType( activity );
    // Removing all tags leaves the banner's text. The greedy regex keeps the value of the last
    // href; with no href, the whole HTML is printed unchanged.
    System.out.println( "\nbanner (" + type + ", " + activity.mBanner.getWidth() + "x" + activity.mBanner.getHeight()
                        + " px): " + html.replaceAll( "<[^>]*>", "" ) + "  -> " + html.replaceAll( "(?s).*href=\"([^\"]*)\".*", "$1" ) );

    // One more settle, so requests started by the impression reach the server before the counts
    // are taken.
    settle( activity, server );
    System.out.println( "\nthe stand-in server received:" );
    // Bodies are grouped by their first line, except ad requests, which are grouped by the
    // ad_type.type field of their JSON. The TreeMap prints the groups sorted.
    for ( String path : new String[] { "/ads/config", "/ads/identifiers", "/ads/request", "/ads/register", "/errors" } )
    {
      Map<String, Integer> counts = new TreeMap<String, Integer>();
      for ( String got : server.received( path ) )
      {
        // A limit of 2 splits off only the first line and leaves the rest whole as the JSON body.
        String[] lines = got.split( "\n", 2 );
        counts.merge( path.equals( "/ads/request" )
                      ? "ad_type=" + new JSONObject( lines[1] ).getJSONObject( "ad_type" ).getString( "type" ) : lines[0], 1, Integer::sum );
      }
      for ( Map.Entry<String, Integer> entry : counts.entrySet() )
      {
        System.out.println( String.format( "  %-16s %d x %s", path, entry.getValue(), entry.getKey() ) );
      }
    }
    activity.finish();
    server.stop();
  }

  /** What a list row shows: an item's text, or an ad's title, description and call to action. */
  private static String row( View view )
  {
    // Rows that are not ad item views come from the ArrayAdapter's simple_list_item_1 layout,
    // which is a TextView.
    if ( !( view instanceof AdAdapterItemView ) )
    {
      return ( (TextView) view ).getText().toString();
    }
    return "[ad] " + text( view, R.id.ads_native_title ) + " | " + text( view, R.id.ads_native_description )
           + " | " + text( view, R.id.ads_native_call_to_action );
  }

  private static String text( View view, int id )
  {
    return ( (TextView) view.findViewById( id ) ).getText().toString();
  }

  /** Runs the main looper until the banner shows and the screen and the server have stayed the same for a second (at most 20 s). */
  private static void settle( ExampleActivity activity, StubServer server ) throws InterruptedException
  {
    // The state string joins the adapter count, the first visible position, the banner's child
    // count and the server's request and register counts. Any change restarts the quiet timer. The
    // method returns only once a banner shows and the string has stayed the same for more than
    // 1000 ms; after 20 s it returns without any error. For example, banner 1 with the same string
    // from 10.00 s to 11.05 s returns.
    String last = "";
    long quietSince = System.currentTimeMillis();
    for ( long end = quietSince + 20000; System.currentTimeMillis() < end; )
    {
      Thread.sleep( 50 );
      // Each pass runs every task queued on the main looper, including results posted back by
      // background loads.
      shadowOf( Looper.getMainLooper() ).idle();
      int banner = ( (AdContentView) activity.mBanner.findViewById( R.id.ads_content ) ).getChildCount();
      String now = activity.mAdapter.getCount() + " " + activity.mList.getFirstVisiblePosition() + " " + banner + " "
                   + server.received( "/ads/request" ).size() + " " + server.received( "/ads/register" ).size();
      if ( !now.equals( last ) )
      {
        last = now;
        quietSince = System.currentTimeMillis();
      }
      else if ( banner > 0 && System.currentTimeMillis() - quietSince > 1000 )
      {
        return;
      }
    }
  }
}
