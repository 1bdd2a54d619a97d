/*
 * Keeps the current client identification in a static volatile field shared by the whole process.
 * authenticate replaces it, and the getters read it.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

/**
 * Holds the client identification the location service was started with. The location requests
 * are refused while there is none.
 */
public class AuthenticationManager
{

  /**
   * volatile, so a value set on one thread is seen by reads on any other.
   */
  private static volatile AuthenticationId authenticationId;

  /**
   * Replaces the current identification.
   */
  public static void authenticate(AuthenticationId id)
  {
    // Passing null clears the identification, and getAppId then returns null.
    authenticationId = id;
  }

  /**
   * Returns the current identification, or null before {@link #authenticate(AuthenticationId)}.
   */
  public static AuthenticationId getAuthentication(Context context)
  {
    return authenticationId;
  }

  /**
   * Returns the app id (the client id of the current identification), or null when there is none.
   */
  public static String getAppId(Context context)
  {
    // Read once into a local, so a concurrent authenticate cannot change it between the null check
    // and getClientId.
    AuthenticationId id = getAuthentication(context);
    return id != null ? id.getClientId() : null;
  }
}
