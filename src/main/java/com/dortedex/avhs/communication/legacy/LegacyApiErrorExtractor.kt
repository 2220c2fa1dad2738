package com.dortedex.avhs.communication.legacy

import com.google.gson.Gson
import org.json.JSONObject

internal object LegacyApiErrorExtractor {
    private const val JSON_FEEDBACK = "feedback"

    private const val ERR_NONE = "ERR_NONE"
    private const val ERR_NOT_AUTHENTICATED = "ERR_NOT_AUTHENTICATED"
    private const val ERR_UNAUTHORIZED = "ERR_UNAUTHORIZED"
    private const val ERR_SESSION_EXPIRED = "ERR_SESSION_EXPIRED"
    private const val ERR_INVALID_CONTROLLER = "ERR_INVALID_CONTROLLER"
    private const val ERR_INVALID_ACTION = "ERR_INVALID_ACTION"

    /**
     * Built on first use only, so loading the object creates no Gson instance.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Throws if "feedback" is absent, because getString requires the key. Returns the mapped
     * status code and a readable "code: X, message: Y" string.
     */
    fun extractError(jsonObject: JSONObject) : Pair<Int, String> {
        /*
            Example JSON response for unauthenticated call:

            {
              "status" : false,
              "feedback" : {
                "error" : [
                  {
                    "code" : 401,
                    "name" : "ERR_NOT_AUTHENTICATED",
                    "switch" : {
                      "destination" : "connections",
                      "properties" : {
                        "addresses" : []
                      }
                    }
                  }
                ],
                "message" : [
                  "Missing authentication."
                ]
              },
              "meta" : []
            }
        */

        val feedback =
            gson.fromJson(jsonObject.getString(JSON_FEEDBACK), Feedback::class.java)
        // Only the first error entry is read; any further entries are dropped. If "error" is
        // missing or empty, code prints as null in the message.
        val code = feedback?.error?.firstOrNull()?.code
        val error = "code: $code, message: ${feedback?.message?.firstOrNull()}"
        // The HTTP-style code comes from the error name, not the numeric "code" field, so an
        // unknown or missing name yields 400 even if "code" is 401.
        val errorCode = translateNameToCode(feedback?.error?.firstOrNull()?.name)

        return Pair(errorCode, error)
    }

    private fun translateNameToCode(name: String?): Int = when (name) {
        // status 200 and error name ERR_NONE means OK
        ERR_NONE -> 200

        // not authenticated, unauthorized or expired session to UNAUTHORIZED error code
        ERR_NOT_AUTHENTICATED, ERR_UNAUTHORIZED, ERR_SESSION_EXPIRED -> 401

        // invalid controller for unknown endpoint or action for unknown call to existing endpoint
        ERR_INVALID_CONTROLLER, ERR_INVALID_ACTION -> 400

        // for all else, put all in BAD_REQUEST
        else -> 400
    }

    /**
     * Shape that Gson fills from the "feedback" object; every field is nullable because any of
     * them may be absent in the JSON.
     */
    class Feedback(val error: Array<Error>?,
                   val message: Array<String>?) {
        class Error(val code: Int?, val name: String?)
    }
}
