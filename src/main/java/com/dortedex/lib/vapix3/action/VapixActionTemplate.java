/*
 * Describes an action template by its token, recipient template and an ordered list of parameter
 * descriptions. The parameters are copied into a read-only list at construction, so the object
 * cannot change once built. Equality and hashing cover all three fields. They require the exact
 * same class, so a subclass instance never equals a base instance.
 */
package com.dortedex.lib.vapix3.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VapixActionTemplate {
    private final String templateToken;
    private final String recipientTemplate;
    private final List<VapixActionTemplateParameter> parameters;


    /**
     * A VapixActionTemplate.
     * @param templateToken the template ID
     * @param recipientTemplate the recipient template
     * @param parameters the parameters.
     */
    public VapixActionTemplate(String templateToken, String recipientTemplate, Collection<? extends VapixActionTemplateParameter> parameters) {
        this.templateToken = templateToken;
        this.recipientTemplate = recipientTemplate;
        // Copying the collection means later changes to the caller's collection are not seen; a
        // null collection throws NullPointerException here, so parameters is never null
        // afterwards.
        this.parameters = Collections.unmodifiableList(new ArrayList<VapixActionTemplateParameter>(parameters));
    }

    public String getTemplateToken() {
        return templateToken;
    }

    public String getRecipientTemplate() {
        return recipientTemplate;
    }

    /**
     * Returns the read-only list, so callers that try to add or remove parameters get
     * UnsupportedOperationException.
     */
    public Collection<VapixActionTemplateParameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixActionTemplate that = (VapixActionTemplate) o;

        if (templateToken != null ? !templateToken.equals(that.templateToken) : that.templateToken != null)
            return false;
        if (recipientTemplate != null ? !recipientTemplate.equals(that.recipientTemplate) : that.recipientTemplate != null)
            return false;
        // List equality is order-sensitive, so the same parameters in a different order make two
        // templates unequal.
        return parameters != null ? parameters.equals(that.parameters) : that.parameters == null;

    }

    @Override
    public int hashCode() {
        int result = templateToken != null ? templateToken.hashCode() : 0;
        result = 31 * result + (recipientTemplate != null ? recipientTemplate.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixActionTemplate{" +
                "templateToken='" + templateToken + '\'' +
                ", recipientTemplate='" + recipientTemplate + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
