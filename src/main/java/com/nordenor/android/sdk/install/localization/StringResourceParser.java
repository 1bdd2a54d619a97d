/*
 * Turns a string-resource XML file into a map from each string element's name attribute to its
 * text. loadStrings takes the default locale's string form and passes it to loadLocale. loadLocale
 * opens the matching resource, sets up a pull parser on the root tag and hands it to parseStrings.
 * parseStrings walks the root's children, using readText for string elements and skipElement for
 * any other element. The stream is closed in a finally block, so it is released even when parsing
 * throws.
 */
package com.nordenor.android.sdk.install.localization;

import android.util.Xml;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringResourceParser {

    /**
     * A null namespace makes require and getAttributeValue match on plain names, which fits
     * namespace processing being switched off.
     */
    private static final String namespace = null;
    public static final String tag = StringResourceParser.class.getSimpleName();

    public Map<String, String> loadStrings() throws IOException, XmlPullParserException {
        String locale = currentLocale();
        return loadLocale(locale);
    }

    private Map<String, String> loadLocale(String locale) throws XmlPullParserException, IOException {
        InputStream in = openResource(locale);
        // openResource returns null only when both the locale file and default.xml could not be
        // opened.
        if (in == null) {
            throw new IOException("No resource for locale");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, "utf-8");
            // Moves past the prolog to the first start tag, so the require call in parseStrings
            // sees the root element.
            parser.nextTag();
            return parseStrings(parser);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * get locale in the form "ru_RU"
     */
    private String currentLocale() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    /**
     * The name has no leading slash, so it resolves next to this class's package; locale "ru_RU"
     * looks for "ru_RU.xml". Failures are logged as warnings and then default.xml is tried, so
     * this method never throws.
     */
    private InputStream openResource(String locale)  {
        InputStream in = null;
        try {
            in = Util.checkNotNull(getClass().getResourceAsStream(locale + ".xml"), "Cannot find resource %s", locale);
        } catch (Throwable e) {
            try {
                AdClientLog.w(getClass().getSimpleName(), e.getMessage(), e);
                // fall back to the default resource
                in = Util.checkNotNull(getClass().getResourceAsStream("default.xml"),
                        "Cannot find resource %s", "default");
            } catch (Throwable throwable) {
                AdClientLog.w(getClass().getSimpleName(), throwable.getMessage(), throwable);
                in = null;
            }
        }
        return in;
    }

    private Map<String, String> parseStrings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Map<String, String> localization = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, namespace, "resources");
        // readText and skipElement each consume their element's own end tag, so the first END_TAG
        // seen at this level is the root's closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("string")) {
                // If a name repeats, the later value wins. A string element with no name attribute
                // is stored under a null key.
                String key = parser.getAttributeValue(namespace, "name");
                String value = readText (parser);
                localization.put(key, value);
            } else {
                skipElement(parser);
            }
        }
        return  localization;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element returns END_TAG here, giving "" with the parser already on the end tag.
        // Otherwise nextTag moves from the text to the closing tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the start tag is balanced; for <a><b/></a> the depth goes 1, 2, 1,
        // 0 and stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
