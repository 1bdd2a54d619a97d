package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.location.models.Store;

import java.util.List;

/**
 * Receives the outcome of a stores request: the stores of a retail, named in the requested
 * locale.
 */
public interface StoresRequestListener extends RequestListener<List<Store>>
{
}
