/*
 * Builds the getNetworkInfo request body as JSON bytes, pinned to API version 1.9.
 */
package com.dortedex.lib.vapix3.networksettings

import org.json.JSONObject

internal object BodyBuilder {

    private const val KEY_API_VERSION = "apiVersion"
    private const val KEY_METHOD = "method"

    private const val VALUE_API_VERSION = "1.9"
    private const val VALUE_GET_NETWORK_INFO = "getNetworkInfo"

    /**
     * Produces an object with only apiVersion and method, encoded as UTF-8 by Kotlin's default
     * toByteArray.
     */
    fun buildBodyForGetNetworkInfo(): ByteArray = JSONObject()
        .put(KEY_API_VERSION, VALUE_API_VERSION)
        .put(KEY_METHOD, VALUE_GET_NETWORK_INFO)
        .toString()
        .toByteArray()
}
