/*
 * Holds the state of one location source: its timestamp, a last-update time and two linked flags.
 * Enabling a record also activates it, and deactivating it also disables it, so through these
 * setters an enabled record is always active. equals and hashCode use the source, the timestamp
 * and both flags, but leave out lastUpdate.
 */
package com.nornera.android.location.models;

import java.io.Serializable;

/**
 * Container for a location source and its meta information
 */
public class LocationRecord implements Serializable
{
    /**
     * Source a location was obtained from
     */
    public enum LocationSource
    {
        WIFI,
        GPS,
        NETWORK,
        GEOCODE,
        DEAD_RECKONING,
        NORNERA_LOCATION,
        NORNERA_SERVICE
    }


    private LocationSource locationSource;
    private long timestamp;
    private boolean enabled;
    private boolean active;
    private long lastUpdate;

    /**
     * Both flags start false and both times start at 0.
     */
    public LocationRecord( LocationSource locationSource )
    {
        this.setLocationSource( locationSource );
    }

    public LocationSource getLocationSource()
    {
        return locationSource;
    }

    public void setLocationSource( LocationSource locationSource )
    {
        this.locationSource = locationSource;
    }


    public void setTimestamp( long timestamp )
    {
        this.timestamp = timestamp;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * When enable is true, this calls setActive(true), which stops there because active is then
     * true. Passing false leaves active unchanged.
     */
    public void setEnabled( boolean enable )
    {
        this.enabled = enable;

        if ( enable )
        {
            setActive( true );
        }
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Sets whether this location is active. Deactivating it also disables it.
     */
    public void setActive( boolean active )
    {

        // When this is false it calls setEnabled(false), which does not call back because enable
        // is false, so the two setters recurse at most one level.
        this.active = active;

        if ( !this.active )
        {
            setEnabled( false );
        }
    }


    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate( long lastUpdate )
    {
        this.lastUpdate = lastUpdate;
    }


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. The next line
        // folds the long's high and low 32 bits together, as Long.hashCode does.
        result = prime * result + ( active ? 1231 : 1237 );
        result = prime * result + ( enabled ? 1231 : 1237 );
        result = prime * result + ( int ) ( timestamp ^ ( timestamp >>> 32 ) );
        result = prime * result + ( ( locationSource == null ) ? 0 : locationSource.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Comparing classes, not using instanceof, means an instance of a subclass never equals a
        // plain LocationRecord.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        LocationRecord other = ( LocationRecord ) obj;
        if ( active != other.active )
        {
            return false;
        }
        if ( enabled != other.enabled )
        {
            return false;
        }
        if ( timestamp != other.timestamp )
        {
            return false;
        }
        if ( locationSource != other.locationSource )
        {
            return false;
        }
        return true;
    }
}
