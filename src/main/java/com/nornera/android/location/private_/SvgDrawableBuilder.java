/*
 * Chains readFrom, build and createPictureDrawable. The text is kept as given and parsed only in
 * build, and each drawable is a fresh render of the parsed document.
 */
package com.nornera.android.location.private_;

import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;

/**
 * Draws SVG text with AndroidSVG: read the text, build it, then create drawables of it.
 */
public class SvgDrawableBuilder
{

  private String mSvg;

  /**
   * Takes the SVG text to draw.
   */
  public SvgDrawableBuilder readFrom(String svg)
  {
    mSvg = svg;
    return this;
  }

  /**
   * Parses the text read.
   *
   * @throws IOException when AndroidSVG cannot parse it
   */
  public SvgPicture build() throws IOException
  {
    try
    {
      // Each build parses the current text again and returns a new picture.
      return new SvgPicture(SVG.getFromString(mSvg));
    }
    catch (SVGParseException e)
    {
      // The parse error is rethrown as an IOException that keeps the cause, so callers handle a
      // single checked type.
      throw new IOException("The SVG could not be parsed", e);
    }
  }

  /**
   * A parsed SVG document.
   */
  public static class SvgPicture
  {

    private final SVG mSvg;

    SvgPicture(SVG svg)
    {
      mSvg = svg;
    }

    /**
     * Draws the document, at the size it declares, into a new drawable.
     */
    public PictureDrawable createPictureDrawable()
    {
      return new PictureDrawable(mSvg.renderToPicture());
    }
  }
}
