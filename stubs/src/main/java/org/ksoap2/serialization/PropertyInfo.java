/*
 * Stand-in for ksoap2 (org.ksoap2.serialization), which no registry here serves: one named value of
 * a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;
    public String namespace;
    /** The value's type (a Class), written as the xsi:type unless the envelope uses implicit types. */
    public Object type;
    public Object value;
}
