/*
 * Maps one named area of a retail map to and from JSON. The text rectangle point is stored as
 * floats and carried as JSON numbers under snake_case keys. Mapping failures of either direction
 * surface as InvalidMappingException with the cause attached.
 */
package com.nornera.android.location.models;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.Jsonable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An area of a retail map with a name, and the point of the map where its name is written (its
 * text rectangle).
 */
public class RetailArea
    implements Jsonable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private float textRectX;
    private float textRectY;

    public String getName()
    {
        return name;
    }

    public float getTextRectX()
    {
        return textRectX;
    }

    public float getTextRectY()
    {
        return textRectY;
    }

    /**
     * Writes "name", "text_rect_x" and "text_rect_y".
     */
    @Override
    public JSONObject parseToJSON()
        throws InvalidMappingException
    {
        try
        {
            // Floats are widened to double when put.
            JSONObject json = new JSONObject();
            json.put( "name", name );
            json.put( "text_rect_x", textRectX );
            json.put( "text_rect_y", textRectY );
            return json;
        }
        catch ( JSONException e )
        {
            // JSONObject.put throws JSONException for a NaN or infinite coordinate, and that lands
            // here.
            throw new InvalidMappingException( "Invalid RetailArea json mapping", e );
        }
    }

    /**
     * Reads the keys parseToJSON writes. A JSON without a name is not an area.
     */
    @Override
    public void parseFromJSON( JSONObject json )
        throws InvalidMappingException
    {
        try
        {
            // getString throws JSONException when "name" is absent, so the object is rejected.
            name = json.getString( "name" );
            // optDouble falls back to 0 when the key is absent or not a number. For example,
            // {"name":"A"} gives textRectX 0 and textRectY 0.
            textRectX = ( float ) json.optDouble( "text_rect_x", 0 );
            textRectY = ( float ) json.optDouble( "text_rect_y", 0 );
        }
        catch ( JSONException | NullPointerException e )
        {
            // NullPointerException is caught so that a null json argument is also reported as a
            // mapping error.
            throw new InvalidMappingException( "Invalid RetailArea json mapping", e );
        }
    }
}
