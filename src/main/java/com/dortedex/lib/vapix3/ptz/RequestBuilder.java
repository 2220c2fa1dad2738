/*
 * Builds the query maps for ptz.cgi requests. Each starts from makeChannelParameters, so every
 * request carries camera, and then adds the entries for one command. The maps are new and mutable,
 * for the caller to use.
 */
package com.dortedex.lib.vapix3.ptz;

import java.util.HashMap;
import java.util.Map;

/**
 * ptz.cgi parameters; "camera" selects the channel (video source).
 */
final class RequestBuilder {
    private RequestBuilder() {}

    static Map<String, String> makeGetInfoParameters(int channel) {
        Map<String, String> parameters = makeChannelParameters(channel);
        // This map adds no query entry, unlike the centre and zoom maps.
        parameters.put("info", "1");
        return parameters;
    }

    /**
     * Moves (x, y) of an imageWidth x imageHeight image to the centre; query=position makes the
     * device answer with the new position.
     */
    static Map<String, String> makeCenterParameters(int x, int y, int imageWidth, int imageHeight, int channel) {
        Map<String, String> parameters = makeChannelParameters(channel);
        // For x = 320 and y = 240 the value is "320,240"; imagewidth and imageheight give the
        // image size those coordinates refer to.
        parameters.put("center", x + "," + y);
        parameters.put("imagewidth", Integer.toString(imageWidth));
        parameters.put("imageheight", Integer.toString(imageHeight));
        parameters.put("query", "position");
        return parameters;
    }

    static Map<String, String> makeRelativeZoomParameters(int zoom, int channel) {
        Map<String, String> parameters = makeChannelParameters(channel);
        // The zoom step is sent as given, sign included, e.g. -500 becomes "-500".
        parameters.put("rzoom", Integer.toString(zoom));
        parameters.put("query", "position");
        return parameters;
    }

    /**
     * The reply lists presets as "presetposno<number>=<name>".
     */
    static Map<String, String> makeGetPresetsParameters(int channel) {
        Map<String, String> parameters = makeChannelParameters(channel);
        parameters.put("query", "presetposcam");
        return parameters;
    }

    static Map<String, String> makeGoToPresetsParameters(int presetNumber, int channel) {
        Map<String, String> parameters = makeChannelParameters(channel);
        // The preset is chosen by its number, not by the name from the presets list.
        parameters.put("gotoserverpresetno", Integer.toString(presetNumber));
        return parameters;
    }

    private static Map<String, String> makeChannelParameters(int channel) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("camera", Integer.toString(channel));
        return parameters;
    }
}
