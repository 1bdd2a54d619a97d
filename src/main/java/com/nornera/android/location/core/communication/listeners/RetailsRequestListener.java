package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.communication.interfaces.RequestListener;

import org.json.JSONArray;

/**
 * Receives the outcome of a retails request: the retails of the maps server, each a JSON object
 * with its "id", "name" and "image_id".
 */
public interface RetailsRequestListener extends RequestListener<JSONArray>
{
}
