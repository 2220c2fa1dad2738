/*
 * Sets one fixed Content-Type, given at construction, on every request that passes through the
 * chain.
 */
package com.dortedex.avhs.communication.interceptors

import com.dortedex.lib.log.AxisLog

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ContentTypeInterceptor(private val contentType: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        AxisLog.v("Adding Content-Type:$contentType header")
        // header() overwrites any Content-Type already present on the request, so each call
        // carries exactly this value.
        return chain.proceed(originalRequest.newBuilder()
                .header(CONTENT_TYPE, contentType)
                .build())
    }

    companion object {
        const val CONTENT_TYPE = "Content-Type"
    }
}
