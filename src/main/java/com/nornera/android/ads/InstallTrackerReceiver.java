/*
 * Broadcast receiver that creates one handler per receiver instance on its first delivery and
 * passes each intent, null included, to that handler's handleIntent.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that forwards the received intents to an {@link InstallReferrerHandler}.
 */
public class InstallTrackerReceiver extends BroadcastReceiver
{

  private InstallReferrerHandler mReceiverHandler;

  @Override
  public void onReceive( Context context, Intent intent )
  {
    // The handler comes from the factory shared through InstallReferrerHandler.getFactory.
    if ( mReceiverHandler == null )
    {
      synchronized ( InstallTrackerReceiver.class )
      {
        if ( mReceiverHandler == null )
        {
          mReceiverHandler = InstallReferrerHandler.getFactory().createHandler();
        }
      }
    }
    mReceiverHandler.handleIntent( context, intent );
  }
}
