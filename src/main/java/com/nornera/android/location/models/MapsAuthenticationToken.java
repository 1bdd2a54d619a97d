/*
 * Authentication token for the maps API: it takes its authentication URL from ApiEndpoints,
 * reports a fixed unique name and does nothing on upgrade or downgrade.
 */
package com.nornera.android.location.models;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.location.private_.ApiEndpoints;

public class MapsAuthenticationToken extends AuthenticationToken {

	/**
	 * Takes no credentials: after super(0) it calls restore with the context, while the other
	 * constructor hands the app key and secret to the parent.
	 */
	public MapsAuthenticationToken( Context context )
    {
        super(0);
        restore(context);
    }

    public MapsAuthenticationToken( Context context, String appKey, String secret )
    {
        super(context, 0, appKey, secret);
    }

    @Override
    public String getAuthenticationUrl() {
        return ApiEndpoints.MAPS_AUTHENTICATION.getUrl();
    }

    @Override
    public String getUniqueName() {
        return "MapsAuthenticationToken";
    }

    @Override
    protected void onUpgrade( int fromVersion, String jsonModel ) {}

    @Override
    protected void onDowngrade( int fromVersion, String jsonModel ) {}
}
