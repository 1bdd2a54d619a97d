/*
 * Covers the options holder. newInstance creates the instance that getInstance later returns,
 * values stay until reset or a later newInstance, and location settings written through it reach
 * InLocoOptions when the location sdk is present.
 */
package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;

import com.nornera.android.ads.private_.LocationSdkChecker;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class NorneRaOptionsTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void adsOptionsAreKeptUntilClearedOrReset()
  {
    NorneRaOptions options = NorneRaOptions.newInstance( context );
    assertTrue( options.isLogEnabled() );
    options.setAdsKey( "app-key" );
    options.setLogEnabled( false );
    // The device list includes this device's development id, so the environment counts as
    // development; setting the list back to "other" alone turns it off.
    options.setDevelopmentDevices( "other", Device.getDevelopmentDeviceId( context ) );

    assertSame( options, NorneRaOptions.getInstance( context ) );
    assertEquals( "app-key", options.getAdsKey() );
    assertFalse( options.isLogEnabled() );
    assertTrue( options.isDevelopmentEnvironment() );
    options.setDevelopmentDevices( "other" );
    assertFalse( options.isDevelopmentEnvironment() );

    NorneRaOptions.reset( context );
    NorneRaOptions fresh = NorneRaOptions.getInstance( context );
    assertNotSame( options, fresh );
    assertNull( fresh.getAdsKey() );

    fresh.setAdsKey( "app-key" );
    // A new holder starts with no key, even right after the key was set on the previous instance.
    assertNull( NorneRaOptions.newInstance( context ).getAdsKey() );
  }

  @Test
  public void locationOptionsGoToInLocoOptions()
  {
    // Skipped, not failed, when isLocationSdkAvailable is false.
    assumeTrue( LocationSdkChecker.isLocationSdkAvailable() );
    NorneRaOptions options = NorneRaOptions.newInstance( context );
    options.setAdsKey( "app-key" );
    options.setMapsKey( "maps-key", "maps-secret" );
    options.setCacheSize( 1234 );
    options.setLocationTrackingEnabled( true );

    InLocoOptions location = InLocoOptions.getInstance( context );
    // The ads key is reused as the location key. The maps key and cache size are read back through
    // the options, and the secret and tracking flag through InLocoOptions.
    assertEquals( "app-key", location.getLocationKey() );
    assertEquals( "maps-key", options.getMapsKey() );
    assertEquals( "maps-secret", location.getMapsSecret() );
    assertEquals( 1234, options.getCacheSize() );
    assertTrue( location.isLocationTrackingEnabled() );

    NorneRaOptions.newInstance( context );
    // A new options instance clears the maps key on the InLocoOptions object fetched earlier.
    assertNull( location.getMapsKey() );
  }
}
