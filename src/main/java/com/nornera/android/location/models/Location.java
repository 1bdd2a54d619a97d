/*
 * Holds the immutable-to-callers value object the SDK hands to apps for a user's position. Only
 * the nested Builder can write its fields, because the constructor is private. Outdoor and indoor
 * parts are independent: either group may be filled while the other stays null. Boxed types let
 * null stand for an unknown value, which keeps it apart from a real zero such as floor 0.
 */
package com.nornera.android.location.models;

/**
 * A location of the user, as the SDK hands it to the app: a lat/lng pair with its address, a retail
 * id and an indoor position (x, y, floor, angle, precision). Fields that are not known are null,
 * and timestamps that are not known are 0. Built with {@link Builder}.
 */
public class Location
{
    /**
     * Indoor group: x, y, floor, angle and precision, paired with inTimestamp.
     */
    private Float x;
    private Float y;
    private Integer floor;
    private Float angle;
    private Double precision;
    private String retailId;
    /**
     * Outdoor group: latitude, longitude and address, paired with outTimestamp.
     */
    private Double latitude;
    private Double longitude;
    private SerializableAddress address;
    /**
     * Primitive longs default to 0 when their setter is never called, which gives the "0 when
     * none" rule of the getters.
     */
    private long inTimestamp;
    private long outTimestamp;

    private Location()
    {
    }

    /**
     * Indoor x coordinate, or null.
     */
    public Float getX()
    {
        return x;
    }

    /**
     * Indoor y coordinate, or null.
     */
    public Float getY()
    {
        return y;
    }

    /**
     * Indoor floor, or null.
     */
    public Integer getFloor()
    {
        return floor;
    }

    /**
     * Indoor angle, or null.
     */
    public Float getAngle()
    {
        return angle;
    }

    /**
     * Precision of the indoor position, or null.
     */
    public Double getPrecision()
    {
        return precision;
    }

    /**
     * Id of the retail the user is in, or null.
     */
    public String getRetailId()
    {
        return retailId;
    }

    /**
     * Latitude of the lat/lng pair, or null.
     */
    public Double getLatitude()
    {
        return latitude;
    }

    /**
     * Longitude of the lat/lng pair, or null.
     */
    public Double getLongitude()
    {
        return longitude;
    }

    /**
     * Address of the lat/lng pair, or null.
     */
    public SerializableAddress getAddress()
    {
        return address;
    }

    /**
     * Time of the indoor position, 0 when there is none.
     */
    public long getInTimestamp()
    {
        return inTimestamp;
    }

    /**
     * Time of the lat/lng pair, 0 when there is none.
     */
    public long getOutTimestamp()
    {
        return outTimestamp;
    }

    /**
     * Builds a {@link Location}. Each setter returns the builder, so calls can be chained.
     */
    public static class Builder
    {
        /**
         * One instance per builder. The setters write straight into it, which nested classes may
         * do with private fields, so a value can be set again and the last call wins.
         */
        private final Location location = new Location();

        /**
         * Passing null marks the value as unknown again.
         */
        public Builder setX( Float x )
        {
            location.x = x;
            return this;
        }

        public Builder setY( Float y )
        {
            location.y = y;
            return this;
        }

        public Builder setFloor( Integer floor )
        {
            location.floor = floor;
            return this;
        }

        public Builder setAngle( Float angle )
        {
            location.angle = angle;
            return this;
        }

        public Builder setPrecision( Double precision )
        {
            location.precision = precision;
            return this;
        }

        public Builder setRetailId( String retailId )
        {
            location.retailId = retailId;
            return this;
        }

        public Builder setLatitude( Double latitude )
        {
            location.latitude = latitude;
            return this;
        }

        public Builder setLongitude( Double longitude )
        {
            location.longitude = longitude;
            return this;
        }

        public Builder setAddress( SerializableAddress address )
        {
            location.address = address;
            return this;
        }

        public Builder setInTimestamp( long inTimestamp )
        {
            location.inTimestamp = inTimestamp;
            return this;
        }

        public Builder setOutTimestamp( long outTimestamp )
        {
            location.outTimestamp = outTimestamp;
            return this;
        }

        /**
         * Returns the location. The builder must not be used after this call.
         */
        public Location build()
        {
            // Returns the same instance the setters wrote to, not a copy.
            return location;
        }
    }
}
