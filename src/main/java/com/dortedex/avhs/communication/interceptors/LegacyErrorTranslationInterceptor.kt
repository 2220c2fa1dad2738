/*
 * Rewrites the status code and message of JSON responses using the code and message that
 * LegacyApiErrorExtractor finds in the body. Other responses pass through unchanged. The body is
 * buffered rather than consumed, so later readers still get it.
 */
package com.dortedex.avhs.communication.interceptors

import com.dortedex.avhs.communication.legacy.LegacyApiErrorExtractor
import com.dortedex.lib.log.AxisLog

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class LegacyErrorTranslationInterceptor : Interceptor {

    @Throws(IOException::class, JSONException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var response = chain.proceed(chain.request())

        // Comparing with != false also treats a response with no Content-Type header (null) as
        // JSON. The match ignores case.
        if (response.header("Content-Type")?.contains("application/json", true) != false) {

            AxisLog.v("Intercepting request with Content-Type header: " +  response.header("Content-Type"))

            val (newResponseCode, newResponseMessage) = parseError(response)
            // The response is rebuilt only when the codes differ. For example, a 200 whose body
            // yields 401 becomes a 401 with the extracted message, while a matching code keeps the
            // original message.
            if (newResponseCode != response.code) {
                AxisLog.w("Replacing code: ${response.code} with $newResponseCode")
                response = response.newBuilder()
                        .code(newResponseCode)
                        .message(newResponseMessage)
                        .build()
            }
        } else {
            AxisLog.v("Not application/json, don't intercept")
        }

        return response
    }

    @Throws(IOException::class, JSONException::class)
    private fun parseError(response: Response): Pair<Int, String> {
        val source = response.body?.source()
        // Requesting Long.MAX_VALUE bytes loads the whole body into the source's buffer.
        // snapshot() then copies it without reading it off.
        source?.request(Long.MAX_VALUE)
        val responseBodyString = source?.buffer?.snapshot()?.utf8() ?: "{}"
        // A body that is not valid JSON throws JSONException out of intercept.
        val jsonObject = JSONObject(responseBodyString)
        return LegacyApiErrorExtractor.extractError(jsonObject)
    }
}
