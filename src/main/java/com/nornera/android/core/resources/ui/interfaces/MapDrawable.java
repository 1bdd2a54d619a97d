/*
 * Contract for a map that supplies its image on demand, the float size of the whole map, and the
 * offset and size of the floor area inside the image.
 */
package com.nornera.android.core.resources.ui.interfaces;

import android.graphics.drawable.Drawable;

/**
 * A map that can be drawn: its image, its size, and the place and size of its floor in the image.
 */
public interface MapDrawable
{

  /**
   * Returns the map's image, drawn again when forceReload is true.
   */
  Drawable getImageDrawable(boolean forceReload);

  float getWidth();

  float getHeight();

  float getFloorWidth();

  float getFloorHeight();

  float getFloorX();

  float getFloorY();
}
