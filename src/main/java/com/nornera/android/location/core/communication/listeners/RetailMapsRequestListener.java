package com.nornera.android.location.core.communication.listeners;

import com.nornera.android.core.communication.interfaces.RequestListener;

import org.json.JSONArray;

/**
 * Receives the outcome of a maps request: the maps of a retail, each a JSON object with its "id",
 * "name" and "floor".
 */
public interface RetailMapsRequestListener extends RequestListener<JSONArray>
{
}
