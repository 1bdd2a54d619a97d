/*
 * Broadcast receiver that reads a NotificationClickData from the intent's extra and opens its
 * click url with a view intent.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nornera.android.ads.private_.NotificationClickData;

/**
 * Receives the clicks on notification ads (the intents NotificationIntents builds) and opens the
 * ad's destination.
 */
public class AdReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive( Context context, Intent intent )
  {
    // A null intent, or one with any other action, is ignored.
    if ( intent == null || !"com.android.nornera.ads.notification_click".equals( intent.getAction() ) )
    {
      return;
    }
    NotificationClickData data =
      (NotificationClickData) intent.getSerializableExtra( "com.android.nornera.ads.notification_click_extra" );
    if ( data != null && data.getClickUrl() != null )
    {
      Intent open = new Intent( Intent.ACTION_VIEW, Uri.parse( data.getClickUrl() ) );
      // A receiver's context is not an Activity, so the new-task flag is required to start one.
      open.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      context.startActivity( open );
    }
  }
}
