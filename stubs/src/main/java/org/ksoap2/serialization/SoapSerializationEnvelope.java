/*
 * Stand-in for ksoap2 (org.ksoap2.serialization), which no registry here serves: writes a SoapObject
 * body and reads the reply body into a SoapObject.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject body as nested elements and reads the reply body back into SoapObjects,
 * supporting only the adornment, dotNet, implicit-type and Base64 options of the ksoap2 class.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** The body element takes its namespace as the default namespace (as .NET services expect). */
    public boolean dotNet;
    /** When false, every property carries an xsi:type attribute. */
    public boolean implicitTypes;

    private boolean addAdornments = true;
    MarshalBase64 marshalBase64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** With adornments, the body element carries the id and root attributes. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject object = (SoapObject) bodyOut;
            if (dotNet) {
                writer.setPrefix("", object.namespace);
            }
            writer.startTag(object.namespace, object.name);
            if (addAdornments) {
                writer.attribute(null, "id", "o0");
                writer.attribute(enc, "root", "1");
            }
            if (encodingStyle != null) {
                writer.attribute(env, "encodingStyle", encodingStyle);
            }
            writeProperties(writer, object);
            writer.endTag(object.namespace, object.name);
        } else {
            super.writeBody(writer);
        }
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (PropertyInfo info : object.properties) {
            String namespace = info.namespace == null ? "" : info.namespace;
            writer.startTag(namespace, info.name);
            Object value = info.value;
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value);
            } else if (value instanceof byte[]) {
                if (marshalBase64 == null) {
                    throw new IOException("no marshal registered for byte[] (" + info.name + ")");
                }
                if (!implicitTypes) {
                    writer.attribute(XSI, "type", "d:base64Binary");
                }
                marshalBase64.writeInstance(writer, (byte[]) value);
            } else {
                if (!implicitTypes) {
                    writer.attribute(XSI, "type", "d:" + xsdType(info.type instanceof Class ? (Class) info.type : value.getClass()));
                }
                writer.text(value.toString());
            }
            writer.endTag(namespace, info.name);
        }
    }

    private static String xsdType(Class type) {
        if (type == Integer.class) {
            return "int";
        } else if (type == Long.class) {
            return "long";
        } else if (type == Boolean.class) {
            return "boolean";
        }
        return "string";
    }

    @Override
    protected Object parseBodyElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readElement(parser, true);
    }

    /**
     * Reads the element the parser stands on: a SoapObject when it has child elements (or always,
     * for the body element), else its text; null for xsi:nil.
     */
    private static Object readElement(XmlPullParser parser, boolean asObject) throws IOException, XmlPullParserException {
        SoapObject object = asObject ? new SoapObject(parser.getNamespace(), parser.getName()) : null;
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                info.value = readElement(parser, false);
                object.addProperty(info);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        // A text-only element comes back as a plain String in this stub, where ksoap2 returns a
        // SoapPrimitive whose toString gives the text.
        return nil ? null : text.toString();
    }
}
