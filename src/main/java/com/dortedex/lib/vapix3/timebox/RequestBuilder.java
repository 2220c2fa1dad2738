/*
 * Builds the GET parameter maps for the recording list CGI, either a start/stop timespan with an
 * optional source or a single recording id, and returns both as mutable HashMaps so callers can
 * add extra entries.
 */
package com.dortedex.lib.vapix3.timebox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

class RequestBuilder {

    static final String GET_PARAM_STARTTIME = "starttime";
    static final String GET_PARAM_STOPTIME = "stoptime";
    static final String GET_PARAM_SOURCE = "source";
    static final String GET_PARAM_RECORDING_ID = "recordingid";

    /**
     * The quoted T and Z are literal text, so 0 ms formats as 19700101T000000Z.
     */
    static final String TIMEBOX_CGI_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

    static Map<String, String> makeFetchEventsInTimespanRequest(long startTimeMs, long stopTimeMs,
            int sourceIndex, int totalAmountOfSources) {

        String startTime;
        String stopTime;

        SimpleDateFormat dateFormat = new SimpleDateFormat(TIMEBOX_CGI_DATE_FORMAT, Locale.US);
        // Locale.US and a zero-offset zone keep the output the same whatever the device defaults
        // are, so the literal Z really marks UTC.
        dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));

        Date startDate = new Date(startTimeMs);
        Date stopDate = new Date(stopTimeMs);

        startTime = dateFormat.format(startDate);
        stopTime = dateFormat.format(stopDate);

        Map<String, String> params = new HashMap<>();
        params.put(GET_PARAM_STARTTIME, startTime);
        params.put(GET_PARAM_STOPTIME, stopTime);


        // Sources are sent as a 1-based index on the GET parameter source,
        // and only when the device has more than one source.

        if (totalAmountOfSources > 1) {
            // For example, sourceIndex 0 on a two-source device sends source=1, while a
            // single-source device omits the key.
            params.put(GET_PARAM_SOURCE, String.valueOf(sourceIndex + 1));
        }

        return params;
    }

    static Map<String, String> makeFetchEventByIdRequest(String recordingId) {

        return new HashMap<String, String>() {{
            put(GET_PARAM_RECORDING_ID, recordingId);
        }};
    }

}
