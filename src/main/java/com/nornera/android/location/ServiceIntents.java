/*
 * Builds the intents that carry commands into NorneRaService and the broadcasts that carry
 * location results and service state out of it. ServiceCommands writes each command as an explicit
 * service intent with its own action and extra. BroadcastHelper holds the readers for those extras
 * and the senders for outgoing broadcasts. A key written by a command must match the key its
 * reader uses, or the reader returns null or its default.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.location.models.LocationRecord;
import com.nornera.android.location.models.LocationResult;
import com.nornera.android.location.models.SourceLocationMap;
import com.nornera.android.location.private_.PowerMode;

public final class ServiceIntents {

  public static String getServiceAction(Context context) {
    // The package name is joined directly to a constant suffix, so each app that embeds the module
    // gets its own action.
    return context.getPackageName() + "com.nornera.android.X498FGTURQENN3YVQ3EH";
  }

  public static class BroadcastHelper {

    /**
     * Publishes a state with no location: an empty LocationResult plus two records, both disabled,
     * with only the location record stamped with the current time.
     */
    static void broadcastDefaultLocation(Context context) {
      SourceLocationMap sourceMap = new SourceLocationMap();

      // Service source disabled
      LocationRecord serviceRecord = new LocationRecord(
          LocationRecord.LocationSource.NORNERA_SERVICE);
      serviceRecord.setEnabled(false);
      sourceMap.putLocation(serviceRecord);

      LocationRecord locationRecord = new LocationRecord(
          LocationRecord.LocationSource.NORNERA_LOCATION);
      locationRecord.setLastUpdate(System.currentTimeMillis());
      locationRecord.setEnabled(false);
      sourceMap.putLocation(locationRecord);

      broadcastLocation(context, new LocationResult(), sourceMap);
    }

    static void broadcastLocation(Context context, LocationResult locationResult,
        SourceLocationMap sourceMap) {
      Intent intent = new Intent(getServiceAction(context));
      // Setting the package limits delivery to receivers inside this app. A null result or map
      // leaves that extra out instead of failing.
      intent.setPackage(context.getPackageName());
      if (locationResult != null) {
        intent.putExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09", locationResult);
      }
      if (sourceMap != null) {
        intent.putExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH", sourceMap);
      }
      context.sendBroadcast(intent);
    }

    static void broadcastServiceStarted(Context context) {
      // Unlike broadcastLocation, these intents carry no package and no extras, so receivers match
      // on the action string alone.
      Intent intent = new Intent();
      intent.setAction("com.nornera.android.location.service_started");
      context.sendBroadcast(intent);
    }

    static void broadcastServiceStopped(Context context) {
      Intent intent = new Intent();
      intent.setAction("com.nornera.android.location.service_stopped");
      context.sendBroadcast(intent);
    }


    /**
     * Reads the extra written by startWithAuthentication. It returns null if the extra is absent
     * and throws ClassCastException if the key holds another type.
     */
    static AuthenticationId getAuthenticationId(Intent intent) {
      return (AuthenticationId) intent.getSerializableExtra(
          "com.nornera.android.JWV1TK0SGGR4Q6I61OY9");
    }

    static boolean getFlag(Intent intent) {
      // Returns false when the intent came from a command that did not set this extra.
      return intent.getBooleanExtra("com.nornera.android.KZK4YTQBH1NQTWTO8HXR", false);
    }

    static PowerMode getPowerMode(Intent intent) {
      // Returns null when startWithPowerMode was given no power mode.
      return (PowerMode) intent.getSerializableExtra(
          "com.nornera.android.PFIQJ633AUAYZKXCDO1S");
    }

  }


  public static class ServiceCommands {

    public static void startWithAuthentication(Context context, AuthenticationId id) {

      // An explicit component intent, so only NorneRaService receives the command.
      Intent intent = new Intent(context, NorneRaService.class);

      intent.setAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
      intent.putExtra("com.nornera.android.JWV1TK0SGGR4Q6I61OY9", id);

      context.startService(intent);
    }

    static void startSimple(Context context) {

      Intent intent = new Intent(context, NorneRaService.class);

      intent.setAction("com.nornera.android.location.WOWU9PITIJ3GUZ4438X0");

      context.startService(intent);
    }

    public static void startWithFlag(Context context, boolean flag) {

      Intent intent = new Intent(context, NorneRaService.class);

      intent.setAction("com.nornera.android.2G1GEB4D7GUFPH704NUF");
      intent.putExtra("com.nornera.android.KZK4YTQBH1NQTWTO8HXR", flag);

      context.startService(intent);
    }

    public static void startWithPowerMode(Context context, PowerMode powerMode, Bundle extras) {

      Intent intent = new Intent(context, NorneRaService.class);

      // The extras are merged after the power mode, so a bundle holding the same key replaces it.
      intent.setAction("com.nornera.android.B1WVN2AD032A3OKFH8J8");
      if (powerMode != null) {
        intent.putExtra("com.nornera.android.PFIQJ633AUAYZKXCDO1S", powerMode);
      }
      if (extras != null) {
        intent.putExtras(extras);
      }
      context.startService(intent);
    }

    public static void startPowerSaving(Context context) {
      // Passes no extra bundle.
      startWithPowerMode(context, PowerMode.POWER_SAVING, null);
    }
  }
}
