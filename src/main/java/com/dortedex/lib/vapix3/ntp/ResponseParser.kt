/*
 * Turns the JSON replies from ntp.cgi into results for NtpClient, which calls these parsers only
 * after a successful post. Each parser first builds a JSONObject from the reply and runs
 * validateNotVapixError on it before reading anything else. The getNtpInfo parser then reads the
 * data.client object into a GetNtpInfoResponse. The set parser only checks the reply and returns
 * nothing.
 */
package com.dortedex.lib.vapix3.ntp

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException
import com.dortedex.lib.vapix3.VersionNotSupportedVapixException
import com.dortedex.lib.vapix3.extensions.toList
import com.dortedex.lib.vapix3.extensions.validateNotVapixError
import org.json.JSONException
import org.json.JSONObject

/**
 * Class with implementation for NTP requests response parsers.
 */
internal object ResponseParser {

    /**
     * Parses the getNtpInfo response from ntp.cgi and creates the corresponding response result.
     *
     * @param response Response string from ntp.cgi to parse
     * @return A [GetNtpInfoResponse] initialized with corresponding members
     *          from the response string
     */
    @Throws(InvalidServerResponseVapixException::class, InvalidRequestVapixException::class)
    fun parseGetNtpInfoResponse(response: String): GetNtpInfoResponse {
        // Wrapping all of the parsing lets malformed or incomplete replies be reported as
        // InvalidServerResponseVapixException instead of raw JSON errors.
        try {
            val responseJsonObject = JSONObject(response)
            responseJsonObject.validateNotVapixError()

            // getJSONObject throws a JSONException when "data" or "client" is absent, so a missing
            // required key ends up as an invalid server response.
            val clientJsonObject = responseJsonObject.getJSONObject("data")
                .getJSONObject("client")
            val enabled = clientJsonObject.getBoolean("enabled")
            val serversSource = clientJsonObject.getString("serversSource")
            val maxSupportedStaticServers =
                clientJsonObject.getInt("maxSupportedStaticServers")

            val staticServersJsonArray = clientJsonObject.getJSONArray("staticServers")
            val staticServerList = staticServersJsonArray.toList<String>()

            val advertisedServersJsonArray = clientJsonObject.getJSONArray("advertisedServers")
            val advertisedServersList = advertisedServersJsonArray.toList<String>()

            // These three fields are optional: a missing key gives null, whereas a missing
            // required field above throws.
            val synced = if (clientJsonObject.has("synced")) {
                clientJsonObject.getBoolean("synced")
            } else {
                null
            }
            val timeToNextSync = if (clientJsonObject.has("timeToNextSync")) {
                clientJsonObject.getInt("timeToNextSync")
            } else {
                null
            }
            val timeOffset = if (clientJsonObject.has("timeOffset")) {
                clientJsonObject.getDouble("timeOffset")
            } else {
                null
            }

            return GetNtpInfoResponse(
                enabled = enabled,
                serversSource = serversSource,
                maxSupportedStaticServers = maxSupportedStaticServers,
                staticServers = staticServerList,
                advertisedServers = advertisedServersList,
                synced = synced,
                timeToNextSync = timeToNextSync,
                timeOffset = timeOffset
            )
        } catch (e: Exception) {
            // Only JSON and cast errors are wrapped. Any other exception, such as one from
            // validateNotVapixError, is rethrown unchanged.
            if (e is JSONException || e is ClassCastException) {
                throw InvalidServerResponseVapixException(e)
            }

            throw e
        }
    }

    /**
     * Parses the setNtpClientConfiguration response from ntp.cgi.
     *
     * @param response Response string from ntp.cgi to parse
     */
    @Throws(
        InvalidServerResponseVapixException::class,
        InvalidRequestVapixException::class,
        VersionNotSupportedVapixException::class
    )
    /**
     * No fields are read here, so any well-formed reply that is not a Vapix error counts as
     * success.
     */
    fun parseSetNtpClientConfigurationResponse(response: String) {
        try {
            val responseJsonObject = JSONObject(response)
            responseJsonObject.validateNotVapixError()
        } catch (e: JSONException) {
            // Only a JSONException is converted here. Anything else thrown by
            // validateNotVapixError propagates as is.
            throw InvalidServerResponseVapixException(e)
        }
    }
}
