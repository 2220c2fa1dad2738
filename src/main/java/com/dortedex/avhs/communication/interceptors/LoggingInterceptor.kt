/*
 * Logs each request's method, redacted URL and redacted POST body, then the response code, elapsed
 * time and redacted JSON body. Bodies are copied rather than read off, so the request and response
 * continue down the chain unchanged.
 */
package com.dortedex.avhs.communication.interceptors

import com.dortedex.avhs.privacy.SensitiveInformationHelper
import com.dortedex.lib.log.AxisLog

import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import okio.Buffer
import okio.BufferedSource

class LoggingInterceptor : Interceptor {
    private val utf8 = Charset.forName("UTF-8")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The URL is redacted once and reused in both the request and the response log line.
        val clearTextAddress = SensitiveInformationHelper.redactToString(request.url.toUrl())
        val requestBodyJson: String = extractRequestBody(request)

        AxisLog.d(String.format("--> %s %s, with body: %s",
                request.method,
                clearTextAddress,
                requestBodyJson))

        // Timing covers only chain.proceed, meaning the rest of the chain plus the network call.
        // The value is truncated to whole milliseconds, so 1,999,999 ns logs as 1 ms.
        val startNanos = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)

        val responseJson = extractResponseBody(response)

        AxisLog.d(String.format("<-- %d (%d ms), %s, with body: %s",
                response.code,
                tookMs,
                clearTextAddress,
                responseJson))

        return response
    }

    @Throws(IOException::class)
    private fun extractRequestBody(request: Request): String {
        // Only POST bodies are logged. Every other method logs "(no body)", even when it carries a
        // body.
        return if ("POST" == request.method) {
            val buffer = Buffer()
            request.body?.writeTo(buffer)
            SensitiveInformationHelper.redactJSONString(buffer.readString(utf8))
        } else {
            "(no body)"
        }
    }

    @Throws(IOException::class)
    private fun extractResponseBody(response: Response): String {
        return if (isContentJson(response)) {

            val source: BufferedSource? = response.body?.source()
            // As in the error translation interceptor, the whole body is buffered and snapshotted
            // so the caller can still read it. A missing body passes null to redactJSONString.
            source?.request(Long.MAX_VALUE)
            val responseBodyAsString = source?.buffer?.snapshot()?.utf8()

            SensitiveInformationHelper.redactJSONString(responseBodyAsString)
        } else {
            "(binary body omitted)"
        }
    }

    private fun isContentJson(response: Response): Boolean {
        // With no Content-Type header the fallback value cannot match the regex, so the body is
        // reported as omitted.
        val contentTypeStr = response.header("Content-Type")
                ?: "".toLowerCase(Locale.US)
        // Matches application/json or application/vnd.api+json anywhere in the header, so
        // "application/json; charset=utf-8" also counts as JSON.
        val regex = "application/(vnd.api\\+)?json".toRegex()
        return regex.containsMatchIn(contentTypeStr)
    }
}
