/*
 * Builds the parameter maps for creating and updating an NVR user. Both go through one helper, so
 * the two requests carry the same three entries: schema version 1, username and password.
 */
package com.dortedex.lib.vapix3.nvr.user;

import java.util.HashMap;
import java.util.Map;

final class RequestBuilder {
    static final String PARAM_SCHEMA_VERSION = "schemaversion";
    static final String PARAM_VALUE_SCHEMA_VERSION_1 = "1";
    static final String PARAM_USERNAME = "username";
    static final String PARAM_PASSWORD = "password";

    private RequestBuilder() {}

    static Map<String, String> makeCreateUserRequest(String username, String password) {
        return makeUserRequest(username, password);
    }

    static Map<String, String> makeUpdateUserRequest(String username, String password) {
        return makeUserRequest(username, password);
    }

    private static Map<String, String> makeUserRequest(String username, String password) {
        // Each call makes a new HashMap, so the caller may add to it or change it; a null username
        // or password is stored as null.
        Map<String, String> parameters = new HashMap<>();
        parameters.put(PARAM_SCHEMA_VERSION, PARAM_VALUE_SCHEMA_VERSION_1);
        parameters.put(PARAM_USERNAME, username);
        parameters.put(PARAM_PASSWORD, password);
        return parameters;
    }
}
