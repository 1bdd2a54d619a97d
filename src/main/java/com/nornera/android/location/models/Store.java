package com.nornera.android.location.models;

import android.graphics.PointF;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonReflector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a retail store defined by your choice.
 */
public class Store
    extends RetailArea
{
    private static final long serialVersionUID = -5813347494652132914L;

    /**
     * Default constructor.
     */
    public Store() {}

    /**
     * Creates a Store from the given JSON.
     *
     * @param json
     *         the object being parsed
     *
     * @throws InvalidMappingException
     *         if json is null or not valid
     */
    public Store( JSONObject json )
        throws InvalidMappingException
    {
        this.parseFromJSON( json );
    }

    public PointF getPoint()
    {
        // A new PointF is built from the text rectangle coordinates on each call, so changing the
        // returned point does not touch this store.
        return new PointF( getTextRectX(), getTextRectY() );
    }

    /**
     * Parses a list of Stores from a JSON. This method looks for the field "areas" and
     * parses it as a Jsonable List (JSONArray).
     *
     * @param json
     *         the JSONObject being parsed
     *
     * @return the list of Stores parsed
     *
     * @throws InvalidMappingException
     *         if json is invalid
     */
    public static List<Store> parseListFromJSON( JSONObject json )
        throws InvalidMappingException
    {
        // The raw List cast drops the element type. The list holds whatever JsonReflector parsed
        // as Store from the areas array.
        return ( List ) JsonReflector.parseCollectionFromJSON( json, Store.class, "areas", new ArrayList<Store>() );

    }

    /**
     * Parses a list of Stores from the supplied JSONArray.
     *
     * @param array
     *         the JSONArray to parse the list from
     *
     * @return the list of parsed Stores
     *
     * @throws InvalidMappingException
     *         if array is invalid
     */
    public static List<Store> parseListFromJSONArray( JSONArray array )
        throws InvalidMappingException
    {
        return ( List ) JsonReflector.parseCollectionFromJSONArray( array, Store.class, new ArrayList<Store>() );
    }

    /**
     * Creates a JSONArray using all the stores in the supplied list.
     *
     * @param stores
     *         the list of stores
     *
     * @return the JSONArray
     *
     * @throws InvalidMappingException
     *         if stores is invalid
     */
    public static JSONArray parseListToJSONArray( List<Store> stores )
        throws InvalidMappingException
    {
        return JsonReflector.parseCollectionToJSONArray( stores );
    }

    /**
     * Returns the name of this area.
     */
    @Override
    public String toString()
    {
        // Only the name is returned, so stores that share a name print the same.
        return super.getName();
    }
}
