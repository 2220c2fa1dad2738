package com.dortedex.lib.vapix3.basicdeviceinfo

import bolts.CancellationToken
import bolts.Task

import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

/**
 * Create a instance and invoke getAllPropertiesAsync() with a CancellationToken
 */
class BasicDeviceInfoClient(private val cgiClient: CgiClient = CgiClient()) {
    /**
     * Method to fetch all properties from basic device info
     * @param vapixDevice the VapixDevice
     * @param cancellationToken the CancellationToken
     */
    fun getAllPropertiesAsync(vapixDevice: VapixDevice,
                              cancellationToken: CancellationToken): Task<Map<String, String>> {
        // Posts a JSON body with no query parameters; parsing runs only on success and honours the
        // same cancellation token.
        return cgiClient.postAsync(vapixDevice, BDI_CGI_PATH, null,
                BodyBuilder.buildBodyForGetAllProperties(),
                CONTENT_TYPE_JSON, cancellationToken).onSuccess(
                { task -> ResponseParser.parseGetAllPropertiesResponse(task.result) },
                cancellationToken)
    }


    /**
     * Path is relative, resolved against the device by CgiClient; body is sent as JSON.
     */
    private companion object {
        const val BDI_CGI_PATH = "axis-cgi/basicdeviceinfo.cgi"
        const val CONTENT_TYPE_JSON = "application/json"
    }
}
