package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.location.models.MapSvgObject;

/**
 * Receives the outcome of a map image request: the map read from its SVG image.
 */
public interface RetailMapImageRequestListener extends RequestListener<MapSvgObject>
{
}
