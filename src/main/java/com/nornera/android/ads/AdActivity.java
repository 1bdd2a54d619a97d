/*
 * One activity with two modes, chosen by the intent. With a click url, it opens that url in
 * another app and, once the user returns, reports the time away to the controller and finishes.
 * Without one, it shows the controller's ad full screen with a close button, telling the listener
 * it opened and, on destroy, closed. The controller itself is not put in the intent: the static
 * starters park it in a shared map under a fresh id that the intent carries.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdController;
import com.nornera.android.ads.private_.Advertisement;

/**
 * Shows an ad on the whole screen (an interstitial), or manages an ad's click: it opens the ad's
 * destination and, when the user comes back, tells the ad server how long they were away.
 */
public class AdActivity extends Activity
{
  private static final String EXTRA_CONTROLLER = "com.nornera.android.ads.AdActivity#CONTROLLER";
  private static final String EXTRA_CLICK_URL = "com.nornera.android.ads.AdActivity#CLICK_URL";

  /**
   * The controllers of the started activities, by the id their intent carries.
   */
  private static final SparseArray<AdController> sControllers = new SparseArray<AdController>();
  /**
   * Pre-incremented, so ids start at 1 and the default 0 from getIntExtra never matches a stored
   * controller.
   */
  private static int sNextId;

  private int mId;
  private AdController mController;
  private String mClickUrl;
  private long mLeftAt;
  private boolean mLeft;

  /**
   * Starts the activity that opens the ad's destination.
   *
   * @return false, with nothing started, when there is no context or the ad has no destination
   */
  public static boolean startActivityToManageAdClick( Context context, Advertisement ad, AdController controller )
  {
    if ( context == null || ad == null || ad.getClickUrl() == null )
    {
      return false;
    }
    Intent intent = createIntent( context, controller );
    intent.putExtra( EXTRA_CLICK_URL, ad.getClickUrl() );
    context.startActivity( intent );
    return true;
  }

  /**
   * Starts the activity that shows the controller's ad on the whole screen.
   */
  public static void startActivityToShowAd( Context context, AdController controller )
  {
    context.startActivity( createIntent( context, controller ) );
  }

  private static Intent createIntent( Context context, AdController controller )
  {
    int id;
    // Every caller shares the counter and the map, so taking the id and storing the controller
    // happen under one lock.
    synchronized ( sControllers )
    {
      id = ++sNextId;
      sControllers.put( id, controller );
    }
    Intent intent = new Intent( context, AdActivity.class );
    intent.putExtra( EXTRA_CONTROLLER, id );
    if ( !( context instanceof Activity ) )
    {
      // Starting an activity from a non-Activity context requires a new task, or Android refuses
      // the start.
      intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    }
    return intent;
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    mId = getIntent().getIntExtra( EXTRA_CONTROLLER, 0 );
    synchronized ( sControllers )
    {
      mController = sControllers.get( mId );
    }
    mClickUrl = getIntent().getStringExtra( EXTRA_CLICK_URL );

    // No controller is stored for the id, as after the process was recreated with an empty map, so
    // there is nothing to show.
    if ( mController == null )
    {
      finish();
    }
    else if ( mClickUrl != null )
    {
      try
      {
        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( mClickUrl ) ) );
        mLeftAt = SystemClock.elapsedRealtime();
      }
      catch ( ActivityNotFoundException e )
      {
        // No app can open the url, so the click ends here with nothing reported.
        finish();
      }
    }
    else
    {
      setContentView( R.layout.ads_activity );
      ( (AdContentView) findViewById( R.id.ads_content ) ).bindAd( mController );
      findViewById( R.id.ads_close ).setOnClickListener( new View.OnClickListener()
      {
        @Override
        public void onClick( View v )
        {
          finish();
        }
      } );
      mController.getListener().onOpened();
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Managing a click, the activity stops when the ad's destination covers it.
    mLeft = true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The first onResume after onCreate comes before any onStop and reports nothing; the one after
    // returning sees mLeft. Leaving at 10000 ms and returning at 25000 ms reports 15000.
    if ( mClickUrl != null && mLeft && !isFinishing() )
    {
      mController.onBackToApplication( SystemClock.elapsedRealtime() - mLeftAt );
      finish();
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Only an activity that found a controller owns a map entry and a listener to tell.
    if ( mController != null )
    {
      synchronized ( sControllers )
      {
        sControllers.remove( mId );
      }
      if ( mClickUrl == null )
      {
        mController.getListener().onClosed();
      }
    }
  }
}
