package com.nornera.android.location.models;

import android.location.Address;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.serialization.json.Jsonable;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Serializable} representation of an {@link Address}. Constructing this class from
 * an existing address will only keep the most basic information (address lines will not be
 * serialized).
 */
public class SerializableAddress
    implements Jsonable
{
    /**
     * If instances go through Java serialization, changing this value makes forms stored under the
     * old value fail to read back.
     */
    private static final long serialVersionUID = 2394237431480133426L;

    /**
     * The locale is serialized and is compared in equals and hashCode, but isEmpty does not check
     * it.
     */
    private Locale locale;
    private String countryName;
    private String countryCode;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;


    /**
     * Default constructor.
     */
    public SerializableAddress()
    {
        super();
    }


    /**
     * Constructs a SerializableAddress from an Android {@link Address}. Only the most basic fields
     * are taken into account (address lines are not serialized).
     *
     * @param address The Address to be converted to SerializableAddress
     */
    public SerializableAddress( Address address )
    {
        // The address must not be null, since its getters are called unconditionally. The locale
        // is assigned directly and address lines are never read.
        this.locale = address.getLocale();

        setCountryName( address.getCountryName() );
        setCountryCode( address.getCountryCode() );
        setAdminArea( address.getAdminArea() );
        setSubAdminArea( address.getSubAdminArea() );
        setLocality( address.getLocality() );
        setSubLocality( address.getSubLocality() );
        setThoroughfare( address.getThoroughfare() );
        setSubThoroughfare( address.getSubThoroughfare() );
        setPostalCode( address.getPostalCode() );
    }

    /**
     * Writes the non-empty fields into json, or into a new object when json is null, and returns
     * that object. In a supplied object, keys with the same names are overwritten and other keys
     * are kept. Key names must stay in step with parseFromJSON and toMap.
     */
    public JSONObject parseToJSON( JSONObject json )
        throws InvalidMappingException
    {
        try
        {
            if ( json == null )
            {
                json = new JSONObject();
            }

            // Fields that Validator.isNullOrEmpty rejects are left out rather than written as
            // null, so a reader sees the key as absent. Example: countryName "" produces no
            // country_name key, and parsing that JSON into a new instance leaves countryName null.
            if ( !Validator.isNullOrEmpty( countryName ) )
            {
                json.put( "country_name", countryName );
            }
            if ( !Validator.isNullOrEmpty( countryCode ) )
            {
                json.put( "geo_country_iso", countryCode );
            }
            if ( !Validator.isNullOrEmpty( adminArea ) )
            {
                json.put( "admin_area", adminArea );
            }
            if ( !Validator.isNullOrEmpty( subAdminArea ) )
            {
                json.put( "sub_admin_area", subAdminArea );
            }
            if ( !Validator.isNullOrEmpty( locality ) )
            {
                json.put( "locality", locality );
            }
            if ( !Validator.isNullOrEmpty( subLocality ) )
            {
                json.put( "sub_locality", subLocality );
            }
            if ( !Validator.isNullOrEmpty( thoroughfare ) )
            {
                json.put( "thoroughfare", thoroughfare );
            }
            if ( !Validator.isNullOrEmpty( subThoroughfare ) )
            {
                json.put( "sub_thoroughfare", subThoroughfare );
            }
            if ( !Validator.isNullOrEmpty( postalCode ) )
            {
                json.put( "postal_code", postalCode );
            }
            // Only null is checked for the locale. It is written in the string form LocaleHelper
            // produces, which parseFromJSON reads back with localeFromString.
            if ( locale != null )
            {
                json.put( "address_locale", LocaleHelper.localeToString( locale ) );
            }

            return json;
        }
        catch ( JSONException e )
        {
            // Any JSON failure surfaces as InvalidMappingException, the only checked exception
            // this method declares.
            throw new InvalidMappingException( "Address serialization has failed", e );
        }
    }

    @Override
    public JSONObject parseToJSON()
        throws InvalidMappingException
    {
        // Passing null makes the overload build a new JSONObject.
        return parseToJSON( null );
    }

    /**
     * json must not be null. A missing key leaves the matching field unchanged, so parsing into a
     * reused instance merges with its current values instead of clearing them. The keys mirror
     * those written by parseToJSON.
     */
    @Override
    public void parseFromJSON( JSONObject json )
        throws InvalidMappingException
    {
        try
        {
            if ( json.has( "country_name" ) )
            {
                countryName = json.getString( "country_name" );
            }
            if ( json.has( "geo_country_iso" ) )
            {
                countryCode = json.getString( "geo_country_iso" );
            }
            if ( json.has( "admin_area" ) )
            {
                adminArea = json.getString( "admin_area" );
            }
            if ( json.has( "sub_admin_area" ) )
            {
                subAdminArea = json.getString( "sub_admin_area" );
            }
            if ( json.has( "locality" ) )
            {
                locality = json.getString( "locality" );
            }
            if ( json.has( "sub_locality" ) )
            {
                subLocality = json.getString( "sub_locality" );
            }
            if ( json.has( "thoroughfare" ) )
            {
                thoroughfare = json.getString( "thoroughfare" );
            }
            if ( json.has( "sub_thoroughfare" ) )
            {
                subThoroughfare = json.getString( "sub_thoroughfare" );
            }
            if ( json.has( "postal_code" ) )
            {
                postalCode = json.getString( "postal_code" );
            }
            if ( json.has( "address_locale" ) )
            {
                locale = LocaleHelper.localeFromString( json.getString( "address_locale" ) );
            }
        }
        catch ( JSONException e )
        {
            throw new InvalidMappingException( "Address serialization has failed", e );
        }
    }

    /**
     * Returns a map with the address data.
     */
    public Map<String, Serializable> toMap()
    {
        // Uses the same key names as parseToJSON, including geo_country_iso and address_locale for
        // the two fields toDefaultMap leaves out.
        HashMap<String, Serializable> map = new HashMap<>();

        toDefaultMap( map );

        if ( !Validator.isNullOrEmpty( countryCode ) )
        {
            map.put( "geo_country_iso", countryCode );
        }

        if ( locale != null )
        {
            map.put( "address_locale", LocaleHelper.localeToString( locale ) );
        }

        return map;

    }

    /**
     * Returns a map with the address data, using the visit keys for country and locale.
     */
    public Map<String, Serializable> toVisitMap()
    {
        // Same content as toMap, except that country code and locale go under country and locale.
        // All other keys are identical.
        HashMap<String, Serializable> map = new HashMap<>();

        toDefaultMap( map );

        if ( !Validator.isNullOrEmpty( countryCode ) )
        {
            map.put( "country", countryCode );
        }

        if ( locale != null )
        {
            map.put( "locale", LocaleHelper.localeToString( locale ) );
        }

        return map;
    }

    /**
     * Fills the keys shared by toMap and toVisitMap. Country code and locale are left to the
     * callers because their key names differ between the two maps. Empty values are skipped here
     * as in parseToJSON.
     */
    private void toDefaultMap( Map<String, Serializable> map )
    {
        if ( !Validator.isNullOrEmpty( countryName ) )
        {
            map.put( "country_name", countryName );
        }
        if ( !Validator.isNullOrEmpty( adminArea ) )
        {
            map.put( "admin_area", adminArea );
        }
        if ( !Validator.isNullOrEmpty( subAdminArea ) )
        {
            map.put( "sub_admin_area", subAdminArea );
        }
        if ( !Validator.isNullOrEmpty( locality ) )
        {
            map.put( "locality", locality );
        }
        if ( !Validator.isNullOrEmpty( subLocality ) )
        {
            map.put( "sub_locality", subLocality );
        }
        if ( !Validator.isNullOrEmpty( thoroughfare ) )
        {
            map.put( "thoroughfare", thoroughfare );
        }
        if ( !Validator.isNullOrEmpty( subThoroughfare ) )
        {
            map.put( "sub_thoroughfare", subThoroughfare );
        }
        if ( !Validator.isNullOrEmpty( postalCode ) )
        {
            map.put( "postal_code", postalCode );
        }
    }

    /**
     * The name of the country we're interested in if Address is for country lookup.
     *
     * @return localized country name
     */
    public String getCountryName()
    {
        return countryName;
    }

    /**
     * Sets the localized name of the country associated with Address.
     *
     * @param countryName
     *         localized country name
     */
    public void setCountryName( String countryName )
    {
        this.countryName = countryName;
    }

    /**
     * The country code for the Address.
     *
     * @return the country code
     */
    public String getCountryCode()
    {
        return countryCode;
    }

    /**
     * Sets the country code for the Address.
     *
     * @param countryCode
     *         country code from ISO 3166
     */
    public void setCountryCode( String countryCode )
    {
        this.countryCode = countryCode;
    }

    /**
     * The highest administrative subdivision which is not the country, which is usually the
     * province / state.
     *
     * @return An administrative area name. May be null
     */
    public String getAdminArea()
    {
        return adminArea;
    }

    /**
     * Sets the highest administrative subdivision which is not the country.
     *
     * @param adminArea
     *         Administrative area name
     */
    public void setAdminArea( String adminArea )
    {
        this.adminArea = adminArea;
    }

    /**
     * The sub-division of the admin area, which is usually the county.
     *
     * @return the sub-admin area. May be null.
     */
    public String getSubAdminArea()
    {
        return subAdminArea;
    }

    /**
     * Sets that sub-division of the admin area.
     *
     * @param subAdminArea
     *         the sub-admin area.
     */
    public void setSubAdminArea( String subAdminArea )
    {
        this.subAdminArea = subAdminArea;
    }

    /**
     * The locality which is usually the city.
     *
     * @return the locality. May be null.
     */
    public String getLocality()
    {
        return locality;
    }

    /**
     * Sets the locality.
     *
     * @param locality
     *         the locality, e.g. city name.
     */
    public void setLocality( String locality )
    {
        this.locality = locality;
    }

    public void setLocale( Locale locale )
    {
        this.locale = locale;
    }

    /**
     * The sub-division of the locality.
     *
     * @return the sub-locality. May be null.
     */
    public String getSubLocality()
    {
        return subLocality;
    }

    /**
     * Sets the sub-divisions of the locality.
     *
     * @param subLocality
     *         the sub-locality
     */
    public void setSubLocality( String subLocality )
    {
        this.subLocality = subLocality;
    }

    /**
     * The main address line.
     *
     * @return the thoroughfare. May be null.
     */
    public String getThoroughfare()
    {
        return thoroughfare;
    }

    /**
     * Sets the main address line.
     *
     * @param thoroughfare
     *         the main address line. Example: "1600 St John Street"
     */
    public void setThoroughfare( String thoroughfare )
    {
        this.thoroughfare = thoroughfare;
    }

    /**
     * The sub-division of a location within a address.
     *
     * @return the sub-thoroughfare. May be null.
     */
    public String getSubThoroughfare()
    {
        return subThoroughfare;
    }

    /**
     * Sets the sub-division of a location within the address.
     *
     * @param subThoroughfare
     *         the sub-thoroughfare. Example: "20"
     */
    public void setSubThoroughfare( String subThoroughfare )
    {
        this.subThoroughfare = subThoroughfare;
    }

    /**
     * The postal code.
     *
     * @return the postal code, May be null.
     */
    public String getPostalCode()
    {
        return postalCode;
    }

    /**
     * Sets the postal code.
     *
     * @param postalCode
     *         the postal code.
     */
    public void setPostalCode( String postalCode )
    {
        this.postalCode = postalCode;
    }

    public Locale getLocale()
    {
        return locale;
    }


    /**
     * Only null counts as missing here, while the serializers also skip empty strings, and the
     * locale is not checked. So an address whose fields are all "" is not empty yet produces no
     * field keys, and one holding only a locale is empty.
     */
    public boolean isEmpty()
    {
        return ( countryCode == null &&
            countryName == null &&
            adminArea == null &&
            subAdminArea == null &&
            locality == null &&
            subLocality == null &&
            thoroughfare == null &&
            subThoroughfare == null &&
            postalCode == null );
    }

    @Override
    public String toString()
    {
        return "SerializableAddress"
                       + "{"
                       + ", countryName='" + countryName + '\'' + ", countryCode='" + countryCode + '\''
                       + ", adminArea='" + adminArea + '\''
                       + ", subAdminArea='" + subAdminArea + '\''
                       + ", locality='" + locality + '\''
                       + ", subLocality='" + subLocality + '\''
                       + ", thoroughfare='" + thoroughfare + '\''
                       + ", subThoroughfare='" + subThoroughfare + '\''
                       + ", postalCode='" + postalCode + '\''
                       + ", locale=" + locale + '}';
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( !( o instanceof SerializableAddress ) )
        {
            return false;
        }

        SerializableAddress that = ( SerializableAddress ) o;

        // All ten fields take part, matching hashCode. The instanceof test lets a subclass
        // instance compare equal to a plain SerializableAddress with the same values.
        return !( locale != null ? !locale.equals( that.locale ) : that.locale != null )
                       && !( countryName != null ? !countryName.equals( that.countryName ) :
                                     that.countryName != null )
                       && !( countryCode != null ? !countryCode.equals( that.countryCode ) :
                                     that.countryCode != null )
                       && !( adminArea != null ?
                                     !adminArea.equals( that.adminArea ) :
                                     that.adminArea != null )
                       && !( subAdminArea != null ?
                                     !subAdminArea.equals( that.subAdminArea ) :
                                     that.subAdminArea != null )
                       && !( locality != null ? !locality.equals( that.locality ) :
                                     that.locality != null )
                       && !( subLocality != null ?
                                     !subLocality.equals( that.subLocality ) :
                                     that.subLocality != null )
                       && !( thoroughfare != null ?
                                     !thoroughfare.equals( that.thoroughfare ) :
                                     that.thoroughfare != null )
                       && !( subThoroughfare != null ?
                                     !subThoroughfare.equals( that.subThoroughfare ) :
                                     that.subThoroughfare != null ) && !( postalCode != null ?
                                                                                  !postalCode.equals(
                                                                                          that.postalCode ) :
                                                                                  that.postalCode != null );

    }

    @Override
    public int hashCode()
    {
        // Built from the same fields as equals, so equal addresses hash alike. A new field has to
        // be added to both methods. The field order differs from equals, which does not affect the
        // result.
        int result = adminArea != null ? adminArea.hashCode() : 0;
        result = 31 * result + ( subAdminArea != null ? subAdminArea.hashCode() : 0 );
        result = 31 * result + ( countryName != null ? countryName.hashCode() : 0 );
        result = 31 * result + ( countryCode != null ? countryCode.hashCode() : 0 );
        result = 31 * result + ( locality != null ? locality.hashCode() : 0 );
        result = 31 * result + ( subLocality != null ? subLocality.hashCode() : 0 );
        result = 31 * result + ( thoroughfare != null ? thoroughfare.hashCode() : 0 );
        result = 31 * result + ( subThoroughfare != null ? subThoroughfare.hashCode() : 0 );
        result = 31 * result + ( postalCode != null ? postalCode.hashCode() : 0 );
        result = 31 * result + ( locale != null ? locale.hashCode() : 0 );
        return result;
    }
}
