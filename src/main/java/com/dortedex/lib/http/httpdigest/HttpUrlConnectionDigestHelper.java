/*
 * Adapts HttpURLConnection to the shared digest logic. It gathers the response's WWW-Authenticate
 * headers for the challenge check and for building a session, and puts the computed Authorization
 * header on a new request. The usual order is: send, check for a challenge, create a session, then
 * add the header to a fresh connection before it connects.
 */
package com.dortedex.lib.http.httpdigest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * {@link HttpDigestHelper} for {@link HttpURLConnection}s.
 */
public class HttpUrlConnectionDigestHelper {

    /**
     * getResponseCode sends the request if it has not been sent yet, and throws IOException when
     * the exchange fails.
     */
    public static boolean isResponseContainingChallenge(HttpURLConnection connection) throws IOException {
        return HttpDigestHelper.isResponseContainingChallenge(connection.getResponseCode(),
                getWwwAuthenticateHeaders(connection));
    }

    /**
     * Builds the session from the Digest challenge found among all WWW-Authenticate values of the
     * response.
     */
    public static HttpDigestAuthenticationSession createAuthenticationSessionFromChallenge(HttpURLConnection connection) {
        return HttpDigestHelper.createAuthenticationSessionFromChallenge(
                HttpDigestHelper.findHttpDigestChallenge(getWwwAuthenticateHeaders(connection)));
    }

    /**
     * Must be called before the connection connects, because HttpURLConnection rejects request
     * properties after that. The header is computed from the connection's own method and URL, so
     * it matches what is actually sent.
     */
    public static void addAuthorizationHeaderToRequest(HttpURLConnection connection,
                                                       String userName,
                                                       String password,
                                                       HttpDigestAuthenticationSession session) {
        connection.setRequestProperty(HttpDigestHelper.HTTP_HEADER_AUTHORIZATION,
                HttpDigestHelper.createAuthorizationRequestHeader(userName, password,
                        connection.getRequestMethod(), connection.getURL(), session));
    }

    /**
     * Values from every key that matches case-insensitively are merged in map order. When there is
     * no such header, the list is empty rather than null.
     */
    private static Collection<String> getWwwAuthenticateHeaders(HttpURLConnection connection) {
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Header name case differs between implementations; the status line has a null key.
            if (HttpDigestHelper.HTTP_HEADER_WWW_AUTHENTICATE.equalsIgnoreCase(header.getKey())) {
                headers.addAll(header.getValue());
            }
        }
        return headers;
    }
}
