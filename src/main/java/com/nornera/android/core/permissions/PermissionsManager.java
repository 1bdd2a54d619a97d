/*
 * Requests runtime permissions for an Activity without needing its onRequestPermissionsResult. It
 * first filters out the permissions not worth asking, then registers a one-shot lifecycle
 * callback, then calls Activity.requestPermissions. When the activity resumes after the dialog,
 * the callback unregisters itself and reports the grant state of every permission first passed in,
 * read again with checkPermission. The single shared instance holds no state of its own.
 */
package com.nornera.android.core.permissions;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for permissions through an Activity. The answer is read when the Activity resumes
 * after the system's permission dialog, and handed to the request's {@link PermissionsListener}.
 */
public class PermissionsManager
{

  private static final int REQUEST_CODE = 0x4e52;

  private static PermissionsManager sInstance;

  private PermissionsManager()
  {
  }

  public static synchronized PermissionsManager getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new PermissionsManager();
    }
    return sInstance;
  }

  /**
   * Asks for the permissions not granted yet. A permission the user has denied before (one the
   * system would show a rationale for) is asked again only when shouldAskIfDenied is true. When
   * nothing is left to ask, or before Android 6 (where permissions are granted at install), the
   * listener hears at once.
   *
   * @param listener hears which permissions are granted, may be null
   */
  public void requestPermissions(final Activity activity, final String[] permissions,
      boolean shouldAskIfDenied, final PermissionsListener listener)
  {
    List<String> toAsk = new ArrayList<String>();
    // Below Android 6 the list stays empty, so the listener hears at once with whatever
    // checkPermission reports.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      for (String permission : permissions)
      {
        // A permission is skipped when it is granted, or when the user denied it before and
        // shouldAskIfDenied is false. For example, with CAMERA denied once and LOCATION never
        // asked, only LOCATION is requested.
        if (!isGranted(activity, permission)
            && (shouldAskIfDenied || !activity.shouldShowRequestPermissionRationale(permission)))
        {
          toAsk.add(permission);
        }
      }
    }

    if (toAsk.isEmpty())
    {
      // The result covers every permission passed in, not only the ones that would have been
      // asked.
      notifyListener(activity, permissions, listener);
      return;
    }

    // The system's dialog pauses the activity; its answer is known when the activity resumes.
    activity.getApplication().registerActivityLifecycleCallbacks(new ResumeCallbacks()
    {
      @Override
      public void onActivityResumed(Activity resumed)
      {
        // Other activities that resume are ignored, and the callback stays registered until this
        // activity resumes.
        if (resumed == activity)
        {
          // Unregistering first makes the listener fire only once per request, even when the
          // activity resumes again later.
          activity.getApplication().unregisterActivityLifecycleCallbacks(this);
          notifyListener(activity, permissions, listener);
        }
      }
    });
    // The callback is registered before the request, so the resume that follows the dialog is not
    // missed.
    activity.requestPermissions(toAsk.toArray(new String[toAsk.size()]), REQUEST_CODE);
  }

  private static void notifyListener(Activity activity, String[] permissions,
      PermissionsListener listener)
  {
    if (listener != null)
    {
      HashMap<String, Boolean> authorized = new HashMap<String, Boolean>();
      for (String permission : permissions)
      {
        // The map shows the state at resume time, so a dialog closed without an answer gives false
        // for those permissions.
        authorized.put(permission, isGranted(activity, permission));
      }
      listener.onPermissionRequestCompleted(authorized);
    }
  }

  private static boolean isGranted(Activity activity, String permission)
  {
    // Checks the app's own process id and user id, which is what the app itself holds.
    return activity.checkPermission(permission, Process.myPid(), Process.myUid())
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Lifecycle callbacks that only hear resumes.
   */
  private abstract static class ResumeCallbacks implements Application.ActivityLifecycleCallbacks
  {
    /**
     * Empty bodies let the anonymous subclass override only onActivityResumed.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
  }
}
