/*
 * Builds the OkHttp clients and Retrofit instances behind LegacyApiService, all lazily, so nothing
 * is created until apiService or exportApiService is first read. Both services share one
 * interceptor chain and one converter. They differ in timeouts and in the JSON content-type
 * network interceptor.
 */
package com.dortedex.avhs.communication.legacy

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.interceptors.AuthHeaderInterceptor
import com.dortedex.avhs.communication.interceptors.ContentTypeInterceptor
import com.dortedex.avhs.communication.interceptors.LegacyErrorTranslationInterceptor
import com.dortedex.avhs.communication.interceptors.LoggingInterceptor
import com.dortedex.avhs.communication.interceptors.LoginRetryInterceptor
import com.dortedex.avhs.communication.rest.RestApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal class LegacyServiceProvider(preAuthService: RestApiService, sessionMonitor: ApiClient.SessionMonitor) {
    /**
     * Application interceptors run in the order they are added on the way out and in reverse on
     * the way back. LoginRetryInterceptor therefore sees each response after
     * LegacyErrorTranslationInterceptor has handled it, and logging sits closest to the network.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(sessionMonitor))
                .addInterceptor(LoginRetryInterceptor(preAuthService, sessionMonitor))
                .addInterceptor(LegacyErrorTranslationInterceptor())
                .addInterceptor(LoggingInterceptor())
                .build()
    }

    /**
     * newBuilder keeps the base client's interceptors, timeouts, connection pool and dispatcher,
     * and adds the content-type interceptor to this client only.
     */
    private val apiClient: OkHttpClient by lazy {
        client.newBuilder()
                .addNetworkInterceptor(ContentTypeInterceptor("application/json"))
                .build()
    }

    /**
     * Export calls get 30 × 60 = 1800 s timeouts instead of 30 s, and they lack the ContentType
     * network interceptor.
     */
    private val exportClient: OkHttpClient by lazy {
        client.newBuilder()
                .connectTimeout(EXPORT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(EXPORT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(EXPORT_TIMEOUT, TimeUnit.SECONDS)
                .build()
    }

    private val gsonConverterFactory: GsonConverterFactory by lazy { GsonConverterFactory.create() }

    /**
     * providerAddress is read only when this lazy value is first built, so later changes to it do
     * not reach this service. The trailing "/" makes paths like "site.php?a=retrieve" resolve
     * under /portal/.
     */
    val apiService: LegacyApiService
            by lazy {
                Retrofit.Builder()
                        .baseUrl("https://${sessionMonitor.providerAddress}/portal/")
                        .client(apiClient)
                        .addConverterFactory(gsonConverterFactory)
                        .build()
                        .create(LegacyApiService::class.java)
            }

    val exportApiService: LegacyApiService
            by lazy {
                Retrofit.Builder()
                        .baseUrl("https://${sessionMonitor.providerAddress}/portal/")
                        .client(exportClient)
                        .addConverterFactory(gsonConverterFactory)
                        .build()
                        .create(LegacyApiService::class.java)
            }

    companion object {
        /**
         * Both values are in seconds, because every use passes TimeUnit.SECONDS.
         */
        private const val TIMEOUT = 30L
        private const val EXPORT_TIMEOUT = 30L * 60L
    }
}
