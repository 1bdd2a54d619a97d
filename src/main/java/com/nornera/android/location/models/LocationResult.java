/*
 * Holds one location fix that can carry an indoor position (x, y, floor, angle, precision), a
 * retail id, latitude and longitude, map orientation and scale, an address and optional sensor
 * particles. It converts that fix to and from JSON, and also to a protobuf LocationData, a Map and
 * the Location model. Absent values are null objects, except the two timestamps, which use 0 for
 * absent. The JSON, Map and protobuf writers skip absent values, so parseFromJSON can read back
 * what toJson writes. Instances are filled by parsing JSON, by updateFromLocation for the
 * geographic part, or by merging other results through copyFieldsTo and copyLocationTo, which
 * split the fields into an indoor half and a geographic half.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.serialization.json.Jsonable;
import com.nornera.android.location.private_.LocationProto;
import com.nornera.android.location.private_.SensorProto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult implements Jsonable, Serializable
{

	private static final String TAG = Logger.makeTag(LocationResult.class);

    /**
     * Timestamps of the indoor position and of the geographic fix. A value of 0 means unset and
     * keeps the key out of JSON and Map output.
     */
    private long inTs;
    private long outTs;

    /**
     * Indoor position; floor is written under the JSON and Map key z, and angle under ang.
     */
    private Float x;
    private Float y;
    private Integer floor;
    private Float angle;
    /**
     * Also travels as the weight of the position SensorInfo in toProto.
     */
    private Double precision;

    private String retailId;

    private Double longitude;
    private Double latitude;

    private Double mapOrientation;
    private Double mapScale;

    /**
     * Starts non-null so hasData can call isEmpty on a fresh instance; parseFromJSON replaces it
     * with a new instance on every call.
     */
    private SerializableAddress address = new SerializableAddress();
    /**
     * Transient, so Java serialization drops the particle list while keeping particlesTs, and
     * getParticles returns null after deserialization.
     */
    private transient List<SensorProto.SensorInfo> particles;
    private Long particlesTs;
    /**
     * Read from and written to JSON and Map as cs_level, but left out of equals, hashCode,
     * toProto, toLocation and both copy methods.
     */
    private Integer csLevel;

    public LocationResult()
    {
    }

    /**
     * Fields missing from the JSON keep their defaults (null, or 0 for the timestamps), while an
     * address object is still created.
     */
    public LocationResult( JSONObject jsonObject ) throws InvalidMappingException
    {
        parseFromJSON(jsonObject);
    }

    public String getRetailId()
    {
        return retailId;
    }

    public long getInTs()
    {
        return inTs;
    }

    public long getOutTs()
    {
        return outTs;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    /**
     * Returns the field itself, which is null when no particles key was parsed or after Java
     * deserialization.
     */
    public List<SensorProto.SensorInfo> getParticles()
    {
        return particles;
    }

    public Long getParticlesTs()
    {
        return particlesTs;
    }

    public SerializableAddress getAddress()
    {
        return address;
    }

    public boolean hasLatLng()
    {
        return this.latitude != null && this.longitude != null;
    }

    /**
     * Needs a retail id, the full lat/lng pair or a non-empty address; an indoor-only position
     * with no retail id counts as no data.
     */
    public boolean hasData()
    {
        return hasRetailId() || hasLatLng() || !this.address.isEmpty();
    }

    /**
     * Needs all four of precision, x, y and floor, but not angle; toProto uses this to decide
     * whether to send the position and inTs.
     */
    public boolean hasFullPosition()
    {
        return this.precision != null && this.x != null && this.y != null && this.floor != null;
    }

    public boolean hasRetailId()
    {
        return getRetailId() != null;
    }

    /**
     * Overwrites only the geographic half and outTs, taking the fix time in milliseconds since the
     * epoch; indoor fields, address and inTs stay as they were.
     */
    public void updateFromLocation( android.location.Location location )
    {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.outTs = location.getTime();
    }

    public void setAddress( SerializableAddress address )
    {
        this.address = address;
    }

    @Override
    public JSONObject parseToJSON()
    {
        return toJson(null);
    }

    /**
     * Writes into the given object, or into a new one when null, so callers can merge these keys
     * into an existing payload; existing keys with the same names are replaced.
     */
    public JSONObject toJson( JSONObject jsonObject )
    {
        if ( jsonObject == null )
        {
            jsonObject = new JSONObject();
        }

        // If any put fails, the remaining keys are skipped and the object is returned as filled so
        // far, with no error reported.
        try
        {
            if ( x != null )
            {
                jsonObject.put("x", x);
            }
            if ( y != null )
            {
                jsonObject.put("y", y);
            }
            if ( floor != null )
            {
                jsonObject.put("z", floor);
            }
            if ( precision != null )
            {
                jsonObject.put("precision", precision);
            }
            if ( angle != null )
            {
                jsonObject.put("ang", angle);
            }
            if ( retailId != null )
            {
                jsonObject.put("retail_id", retailId);
            }
            if ( mapOrientation != null )
            {
                jsonObject.put("map_orientation", mapOrientation);
            }
            if ( mapScale != null )
            {
                jsonObject.put("map_scale", mapScale);
            }
            // Zero counts as unset: inTs = 0 writes no in_ts key, and parsing that output leaves
            // inTs at 0 again.
            if ( inTs != 0 )
            {
                jsonObject.put("in_ts", inTs);
            }
            if ( outTs != 0 )
            {
                jsonObject.put("out_ts", outTs);
            }
            if ( latitude != null )
            {
                jsonObject.put("lat", latitude);
            }
            if ( longitude != null )
            {
                jsonObject.put("lng", longitude);
            }
            // The address gets this same top-level object, matching parseFromJSON, which also
            // reads the address from the top level.
            if ( address != null )
            {
                address.parseToJSON(jsonObject);
            }
            if ( csLevel != null )
            {
                jsonObject.put("cs_level", csLevel);
            }
            // Each particle becomes {x, y, z, weight}, the shape parseFromJSON requires for every
            // array entry.
            if ( particles != null )
            {
                JSONArray particlesArray = new JSONArray();
                for ( SensorProto.SensorInfo particle : particles )
                {
                    JSONObject particleObject = new JSONObject();

                    particleObject.put("x", particle.getX());
                    particleObject.put("y", particle.getY());
                    particleObject.put("z", particle.getZ());
                    particleObject.put("weight", particle.getWeight());

                    particlesArray.put(particleObject);
                }
                jsonObject.put("particles", particlesArray);
            }
            if ( particlesTs != null )
            {
                jsonObject.put("part_ts", particlesTs);
            }
        }
        catch ( InvalidMappingException | JSONException e )
        {

        }

        return jsonObject;
    }

	/**
	 * Uses the same key names as toJson, but leaves out ang, map_orientation, map_scale, cs_level,
	 * particles and part_ts, and always builds a new object.
	 */
	public JSONObject toCompactJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			if ( x != null )
			{
				jsonObject.put( "x", x );
			}
			if ( y != null )
			{
				jsonObject.put( "y", y );
			}
			if ( floor != null )
			{
				jsonObject.put( "z", floor );
			}
			if ( precision != null )
			{
				jsonObject.put( "precision", precision );
			}

			if ( retailId != null )
			{
				jsonObject.put( "retail_id", retailId );
			}
			if ( inTs != 0 )
			{
				jsonObject.put( "in_ts", inTs );
			}
			if ( outTs != 0 )
			{
				jsonObject.put( "out_ts", outTs );
			}
			if ( latitude != null )
			{
				jsonObject.put( "lat", latitude );
			}
			if ( longitude != null )
			{
				jsonObject.put( "lng", longitude );
			}
			if ( address != null )
			{
				address.parseToJSON( jsonObject );
			}
		}
		catch ( InvalidMappingException | JSONException e )
		{

		}

		return jsonObject;
	}

    /**
     * Only keys that are present overwrite fields, so calling this on a filled instance merges;
     * the address is the exception and is always replaced. A malformed value, or a particle
     * missing x, y, z or weight, raises InvalidMappingException, but fields assigned before the
     * failing key keep their new values.
     */
    @Override
    public void parseFromJSON( JSONObject jsonObject ) throws InvalidMappingException
    {
        try
        {
            if ( jsonObject.has("x") )
            {
                // Numbers are read as double and narrowed to float, so 0.1 comes back as the
                // nearest float, not the exact double.
                this.x = (float) jsonObject.getDouble("x");
            }
            if ( jsonObject.has("y") )
            {
                this.y = (float) jsonObject.getDouble("y");
            }
            if ( jsonObject.has("z") )
            {
                this.floor = jsonObject.getInt("z");
            }
            if ( jsonObject.has("precision") )
            {
                this.precision = jsonObject.getDouble("precision");
            }
            if ( jsonObject.has("ang") )
            {
                this.angle = (float) jsonObject.getDouble("ang");
            }
            if ( jsonObject.has("in_ts") )
            {
                this.inTs = jsonObject.getLong("in_ts");
            }
            if ( jsonObject.has("retail_id") )
            {
                this.retailId = jsonObject.getString("retail_id");
            }
            if ( jsonObject.has("map_orientation") )
            {
                this.mapOrientation = jsonObject.getDouble("map_orientation");
            }
            if ( jsonObject.has("map_scale") )
            {
                this.mapScale = jsonObject.getDouble("map_scale");
            }
            if ( jsonObject.has("lat") )
            {
                this.latitude = jsonObject.getDouble("lat");
            }
            if ( jsonObject.has("lng") )
            {
                this.longitude = jsonObject.getDouble("lng");
            }
            if ( jsonObject.has("out_ts") )
            {
                this.outTs = jsonObject.getLong("out_ts");
            }
            this.address = new SerializableAddress();
            address.parseFromJSON(jsonObject);

            if ( jsonObject.has("cs_level") )
            {
            	this.csLevel = jsonObject.getInt("cs_level");
            }

            if ( jsonObject.has("particles") )
            {
                // A present particles key always yields a new list, empty for an empty array,
                // replacing any earlier list.
                this.particles = new ArrayList<>();
                JSONArray particlesArray = jsonObject.getJSONArray("particles");
                for ( int i = 0; i < particlesArray.length(); i++ )
                {
                    JSONObject particle = particlesArray.getJSONObject(i);

                    this.particles.add(SensorProto.SensorInfo.newBuilder()
                                .setX(particle.getDouble("x"))
                                .setY(particle.getDouble("y"))
                                .setZ(particle.getInt("z"))
                                .setWeight(particle.getDouble("weight"))
                                .build());
                }

            }

            if ( jsonObject.has("part_ts") )
            {
                this.particlesTs = jsonObject.getLong("part_ts");
            }
        }
        catch ( JSONException e )
        {
            throw new InvalidMappingException("Invalid LocationResult json mapping", e);
        }
    }

    /**
     * Copies the indoor half (x, y, floor, precision, map orientation and scale, inTs) plus
     * retailId; angle, csLevel and particles are not copied.
     */
    public void copyFieldsTo( LocationResult target )
    {
        target.x = this.x;
        target.y = this.y;
        target.floor = this.floor;
        target.precision = this.precision;
        target.retailId = this.retailId;
        target.mapOrientation = this.mapOrientation;
        target.mapScale = this.mapScale;
        target.inTs = this.inTs;
    }

    /**
     * Copies the geographic half plus retailId. The address is assigned by reference, so both
     * results hold the same instance. When both copy methods run, the retailId from the last call
     * wins.
     */
    public void copyLocationTo( LocationResult target )
    {
        target.address = this.address;
        target.latitude = this.latitude;
        target.longitude = this.longitude;
        target.retailId = this.retailId;
        target.outTs = this.outTs;
    }

    @Override
    public String toString()
    {
        // Lists only position, retail id, lat/lng and address; the m-prefixed labels are output
        // text only.
        return "LocationResult{" +
                "mX=" + x +
                ", mY=" + y +
                ", mFloor=" + floor +
                ", mRetailId='" + retailId + '\'' +
                ", mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mAddress=" + address +
                '}';
    }

	/**
	 * Compares two LocationResults. Note that this method ignores the particles and particles timestamp.
	 */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        LocationResult that = (LocationResult) o;

        // csLevel is also left out. Floats compare through Float.equals, so NaN equals NaN while
        // 0.0f and -0.0f differ.
        if ( inTs != that.inTs )
        {
            return false;
        }
        if ( outTs != that.outTs )
        {
            return false;
        }
        if ( address != null ? !address.equals(that.address) : that.address != null )
        {
            return false;
        }
        if ( angle != null ? !angle.equals(that.angle) : that.angle != null )
        {
            return false;
        }
        if ( floor != null ? !floor.equals(that.floor) : that.floor != null )
        {
            return false;
        }
        if ( latitude != null ? !latitude.equals(that.latitude) : that.latitude != null )
        {
            return false;
        }
        if ( longitude != null ? !longitude.equals(that.longitude) : that.longitude != null )
        {
            return false;
        }
        if ( precision != null ? !precision.equals(that.precision) : that.precision != null )
        {
            return false;
        }
        if ( retailId != null ? !retailId.equals(that.retailId) : that.retailId != null )
        {
            return false;
        }
        if ( mapOrientation != null ? !mapOrientation.equals(that.mapOrientation) : that.mapOrientation != null )
        {
            return false;
        }
        if ( mapScale != null ? !mapScale.equals(that.mapScale) : that.mapScale != null )
        {
            return false;
        }
        if ( x != null ? !x.equals(that.x) : that.x != null )
        {
            return false;
        }
        return !( y != null ? !y.equals(that.y) : that.y != null );
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the fields equals compares, with each null counting as 0, so equal results
        // hash alike.
        int result = x != null ? x.hashCode() : 0;
        result = 31 * result + ( y != null ? y.hashCode() : 0 );
        result = 31 * result + ( floor != null ? floor.hashCode() : 0 );
        result = 31 * result + ( precision != null ? precision.hashCode() : 0 );
        result = 31 * result + ( angle != null ? angle.hashCode() : 0 );
        result = 31 * result + ( retailId != null ? retailId.hashCode() : 0 );
        result = 31 * result + ( mapOrientation != null ? mapOrientation.hashCode() : 0 );
        result = 31 * result + ( mapScale != null ? mapScale.hashCode() : 0 );
        // Longs fold to int by XORing their high and low halves: inTs = 4294967297 (high 1, low 1)
        // gives 4294967296, whose low 32 bits cast to int 0.
        result = 31 * result + (int) ( inTs ^ ( inTs >>> 32 ) );
        result = 31 * result + (int) ( outTs ^ ( outTs >>> 32 ) );
        result = 31 * result + ( latitude != null ? latitude.hashCode() : 0 );
        result = 31 * result + ( longitude != null ? longitude.hashCode() : 0 );
        result = 31 * result + ( address != null ? address.hashCode() : 0 );
        return result;
    }

    /**
     * Passes angle and both timestamps, but not map orientation, map scale, csLevel or particles;
     * null fields reach the builder as null.
     */
    public Location toLocation()
    {
        return new Location.Builder()
                .setX(x)
                .setY(y)
                .setFloor(floor)
				.setAngle( angle )
                .setPrecision(precision)
                .setRetailId(retailId)
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAddress(address)
                .setInTimestamp(inTs)
                .setOutTimestamp(outTs)
                .build();
    }

	public LocationProto.LocationData toProto()
	{
		LocationProto.LocationData.Builder proto = LocationProto.LocationData.newBuilder();

		// outTs is sent only together with lat/lng, so a timestamp without coordinates is dropped.
		if(hasLatLng())
		{
			proto.setOutTimestamp(outTs);
			proto.setLatitude(latitude);
			proto.setLongitude(longitude);
		}

		if(retailId != null)
		{
			proto.setRetailId(retailId);
		}

		if(mapOrientation != null)
		{
			// Map orientation and scale are narrowed from double to float here.
			proto.setMapOrientation(mapOrientation.floatValue());
		}

		if(mapScale != null)
		{
			proto.setMapScale(mapScale.floatValue());
		}

		// inTs is sent only with a full indoor position; the position reuses SensorInfo, with
		// floor as z and precision as weight.
		if(hasFullPosition())
		{
			proto.setInTimestamp(inTs);
			proto.setPosition(
					SensorProto.SensorInfo.newBuilder()
					.setX(x)
					.setY(y)
					.setZ(floor)
					.setWeight(precision)
					.build()
			);
		}

		// Each address part is copied only when non-null, and the locale is turned into a string
		// through LocaleHelper.
		if(address != null)
		{
			if(address.getSubLocality() != null)
			{
				proto.setSubLocality(address.getSubLocality());
			}

			if(address.getLocality() != null)
			{
				proto.setLocality(address.getLocality());
			}

			if(address.getAdminArea() != null)
			{
				proto.setAdminArea(address.getAdminArea());
			}

			if(address.getSubAdminArea() != null)
			{
				proto.setSubAdminArea(address.getSubAdminArea());
			}

			if(address.getCountryCode() != null)
			{
				proto.setCountryCode(address.getCountryCode());
			}

			if(address.getLocale() != null)
			{
				proto.setLocale(LocaleHelper.localeToString(address.getLocale()));
			}

			if(address.getPostalCode() != null)
			{
				proto.setPostalCode(address.getPostalCode());
			}

			if(address.getThoroughfare() != null)
			{
				proto.setThoroughfare(address.getThoroughfare());
			}

			if(address.getSubThoroughfare() != null)
			{
				proto.setSubThoroughfare(address.getSubThoroughfare());
			}

			if(address.getCountryName() != null)
			{
				proto.setCountryName(address.getCountryName());
			}
		}

		return proto.build();
	}

	/**
	 * Uses the same key names as toJson, but the address is nested under address and the particles
	 * become a list of HashMaps with x, y, z and weight.
	 */
	public Map<String, Serializable> toMap()
	{
		Map<String, Serializable> m = new HashMap<>();

		if( x != null )
		{
			m.put( "x", x );
		}
		if( y != null )
		{
			m.put( "y", y );
		}
		if( floor != null )
		{
			m.put( "z", floor );
		}
		if( precision != null )
		{
			m.put( "precision", precision );
		}
		if( angle != null )
		{
			m.put( "ang", angle );
		}
		if( retailId != null )
		{
			m.put( "retail_id", retailId );
		}
		if( mapOrientation != null )
		{
			m.put( "map_orientation", mapOrientation );
		}
		if( mapScale != null )
		{
			m.put( "map_scale", mapScale );
		}
		if( inTs != 0 )
		{
			m.put( "in_ts", inTs );
		}
		if( outTs != 0 )
		{
			m.put( "out_ts", outTs );
		}
		if( latitude != null )
		{
			m.put( "lat", latitude );
		}
		if( longitude != null )
		{
			m.put( "lng", longitude );
		}
		if( address != null )
		{
			// Copying into a HashMap keeps the value Serializable whatever Map type toMap returns.
			m.put( "address", new HashMap<>(address.toMap()) );
		}
		if( csLevel != null )
		{
			m.put( "cs_level", csLevel );
		}
		if(particles != null)
		{
			ArrayList list = new ArrayList();
			for(SensorProto.SensorInfo s : particles)
			{
				Map sensorMap = new HashMap();
				sensorMap.put("x", s.getX());
				sensorMap.put("y", s.getY());
				sensorMap.put("z", s.getZ());
				sensorMap.put("weight", s.getWeight());
				list.add(sensorMap);
			}
			m.put("particles", list);
		}
		if( particlesTs != null )
		{
			m.put("part_ts", particlesTs);
		}
		return m;
	}
}
