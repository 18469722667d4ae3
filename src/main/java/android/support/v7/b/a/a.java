/*
 * Builds a ColorStateList from a parser placed on colour-list XML and applies the given theme to
 * it. Parse and read errors reach the caller as thrown.
 */
package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Inflates a colour state list from XML, passing on to the framework.
 */
public final class a {

    public static ColorStateList ʻ(Resources r, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(r, parser, theme);
    }
}
