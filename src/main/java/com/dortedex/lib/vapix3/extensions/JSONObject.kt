/*
 * Checks a parsed VAPIX JSON response for an error object and, if one is present, turns its code,
 * message and optional details subcode into a thrown exception; a response without the error key
 * passes through with no effect.
 */
package com.dortedex.lib.vapix3.extensions

import com.dortedex.lib.vapix3.InvalidRequestVapixException
import com.dortedex.lib.vapix3.VersionNotSupportedVapixException
import org.json.JSONObject

internal fun JSONObject.validateNotVapixError() {
    if (has(JsonErrorKeys.KEY_ERROR)) {
        val error = getJSONObject(JsonErrorKeys.KEY_ERROR)
        val code = error.getInt(JsonErrorKeys.KEY_CODE)
        val message = error.getString(JsonErrorKeys.KEY_MESSAGE)
        val subcode = if (error.has(JsonErrorKeys.KEY_DETAILS)) {
            val details = error.getJSONObject(JsonErrorKeys.KEY_DETAILS)
            details.getString(JsonErrorKeys.KEY_SUBCODE)
        } else null
        // The subcode suffix appears only when a details object exists, for example "Error 4001:
        // msg (subcode: 2)".
        val subcodeString = if (subcode == null) "" else " (subcode: $subcode)"
        val errorMessage = "Error $code: $message$subcodeString"
        throw when (code) {
            JsonErrorValues.CODE_VERSION_NOT_SUPPORTED -> VersionNotSupportedVapixException(errorMessage)
            else -> InvalidRequestVapixException(errorMessage)
        }
    }
}
