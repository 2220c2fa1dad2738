package com.dortedex.lib.vapix3.time

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import java.util.Date

/**
 * A class for performing VAPIX time requests on devices using the VAPIX CGI time API.
 */
class TimeClient(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * The date is sent in the format set by BodyBuilder.
     */
    fun setDateTimeAsync(vapixDevice: VapixDevice, date: Date, ct: CancellationToken): Task<Void> {
        return postWithBody(vapixDevice, BodyBuilder.buildBodyForSetDateTime(date), ct)
    }

    fun setTimeZoneAsync(vapixDevice: VapixDevice, timeZone: String, ct: CancellationToken) : Task<Void> {
        return postWithBody(vapixDevice, BodyBuilder.buildBodyForSetTimeZone(timeZone), ct)
    }

    private fun postWithBody(vapixDevice: VapixDevice, body: ByteArray, ct: CancellationToken) : Task<Void> {
        // Both time methods share one POST path; only the JSON body differs.
        return cgiClient.postAsync(vapixDevice, CGI_PATH, null, body, CONTENT_TYPE_JSON, ct)
                .onSuccess({ task ->
                    ResponseParser.parseGenericTimeResponse(task.result)
                    // The parsed response carries no data, so the task result is always null; a
                    // parse or VAPIX error fails the task instead.
                    null
                }, ct)
    }

    /**
     * Path and content type are fixed for every time request.
     */
    private companion object {
        /** VAPIX CGI path used for time CGI requests. */
        internal const val CGI_PATH = "axis-cgi/time.cgi"
        /** Content type for HTTP POST requests when using JSON. */
        internal const val CONTENT_TYPE_JSON = "application/json"
    }
}
