/*
 * Offers static checks of arguments, authentication, the Android version and run-time libraries.
 * Some return a boolean and the others throw NorneRaAPIException with a message naming what was
 * wrong.
 */
package com.nornera.android.core.util;

import android.os.Build;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.exception.NorneRaAPIException;

/**
 * Checks what the SDK is given and where it runs. The checks that fail throw
 * {@link NorneRaAPIException} naming what was wrong.
 */
public final class Validator
{

  /** The lowest Android API level the SDK runs on. */
  private static final int MIN_SDK_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

  private Validator()
  {
  }

  /**
   * Whether the device runs Android API level 14 or later.
   */
  public static boolean isValidSDKVersion()
  {
    return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
  }

  public static boolean isNullOrEmpty(String value)
  {
    // Null and length zero count as empty; whitespace such as " " does not.
    return value == null || value.length() == 0;
  }

  /**
   * @throws NorneRaAPIException when the value is null
   */
  public static void notNull(Object value, String name)
  {
    if (value == null)
    {
      // The name goes into the message, as in "Null argument: context".
      throw new NorneRaAPIException("Null argument: " + name);
    }
  }

  /**
   * @throws NorneRaAPIException when the value is null or empty
   */
  public static void notNullNorEmpty(String value, String name)
  {
    if (isNullOrEmpty(value))
    {
      throw new NorneRaAPIException("Null or empty argument: " + name);
    }
  }

  /**
   * Whether the authentication id holds a client id.
   */
  public static boolean clientId(AuthenticationId authenticationId)
  {
    // A null id returns false instead of throwing, so authenticationIdAccess reports a null id and
    // a missing client id with one message.
    return authenticationId != null && !isNullOrEmpty(authenticationId.getClientId());
  }

  /**
   * Checks that the authentication id gives access to the SDK's servers: it must hold a client id.
   *
   * @throws NorneRaAPIException when it does not
   */
  public static void authenticationIdAccess(AuthenticationId authenticationId)
  {
    if (!clientId(authenticationId))
    {
      throw new NorneRaAPIException("Missing authentication: no client id");
    }
  }

  /**
   * Checks that the libraries the SDK needs at run time are present: the location SDK draws its
   * maps with AndroidSVG (com.caverock:androidsvg), so that library must be there when it is.
   *
   * @throws NorneRaAPIException when a library is missing
   */
  public static void libraryDependencies()
  {
    // Apps without the location class pass, since AndroidSVG is checked only when that class is on
    // the class path.
    if (isClassPresent("com.nornera.android.location.InLoco")
        && !isClassPresent("com.caverock.androidsvg.SVG"))
    {
      throw new NorneRaAPIException(
          "Missing library: the location SDK needs AndroidSVG (com.caverock:androidsvg)");
    }
  }

  private static boolean isClassPresent(String className)
  {
    try
    {
      // Class.forName loads and also initializes the class, so a class that is found has its
      // static initializer run as part of this check.
      Class.forName(className);
      return true;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }
}
