// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the XML attributes of an element; the envelope writes what getAttributeCount and
 * getAttributeInfo report, so subclasses may override them to expose fields as attributes.
 */
public class AttributeContainer {
    private final List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();

    public int getAttributeCount() {
        return attributes.size();
    }

    public void getAttributeInfo(int index, AttributeInfo info) {
        AttributeInfo attribute = attributes.get(index);
        info.name = attribute.name;
        info.namespace = attribute.namespace;
        // Only name, namespace and value are copied here; ksoap2 also copies the attribute's type
        // and flags.
        info.setValue(attribute.getValue());
    }

    /** The value of the first attribute with this name (any namespace), or null. */
    public Object getAttributeSafely(String name) {
        for (AttributeInfo attribute : attributes) {
            if (name.equals(attribute.name)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public void addAttribute(AttributeInfo attribute) {
        attributes.add(attribute);
    }

    /** Adds an unqualified attribute. */
    public void addAttribute(String name, Object value) {
        AttributeInfo attribute = new AttributeInfo();
        attribute.name = name;
        attribute.namespace = "";
        attribute.setValue(value);
        attributes.add(attribute);
    }
}
