/*
 * Stand-in for the device's advertising-id service (the one the device's Google Play services run,
 * bound with the action below in their package). It answers the service's two calls: 1 the
 * advertising id, 2 the limit-tracking flag. The id is made at random once per run.
 *
 * Robolectric binds nothing by itself; register the service's binder for the client's intent:
 *   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(AdvertisingIdService.intent(),
 *       new ComponentName(AdvertisingIdService.PACKAGE, AdvertisingIdService.class.getName()),
 *       new AdvertisingIdService().onBind(null));
 */
package advertisingid;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Service {

    public static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The device's advertising id. */
    public static String advertisingId = UUID.randomUUID().toString();
    /** Whether the user has limited ad tracking. */
    public static boolean limitAdTracking;

    /** The intent the service is bound with. */
    public static Intent intent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != 1 && code != 2) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(advertisingId);
                } else {
                    reply.writeInt(limitAdTracking ? 1 : 0);
                }
                return true;
            }
        };
    }
}
