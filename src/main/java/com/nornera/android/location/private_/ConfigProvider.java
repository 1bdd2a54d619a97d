/*
 * Lazily creates one shared configuration object that supplies the service's fixed timing values.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Configuration of the location service.
 */
public class ConfigProvider {

  /**
   * Two minutes, which is 120000 ms.
   */
  private static final long SHUTDOWN_DELAY = TimeUnit.MINUTES.toMillis(2);

  private static ConfigProvider instance;

  /**
   * The configuration is the same for every context of the app.
   */
  public static synchronized ConfigProvider getInstance(Context context) {
    if (instance == null) {
      // Created once, under the class lock.
      instance = new ConfigProvider();
    }
    return instance;
  }

  /**
   * Milliseconds a service in power saving mode waits for a command before it shuts itself down.
   */
  public long getShutdownDelay() {
    return SHUTDOWN_DELAY;
  }
}
