package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Hears the outcome of a request made through {@link PermissionsManager}.
 */
public interface PermissionsListener
{

  /**
   * Called on the main thread once the request is over.
   *
   * @param authorized each requested permission, and whether it is granted
   */
  void onPermissionRequestCompleted(HashMap<String, Boolean> authorized);
}
