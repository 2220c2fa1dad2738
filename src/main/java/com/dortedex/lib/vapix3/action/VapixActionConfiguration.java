/*
 * Holds an action configuration as a name, a numeric id, a template token and a map of parameters,
 * all fixed at construction. The parameter map is copied and wrapped read-only, so neither the
 * caller's map nor the getter's result can change it.
 */
package com.dortedex.lib.vapix3.action;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VapixActionConfiguration {
    public VapixActionConfiguration(String name, BigInteger configurationID, String templateToken, Map<String, String> parameters) {
        this.name = name;
        this.configurationID = configurationID;
        this.templateToken = templateToken;
        // A null parameters map throws NullPointerException from the HashMap copy constructor.
        this.actionParameters = Collections.unmodifiableMap(new HashMap<String, String>(parameters));
    }

    public VapixActionConfiguration(String name, String templateToken, Map<String, String> actionParameters) {
        // Uses BigInteger.ZERO as the configuration id.
        this(name, BigInteger.ZERO, templateToken, actionParameters);
    }

    public String getName() {
        return name;
    }

    public BigInteger getConfigurationID() {
        return configurationID;
    }

    public String getTemplateToken() {
        return templateToken;
    }

    public Map<String, String> getActionParameters() {
        return actionParameters;
    }

    private final String name;
    private final BigInteger configurationID;
    private final String templateToken;
    private final Map<String, String> actionParameters;
}
