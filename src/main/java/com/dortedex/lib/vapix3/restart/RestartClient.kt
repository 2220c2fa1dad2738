package com.dortedex.lib.vapix3.restart

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * A class for performing VAPIX restart requests on devices using the VAPIX CGI restart API.
 */
class RestartClient(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * Performs a VAPIX CGI restart request asynchronously on a specified device.
     *
     * @param vapixDevice the device to perform the restart request on
     * @param ct the cancellation token used for cancelling the asynchronous task
     * @return a Task describing the state of the performed request
     */
    fun restart(vapixDevice: VapixDevice, ct: CancellationToken): Task<Void> {
        // The response body is discarded; the task only fails if the GET itself fails or is
        // cancelled, and a successful result is always null.
        return cgiClient.getDataAsync(vapixDevice, RESTART_CGI_PATH, null, ct)
                .onSuccess { null }
    }

    /**
     * Constants are private to this client; the path is relative to the device.
     */
    private companion object {

        /** VAPIX CGI path used for restart. */
        internal const val RESTART_CGI_PATH = "axis-cgi/restart.cgi"
    }
}
