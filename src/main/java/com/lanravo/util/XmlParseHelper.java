package com.lanravo.util;

import android.content.res.XmlResourceParser;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Reads an XML resource into a new object of an {@link XmlParsable} class. Every attribute and
 * every element's text is handed to the object by name.
 */
public class XmlParseHelper {
    private static final String TAG = "LANRAVO_XML_PARSE_HELPER";

    @Inject
    public XmlParseHelper() {
    }

    /**
     * A class that can be filled from XML. It needs a public no-argument constructor.
     */
    public interface XmlParsable {
        /**
         * Receives one value read from the XML.
         *
         * @param name  the attribute name, or the element name for an element's text
         * @param value the attribute value or the trimmed element text
         */
        void setXmlValue(String name, String value);
    }

    /**
     * Creates a new T and fills it from the parser, which is closed afterwards.
     *
     * @param parser the XML resource to read
     * @param clazz  the class to create
     * @return the filled object, or null if the class cannot be created or the XML cannot be read
     */
    @Nullable
    public <T extends XmlParsable> T parse(XmlResourceParser parser, Class<T> clazz) {
        try {
            T target = clazz.getDeclaredConstructor().newInstance();
            String element = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        target.setXmlValue(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                } else if (event == XmlPullParser.TEXT && element != null) {
                    String text = parser.getText().trim();
                    if (!text.isEmpty()) {
                        target.setXmlValue(element, text);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    element = null;
                }
                event = parser.next();
            }
            return target;
        } catch (XmlPullParserException | IOException | ReflectiveOperationException e) {
            ContraUtils.log(TAG, "e", e, "Unable to parse XML into " + clazz.getSimpleName());
            return null;
        } finally {
            parser.close();
        }
    }
}
