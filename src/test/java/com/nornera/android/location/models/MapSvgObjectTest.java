/*
 * Tests MapSvgObject, which parses an SVG floor map from bytes. The parser must refuse maps that
 * lack the floor group or its sizes, or that are not XML. It reads both the SVG size and the floor
 * size, keeps the stores apart from the hall, and finds the element under a point, with a store
 * taking precedence over the hall beneath it.
 */
package com.nornera.android.location.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.PointF;

import com.nornera.android.location.exception.MapInvalidImageException;
import com.nornera.android.location.private_.SvgElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith( RobolectricTestRunner.class )
public class MapSvgObjectTest
{
    /**
     * The floor group's m_x, m_y, m_w and m_h give its offset (10, 20) and size (300 by 200). The
     * hall covers 0–320 by 0–240, store.a covers 10–60 on both axes, and store.b's polygon covers
     * x 100–150, y 10–60.
     */
    private static final String FLOOR = "<g id='floor.1' m_x='10' m_y='20' m_w='300' m_h='200'>"
        + "<rect id='hall' x='0' y='0' width='320' height='240'/>"
        + "<g id='stores'><rect id='store.a' x='10' y='10' width='50' height='50'/>"
        + "<polygon id='store.b' points='100,10 150,10 150,60 100,60'/></g></g>";

    private static MapSvgObject map( String svg ) throws MapInvalidImageException
    {
        return new MapSvgObject( svg.getBytes( StandardCharsets.UTF_8 ) );
    }

    @Test
    public void mapsWithoutTheFloorElementOrItsSizesAreRefused()
    {
        // Each map lacks one thing, in this order: the floor group, the SVG width, the floor's
        // m_w, the floor's m_y, and well-formed XML.
        String[] invalid = {
            "<svg width='320px' height='240px'><g id='ground'/></svg>",
            "<svg height='240px'>" + FLOOR + "</svg>",
            "<svg width='320px' height='240px'>" + FLOOR.replace( " m_w='300'", "" ) + "</svg>",
            "<svg width='320px' height='240px'>" + FLOOR.replace( " m_y='20'", "" ) + "</svg>",
            "not svg at all <" };
        for ( String svg : invalid )
        {
            try
            {
                map( svg );
                // The message includes the accepted SVG, so the failing case can be named; fail's
                // AssertionError is not caught here.
                fail( "accepted " + svg );
            }
            catch ( MapInvalidImageException expected )
            {
            }
        }
    }

    @Test
    public void storesHallAndTheElementAtAPoint() throws Exception
    {
        MapSvgObject map = map( "<svg xmlns='http://www.w3.org/2000/svg' width='320px' height='240px'>"
            + FLOOR + "</svg>" );

        assertEquals( 320f, map.getWidth(), 0 );
        // getWidth is the SVG's 320, while getFloorWidth and getFloorY come from the floor's m_w
        // (300) and m_y (20).
        assertEquals( 300f, map.getFloorWidth(), 0 );
        assertEquals( 20f, map.getFloorY(), 0 );
        assertNotNull( map.getImageDrawable( false ) );

        assertEquals( 2, map.getStores().size() );
        assertEquals( "store.b", map.getStores().get( 1 ).getAttributes().get( "id" ) );
        assertEquals( "hall", map.getHall().getAttributes().get( "id" ) );

        // Stores win over the hall beneath them; outside every zone there is no element.
        SvgElement store = map.getElementAt( new PointF( 120, 30 ) );
        // The point (120, 30) lies inside store.b (x 100–150, y 10–60) and inside the hall, and
        // the store wins.
        assertEquals( "store.b", store.getAttributes().get( "id" ) );
        assertEquals( "store.a", map.getZoneNameAt( new PointF( 20, 20 ) ) );
        // (200, 200) lies only inside the hall, and (400, 400) lies outside the hall's 320 by 240.
        assertEquals( "hall", map.getZoneNameAt( new PointF( 200, 200 ) ) );
        assertNull( map.getElementAt( new PointF( 400, 400 ) ) );
        assertNotNull( map.renderElement( "store.a" ) );
        // An id that no element has renders nothing.
        assertNull( map.renderElement( "store.none" ) );

        // Sizes given without a unit keep all their digits.
        MapSvgObject plain = map( "<svg width='320' height='240'>" + FLOOR + "</svg>" );
        assertEquals( 320f, plain.getWidth(), 0 );
        assertEquals( 240f, plain.getHeight(), 0 );
    }
}
