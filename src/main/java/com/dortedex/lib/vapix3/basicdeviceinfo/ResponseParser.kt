package com.dortedex.lib.vapix3.basicdeviceinfo

import org.json.JSONObject

internal object ResponseParser {

    private const val DATA_KEY = "data"
    private const val PROPERTY_LIST_KEY = "propertyList"

    /**
     * Method to parse json and return a map of device properties
     * @param response the json response
     * @return returns a map of device properties
     */
    fun parseGetAllPropertiesResponse(response: String): Map<String,String> {
        // Throws JSONException if "data" or "propertyList" is missing, or if the response is not
        // valid JSON.
        val jsonObject = JSONObject(response).getJSONObject(DATA_KEY).getJSONObject(PROPERTY_LIST_KEY)

        return HashMap<String,String>().apply {
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // getString converts non-string values such as numbers to their text form;
                // duplicate keys cannot occur in a JSONObject.
                put(key, jsonObject.getString(key))
            }
        }
    }
}
