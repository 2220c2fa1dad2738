/*
 * Every public call goes through requestAsync, which takes a response parser and a request factory
 * and runs both on a background thread through MakeRequestCallable. The parser sets the result
 * type: the body as UTF-8 text, raw bytes, or the connection itself. When no token is passed, a
 * fresh one that nothing can cancel is used, so the request still receives a token.
 */
package com.dortedex.lib.vapix3.internal.cgi

import bolts.CancellationToken
import bolts.CancellationTokenSource
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Runs VAPIX CGI requests in the background over digest-authenticated HttpURLConnections. Paths are
 * relative to the device (e.g. "axis-cgi/param.cgi"). HTTP failures fail the task with the
 * VapixException that MakeRequestCallable maps them to; a cancelled token cancels it.
 */
class CgiClient {

    /** POSTs the parameters form-encoded; the result is the response body. */
    fun postAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        ct: CancellationToken?
    ): Task<String> = requestAsync(vapixDevice, ct, stringParser) {
        // Content is null here, so the form-encoded parameters make up the whole body.
        HttpPostDataVapixRequest(vapixDevice, path, parameters, null, FORM_CONTENT_TYPE, it)
    }

    /** POSTs content (after the form-encoded parameters and a newline, when there are any). */
    fun postAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>? = null,
        content: ByteArray,
        contentType: String,
        ct: CancellationToken?
    ): Task<String> = requestAsync(vapixDevice, ct, stringParser) {
        HttpPostDataVapixRequest(vapixDevice, path, parameters, content, contentType, it)
    }

    /**
     * Like the previous overload, but the timeout is handed unchanged to HttpPostDataVapixRequest.
     */
    fun postAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        content: ByteArray,
        contentType: String,
        timeout: Int,
        ct: CancellationToken?
    ): Task<String> = requestAsync(vapixDevice, ct, stringParser) {
        HttpPostDataVapixRequest(vapixDevice, path, parameters, content, contentType, timeout, it)
    }

    /** GETs with the parameters in the URL; the result is the raw response body. */
    fun getDataAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        ct: CancellationToken?
    ): Task<ByteArray> = requestAsync(vapixDevice, ct, bytesParser) {
        HttpGetVapixRequest(vapixDevice, path, parameters, it)
    }

    /**
     * The same GET, with the timeout handed unchanged to HttpGetVapixRequest.
     */
    fun getDataAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        timeout: Int,
        ct: CancellationToken?
    ): Task<ByteArray> = requestAsync(vapixDevice, ct, bytesParser) {
        HttpGetVapixRequest(vapixDevice, path, parameters, timeout, it)
    }

    /** GETs and hands over the open connection; the caller reads it and must disconnect it. */
    fun getExportConnectionAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        ct: CancellationToken?
    ): Task<HttpURLConnection> = requestAsync(vapixDevice, ct, connectionParser, keepConnectionOpen = true) {
        // Uses connectionParser, which returns the connection without reading it, and sets
        // keepConnectionOpen, so the caller receives a connection whose body is still unread.
        HttpGetVapixRequest(vapixDevice, path, parameters, it)
    }

    /** POSTs contentLength bytes streamed from data; completes when the device has answered. */
    fun postAudioStreamAsync(
        vapixDevice: VapixDevice,
        path: String,
        parameters: Map<String, String>?,
        data: InputStream,
        contentLength: Int,
        contentType: String,
        ct: CancellationToken?
    ): Task<Void> = requestAsync(vapixDevice, ct, bytesParser) {
        // The body is read with bytesParser and then dropped by makeVoid, so the task only reports
        // completion, failure or cancellation.
        HttpPostAudioStreamVapixRequest(vapixDevice, path, parameters, contentLength, contentType, data, it)
    }.makeVoid()

    /**
     * The factory gets the same token that MakeRequestCallable gets, so both the request and the
     * call see one cancellation state.
     */
    private fun <T> requestAsync(
        vapixDevice: VapixDevice,
        ct: CancellationToken?,
        parser: ResponseParser<T>,
        keepConnectionOpen: Boolean = false,
        createRequest: (CancellationToken) -> VapixRequest
    ): Task<T> {
        // The new source is not kept anywhere, so its token can never be cancelled.
        val token = ct ?: CancellationTokenSource().token
        // The request is built in the background too, so a bad URL fails the task instead of
        // throwing to the caller.
        return Task.callInBackground({
            // The token also goes to callInBackground, so a token already cancelled before the
            // task starts cancels the task without building or sending the request.
            MakeRequestCallable(vapixDevice, createRequest(token), parser, keepConnectionOpen, token).call()
        }, token)
    }

    private companion object {
        /**
         * Content type used by the parameters-only POST.
         */
        const val FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"

        /**
         * Reads the whole body into memory, and use closes the stream even when reading fails.
         */
        val bytesParser = ResponseParser<ByteArray> { connection, _ -> connection.inputStream.use { it.readBytes() } }
        /**
         * Decodes the body as UTF-8 whatever charset the response declares.
         */
        val stringParser = ResponseParser<String> { connection, _ ->
            connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        }
        /**
         * Returns the connection unread and still open, and from then on the caller owns it.
         */
        val connectionParser = ResponseParser<HttpURLConnection> { connection, _ -> connection }
    }
}
