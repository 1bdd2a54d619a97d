/*
 * Keeps the notification ad feature alive through a singleton built on the application context.
 * setEnabled saves the flag and registers or unregisters GeofenceListener with the location sdk.
 * An enter transition calls requestAd, which fetches an ad through a new AdController, holds it in
 * a map keyed by ad id, and posts a notification tagged with that id. showById and discardById
 * later find the same notification again through that id.
 */
package com.nornera.android.ads.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdController;
import com.nornera.android.ads.core.NotificationIntents;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.NotificationClickData;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.geofencing.GeofencingEventsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notification ads: while they are enabled, {@link GeofenceListener} is registered for the
 * geofences of their category, and entering one of them fetches a notification ad from the ad
 * server. The manager holds the ad and shows it as a notification whose click goes to AdReceiver.
 */
public final class NotificationAdsManager
{
  /**
   * The same category name links the geofence registration to the events that GeofenceListener
   * receives.
   */
  private static final String GEOFENCE_CATEGORY = "notification_ads";
  /**
   * The notification channel id used on Android O and later.
   */
  private static final String CHANNEL_ID = "nornera_notification_ads";
  /**
   * The preferences entry and key under which the enabled flag is saved.
   */
  private static final String PREFS_ENTRY = "nornera_notification_ads";
  private static final String KEY_ENABLED = "enabled";

  /**
   * Created lazily by getInstance and shared by all callers.
   */
  @AccessedByTests
  private static NotificationAdsManager instance;

  private final Context context;
  /**
   * Keyed by ad id and guarded by the manager's lock; an ad with an id already in the map replaces
   * the earlier one.
   */
  private final Map<String, NotificationAdResponse> ads = new HashMap<String, NotificationAdResponse>();
  /**
   * Written by setAdRequest and read by requestAd, and null until a request is set.
   */
  private NotificationAdRequest adRequest;

  private NotificationAdsManager(Context context)
  {
    this.context = context;
  }

  public static synchronized NotificationAdsManager getInstance(Context context)
  {
    if (instance == null)
    {
      // Using the application context lets the singleton live for the whole process without
      // holding on to the caller's context.
      instance = new NotificationAdsManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Stores whether notification ads are enabled, and registers or removes their geofence listener.
   */
  public static void setEnabled(Context context, boolean enabled)
  {
    // The flag is saved before the listener is registered or removed.
    getPrefsEntry(context).put(KEY_ENABLED, enabled).commit();
    if (enabled)
    {
      // The listener is registered as a class, not as an instance.
      InLocoPrivate.Geofencing.registerListener(context.getApplicationContext(), GeofenceListener.class, GEOFENCE_CATEGORY);
    }
    else
    {
      InLocoPrivate.Geofencing.unregisterListener(context.getApplicationContext(), GEOFENCE_CATEGORY);
    }
  }

  public static boolean isEnabled(Context context)
  {
    return getPrefsEntry(context).getBoolean(KEY_ENABLED, false);
  }

  /**
   * Keeps the request the next notification ad is asked for with.
   */
  public static void setAdRequest(Context context, NotificationAdRequest adRequest)
  {
    // Creates the singleton first if it does not exist yet.
    getInstance(context).adRequest = adRequest;
  }

  /**
   * The geofence category that {@link GeofenceListener} is registered for.
   */
  public String getGeofenceCategory()
  {
    return GEOFENCE_CATEGORY;
  }

  /**
   * Returns the held notification ad of the id, or null.
   */
  public synchronized NotificationAdResponse getById(String adId)
  {
    return ads.get(adId);
  }

  /**
   * Shows the held notification ad of the id again, if there is one.
   */
  public synchronized void showById(String adId)
  {
    NotificationAdResponse ad = ads.get(adId);
    if (ad != null)
    {
      show(ad);
    }
  }

  /**
   * Drops the held notification ad of the id and removes its notification.
   *
   * @return whether an ad of the id was held
   */
  public synchronized boolean discardById(String adId)
  {
    // Cancels by the same tag and id pair that show posts with, the ad id and 0, so the
    // notification goes away even when no ad of that id is held.
    getNotificationManager().cancel(adId, 0);
    return ads.remove(adId) != null;
  }

  /**
   * Asks the ad server for a notification ad with the kept request, then holds and shows it.
   */
  void requestAd()
  {
    // With no kept request, a new default AdRequest is used.
    AdRequest request = adRequest != null ? adRequest.getAdRequest() : new AdRequest();
    // Only onAdLoaded is overridden, so a failed load shows nothing and calls nothing back.
    new AdController(context, new AdController.Listener()
    {
      @Override
      public void onAdLoaded(Advertisement ad)
      {
        NotificationAdResponse response = new NotificationAdResponse(ad);
        // The lock covers only the map write, and the notification is posted outside it.
        synchronized (NotificationAdsManager.this)
        {
          ads.put(response.getId(), response);
        }
        show(response);
      }
    }).loadAd(request, AdType.NOTIFICATION);
  }

  /**
   * Posts the ad's notification, tagged with the ad's id: the app's name over the ad's text.
   */
  private void show(NotificationAdResponse ad)
  {
    NotificationManager notificationManager = getNotificationManager();
    Notification.Builder builder;
    // Channels are required from Android O on; creating a channel that already exists adds no
    // second one, so repeating it on every show leaves a single channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.ads_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(context, CHANNEL_ID);
    }
    else
    {
      builder = new Notification.Builder(context);
    }
    // The app's own icon and label brand the notification, and auto-cancel removes it when it is
    // tapped.
    builder.setSmallIcon(context.getApplicationInfo().icon)
        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
        .setContentText(ad.getMessage())
        .setAutoCancel(true)
        .setContentIntent(NotificationIntents.createNotificationClickIntent(context,
            new NotificationClickData(ad.getClickUrl())));
    // Tagged with the ad id, so showing the same id again replaces its notification, while a
    // different id posts a second one.
    notificationManager.notify(ad.getId(), 0, builder.build());
  }

  private NotificationManager getNotificationManager()
  {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_ENTRY);
  }

  /**
   * Made by the location sdk for each event of the category: entering a geofence fetches a
   * notification ad.
   */
  public static class GeofenceListener implements GeofencingEventsListener
  {
    @Override
    public void onGeofencingEvent(Context context, int transition, List<String> geofenceIds)
    {
      // Only enter transitions fetch an ad; other transitions and the geofence ids are ignored.
      if (InLocoPrivate.Geofencing.containsEnterTransition(transition))
      {
        // Goes through the singleton, so the request kept by setAdRequest is used.
        getInstance(context).requestAd();
      }
    }
  }
}
