/*
 * Wraps a parsed SVG floor map. The constructor parses the stream into an SvgElement tree and
 * looks up the floor element through FLOOR_PATTERN. It rejects the map unless the root has width
 * and height and the floor has m_x, m_y, m_w and m_h. It then builds FloorInfo from the floor and
 * renders and caches a PictureDrawable. The size and floor getters parse their attribute lazily
 * into a float field, using 0 to mean not yet read. Zone lookups go through FloorInfo with the
 * store and hall patterns, and the name found is used as an element id under the floor element.
 */
package com.nornera.android.location.models;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.nornera.android.core.resources.ui.interfaces.MapDrawable;
import com.nornera.android.core.util.StreamHelper;
import com.nornera.android.location.exception.MapInvalidImageException;
import com.nornera.android.location.private_.FloorInfo;
import com.nornera.android.location.private_.SvgDrawableBuilder;
import com.nornera.android.location.private_.SvgElement;
import com.nornera.android.location.private_.SvgException;
import com.nornera.android.location.private_.SvgParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A model to represent an SVG map. This can receive either a byte[] or an InputStream when being
 * constructed.
 */
public class MapSvgObject implements MapDrawable
{
    /**
     * FLOOR_PATTERN describes ids such as floor.2: floor, a dot, then digits.
     */
    private static final Pattern FLOOR_PATTERN = Pattern.compile( "floor\\.\\d+" );
    private static final Pattern STORE_PATTERN = Pattern.compile( "store.*" );
    private static final Pattern HALL_PATTERN = Pattern.compile( "hall" );

    private SvgElement svgDocument;
    private SvgElement floorElement;

    private float width;
    private float height;
    private float floorWidth, floorHeight;
    private float floorX, floorY;

    /**
     * Shared by renderDrawable and getImageDrawable; replaced only on a forced reload or while
     * still null.
     */
    private PictureDrawable cachedDrawable;

    private FloorInfo floorInfo;

    public MapSvgObject( byte[] imageBytes ) throws MapInvalidImageException
    {
        this( StreamHelper.fromBytes(imageBytes) );
    }

    /**
     * Order matters: floorElement must be found before validateAttributes checks it, and
     * validation must pass before FloorInfo reads the floor. The eager render lets later calls
     * without forceReload reuse the drawable. Parse and I/O errors become
     * MapInvalidImageException.
     */
    public MapSvgObject( InputStream svgInputStream ) throws MapInvalidImageException
    {
        try
        {
            this.floorWidth = 0f;
            this.floorHeight = 0f;
            this.svgDocument = SvgParser.parse(svgInputStream);
            this.floorElement = svgDocument.findChild( FLOOR_PATTERN );
            validateAttributes();

            this.floorInfo = FloorInfo.fromFloorElement( floorElement );

            renderDrawable(true);
        }
        catch ( XmlPullParserException | IOException e )
        {
            throw new MapInvalidImageException("The InputStream could not be parsed into a MapSvgObject", e);
        }
    }

    @Override
    public Drawable getImageDrawable( boolean forceReload )
    {
        return renderDrawable(forceReload);
    }

    public PictureDrawable renderDrawable( boolean forceReload )
    {
        // If building fails with IOException, cachedDrawable keeps its previous value, so the
        // result is null when the first render failed.
        if ( forceReload || cachedDrawable == null )
        {
            try
            {
                cachedDrawable = new SvgDrawableBuilder().readFrom(svgDocument.toSvg()).build().createPictureDrawable();
            }
            catch ( IOException e )
            {

            }
        }
        return cachedDrawable;
    }

    private void validateAttributes() throws MapInvalidImageException
    {
        if ( floorElement == null )
        {
            throw new MapInvalidImageException("The image does not have the floor attribute");
        }
        if ( !svgDocument.getAttributes().containsKey("width") )
        {
            throw new MapInvalidImageException("The image does not have the width attribute");
        }
        if ( !svgDocument.getAttributes().containsKey("height") )
        {
            throw new MapInvalidImageException("The image does not have the height attribute");
        }
        if ( !floorElement.getAttributes().containsKey("m_x") )
        {
            throw new MapInvalidImageException("The image does not have the floor translation X attribute");
        }
        if ( !floorElement.getAttributes().containsKey("m_y") )
        {
            throw new MapInvalidImageException("The image does not have the floor translation Y attribute");
        }
        if ( !floorElement.getAttributes().containsKey("m_w") )
        {
            throw new MapInvalidImageException("The image does not have the floor width attribute");
        }
        if ( !floorElement.getAttributes().containsKey("m_h") )
        {
            throw new MapInvalidImageException("The image does not have the floor height attribute");
        }
    }

