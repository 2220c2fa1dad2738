/*
 * Holds the field names that validateNotVapixError reads from the error object of a JSON response.
 */
package com.dortedex.lib.vapix3.extensions

internal object JsonErrorKeys {
    internal const val KEY_ERROR = "error"
    internal const val KEY_CODE = "code"
    internal const val KEY_MESSAGE = "message"
    internal const val KEY_DETAILS = "details"
    internal const val KEY_SUBCODE = "subcode"
}
