/*
 * Keeps at most one LocationRecord for each LocationSource, keyed by the source the record
 * reports.
 */
package com.nornera.android.location.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Map of {@link LocationRecord.LocationSource} mapped to its {@link LocationRecord}
 */
public class SourceLocationMap
    implements Serializable
{
    private final HashMap<LocationRecord.LocationSource, LocationRecord> locations;

    public SourceLocationMap()
    {
        this.locations = new HashMap<>();
    }

    public void putLocation( LocationRecord locationRecord )
    {
        // Replaces any earlier record for the same source. The key is read here, so changing the
        // record's source afterwards leaves it filed under the old key.
        locations.put( locationRecord.getLocationSource(), locationRecord );
    }

    public LocationRecord getLocation( LocationRecord.LocationSource source )
    {
        // Returns null when no record was stored for that source.
        return locations.get( source );
    }
}
