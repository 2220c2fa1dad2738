/*
 * Builds three Retrofit services that share one base URL, one converter and one timeout but differ
 * in their interceptors. Each service and its OkHttp client is created on first use and then
 * reused. The retrying service uses the session-free one for its login, so asking for apiService
 * also builds preAuthService. The base URL is taken from the monitor's provider address when this
 * object is constructed, so a different provider needs a new instance.
 */
package com.dortedex.avhs.communication.rest

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.interceptors.AuthHeaderInterceptor
import com.dortedex.avhs.communication.interceptors.LoggingInterceptor
import com.dortedex.avhs.communication.interceptors.LoginRetryInterceptor
import com.dortedex.avhs.communication.models.CommunicationChannelsBody
import com.dortedex.avhs.communication.models.CommunicationChannelsResponse
import com.dortedex.avhs.communication.models.LoginBody
import com.dortedex.avhs.communication.models.LoginResponse
import com.dortedex.avhs.communication.models.PasswordResetBody
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.github.jasminb.jsonapi.retrofit.JSONAPIConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * JSON:API services on https://<provider>/api/. preAuthService sends no session, authService sends
 * the session without retrying, and apiService logs in again on a 401 like the legacy service.
 */
internal class RestServiceProvider(sessionMonitor: ApiClient.SessionMonitor) {
    /**
     * The given interceptors are added first, in order, and logging is added last, so the log sees
     * each request after any auth header has been set.
     */
    private fun client(vararg interceptors: Interceptor): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .apply { interceptors.forEach { addInterceptor(it) } }
            .addInterceptor(LoggingInterceptor())
            .build()

    /**
     * Types without a JSON:API @Type, such as the empty logout body, go through Gson.
     */
    private val converterFactory: JSONAPIConverterFactory by lazy {
        // Unknown JSON properties are skipped instead of failing the parse; only the listed
        // classes are registered as JSON:API resources.
        JSONAPIConverterFactory(ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false),
                LoginBody::class.java, LoginResponse::class.java, PasswordResetBody::class.java,
                CommunicationChannelsBody::class.java, CommunicationChannelsResponse::class.java)
                .apply { setAlternativeFactory(GsonConverterFactory.create()) }
    }

    private val baseUrl = "https://${sessionMonitor.providerAddress}/api/"

    private fun create(client: OkHttpClient): RestApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(converterFactory)
            .build()
            .create(RestApiService::class.java)

    val preAuthService: RestApiService by lazy { create(client()) }

    /**
     * Each service builds its own OkHttpClient, so the three do not share a connection pool.
     */
    val authService: RestApiService by lazy { create(client(AuthHeaderInterceptor(sessionMonitor))) }

    val apiService: RestApiService by lazy {
        create(client(AuthHeaderInterceptor(sessionMonitor), LoginRetryInterceptor(preAuthService, sessionMonitor)))
    }

    companion object {
        /**
         * Seconds, applied alike to connect, read and write.
         */
        private const val TIMEOUT = 30L
    }
}
