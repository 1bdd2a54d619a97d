/*
 * Collects one location report (app and device ids, Wi-Fi scan updates, an Android geo location, a
 * geocoded address, sensor data, a session timestamp and a permission level) and turns it into a
 * LocationDataProto.LocationDataBuilder message. Callers fill it through the setters and then call
 * toProto, which reads every field once and writes only the values that are present. Missing
 * timestamps are sent as 0. equals and hashCode look only at the indoor and outdoor timestamps, so
 * two instances with the same times but different scans or addresses count as equal.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.location.private_.AppInfoProto;
import com.nornera.android.location.private_.LocationDataProto;
import com.nornera.android.location.private_.LocationUpdate;
import com.nornera.android.location.private_.PlatformProto;
import com.nornera.android.location.private_.ScanResultProto;
import com.nornera.android.location.private_.SensorProto;
import com.nornera.android.location.private_.SignalProto;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure for passing wifi scan results and location data around the library
 */
public final class LocationData
{
    private String appId;
    /**
     * Boxed so that null can mean "no scan yet"; getIndoorTimestamp reports null as 0.
     */
    private Long indoorTimestamp;
    /**
     * Starts as an empty list so that hasScanResults and the signal loop in toProto work before
     * setScanData is ever called.
     */
    private List<LocationUpdate> scanResults = new ArrayList<LocationUpdate>();
    private List<LocationDataProto.WifiSignal> signals;
    private List<SensorProto.SensorInfo> sensorData;
    private Long sessionTimestamp;
    private String advertisingId;
    private String norneRaId;

    private SerializableAddress address;
    private android.location.Location geoLocation;
    /**
     * Copied from the location's time in setGeoLocation. It is read only by equals, hashCode and
     * toString.
     */
    private Long outdoorTimestamp;
    private Boolean mockFlag;

    /**
     * Stays 0 unless set, and toProto maps 0 to NONE.
     */
    private int locationPermission;


    public List<LocationUpdate> getScanResults()
    {
        return scanResults;
    }

    long getIndoorTimestamp()
    {
        // Unboxes the stored value, or returns 0 when no scan data has been set.
        return indoorTimestamp != null ? indoorTimestamp : 0;
    }

    /**
     * Checks if this data structure contains any scan results.
     *
     * @return True if there are scan results available.
     */
    public boolean hasScanResults()
    {
        // Checks for null before size, so a null list passed to setScanData makes this return
        // false rather than throw.
        return getScanResults() != null && getScanResults().size() > 0;
    }

    /**
     * Checks if this data structure contains any geographic location.
     *
     * @return True if there is geographic location (either coarse or fine) available.
     */
    public boolean hasGeoLocation()
    {
        return geoLocation != null;
    }

    /**
     * Checks if this data structure contains any location.
     *
     * @return True if there is any location (or, scan results or geographic) available.
     */
    public boolean hasAnyLocation()
    {
        return hasScanResults() || hasGeoLocation();
    }

    public Double getLongitude()
    {
        // Boxed Double, so callers get null instead of 0.0 when no location is set.
        return geoLocation != null ? geoLocation.getLongitude() : null;
    }

    public Double getLatitude()
    {
        return geoLocation != null ? geoLocation.getLatitude() : null;
    }

    public android.location.Location getGeoLocation()
    {
        return geoLocation;
    }

    long getLocationTime()
    {
        // Returns 0 when there is no location, matching the indoor timestamp's default.
        return geoLocation != null ? geoLocation.getTime() : 0;
    }

    public SerializableAddress getAddress()
    {
        return address;
    }

    /**
     * Sets the advertising Id.
     *
     * @param advertisingId
     *         the advertising Id of this device
     */
    public void setAdvertisingId( String advertisingId )
    {
        this.advertisingId = advertisingId;
    }

    /**
     * Sets the NorneRa Id.
     *
     * @param norneRaId
     *         the NorneRa Id of this device
     */
    public void setNorneRaId( String norneRaId )
    {
        this.norneRaId = norneRaId;
    }

