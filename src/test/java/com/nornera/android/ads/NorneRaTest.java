/*
 * Runs NorneRa.init against the StubServer, with the advertising id service bound, and checks
 * which modules become active and what is sent. With an ads key every module starts, the config is
 * fetched with app_id, the identifiers are posted once, and the location service is started with
 * the key as its client id. Without a key the sdk and ads modules are invalidated and no config is
 * requested.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import com.nornera.android.ads.core.AdsInitializer;
import com.nornera.android.ads.core.AdsSetup;
import com.nornera.android.ads.private_.AdsConfigManager;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.location.InLocoOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import advertisingid.AdvertisingIdService;
import stubserver.StubServer;

@RunWith( RobolectricTestRunner.class )
public class NorneRaTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    server = StubServer.start( null ).pointSettingsHere();
    // Binding the advertising id intent to AdvertisingIdService gives the sdk a known id, which
    // the identifiers check compares against.
    shadowOf( RuntimeEnvironment.getApplication() ).setComponentNameAndServiceForBindServiceForIntent(
      AdvertisingIdService.intent(), new ComponentName( AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName() ),
      new AdvertisingIdService().onBind( null ) );
    // The sdk's state lives in statics: start each test from a fresh process state.
    Field initialized = AdsInitializer.class.getDeclaredField( "initialized" );
    initialized.setAccessible( true );
    initialized.set( null, false );
    // Every module is marked valid and inactive so the assertions see only this test's init.
    for ( Module module : AdsSetup.Modules.allModules )
    {
      module.setValid();
      module.setInactive();
    }
    Environment.CoreModulesManager.STORAGE.setInactive();
  }

  @After
  public void tearDown()
  {
    server.stop();
    // The test without a key leaves the sdk module invalid; revalidating it keeps later tests in
    // the same process from starting that way.
    AdsSetup.Modules.sdkModule.setValid();
  }

  @Test
  public void initWithAnAdsKeyStartsEveryModule() throws Exception
  {
    NorneRaOptions options = NorneRaOptions.newInstance( context );
    options.setAdsKey( "app-key" );
    // With only the ads key stored, the location service is authenticated with it.
    InLocoOptions.reset( context );
    NorneRa.init( context, options );

    // Modules become active off the test thread, so the test polls instead of asserting right
    // after init.
    await( () -> AdsSetup.Modules.adsModuleName.isActive() && AdsSetup.Modules.adsAnalyticsName.isActive()
                 && AdsSetup.Modules.configurableModelsName.isActive() && AdsSetup.Modules.sdkModule.isActive()
                 && Environment.CoreModulesManager.ERROR_UPLOAD.isActive() );
    // The configuration is asked for and kept; the first opening is tracked.
    await( () -> AdsConfigManager.getCriticalErrorConfig( context ) != null );
    assertEquals( "app_id=app-key", server.received( "/ads/config" ).get( 0 ) );
    await( () -> server.received( "/ads/identifiers" ).size() == 1 );
    String identifiers = server.received( "/ads/identifiers" ).get( 0 );
    assertTrue( identifiers.startsWith( "package_name=" + context.getPackageName() ) );
    assertTrue( identifiers.endsWith( "&google_aid=" + AdvertisingIdService.advertisingId ) );
    // The started service carries an AuthenticationId extra; its client id equals the ads key
    // because InLocoOptions was reset and held no key of its own.
    AuthenticationId location = (AuthenticationId) shadowOf( RuntimeEnvironment.getApplication() )
      .getNextStartedService().getSerializableExtra( "com.nornera.android.JWV1TK0SGGR4Q6I61OY9" );
    assertEquals( "app-key", location.getClientId() );
  }

  @Test
  public void initWithoutAnAdsKeyLogsTheErrorAndInvalidatesTheSdk() throws Exception
  {
    NorneRa.init( context, NorneRaOptions.newInstance( context ) );

    assertFalse( AdsSetup.Modules.sdkModule.isValid() );
    assertFalse( AdsSetup.Modules.adsModuleName.isValid() );
    assertTrue( ShadowLog.getLogs().stream().anyMatch( log -> log.msg.contains( "NorneRa.init called without any id or secret" ) ) );
    // The sdk module still becomes active although it is invalid, while the ads module stays
    // inactive.
    await( () -> AdsSetup.Modules.sdkModule.isActive() );
    assertFalse( AdsSetup.Modules.adsModuleName.isActive() );
    assertTrue( server.received( "/ads/config" ).isEmpty() );
  }
}
