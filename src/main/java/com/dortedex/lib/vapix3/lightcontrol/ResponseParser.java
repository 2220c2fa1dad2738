/*
 * Parses a light control level response body into a key-value map, handing all parsing to
 * KeyValueParserHelper.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.util.Map;

class ResponseParser {

    static Map<String, String> parseGetLightControlLevelResponse(String responseString) {

        return KeyValueParserHelper.parseKeyValues(responseString);
    }

}
