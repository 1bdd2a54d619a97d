/*
 * Collects a floor's zones by walking the SVG tree below the floor element, turning each rect or
 * polygon with an id into a flat x,y vertex array. It then answers which zone name, filtered by
 * regex patterns in priority order, contains a point. Zones keep document order, so the zones list
 * is the shared state between building and lookup.
 */
package com.nornera.android.location.private_;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The zones of a map's floor: every element below the floor element that has an id and a shape
 * (a rect or a polygon), in the map's coordinates.
 */
public class FloorInfo
{

  /**
   * Filled once by fromFloorElement and only read afterwards.
   */
  private final List<Zone> mZones = new ArrayList<>();

  private FloorInfo()
  {
  }

  public static FloorInfo fromFloorElement(SvgElement floorElement)
  {
    FloorInfo floorInfo = new FloorInfo();
    floorInfo.addZones(floorElement);
    return floorInfo;
  }

  private void addZones(SvgElement element)
  {
    // Depth-first and pre-order, so a parent comes before its descendants and earlier siblings
    // before later ones.
    for (SvgElement child : element.getChildren())
    {
      float[] polygon = getPolygon(child);
      if (child.getId() != null && polygon != null)
      {
        mZones.add(new Zone(child.getId(), polygon));
      }
      // Recurses into every child, kept or not, so shapes nested in groups are found too.
      addZones(child);
    }
  }

  /**
   * Returns the name (id) of the zone holding the point. The patterns are tried in turn, so a zone
   * matching an earlier one wins over one matching a later one; null when no zone holds the point.
   */
  public String findZoneName(PointF point, Pattern... patterns)
  {
    for (Pattern pattern : patterns)
    {
      for (Zone zone : mZones)
      {
        // matches() requires the whole id to match the pattern, not just a part of it.
        if (pattern.matcher(zone.mName).matches() && zone.contains(point.x, point.y))
        {
          return zone.mName;
        }
      }
    }
    return null;
  }

  /**
   * The corners of a rect or the points of a polygon, as x, y pairs; null for other elements.
   */
  private static float[] getPolygon(SvgElement element)
  {
    Map<String, String> attributes = element.getAttributes();
    if ("rect".equals(element.getName()))
    {
      float x = getNumber(attributes.get("x"));
      float y = getNumber(attributes.get("y"));
      float right = x + getNumber(attributes.get("width"));
      float bottom = y + getNumber(attributes.get("height"));
      // Corners go top-left, top-right, bottom-right, bottom-left. For example, x=0, y=0,
      // width=10, height=5 gives {0,0, 10,0, 10,5, 0,5}.
      return new float[] {x, y, right, y, right, bottom, x, bottom};
    }
    if ("polygon".equals(element.getName()) && attributes.containsKey("points"))
    {
      // Splits on any mix of whitespace and commas. For example, "0,0 10,0 10,5" gives six values,
      // which are three vertices.
      String[] values = attributes.get("points").trim().split("[\\s,]+");
      float[] polygon = new float[values.length];
      for (int i = 0; i < values.length; i++)
      {
        polygon[i] = getNumber(values[i]);
      }
      return polygon;
    }
    return null;
  }

  /**
   * A missing coordinate is 0, as in SVG.
   */
  private static float getNumber(String value)
  {
    // Float.parseFloat throws NumberFormatException on text that is not a number.
    return value != null ? Float.parseFloat(value) : 0f;
  }

  /**
   * A named vertex array with its hit test.
   */
  private static class Zone
  {

    private final String mName;
    private final float[] mPolygon;

    Zone(String name, float[] polygon)
    {
      mName = name;
      mPolygon = polygon;
    }

    /**
     * Even-odd rule: the point is inside when a ray from it crosses the edges an odd number of
     * times.
     */
    boolean contains(float x, float y)
    {
      boolean inside = false;
      // i walks each vertex, and j is the vertex before it, starting at the last one, so every
      // edge (j, i) is visited once, including the closing edge.
      for (int i = 0, j = mPolygon.length - 2; i < mPolygon.length - 1; j = i, i += 2)
      {
        float xi = mPolygon[i], yi = mPolygon[i + 1];
        float xj = mPolygon[j], yj = mPolygon[j + 1];
        // Counts edges that straddle the point's y, with the crossing point to the right of x. For
        // the rect {0,0,10,0,10,5,0,5} and point (5,2), only edge (10,5)-(10,0) crosses at x=10 >
        // 5, so inside is true.
        if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
        {
          inside = !inside;
        }
      }
      return inside;
    }
  }
}
