/*
 * Value object for one template parameter, compared by content so it can be used in sets or as a
 * map key. equals and hashCode treat both fields with null checks, so two parameters with null
 * names and equal types are equal and hash alike.
 */
package com.dortedex.lib.vapix3.action;

/**
 * A parameter of an action template: its name and its XML schema type (e.g. "xsd:string").
 */
public class VapixActionTemplateParameter {
    private final String name;
    private final String type;

    public VapixActionTemplateParameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof keeps equality symmetric, because a subclass instance
        // never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        VapixActionTemplateParameter that = (VapixActionTemplateParameter) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination, and a null field adds 0, which fits equals
        // counting two nulls as equal.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixActionTemplateParameter{name='" + name + "', type='" + type + "'}";
    }
}
