/*
 * Describes one typed field of an event message: its type, name, display label, property-state
 * flag and allowed values. The legal value list is copied into a read-only list in the
 * constructor. Equality and hashing cover all five fields and reach into the list, so two items
 * are equal only when they have the same legal values in the same order.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable description of one SimpleItem.
 */
public class VapixSimpleItem {

    private final SimpleItemType type;
    private final String name;
    private final String niceName;
    private final boolean isPropertyState;
    private final List<VapixLegalValue> legalValues;

    /**
     * niceName is expected to be filled already; the parser falls back to name when no NiceName
     * attribute exists. The copied list blocks later changes through the caller's list, and a null
     * list throws NullPointerException.
     */
    public VapixSimpleItem(SimpleItemType type, String name, String niceName, boolean isPropertyState, List<VapixLegalValue> legalValueList) {
        this.type = type;
        this.name = name;
        this.niceName = niceName;
        this.isPropertyState = isPropertyState;
        this.legalValues = Collections.unmodifiableList(new ArrayList<>(legalValueList));
    }

    public SimpleItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public boolean isPropertyState() {
        return isPropertyState;
    }

    public List<VapixLegalValue> getLegalValues() {
        return legalValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixSimpleItem that = (VapixSimpleItem) o;

        if (isPropertyState != that.isPropertyState) return false;
        // The type is an enum, so comparing by identity is enough and also handles null on both
        // sides.
        if (type != that.type) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        return legalValues != null ? legalValues.equals(that.legalValues) : that.legalValues == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        // The boolean adds 1 or 0 at its position in the 31-based chain, so two items differing
        // only in this flag get different hashes.
        result = 31 * result + (isPropertyState ? 1 : 0);
        result = 31 * result + (legalValues != null ? legalValues.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixSimpleItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", isPropertyState=" + isPropertyState +
                ", legalValues=" + legalValues +
                '}';
    }
}
