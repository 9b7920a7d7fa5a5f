/*
 * Stand-in for ksoap2 (org.ksoap2.serialization), which no registry here serves: an element with
 * named child values, sent as the SOAP body or read from the reply.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /**
     * The value of the child at index: a String for a text element, a SoapObject for an element
     * with children.
     */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }
}
