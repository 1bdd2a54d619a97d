/*
 * Talks to the advertising-id service through raw Binder transactions on its interface descriptor,
 * with no generated stub. getAdvertisingIdInfo binds the service, takes its IBinder from
 * ServiceBinderConnection and makes call twice, once for the id and once for the flag. It unbinds
 * in every case.
 */
package com.revmob.identity;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads the device's advertising id from its advertising-id service.
 */
public final class AdvertisingIdClient
{
  private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  
  private AdvertisingIdClient() {}
  
  /**
   * Binds the device's advertising-id service and asks it for the id and the limit-tracking flag.
   * Blocks until the service is connected, so call it off the UI thread.
   *
   * @return the id and flag, or null when the device has no such service
   */
  public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws RemoteException
  {
    ServiceBinderConnection connection = new ServiceBinderConnection((byte) 0);
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    // false means no service in that package answered the intent, so the method answers null.
    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      return null;
    }
    try
    {
      IBinder binder = connection.takeBinder();
      // Both transactions share one binder, id first and flag second. Any non-zero int in the
      // flag's reply means tracking is limited.
      return new AdvertisingIdInfo(call(binder, 1).readString(), call(binder, 2).readInt() != 0);
    }
    finally
    {
      // In finally, so a RemoteException from either transaction still unbinds.
      context.unbindService(connection);
    }
  }
  
  // Transaction 1 answers the id, 2 the limit-tracking flag (asked with a true argument).
  private static Parcel call(IBinder binder, int code) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      if (code == 2) {
        data.writeInt(1);
      }
      binder.transact(code, data, reply, 0);
      // Rethrows an exception the service wrote into the reply, so a remote failure surfaces as an
      // exception rather than as a bad value.
      reply.readException();
      return reply;
    }
    finally
    {
      // Only the request parcel is recycled; the reply goes back to the caller to read.
      data.recycle();
    }
  }
}
