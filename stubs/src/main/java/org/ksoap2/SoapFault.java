/*
 * Stand-in for ksoap2 (org.ksoap2), which no registry here serves: a SOAP fault read from a reply.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP Fault element: faultcode, faultstring and faultactor of SOAP 1.1, or Code/Value,
 * Reason/Text and Role of SOAP 1.2.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    public final int version;

    public SoapFault(int version) {
        this.version = version;
    }

    /** Reads the Fault element; the parser stands on its start tag and ends on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ((name.equals("faultcode") || name.equals("Value")) && faultcode == null) {
                    faultcode = parser.nextText();
                } else if ((name.equals("faultstring") || name.equals("Text")) && faultstring == null) {
                    faultstring = parser.nextText();
                } else if ((name.equals("faultactor") || name.equals("Role")) && faultactor == null) {
                    faultactor = parser.nextText();
                } else {
                    depth++;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "'";
    }
}
