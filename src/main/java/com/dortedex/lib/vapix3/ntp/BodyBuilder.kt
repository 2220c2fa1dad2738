/*
 * Serializes NTP API requests at version 1.1 into JSON bytes: a getNTPInfo query with no
 * parameters, and a setNTPClientConfiguration call whose params mirror a SetNtpConfigParameters.
 */
package com.dortedex.lib.vapix3.ntp

import org.json.JSONArray
import org.json.JSONObject

internal object BodyBuilder {

    private const val KEY_API_VERSION = "apiVersion"
    private const val KEY_METHOD = "method"

    private const val VALUE_API_VERSION = "1.1"
    private const val VALUE_GET_NTP_INFO = "getNTPInfo"
    private const val VALUE_SET_NTP_CONFIG = "setNTPClientConfiguration"

    fun buildBodyForGetNtpInfo(): ByteArray {
        return JSONObject()
            .put(KEY_API_VERSION, VALUE_API_VERSION)
            .put(KEY_METHOD, VALUE_GET_NTP_INFO)
            .toString()
            .toByteArray()
    }

    /**
     * With no argument, a default SetNtpConfigParameters is sent, and serversSource is written as
     * its source string.
     */
    fun buildBodyForSetNtpClientConfiguration(configParams: SetNtpConfigParameters = SetNtpConfigParameters()): ByteArray {
        val body = JSONObject()
        body.put(KEY_API_VERSION, VALUE_API_VERSION)
        body.put(KEY_METHOD, VALUE_SET_NTP_CONFIG)

        val params = JSONObject()
        params.put(ApiKeys.KEY_ENABLED, configParams.enabled)
        params.put(ApiKeys.KEY_SERVERS_SOURCE, configParams.serversSource.source)

        // Static servers are copied in order into a JSON array, so an empty list still yields
        // staticServers as [] rather than leaving the key out.
        val staticServers = JSONArray()
        configParams.staticServers.forEach {staticServers.put(it)}
        params.put(ApiKeys.KEY_STATIC_SERVERS, staticServers)

        body.put(ApiKeys.KEY_PARAMS, params)

        return body.toString().toByteArray()
    }
}
