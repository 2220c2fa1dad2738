/*
 * Builds the parameter maps for the light control CGI: a single check entry for reading a level,
 * and light and level entries for setting one.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class RequestBuilder {

    // Parameter keys
    private static final String PARAM_KEY_CHECK = "check";
    private static final String PARAM_KEY_LIGHT_ID = "light";
    private static final String PARAM_KEY_LEVEL = "level";

    static Map<String, String> makeGetLightControlLevelParameters(final int check) {

        // Returns an immutable one-entry map, for example check 3 gives {check=3}.
        return Collections.singletonMap(PARAM_KEY_CHECK, String.valueOf(check));
    }

    static Map<String, String> makeSetLightControlLevelParameters(final int lightId, final float lightLevel) {

        Map<String, String> requestParameters = new HashMap<>();

        requestParameters.put(PARAM_KEY_LIGHT_ID, String.valueOf(lightId));
        // The level is formatted as a float, so a level of 50 is sent as "50.0".
        requestParameters.put(PARAM_KEY_LEVEL, String.valueOf(lightLevel));

        return requestParameters;
    }

}
