/*
 * Turns plain-text PTZ replies into maps. Info and position replies go through
 * KeyValueParserHelper. An empty info reply becomes null, while an empty position reply throws.
 * Preset replies are decoded from bytes, split into lines, and each trimmed line that matches the
 * preset pattern is stored under its number. Lines that do not match are logged and skipped.
 */
package com.dortedex.lib.vapix3.ptz;

import android.util.SparseArray;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.helpers.KeyValueParserHelper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResponseParser {
    private static final String LINE_SEPARATOR = "\n";
    /**
     * Group 1 is the preset number and group 2 is the rest of the line, which needs at least one
     * character. For example "presetposno3=Entrance" gives 3 and "Entrance". The name may itself
     * contain '='.
     */
    private static final String GET_PRESETS_RESPONSE_REGEX = "^presetposno(\\d+)=(.+)";
    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER = 1;
    private static final int GET_PRESETS_RESPONSE_REGEX_GROUP_NAME = 2;

    private static Pattern GET_PRESETS_RESPONSE_PATTERN = Pattern.compile(GET_PRESETS_RESPONSE_REGEX);

    static Map<String, String> parseGetInfoResponse(String response) {
        Map<String, String> fields = KeyValueParserHelper.parseKeyValues(response);
        // An empty map becomes null, so callers must check for null rather than for an empty map.
        return !fields.isEmpty() ? fields : null;
    }

    static Map<String, String> parseCenterResponse(String response) throws VapixPtzException {
        return parseQueryPositionResponse(response);
    }

    static Map<String, String> parseZoomResponse(String response) throws VapixPtzException {
        return parseQueryPositionResponse(response);
    }

    static SparseArray<String> parseGetPresetsResponse(byte[] response) {
        SparseArray<String> presets = parsePresets(response);
        // Returns null instead of an empty array when no line matched.
        return presets.size() != 0 ? presets : null;
    }

    private static Map<String, String> parseQueryPositionResponse(String response) throws VapixPtzException {
        Map<String, String> fields = KeyValueParserHelper.parseKeyValues(response);

        // The raw response goes into the message so the failing reply can be seen in logs.
        if(fields.isEmpty()) {
            throw new VapixPtzException("Failed to parse PTZ response: " + response);
        }

        return fields;
    }

    private static SparseArray<String> parsePresets(byte[] data) {
        String lines = convertByteArrayToEncodedString(data);
        SparseArray<String> presets = new SparseArray<>();

        // Splitting on "\n" leaves any "\r" at the end of a line, and parsePreset's trim removes
        // it, so "presetposno1=Door\r" becomes "presetposno1=Door". Blank lines fail the match and
        // are logged.
        String[] lineArray = lines.split(LINE_SEPARATOR);
        for(String line : lineArray) {
            parsePreset(presets, line);
        }

        return presets;
    }

    private static void parsePreset(SparseArray<String> presets, String line) {
        line = line.trim();

        Matcher m = GET_PRESETS_RESPONSE_PATTERN.matcher(line);

        // Because of the ^ anchor, find matches only at the start of the trimmed line, so text
        // before "presetposno" makes the line count as badly formed.
        if(m.find()) {
            String numberAsString = m.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NUMBER);
            // \d matches ASCII digits here, so parseInt fails only on overflow;
            // "presetposno99999999999=x" would throw NumberFormatException.
            int number = Integer.parseInt(numberAsString);
            String name = m.group(GET_PRESETS_RESPONSE_REGEX_GROUP_NAME);
            // If the same number appears twice, SparseArray.put keeps the later name.
            presets.put(number, name);
        }
        else {
            AxisLog.e("Ignoring badly formed preset from camera: '" + line + "'");
        }
    }

    private static String convertByteArrayToEncodedString(byte[] array) {
        try {
            // ISO-8859-1 maps every byte to one character, so any byte sequence decodes. If the
            // catch ever returns "", the split yields one blank line, which is logged, and the
            // parser ends up returning null.
            return new String(array, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            AxisLog.exceptionWithStackTrace(e);
            return "";
        }
    }
}