    @Override
    public float getWidth()
    {
        // A width of 0 means "not parsed yet", so a real width of 0 is parsed again on every call.
        // A trailing unit suffix is stripped: "320px" and "320" both give 320.0.
        if ( width == 0 && svgDocument.getAttributes().containsKey("width") )
        {
            String widthStr = svgDocument.getAttributes().get("width");
            width = Float.valueOf(widthStr.replaceAll("[^0-9.]+$", ""));
        }
        return width;
    }

    @Override
    public float getHeight()
    {
        // Same rule as getWidth: 0 means unread, and a trailing unit is dropped, so 480px gives
        // 480.0.
        if ( height == 0 && svgDocument.getAttributes().containsKey("height") )
        {
            String heightStr = svgDocument.getAttributes().get("height");
            height = Float.valueOf(heightStr.replaceAll("[^0-9.]+$", ""));
        }
        return height;
    }

    @Override
    public float getFloorWidth()
    {
        // Floor attributes are parsed with no unit stripping, so m_w must be a bare number such as
        // 12.5 for Float.valueOf; 0 again means unread.
        if ( floorWidth == 0 )
        {
            if ( floorElement == null )
            {
                floorElement = svgDocument.findChild( FLOOR_PATTERN );
            }
            if ( floorElement != null && floorElement.getAttributes().containsKey("m_w") )
            {
                String widthStr = floorElement.getAttributes().get("m_w");
                floorWidth = Float.valueOf(widthStr);
            }
        }
        return floorWidth;
    }

    @Override
    public float getFloorHeight()
    {
        if ( floorHeight == 0 )
        {
            if ( floorElement == null )
            {
                floorElement = svgDocument.findChild( FLOOR_PATTERN );
            }
            if ( floorElement != null && floorElement.getAttributes().containsKey("m_h") )
            {
                String heightStr = floorElement.getAttributes().get("m_h");
                floorHeight = Float.valueOf(heightStr);
            }
        }
        return floorHeight;
    }

    @Override
    public float getFloorX()
    {
        // A real m_x of 0 is read again on every call but still returns 0.
        if ( floorX == 0 )
        {
            if ( floorElement == null )
            {
                floorElement = svgDocument.findChild( FLOOR_PATTERN );
            }
            if ( floorElement != null && floorElement.getAttributes().containsKey("m_x") )
            {
                String xStr = floorElement.getAttributes().get("m_x");
                floorX = Float.valueOf(xStr);
            }
        }
        return floorX;
    }

    @Override
    public float getFloorY()
    {
        if ( floorY == 0 )
        {
            if ( floorElement == null )
            {
                floorElement = svgDocument.findChild( FLOOR_PATTERN );
            }
            if ( floorElement != null && floorElement.getAttributes().containsKey("m_y") )
            {
                String yStr = floorElement.getAttributes().get("m_y");
                floorY = Float.valueOf(yStr);
            }
        }
        return floorY;
    }

    /**
     * The name FloorInfo returns here is also the id that getElementAt looks up.
     */
    public String getZoneNameAt( PointF point )
    {
        return floorInfo.findZoneName(point, STORE_PATTERN, HALL_PATTERN);
    }

    public List<SvgElement> getStores()
    {
        // Stores are the children of the floor's child whose id is stores.
        return floorElement.getChildById("stores").getChildren();
    }

    public SvgElement getHall()
    {
        return getElement("hall");
    }

    private SvgElement getElement( String elmId )
    {
        return floorElement.getChildById(elmId);
    }

    /**
     * Finds the zone name at the point, then the floor child with that id.
     */
    public SvgElement getElementAt( PointF point )
    {
        return getElement(this.getZoneNameAt(point));
    }

    /**
     * Renders one element's SVG, extracted by id, into a new drawable without touching the cache;
     * returns null when extraction or building fails.
     */
    public PictureDrawable renderElement( String elementId )
    {
        try
        {
            return new SvgDrawableBuilder().readFrom(this.svgDocument.extractElementSvg(elementId)).build().createPictureDrawable();
        }
        catch ( SvgException | IOException e )
        {
            e.printStackTrace();
        }
        return null;

    }
}
