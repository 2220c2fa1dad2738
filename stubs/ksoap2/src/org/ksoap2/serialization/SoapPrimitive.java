// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

/**
 * A simple (text-only) element: its name and text value, plus attributes (the namespace is the
 * property's).
 */
public class SoapPrimitive extends AttributeContainer {
    /** Property value marking a property that is not written at all. */
    public static final SoapPrimitive NullSkip = new SoapPrimitive(null, null, null);
    /** Property value written as an empty element with xsi:nil. */
    public static final SoapPrimitive NullNilElement = new SoapPrimitive(null, null, null);

    private final String name;
    private final Object value;

    /**
     * The namespace argument is dropped here; ksoap2 keeps it and returns it from getNamespace.
     */
    public SoapPrimitive(String namespace, String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /** The text value, or null for an empty element. */
    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
