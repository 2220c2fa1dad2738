/*
 * Holds one event message definition: a property flag plus the source, key and data simple-item
 * lists taken from the MessageInstance sections. Each list is copied into a read-only list when
 * the object is built, so the instance cannot change afterwards. Equality, hashing and toString
 * are built from all four fields.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixMessage {

    private final boolean isProperty;
    private final List<VapixSimpleItem> source;
    private final List<VapixSimpleItem> key;
    private final List<VapixSimpleItem> data;

    /**
     * Copying each list means a caller who later changes the list it passed in does not affect
     * this message. A null list makes the ArrayList constructor throw NullPointerException, so
     * callers must pass empty lists instead; the parser does this by starting each section list
     * empty.
     */
    public VapixMessage(boolean isProperty, List<VapixSimpleItem> source, List<VapixSimpleItem> key, List<VapixSimpleItem> data) {
        this.isProperty = isProperty;
        this.source = Collections.unmodifiableList(new ArrayList<>(source));
        this.key = Collections.unmodifiableList(new ArrayList<>(key));
        this.data = Collections.unmodifiableList(new ArrayList<>(data));
    }

    public boolean isProperty() {
        return isProperty;
    }

    /**
     * Callers receive the read-only view, and any attempt to change it throws
     * UnsupportedOperationException.
     */
    public List<VapixSimpleItem> getSource() {
        return source;
    }

    public List<VapixSimpleItem> getKey() {
        return key;
    }

    public List<VapixSimpleItem> getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixMessage that = (VapixMessage) o;

        // List equality compares the items pairwise in order, so two messages that hold the same
        // items in a different order are not equal.
        if (isProperty != that.isProperty) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = (isProperty ? 1 : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixMessage{" +
                "isProperty=" + isProperty +
                ", source=" + source +
                ", key=" + key +
                ", data=" + data +
                '}';
    }
}