    public void setAppId( String appId )
    {
        this.appId = appId;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up here and
     * in toProto. The long argument is autoboxed, so after this call indoorTimestamp is never
     * null.
     */
    @VisibleForTesting
    public void setScanData( List<LocationUpdate> scanData, long indoorTimestamp )
    {
        this.scanResults = scanData;
        this.indoorTimestamp = indoorTimestamp;
    }

    public void setAddress( SerializableAddress address )
    {
        this.address = address;
    }

    public void setGeoLocation( android.location.Location geoLocation )
    {
        this.geoLocation = geoLocation;
        // Calls getTime on the argument, so a non-null location is expected.
        this.outdoorTimestamp = geoLocation.getTime();
    }

    public void setLocationPermission( int locationPermission )
    {
        this.locationPermission = locationPermission;
    }

    public void setSensorData( List<SensorProto.SensorInfo> sensorData )
    {
        this.sensorData = sensorData;
    }

    public void setSessionTimestamp( Long sessionTimestamp )
    {
        this.sessionTimestamp = sessionTimestamp;
    }


    /**
     * Converts this object to protocol buffer structure
     *
     * @return LocationDataBuilder instance
     */
    public LocationDataProto.LocationDataBuilder toProto()
    {
        // Builds the message in this order: app info, coordinates, timestamps, one signal per scan
        // update, extra lists, address fields, then the permission.
        LocationDataProto.LocationDataBuilder.Builder dataBuilder = LocationDataProto.LocationDataBuilder
                                                                            .newBuilder();

        // The platform is written as ANDROID on every call.
        AppInfoProto.AppInfoBuilder.Builder appInfoBuilder = AppInfoProto.AppInfoBuilder.newBuilder()
                                                                     .setPlatform( PlatformProto.Platform.ANDROID );

        // Each id is copied only when it has been set; otherwise the message field is left unset.
        if ( appId != null )
        {
            appInfoBuilder.setAppId( appId );
        }
        if ( advertisingId != null )
        {
            appInfoBuilder.setAdvertisingId( advertisingId );
        }
        if ( norneRaId != null )
        {
            appInfoBuilder.setNorneRaId( norneRaId );
        }

        // The SDK version name and code are written as fixed values each time.
        appInfoBuilder.setSdkVersion( "3.0.6" );
        appInfoBuilder.setSdkVersionCode( 30006 );

        dataBuilder.setAppInfo( appInfoBuilder.build() );


        if ( hasGeoLocation() )
        {
            // Latitude and longitude are sent only when a location is present, and accuracy only
            // when the location reports one.
            dataBuilder.setLatitude( this.geoLocation.getLatitude() )
                    .setLongitude( this.geoLocation.getLongitude() );

            if ( this.geoLocation.hasAccuracy() )
            {
                dataBuilder.setAccuracy( this.geoLocation.getAccuracy() );
            }
        }

        // Both timestamps are always written, as 0 when missing, so the receiver cannot tell
        // "unset" from zero.
        dataBuilder.setIndoorTimestamp( getIndoorTimestamp() );
        dataBuilder.setLocationTimestamp( getLocationTime() );
        // Each LocationUpdate becomes one signal. Its BSSID is wrapped in a scan-result builder,
        // and the signal level is added next to it.
        for ( LocationUpdate locationUpdate : this.getScanResults() )
        {
            ScanResultProto.ScanResultBuilder.Builder bssidScanBuilder = ScanResultProto.ScanResultBuilder.newBuilder()
                                                                                 .setBssid( locationUpdate.getBssid() );
            SignalProto.SignalProtoBuilder.Builder signalBuilder = SignalProto.SignalProtoBuilder.newBuilder()
                                                                           .setScanResult( bssidScanBuilder )
                                                                           .setLevel( locationUpdate.getLevel() );

            // The connected flag is written only when true, so a false value leaves the message
            // default in place.
            if ( locationUpdate.isConnected() )
            {
                signalBuilder.setConnected( locationUpdate.isConnected() );
            }
            // The per-update timestamp is copied only when the update reports having one.
            if ( locationUpdate.hasTimestamp() )
            {
                signalBuilder.setTimestamp( locationUpdate.getTimestamp() );
            }

            dataBuilder.addSignal( signalBuilder.build() );
        }

        // These lists are appended as given when non-null, after the scan-derived signals.
        if ( signals != null )
        {
            dataBuilder.addAllWifiSignals( signals );
        }

        if ( sensorData != null )
        {
            dataBuilder.addAllSensorData( sensorData );
        }

        if ( sessionTimestamp != null )
        {
            dataBuilder.setSessionTimestamp( sessionTimestamp );
        }

        if ( mockFlag != null )
        {
            dataBuilder.setMockFlag( mockFlag );
        }

        // Address
        if ( address != null )
        {
            // Each address field is copied only when non-null, so empty strings are still sent
            // here.
            if ( address.getCountryCode() != null )
            {
                dataBuilder.setCountryCode( address.getCountryCode() );
            }
            if ( address.getCountryName() != null )
            {
                dataBuilder.setCountryName( address.getCountryName() );
            }
            if ( address.getAdminArea() != null )
            {
                dataBuilder.setAdminArea( address.getAdminArea() );
            }
            if ( address.getSubAdminArea() != null )
            {
                dataBuilder.setSubAdminArea( address.getSubAdminArea() );
            }
            if ( address.getLocality() != null )
            {
                dataBuilder.setLocality( address.getLocality() );
            }
            if ( address.getSubLocality() != null )
            {
                dataBuilder.setSubLocality( address.getSubLocality() );
            }
            if ( address.getThoroughfare() != null )
            {
                dataBuilder.setThoroughfare( address.getThoroughfare() );
            }
            if ( address.getSubThoroughfare() != null )
            {
                dataBuilder.setSubThoroughfare( address.getSubThoroughfare() );
            }
            if ( address.getPostalCode() != null )
            {
                dataBuilder.setPostalCode( address.getPostalCode() );
            }
            if ( address.getLocale() != null )
            {
                // The locale is turned into a string by LocaleHelper before it is stored.
                dataBuilder.setAddressLocale( LocaleHelper.localeToString( address.getLocale() ) );
            }
        }

        LocationDataProto.LocationPermission locationPermission;

        // 1 is the coarse permission, 2 the fine one, anything else means no permission
        switch ( this.locationPermission )
        {
            // For example, a stored 2 becomes FINE, while 0, 3 or -1 all fall to NONE.
            case 1:
            {
                locationPermission = LocationDataProto.LocationPermission.COARSE;
                break;
            }
            case 2:
            {
                locationPermission = LocationDataProto.LocationPermission.FINE;
                break;
            }
            default:
            {
                locationPermission = LocationDataProto.LocationPermission.NONE;
            }
        }

        dataBuilder.setLocationPermission( locationPermission );

        return dataBuilder.build();
    }

    @Override
    public int hashCode()
    {
        // Uses the same two timestamps as equals, so equal objects hash alike. With both
        // timestamps null the result is 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( indoorTimestamp == null ) ? 0 : indoorTimestamp.hashCode() );
        result = prime * result + ( ( outdoorTimestamp == null ) ? 0 : outdoorTimestamp.hashCode() );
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
        if ( !( obj instanceof LocationData ) )
        {
            return false;
        }
        LocationData other = ( LocationData ) obj;
        // Compares the timestamps null-safely: two nulls match, while null against a value does
        // not.
        if ( indoorTimestamp == null )
        {
            if ( other.indoorTimestamp != null )
            {
                return false;
            }
        }
        else if ( !indoorTimestamp.equals( other.indoorTimestamp ) )
        {
            return false;
        }
        if ( outdoorTimestamp == null )
        {
            if ( other.outdoorTimestamp != null )
            {
                return false;
            }
        }
        else if ( !outdoorTimestamp.equals( other.outdoorTimestamp ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // sessionTimestamp, sensor data, the extra Wi-Fi signals and the mock flag are not
        // included in this text.
        return "LocationData{"
                       + "appId='" + appId + '\''
                       + ", indoorTimestamp=" + indoorTimestamp
                       + ", scanResults=" + scanResults.toString()
                       + ", advertisingId='" + advertisingId + '\''
                       + ", norneRaId='" + norneRaId + '\''
                       + ", address=" + address
                       + ", geoLocation=" + geoLocation
                       + ", outdoorTimestamp=" + outdoorTimestamp
                       + ", location permission=" + locationPermission
                       + '}';
    }
}
