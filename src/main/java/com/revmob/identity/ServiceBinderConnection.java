/*
 * A service connection that hands the binder from the connect callback to one waiting caller
 * through a single-slot queue.
 */
package com.revmob.identity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceBinderConnection
  implements ServiceConnection
{
  private boolean connected = false;
  /**
   * With a capacity of one, the callback's put waits while an earlier binder is still untaken.
   */
  private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);
  
  private ServiceBinderConnection() {}
  
  ServiceBinderConnection(byte unused)
  {
    this();
  }
  
  // The binder may only be taken once; blocks until the service is connected.
  public final IBinder takeBinder()
  {
    try
    {
      // The flag is set before waiting, so a second call throws IllegalStateException even while
      // the first is still blocked. An interruption during take is rethrown unchecked.
      if (this.connected) {
        throw new IllegalStateException();
      }
      this.connected = true;
      return this.binderQueue.take();
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    try
    {
      // If the thread is interrupted while waiting to put, this binder is dropped.
      this.binderQueue.put(service);
    }
    catch (InterruptedException ignored) {}
  }
  
  public final void onServiceDisconnected(ComponentName name) {}
  
  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
