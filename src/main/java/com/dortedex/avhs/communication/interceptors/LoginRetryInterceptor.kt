package com.dortedex.avhs.communication.interceptors

import com.dortedex.avhs.communication.ApiClient
import com.dortedex.avhs.communication.ApiError
import com.dortedex.avhs.communication.ApiErrorException
import com.dortedex.avhs.communication.models.LoginBody
import com.dortedex.avhs.communication.rest.RestApiService
import com.dortedex.avhs.data.Session
import com.dortedex.lib.log.AxisLog

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * This interceptor retries the request if the response is unauthorized.
 * If the request's session token doesnt match the current session token, the request is retried with the current one.
 * Otherwise a background login is attempted, and if it succeeds the original request is performed again.
 */
class LoginRetryInterceptor(private val preAuthService: RestApiService,
                            private val sessionMonitor: ApiClient.SessionMonitor) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // The first response is closed before a retry. The caller only ever sees the retried
        // response when a retry happens.
        val response = chain.proceed(request)

        return if (reAuthenticateIfNecessary(request, response)) {
            response.close()
            chain.proceed(buildRetryRequest(request))
        } else {
            response
        }
    }

    /**
     * Return true if the request should be retried with the current session token
     */
    @Synchronized
    private fun reAuthenticateIfNecessary(request: Request, response: Response): Boolean {
        // Only 401 triggers re-authentication. A 403 or any other code is returned unchanged.
        if (response.code != 401) {
            return false
        }

        when {
            !sessionMonitor.isAuthenticated() -> {
                AxisLog.w("Session marked as not authenticated, returning result of old request")
                return false
            }
            // The request was sent with an older token than the current one, so it is retried
            // without a new login.
            request.header(AuthHeaderInterceptor.GUARDIAN_AUTH_HEADER) != sessionMonitor.sessionId -> {
                AxisLog.d("Replacing header for ${AuthHeaderInterceptor.GUARDIAN_AUTH_HEADER}")
                return true
            }
            else -> {
                AxisLog.d("Not authenticated, trying background login")
                return attemptLogin()
            }
        }
    }

    @Synchronized
    private fun attemptLogin(): Boolean {
        // Without stored credentials no login is tried and the 401 response is returned.
        val username = sessionMonitor.username ?: return false
        val password = sessionMonitor.password ?: return false

        val credentials = LoginBody(username, password)

        return try {
            // Throws ApiErrorException on failure, handled below. The login call goes through
            // preAuthService, so it should not re-enter this interceptor.
            val session: Session = ApiClient.executeCall(preAuthService.authLogin(credentials))
            sessionMonitor.sessionId = session.token
            AxisLog.d("Login attempt succeeded")
            true
        } catch (apiErrorException: ApiErrorException) {
            // Only NOT_AUTHENTICATED clears the session, so later 401s return at once through the
            // isAuthenticated check. Connectivity and other errors keep the credentials for the
            // next attempt.
            if (apiErrorException.apiError === ApiError.NOT_AUTHENTICATED) {
                // Mark session as not authenticated
                AxisLog.e("Background login attempt failed due to unauthorized, mark session as not authenticated")
                sessionMonitor.clear()
            }
            AxisLog.w("Login attempt failed")
            false
        }
    }

    /**
     * Build the original request once again but with the current session token
     * @param request - original request
     * @return original request with the updated authentication header
     */
    private fun buildRetryRequest(request: Request): Request {
        // Only the session header changes. Method, URL and body stay as in the original request.
        return request.newBuilder()
                .header(AuthHeaderInterceptor.GUARDIAN_AUTH_HEADER, sessionMonitor.sessionId)
                .build()
    }
}
