/*
 * Pairs a display label with the raw value that a simple item may take, compared and hashed on
 * both fields with null-safe checks.
 */
package com.dortedex.lib.vapix3.event;

public class VapixLegalValue {

    private final String niceName;
    private final String value;

    /**
     * The parser passes the label first and the raw value second; when the element had no label,
     * both arguments are the same raw string.
     */
    public VapixLegalValue(String nice_name, String val) {
        niceName = nice_name;
        value = val;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses getClass, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        VapixLegalValue that = (VapixLegalValue) o;

        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixLegalValue{" +
                "niceName='" + niceName + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
