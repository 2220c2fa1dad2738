/*
 * Turns an FCM data map into an FcmMessage by reading the JSON string under the "payload" key with
 * Gson. Returns null when the key is missing or the JSON cannot be parsed, and logs either case.
 */
package com.dortedex.avhs.notifications.remote

import com.dortedex.lib.log.AxisLog
import com.google.gson.Gson
import com.google.gson.JsonParseException

object FcmParser {
    private const val GUARDIAN_PAYLOAD_KEY = "payload"

    fun parseData(data: Map<String, String?>): FcmMessage? {
        val payload = data[GUARDIAN_PAYLOAD_KEY]
        if (payload != null) {
            return try {
                Gson().fromJson(payload, FcmMessage::class.java)
            } catch (ex: JsonParseException) {
                AxisLog.d("Could not parse notification payload from $payload")
                null
            }
        }
        AxisLog.d("Push notification message did not the supported payload key")
        return null
    }
}
