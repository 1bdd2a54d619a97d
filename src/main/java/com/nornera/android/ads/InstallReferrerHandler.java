/*
 * Filters broadcast intents for an install referrer tagged with source inloco and forwards its
 * token to the server. handleIntent walks a chain of checks: a non-null intent, a valid SDK
 * version, the referrer action, a referrer extra starting with "source", and parsed query params
 * whose source is "inloco" and that carry a non-null token. Any failed check ends the call without
 * sending. sendInstallInfo then issues the request and only logs its outcome. A static
 * HandlerFactory supplies the instances that receivers use.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.ads.core.AdRequests;
import com.nornera.android.ads.core.AdsSetup;
import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

/**
 * Handles the install referrer intent and sends its token to the server.
 */
public class InstallReferrerHandler
{

  public static final String TAG = Logger.makeTag( InstallReferrerHandler.class );

  private static HandlerFactory factory = new HandlerFactory();

  void handleIntent( Context context, Intent intent )
  {
    try
    {
      if ( intent == null )
      {
        DevLogger.e( "Error: Null intent received" );
      }
      else
      {
        DevLogger.i( "Intent received with action: " + intent.getAction() );

        // Both conditions must hold; an intent with any other action is only logged above.
        if ( Validator.isValidSDKVersion() && "com.android.vending.INSTALL_REFERRER".equals( intent.getAction() ) )
        {

          Bundle extras = intent.getExtras();

          if ( extras != null )
          {

            String referrerString = extras.getString( "referrer" );

            // The prefix test filters before parsing, so a referrer that does not begin with
            // "source" is never parsed.
            if ( !Validator.isNullOrEmpty( referrerString ) && referrerString.startsWith( "source" ) )
            {

              HashMap<String, Object> queryParams = UrlUtils.extractParamsFromQuery( referrerString );

              if ( queryParams != null && queryParams.containsKey( "source" ) )
              {
                // The casts assume string values; a non-string value throws ClassCastException,
                // which the outer catch reports.
                String source = (String) queryParams.get( "source" );
                if ( source != null && source.equals( "inloco" ) )
                {
                  if ( queryParams.containsKey( "token" ) )
                  {
                    String installToken = (String) queryParams.get( "token" );
                    if ( installToken != null )
                    {
                      sendInstallInfo( context, installToken );
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    catch ( Throwable e )
    {
      // Catching Throwable keeps any failure in parsing or sending from escaping into the
      // broadcast receiver, including the NorneRaException that sendInstallInfo declares. The
      // failure is reported under the ads module name instead.
      CriticalErrorManager.notifyError( InstallReferrerHandler.TAG, e, AdsSetup.Modules.adsModuleName );
    }
  }

  /**
   * Sends the install information relative to this install to the server.
   */
  @VisibleForTesting
  protected void sendInstallInfo( Context context, String token ) throws NorneRaException
  {
    DevLogger.i( "Sending installation information from token: " + token );
    // The listener only logs, so a failed send is not retried here.
    AdRequests.sendToken( context, token, new RequestListener<Void>()
    {
      @Override
      public void onRequestFinished( Void response )
      {
        DevLogger.i( "Installation information sent to server successfully" );
      }

      @Override
      public void onRequestFailed( NorneRaException e )
      {
        DevLogger.w( e.getFormattedMessage() );
      }
    } );
  }

  public static HandlerFactory getFactory()
  {
    return factory;
  }

  public static class HandlerFactory
  {
    public InstallReferrerHandler createHandler()
    {
      return new InstallReferrerHandler();
    }
  }
}
