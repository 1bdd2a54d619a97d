/*
 * Checks that ServiceBinderConnection hands the binder received in onServiceConnected to the first
 * takeBinder call, and throws IllegalStateException on a second take.
 */
package com.revmob.identity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderConnectionTest {

    @Test
    public void handsOverTheBinderOnceAndRefusesASecondTake() {
        ServiceBinderConnection connection = new ServiceBinderConnection((byte) 0);
        IBinder binder = new Binder();
        // A null component name is accepted; only the binder is checked afterwards.
        connection.onServiceConnected(null, binder);
        assertSame(binder, connection.takeBinder());
        try {
            connection.takeBinder();
            fail("second take must be refused");
        } catch (IllegalStateException expected) {
        }
    }
}
