/*
 * OkHttp calls authenticate after a 401. A request that already carried Authorization, a response
 * without a challenge, or a challenge that gives no session all end with null, and OkHttp then
 * returns the 401 to the caller. Each answer builds a new session from the fresh challenge, so its
 * nonce count is 1.
 */
package com.dortedex.lib.http.httpdigest;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an Http Digest challenge (401) with the given credentials, once per request.
 */
public class OkHttpDigestAuthenticator implements Authenticator {

    private final String username;
    private final String password;

    public OkHttpDigestAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // The request that received this response, including any headers added by an earlier
        // authenticate call.
        final Request request = response.request();
        // Already answered once, so the credentials were rejected.
        if (request.header(HttpDigestHelper.HTTP_HEADER_AUTHORIZATION) != null
                || !HttpDigestHelper.isResponseContainingChallenge(response.code(),
                response.headers(HttpDigestHelper.HTTP_HEADER_WWW_AUTHENTICATE))) {
            return null;
        }

        final HttpDigestAuthenticationSession session = HttpDigestHelper.createAuthenticationSessionFromChallenge(
                HttpDigestHelper.findHttpDigestChallenge(response.headers(HttpDigestHelper.HTTP_HEADER_WWW_AUTHENTICATE)));
        if (session == null) {
            return null;
        }

        // header() replaces an existing Authorization value instead of adding a second one; the
        // method, URL and body are carried over unchanged.
        return request.newBuilder()
                .header(HttpDigestHelper.HTTP_HEADER_AUTHORIZATION,
                        HttpDigestHelper.createAuthorizationRequestHeader(username, password,
                                request.method(), request.url().url(), session))
                .build();
    }
}
