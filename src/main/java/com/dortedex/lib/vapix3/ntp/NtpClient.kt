package com.dortedex.lib.vapix3.ntp

import bolts.CancellationToken
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import org.json.JSONException

/**
 * Class for handling different NTP related requests to the Axis device Vapix API.
 *
 * @param cgiClient Http client for communicating with the Vapix API.
 */
class NtpClient(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * These constants are shared by every request this client sends, so changing them affects both
     * methods.
     */
    private companion object {
        const val NTP_CGI_PATH = "axis-cgi/ntp.cgi"
        const val CONTENT_TYPE_JSON = "application/json"
    }

    /**
     * Get NTP settings from device.
     *
     * @param vapixDevice the device to make the request to
     * @param ct Token to handle task cancellation.
     * @return Task containing the result of the request.
     */
    @Throws(JSONException::class)
    fun getNtpInfoAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken
    ): Task<GetNtpInfoResponse> {
        // Both calls post to the same ntp.cgi endpoint; the JSON body built by BodyBuilder selects
        // the method, so the path alone does not identify the request.
        return cgiClient.postAsync(
            vapixDevice = vapixDevice,
            path = NTP_CGI_PATH,
            content = BodyBuilder.buildBodyForGetNtpInfo(),
            contentType = CONTENT_TYPE_JSON,
            ct = ct
        ).onSuccess({ task -> ResponseParser.parseGetNtpInfoResponse(task.result) }, ct)
    }

    /**
     * Set NTP settings to the device.
     *
     * @param vapixDevice the device to make the request to
     * @param configParameters The parameters containing the NTP settings to be set on the device
     * @param ct Token to handle task cancellation.
     * @return Task containing the result of the request.
     */
    @Throws(JSONException::class)
    fun setNtpClientConfigurationAsync(
        vapixDevice: VapixDevice,
        configParameters: SetNtpConfigParameters = SetNtpConfigParameters(),
        ct: CancellationToken
    ): Task<Void> {
        return cgiClient.postAsync(
            vapixDevice = vapixDevice,
            path = NTP_CGI_PATH,
            content = BodyBuilder.buildBodyForSetNtpClientConfiguration(configParameters),
            contentType = CONTENT_TYPE_JSON,
            ct = ct
        ).onSuccess({ task ->
            ResponseParser.parseSetNtpClientConfigurationResponse(task.result)
            // The task is typed Task<Void>, so the lambda must yield null; the parser is called
            // only for its exceptions, which fail the returned task.
            null
        }, ct)
    }
}
