package com.dortedex.lib.vapix3.networksettings

import bolts.CancellationToken
import bolts.Task

import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient

import org.json.JSONObject

/**
 * A client for interacting with the Network Settings functionality of VAPIX.
 *
 * It utilizes [CgiClient] as its backend in communication with the device.
 */
class NetworkSettingsClient(private val cgiClient: CgiClient = CgiClient()) {

    /**
     * Gets a list of the device's switch port connected unit's serial numbers.
     *
     * @param vapixDevice The VAPIX device to communicate with.
     * @param ct The [CancellationToken] to associate with this task.
     */
    fun getConnectedSerialsAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken
    ): Task<List<String>> = getNetworkInfoAsync(vapixDevice, ct)
        .onSuccess({ ResponseParser.getConnectedSerials(it.result) }, ct)

    /**
     * Posts the request body as JSON and parses the response into a JSONObject. Both continuations
     * take ct, and onSuccess passes a failed or cancelled task straight through, so parsing only
     * runs after a successful post.
     */
    private fun getNetworkInfoAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken
    ): Task<JSONObject> = cgiClient.postAsync(
            vapixDevice,
            CGI_PATH,
            null,
            BodyBuilder.buildBodyForGetNetworkInfo(),
            CONTENT_TYPE_JSON,
            ct
        ).onSuccess({ JSONObject(it.result) }, ct)

    private companion object {

        // The path is relative and goes to CgiClient exactly as written here.
        const val CGI_PATH = "axis-cgi/network_settings.cgi"
        const val CONTENT_TYPE_JSON = "application/json"
    }
}
