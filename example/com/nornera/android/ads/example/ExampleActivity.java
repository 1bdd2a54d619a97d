/*
 * Builds the app's single screen when the activity is created. It starts the NorneRa SDK with the
 * example key and wraps a text list of 40 rows in a NativeAdListAdapter, which places native ads
 * among the rows using the ads_native_ad layout. The list sits above a banner AdView. Ads are
 * requested only after setContentView, so both views are already in the window when loading
 * starts. onDestroy releases the adapter.
 */
package com.nornera.android.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.R;
import com.nornera.android.ads.nativeads.adapters.NativeAdListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app's one screen: a list of news rows with native ads placed among them, and a
 * banner below it.
 */
public class ExampleActivity extends Activity
{
  public static final String ADS_KEY = "example-app";
  public static final int ROWS = 40;

  ListView mList;
  NativeAdListAdapter mAdapter;
  AdView mBanner;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    NorneRaOptions options = NorneRaOptions.getInstance( this );
    // The key goes into the options before init, so the SDK is started with it.
    options.setAdsKey( ADS_KEY );
    NorneRa.init( this, options );

    List<String> rows = new ArrayList<String>();
    for ( int i = 1; i <= ROWS; i++ )
    {
      rows.add( "News " + i );
    }
    mList = new ListView( this );
    mAdapter = new NativeAdListAdapter( this,
      new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, rows ), R.layout.ads_native_ad );
    mList.setAdapter( mAdapter );
    mBanner = new AdView( this );

    LinearLayout screen = new LinearLayout( this );
    screen.setOrientation( LinearLayout.VERTICAL );
    // A height of 0 with a weight of 1 gives the list all the space the banner leaves, so the
    // banner stays visible below it.
    screen.addView( mList, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 0, 1 ) );
    screen.addView( mBanner );
    setContentView( screen );

    mAdapter.loadAds( new AdRequest() );
    mBanner.loadAd( new AdRequest() );
  }

  @Override
  protected void onDestroy()
  {
    // The adapter is destroyed before super.onDestroy, while the activity is still alive.
    mAdapter.destroy();
    super.onDestroy();
  }
}
