package com.dortedex.lib.vapix3.time

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A class for building up the VAPIX CGI body, using the VAPIX time API.
 */
object BodyBuilder {
    /** JSON key for the time zone value. */
    private const val KEY_TIME_ZONE = "timeZone"
    /** JSON key for the date time value. */
    private const val KEY_DATE_TIME = "dateTime"
    /** JSON key for the API version value. */
    private const val KEY_API_VERSION = "apiVersion"
    /** JSON key for the method value. */
    private const val KEY_METHOD = "method"
    /** JSON key for the parameters value. */
    private const val KEY_PARAMS = "params"
    /** JSON value for the API version. */
    private const val VALUE_API_VERSION = "1.0"
    /** JSON value for a setTimeZone method. */
    private const val VALUE_SET_TIME_ZONE = "setTimeZone"
    /** JSON value for a setDateTime method. */
    private const val VALUE_SET_DATE_TIME = "setDateTime"
    /** Date format to be used when defining a setDateTime body. */
    val DATE_FORMAT_ISO_8601 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Generates a body for setting a date time.
     *
     * @param date the new date time to generate body with
     * @return the body to use
     */
    fun buildBodyForSetDateTime(date: Date): ByteArray {
        // Body shape is {"apiVersion":"1.0","method":"setDateTime","params":{"dateTime":...}}.
        val json = JSONObject()
        json.put(KEY_API_VERSION, VALUE_API_VERSION)
        json.put(KEY_METHOD, VALUE_SET_DATE_TIME)
        val params = JSONObject()
        params.put(KEY_DATE_TIME, DATE_FORMAT_ISO_8601.format(date))
        json.put(KEY_PARAMS, params)
        return json.toString().toByteArray()
    }

    /**
     * Generates a body for setting a particular time zone.
     *
     * @param timeZone the time zone to generate body with
     * @return the body to use
     */
    fun buildBodyForSetTimeZone(timeZone: String): ByteArray {
        // Same envelope as setDateTime, with the zone string under params.timeZone.
        val json = JSONObject()
        json.put(KEY_API_VERSION, VALUE_API_VERSION)
        json.put(KEY_METHOD, VALUE_SET_TIME_ZONE)
        val params = JSONObject()
        params.put(KEY_TIME_ZONE, timeZone)
        json.put(KEY_PARAMS, params)

         // Need to replace slashes escaped by JSONObject.
        return json.toString().replace("\\/", "/").toByteArray()
    }
}
