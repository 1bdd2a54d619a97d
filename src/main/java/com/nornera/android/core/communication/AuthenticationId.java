package com.nornera.android.core.communication;

import java.io.Serializable;

/**
 * Identifies the app to the SDK's servers by its client id. Serializable, so it can travel in an
 * intent.
 */
public class AuthenticationId implements Serializable
{

  private static final long serialVersionUID = 1L;

  private final String mClientId;

  /**
   * @param clientId the app's client id (its key), may be null when the app has none
   */
  public AuthenticationId(String clientId)
  {
    mClientId = clientId;
  }

  /**
   * The app's client id, or null when it has none.
   */
  public String getClientId()
  {
    return mClientId;
  }
}
