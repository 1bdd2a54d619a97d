/*
 * Builds the element tree in one forward pass over pull-parser events, keeping a stack of the
 * elements that are still open. A start tag makes an element with all its attributes. That element
 * goes under the element on top of the stack, or becomes the root when the stack is empty. An end
 * tag pops the stack, and non-blank text goes to the innermost open element.
 */
package com.nornera.android.location.private_;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an SVG document into a tree of {@link SvgElement}s.
 */
public final class SvgParser
{

  /**
   * No instances can be made; parse is static.
   */
  private SvgParser()
  {
  }

  /**
   * Reads the document's elements, with their attributes and text. Namespaces are not processed,
   * so prefixed names such as "xlink:href" and the "xmlns" declarations are kept as written.
   *
   * @return the document's root element
   * @throws XmlPullParserException when the stream is not well-formed XML or holds no element
   */
  public static SvgElement parse(InputStream svgInputStream)
      throws XmlPullParserException, IOException
  {
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    // A null encoding lets the parser work out the encoding from the document's declaration or its
    // bytes.
    parser.setInput(svgInputStream, null);

    SvgElement root = null;
    Deque<SvgElement> open = new ArrayDeque<>();
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
         event = parser.next())
    {
      if (event == XmlPullParser.START_TAG)
      {
        SvgElement element = new SvgElement(parser.getName());
        for (int i = 0; i < parser.getAttributeCount(); i++)
        {
          element.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        if (open.isEmpty())
        {
          root = element;
        }
        else
        {
          open.peek().getChildren().add(element);
        }
        // Pushed after being attached, so its own children attach to it until its end tag pops it.
        open.push(element);
      }
      else if (event == XmlPullParser.END_TAG)
      {
        open.pop();
      }
      else if (event == XmlPullParser.TEXT && !open.isEmpty() && !parser.isWhitespace())
      {
        open.peek().appendText(parser.getText());
      }
    }

    if (root == null)
    {
      // root stays null only when no start tag was ever seen.
      throw new XmlPullParserException("The document holds no element");
    }
    return root;
  }
}
