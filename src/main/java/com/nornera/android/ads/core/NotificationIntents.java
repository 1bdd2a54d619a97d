/*
 * Builds the broadcast PendingIntent that delivers notification click data to AdReceiver.
 */
package com.nornera.android.ads.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.private_.NotificationClickData;

public final class NotificationIntents
{
  public static PendingIntent createNotificationClickIntent(Context context, NotificationClickData data)
  {
    Intent clickIntent = new Intent(context, AdReceiver.class);
    clickIntent.setAction("com.android.nornera.ads.notification_click");
    clickIntent.putExtra("com.android.nornera.ads.notification_click_extra", data);
    // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the earlier matching intent,
    // so only the latest click data is delivered.
    return PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  }
}
