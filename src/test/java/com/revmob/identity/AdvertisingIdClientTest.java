/*
 * Tests AdvertisingIdClient against AdvertisingIdService. When the service's binder is registered
 * for its intent, the client reads the id and the limit-tracking flag from it; when the action is
 * declared unbindable, the client answers null.
 */
package com.revmob.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import advertisingid.AdvertisingIdService;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdClientTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheIdAndLimitFlagFromTheDeviceService() throws Exception {
        // A static flag, set to true so the test can tell the service's reply apart from the
        // default false.
        AdvertisingIdService.limitAdTracking = true;
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(AdvertisingIdService.intent(),
                new ComponentName(AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName()),
                new AdvertisingIdService().onBind(null));
        // Robolectric delivers the bind's connection through the main looper, so the client call
        // runs on another thread while this one idles the looper for up to 10 s.
        FutureTask<AdvertisingIdInfo> read = new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingIdInfo(application));
        new Thread(read).start();
        for (long end = System.currentTimeMillis() + 10000; !read.isDone() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // get throws TimeoutException if the call is still not done after the loop.
        AdvertisingIdInfo info = read.get(1, TimeUnit.SECONDS);
        assertEquals(AdvertisingIdService.advertisingId, info.getAdvertisingId());
        assertTrue(info.isLimitAdTracking());
    }

    @Test
    public void answersNullWhenTheDeviceHasNoSuchService() throws Exception {
        shadowOf(application).declareActionUnbindable(AdvertisingIdService.ACTION);
        assertNull(AdvertisingIdClient.getAdvertisingIdInfo(application));
    }
}
