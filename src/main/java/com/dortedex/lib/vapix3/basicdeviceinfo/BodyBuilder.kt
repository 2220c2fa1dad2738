package com.dortedex.lib.vapix3.basicdeviceinfo

import org.json.JSONObject

/**
 * Builds the JSON request body expected by basicdeviceinfo.cgi.
 */
internal object BodyBuilder {
    private const val API_VERSION_KEY = "apiVersion"
    private const val METHOD_KEY = "method"

    private const val API_VERSION_VALUE = "1.0"
    private const val METHOD_GET_ALL_PROPERTIES = "getAllProperties"

    /**
     * Method to create byte array for get all properties json body
     * @return the body byte array
     */
    fun buildBodyForGetAllProperties(): ByteArray {
        // Gives {"apiVersion":"1.0","method":"getAllProperties"} encoded with the platform default
        // charset.
        return JSONObject(mapOf(API_VERSION_KEY to API_VERSION_VALUE,
                METHOD_KEY to METHOD_GET_ALL_PROPERTIES)).toString().toByteArray()
    }

}
