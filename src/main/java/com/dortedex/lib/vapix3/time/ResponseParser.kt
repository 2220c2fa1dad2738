package com.dortedex.lib.vapix3.time

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.extensions.validateNotVapixError
import org.json.JSONException
import org.json.JSONObject

/**
 * A class for parsing time responses from a VAPIX CGI server.
 */
object ResponseParser {

    /**
     * Parse a generic time response, which is a response without any data.
     *
     * @param response the raw response string to parse
     */
    fun parseGenericTimeResponse(response: String) {
        // Returns normally only when the body parses as JSON and carries no VAPIX error.
        try {
            // Any JSON error reply from the device is rejected here; a body that is not JSON is
            // wrapped as an invalid server response instead.
            JSONObject(response).validateNotVapixError()
        } catch (e: JSONException) {
            throw InvalidServerResponseVapixException(e)
        }
    }
}
