/*
 * Drives PermissionsManager.requestPermissions against a resumed Robolectric activity, reading
 * what was asked from ShadowActivity and answering by granting permissions on the application
 * shadow. The callback gets a map from each permission to whether it is granted. When something is
 * asked, the answer comes on the activity's next resume; when nothing needs asking, as for a
 * permission denied before with shouldAskIfDenied false, it comes at once. A null callback is
 * accepted.
 */
package com.nornera.android.core.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest
{

  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

  @Test
  public void asksForMissingPermissionsAndReportsTheAnswerWhenTheActivityResumes()
  {
    // setup() takes the activity to resumed, so the pause and resume below deliver a fresh
    // onResume.
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    Activity activity = controller.get();
    ShadowActivity shadow = shadowOf(activity);
    AtomicReference<HashMap<String, Boolean>> result = new AtomicReference<>();

    // Both permissions are missing, so both are asked for, and no answer arrives until the
    // activity resumes.
    PermissionsManager.getInstance().requestPermissions(activity, new String[] {FINE, COARSE}, true, result::set);
    assertArrayEquals(new String[] {FINE, COARSE}, shadow.getLastRequestedPermission().requestedPermissions);
    assertNull(result.get());

    shadowOf(activity.getApplication()).grantPermissions(COARSE);
    // After the resume only COARSE is granted, so the map holds FINE false and COARSE true.
    controller.pause().resume();
    assertEquals(Boolean.FALSE, result.get().get(FINE));
    assertEquals(Boolean.TRUE, result.get().get(COARSE));

    // Denied before: asked again only when shouldAskIfDenied; otherwise reported at once.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
    result.set(null);
    // The last request is still the earlier one, showing nothing new was asked, and the answer
    // arrives with no resume.
    PermissionsManager.getInstance().requestPermissions(activity, new String[] {FINE, COARSE}, false, result::set);
    assertArrayEquals(new String[] {FINE, COARSE}, shadow.getLastRequestedPermission().requestedPermissions);
    assertEquals(Boolean.FALSE, result.get().get(FINE));
    assertEquals(Boolean.TRUE, result.get().get(COARSE));

    // With shouldAskIfDenied true the denied FINE permission is asked for again.
    PermissionsManager.getInstance().requestPermissions(activity, new String[] {FINE}, true, null);
    assertArrayEquals(new String[] {FINE}, shadow.getLastRequestedPermission().requestedPermissions);
  }
}
