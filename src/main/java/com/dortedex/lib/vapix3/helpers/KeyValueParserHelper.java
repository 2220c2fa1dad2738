/*
 * Parses newline-separated key=value text into a map, where a later duplicate key replaces an
 * earlier one.
 */
package com.dortedex.lib.vapix3.helpers;

import java.util.HashMap;
import java.util.Map;

public class KeyValueParserHelper {

    private static final String LINE_SEPARATOR = "\n";
    private static final String KEY_VALUE_SEPARATOR = "=";

    public static Map<String, String> parseKeyValues(String inputData) {
        Map<String, String> keyValueDataMap = new HashMap<>();
        String[] lines = inputData.split(LINE_SEPARATOR);

        for (String line : lines) {
            String[] keyValueLine = line.trim().split(KEY_VALUE_SEPARATOR);
            // trim also drops a trailing \r, and lines such as "a=b=c" or "a=" don't split into
            // exactly two parts, so they are skipped.
            if (keyValueLine.length == 2) {
                keyValueDataMap.put(keyValueLine[0], keyValueLine[1]);
            }
        }
        return keyValueDataMap;
    }


}
