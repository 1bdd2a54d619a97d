/*
 * Reads the display metrics of the context's resources on every call and returns the density, the
 * pixel size or the dp size, with nothing cached.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornera.android.core.models.Size;

/**
 * Reads the size and density of the device's screen.
 */
public final class ScreenHelper
{

  private ScreenHelper()
  {
  }

  /**
   * Returns the screen's density: the number of pixels in a dp.
   */
  public static float getDensity(Context context)
  {
    return context.getResources().getDisplayMetrics().density;
  }

  /**
   * Returns the screen's size in pixels.
   */
  public static Size getScreenSizeInPx(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new Size(metrics.widthPixels, metrics.heightPixels);
  }

  /**
   * Returns the screen's size in dp.
   */
  public static Size getScreenSizeInDp(Context context)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Each pixel count is divided by the density and rounded to the nearest whole dp: 1080 px at
    // density 2.625 gives 411.43, so 411.
    return new Size(Math.round(metrics.widthPixels / metrics.density),
        Math.round(metrics.heightPixels / metrics.density));
  }
}
