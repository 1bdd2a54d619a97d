/*
 * Tests notification ads end to end. Enabling stores a geofence listener under notification_ads in
 * a shared preferences file, and init registers it again. The location service fetches geofences
 * from the StubServer's data directory, and entering one makes the sdk request an ad with the kept
 * NotificationAdRequest. That ad is posted as a notification tagged with the creative id, which
 * the later test reads, shows again and discards by that id. Static sdk state is cleared by
 * reflection before each test.
 */
package com.nornera.android.ads.notification;

import static com.nornera.android.ads.AdsTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdsInitializer;
import com.nornera.android.ads.core.AdsSetup;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.location.NorneRaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;

import advertisingid.AdvertisingIdService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest
{
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  private final ShadowNotificationManager notifications = shadowOf(manager);
  /**
   * The file where the location sdk keeps geofence listeners by category, read directly to see
   * what enabling registers.
   */
  private final SharedPreferences listeners =
      activity.getSharedPreferences("com.nornera.android.location.geofencing.Listeners", Context.MODE_PRIVATE);
  private StubServer server;

  @Before
  public void setUp() throws Exception
  {
    // Served from stubs/data, which holds the geofences and ads these tests rely on.
    server = StubServer.start(new File("stubs/data")).pointSettingsHere();
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(AdvertisingIdService.intent(),
        new ComponentName(AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName()), new AdvertisingIdService().onBind(null));
    // The sdk's state lives in statics: start each test from a fresh process state.
    for (Field field : new Field[] {AdsInitializer.class.getDeclaredField("initialized"),
        NotificationAdsManager.class.getDeclaredField("instance")})
    {
      field.setAccessible(true);
      // The boolean flag goes back to false and the manager singleton to null.
      field.set(null, field.getType() == boolean.class ? false : null);
    }
    for (Module module : AdsSetup.Modules.allModules)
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
  }

  /**
   * Inits the sdk, whose location service fetches the shipped geofences around the device; then the device
   * enters the geofence of the notification ads.
   */
  private Notification initAndEnterGeofence() throws Exception
  {
    // Location permission and a first position let the service fetch nearby geofences; entering
    // the notification geofence waits for the second move below.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    moveTo(-23.5614, -46.6559);
    NorneRaOptions options = NorneRaOptions.newInstance(activity);
    options.setAdsKey("app-key");
    NorneRa.init(activity, options);
    // The service fetches the geofences of the categories registered when it starts.
    await(() -> listeners.contains("notification_ads"));
    // Robolectric does not run started services by itself, so each start intent aimed at
    // NorneRaService is replayed into this controller until the geofence request reaches the
    // server.
    ServiceController<NorneRaService> service = Robolectric.buildService(NorneRaService.class).create();
    await(() -> {
      // Drains every recorded start and skips those for other components.
      for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedService()) != null; )
      {
        if (intent.getComponent() != null && NorneRaService.class.getName().equals(intent.getComponent().getClassName()))
        {
          service.withIntent(intent).startCommand(0, 1);
        }
      }
      return !server.received("/geofences").isEmpty();
    });
    // Handled on the service thread once the geofences are in.
    moveTo(-23.5559, -46.6621);
    await(() -> notifications.getNotification("offer-1", 0) != null);
    return notifications.getNotification("offer-1", 0);
  }

  private void moveTo(double latitude, double longitude)
  {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    fix.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
  }

  @Test
  public void enablingIsStoredAndRegistersTheGeofenceListener()
  {
    NorneRa.Notification.setEnabled(activity, true);
    assertTrue(NorneRa.Notification.isEnabled(activity));
    // The registration is stored as the listener's class name.
    assertEquals(NotificationAdsManager.GeofenceListener.class.getName(), listeners.getString("notification_ads", null));

    NorneRa.Notification.setEnabled(activity, false);
    assertFalse(NorneRa.Notification.isEnabled(activity));
    // Disabling removes the key rather than storing an empty value.
    assertFalse(listeners.contains("notification_ads"));
  }

  @Test
  public void aGeofenceEntryShowsTheAdOfTheKeptRequestAndItsClickOpensIt() throws Exception
  {
    NorneRa.Notification.setEnabled(activity, true);
    // Registered again by the init, as at each launch.
    listeners.edit().clear().commit();
    // The creative id selects which ad the stub returns and is the tag under which the
    // notification is looked up.
    NorneRa.Notification.setAdRequest(activity, new NotificationAdRequest(new AdRequest().setCreativeId("offer-1")));

    Notification notification = initAndEnterGeofence();
    String body = server.received("/ads/request").get(0);
    // The first ad request carries the notification_small type and the creative id in its body.
    assertTrue(body.contains("\"notification_small\"") && body.contains("\"creative_id\":\"offer-1\""));
    assertTrue(shadowOf(notification).getContentText().toString().contains("Ad offer-1"));

    // The pending intent's result is delivered through the main looper, and the activity it opens
    // views the ad's click URL.
    notification.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertTrue(opened.getDataString().endsWith("/ads/click?ad=offer-1"));
  }

  @Test
  public void heldAdsAreShownAgainByIdAndDiscarded() throws Exception
  {
    NorneRa.Notification.setEnabled(activity, true);
    NorneRa.Notification.setAdRequest(activity, new NotificationAdRequest(new AdRequest().setCreativeId("offer-1")));
    initAndEnterGeofence();
    assertTrue(NorneRa.Notification.getById(activity, "offer-1").getClickUrl().endsWith("/ads/click?ad=offer-1"));

    // Cancelling removes the shown notification, so showById must post it again from the held ad.
    manager.cancelAll();
    NorneRa.Notification.showById(activity, "offer-1");
    assertEquals(1, notifications.size());

    // discardById returns true while the ad is held, removes its notification and forgets the ad;
    // a second call finds nothing and returns false.
    assertTrue(NorneRa.Notification.discardById(activity, "offer-1"));
    assertEquals(0, notifications.size());
    assertNull(NorneRa.Notification.getById(activity, "offer-1"));
    assertFalse(NorneRa.Notification.discardById(activity, "offer-1"));
  }
}
