/*
 * Adds the current session id to every outgoing request. The id is read from the session monitor
 * on each call, so a new session takes effect without rebuilding the interceptor.
 */
package com.dortedex.avhs.communication.interceptors

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.lib.log.AxisLog

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Intercepts the request and adds the authentication header.
 */
class AuthHeaderInterceptor(private val sessionMonitor: ApiClient.SessionMonitor) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        AxisLog.v("Adding authentication header")
        // header() replaces any value already under this name. LoginRetryInterceptor later
        // compares this header with sessionMonitor.sessionId to decide whether a 401 only needs a
        // retry with the newer token.
        return chain.proceed(originalRequest.newBuilder()
                .header(GUARDIAN_AUTH_HEADER, sessionMonitor.sessionId)
                .build())
    }

    companion object {
        const val GUARDIAN_AUTH_HEADER = "x-avhs-authentication"
    }
}
