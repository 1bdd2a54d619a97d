/*
 * Mutable tree node that a parser fills through the package-private constructor and appendText;
 * callers then search it by id and write it back out as markup. A LinkedHashMap keeps attribute
 * order, so toSvg writes the attributes as they were read. extractElementSvg builds a new root
 * that copies this node's attributes and holds the found element.
 */
package com.nornera.android.location.private_;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * An element of an SVG document as {@link SvgParser} reads it: its name, its attributes in the
 * order written, its text and its child elements.
 */
public class SvgElement
{

  private final String mName;
  private final Map<String, String> mAttributes = new LinkedHashMap<>();
  private final List<SvgElement> mChildren = new ArrayList<>();
  private String mText;

  SvgElement(String name)
  {
    mName = name;
  }

  /**
   * The element's name, such as "g" or "rect".
   */
  String getName()
  {
    return mName;
  }

  /**
   * The element's id attribute, or null.
   */
  String getId()
  {
    return mAttributes.get("id");
  }

  void appendText(String text)
  {
    // Text may arrive in several pieces, and joining them keeps the whole run: "ab" then "c" gives
    // "abc".
    mText = mText == null ? text : mText + text;
  }

  public Map<String, String> getAttributes()
  {
    return mAttributes;
  }

  public List<SvgElement> getChildren()
  {
    return mChildren;
  }

  /**
   * Returns the first element below this one, depth first, whose whole id matches the pattern,
   * or null.
   */
  public SvgElement findChild(Pattern pattern)
  {
    for (SvgElement child : mChildren)
    {
      // Each child is tested before its own children, so a matching ancestor wins over a matching
      // descendant.
      if (child.getId() != null && pattern.matcher(child.getId()).matches())
      {
        return child;
      }
      SvgElement found = child.findChild(pattern);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Returns the first element below this one, depth first, with the given id, or null.
   */
  public SvgElement getChildById(String id)
  {
    for (SvgElement child : mChildren)
    {
      // Because the comparison starts from the child's id, a null id argument never matches.
      if (child.getId() != null && child.getId().equals(id))
      {
        return child;
      }
      SvgElement found = child.getChildById(id);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  /**
   * Writes this element and everything below it as SVG text.
   */
  public String toSvg()
  {
    StringBuilder svg = new StringBuilder();
    write(svg);
    return svg.toString();
  }

  /**
   * Returns an SVG document holding only the element with the given id: this element (the
   * document's root) with its attributes, around that element.
   *
   * @throws SvgException when there is no element with that id
   */
  public String extractElementSvg(String elementId) throws SvgException
  {
    SvgElement element = getChildById(elementId);
    if (element == null)
    {
      throw new SvgException("The document has no element with id " + elementId);
    }
    SvgElement document = new SvgElement(mName);
    // Copying the root's attributes keeps its size and coordinate settings for the extracted
    // element. Elements between the root and the found one, along with their attributes, are left
    // out.
    document.mAttributes.putAll(mAttributes);
    document.mChildren.add(element);
    return document.toSvg();
  }

  private void write(StringBuilder svg)
  {
    svg.append('<').append(mName);
    for (Map.Entry<String, String> attribute : mAttributes.entrySet())
    {
      svg.append(' ').append(attribute.getKey()).append("=\"")
          .append(TextUtils.htmlEncode(attribute.getValue())).append('"');
    }
    // An element with neither text nor children is written self-closed, for example <rect
    // id="a"/>.
    if (mText == null && mChildren.isEmpty())
    {
      svg.append("/>");
      return;
    }
    svg.append('>');
    // Text is written before all of the children.
    if (mText != null)
    {
      svg.append(TextUtils.htmlEncode(mText));
    }
    for (SvgElement child : mChildren)
    {
      child.write(svg);
    }
    svg.append("</").append(mName).append('>');
  }
}
