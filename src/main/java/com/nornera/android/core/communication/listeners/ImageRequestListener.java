package com.nornera.android.core.communication.listeners;

import android.graphics.Bitmap;

import com.nornera.android.core.communication.interfaces.RequestListener;

/**
 * Receives the outcome of an image request: the decoded image, or the failure.
 */
public interface ImageRequestListener extends RequestListener<Bitmap>
{
}
