/*
 * Runs one device request end to end as a Callable. It numbers the request and lets the request
 * rewrite its URL. It then sends it through the HTTP digest helper with the device's stored
 * authentication session and turns the HTTP status into either a parsed result or a specific
 * exception. The digest session returned by each exchange is stored back for the device, and
 * cancellation is checked last, so a requested cancel overrides any result or error.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;
import com.dortedex.lib.vapix3.NoContactVapixException;
import com.dortedex.lib.vapix3.NotFoundVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

class MakeRequestCallable<T> implements Callable<T> {

    /**
     * Shared by all instances, so request numbers in logs are unique and increasing across
     * concurrent requests.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(0);

    private final VapixDevice device;
    private final VapixRequest request;
    private final ResponseParser<T> responseParser;

    private final boolean keepConnectionOpen;
    private final CancellationToken cancellationToken;

    /**
     * Set at the start of each call and used to tag every log line for that attempt.
     */
    private int requestId;

    MakeRequestCallable(VapixDevice device, VapixRequest request, ResponseParser<T> responseParser,
                        CancellationToken cancellationToken) {
        this(device, request, responseParser, false, cancellationToken);
    }

    MakeRequestCallable(VapixDevice device, VapixRequest request, ResponseParser<T> responseParser,
                        boolean keepConnectionOpen, CancellationToken cancellationToken) {
        this.device = device;

        this.request = request;
        this.responseParser = responseParser;
        // When true, sendRequestToDevice skips disconnect, so the connection stays open after the
        // result is returned.
        this.keepConnectionOpen = keepConnectionOpen;
        this.cancellationToken = cancellationToken;
    }

    @Override
    public T call() throws InvalidCredentialsVapixException, NoContactVapixException, InvalidRequestVapixException,
            NotFoundVapixException, LockedDeviceVapixException {

        requestId = requestCounter.incrementAndGet();
        // Runs before each send, so the global URL configuration is applied on every call.
        request.reconfigureRequestUrl();
        try {
            return sendRequestToDevice();
        } finally {
            // Because this sits in finally, throwIfCancellationRequested replaces a returned value
            // or a thrown Vapix exception with a cancellation error whenever cancellation was
            // requested.
            if (cancellationToken.isCancellationRequested()) {
                AxisLog.i("Request cancelled (request #" + requestId + ")");
            }
            cancellationToken.throwIfCancellationRequested();
        }
    }

    private T sendRequestToDevice() throws InvalidCredentialsVapixException, NoContactVapixException,
            InvalidRequestVapixException, NotFoundVapixException, LockedDeviceVapixException {
        HttpURLConnection connection = null;
        try {
            request.logRequest(requestId);
            Pair<HttpURLConnection, HttpDigestAuthenticationSession> connectionAndSessionPair =
                    VapixHttpDigestHelper.makeRequest(device, request, requestId,
                            HttpDigestAuthenticationSessions.getSessionForDevice(device), cancellationToken);
            connection = connectionAndSessionPair.first;
            // Stores the session returned by this exchange, so the next request to the device
            // starts from it.
            HttpDigestAuthenticationSessions.setSessionForDevice(device, connectionAndSessionPair.second);

            VapixGlobalConfig.getLogConfigurationInstance().logResponse(requestId, connection);
            if (!isHttpResponse2xxOk(connection)) {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AxisLog.w("Unauthorized (request #" + requestId + ")");
                    // The unlock check splits a 401 in two: a device needing unlock gives
                    // LockedDeviceVapixException, and any other state gives
                    // InvalidCredentialsVapixException, both carrying the server's authentication
                    // challenges.
                    UnlockVerifier.UnlockState state = UnlockVerifier.INSTANCE.getUnlockState(connection);
                    if (state == UnlockVerifier.UnlockState.UNLOCK_NEEDED) {
                        AxisLog.w("Device is locked and needs to be unlocked before attempting any vapix requests (request #"
                                + requestId + ")");
                        throw createLockedDeviceVapixException(device.getUsername(), connection);
                    } else {
                        throw createInvalidCredentialsException(device.getUsername(), connection);
                    }
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // The failure warning is skipped when the request was cancelled, but the
                    // exception is still thrown.
                    if (!cancellationToken.isCancellationRequested()) {
                        AxisLog.w("Request failed (request #" + requestId + "): " + connection.getResponseCode()
                                + ", '" + connection.getResponseMessage() + "'");
                    }
                    throw new InvalidRequestVapixException("HTTP error: " + connection.getResponseCode() + ", '"
                            + connection.getResponseMessage() + "'");
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    if (!cancellationToken.isCancellationRequested()) {
                        AxisLog.w("Not found (request #" + requestId + "): " + connection.getResponseCode()
                                + ", '" + connection.getResponseMessage() + "'");
                    }
                    throw new NotFoundVapixException(connection.getResponseMessage());
                }
                if (!cancellationToken.isCancellationRequested()) {
                    AxisLog.w("Request failed (request #" + requestId + ")");
                }
                // Any other non-2xx status, such as 500 or a 3xx redirect, is reported as no
                // contact with its code and message.
                throw new NoContactVapixException(connection.getResponseCode(), connection.getResponseMessage());
            }
            return responseParser.parseResponse(connection, requestId);
        } catch (IOException e) {
            // Any IO failure while sending, reading the status or parsing becomes a
            // NoContactVapixException wrapping the cause.
            AxisLog.w("Request failed with an IOException (request #" + requestId + "): " + e);
            throw new NoContactVapixException(e);
        } finally {
            if (connection != null) {
                if (!keepConnectionOpen) {
                    connection.disconnect();
                }
            }
        }
    }

    private InvalidCredentialsVapixException createInvalidCredentialsException(String userName,
                                                                               HttpURLConnection connection) {
        return new InvalidCredentialsVapixException(getErrorMessageFromConnection(userName, connection));
    }

    private LockedDeviceVapixException createLockedDeviceVapixException(String userName, HttpURLConnection connection) {
        return new LockedDeviceVapixException(getErrorMessageFromConnection(userName, connection));
    }

    /**
     * Collects every WWW-Authenticate value, matching the header name case-insensitively, then
     * quotes each one and joins them with commas. Example: values Digest a and Basic b for user u
     * give: Authentication failed for user name 'u', challenge(s): WWW-Authenticate = "Digest a",
     * "Basic b". Without such headers only the first clause remains.
     */
    private String getErrorMessageFromConnection(String userName, HttpURLConnection connection) {
        StringBuilder challenges = new StringBuilder();
        Map<String, List<String>> map = connection.getHeaderFields();
        for (String key : map.keySet()) {
            // Calling equalsIgnoreCase on the constant also handles the null key that
            // HttpURLConnection uses for the status line.
            if ("www-authenticate".equalsIgnoreCase(key)) {
                List<String> list = map.get(key);
                for (String challenge : list) {
                    if (challenges.length() > 0) {
                        challenges.append(", ");
                    }
                    challenges.append("\"").append(challenge).append("\"");
                }
            }
        }
        StringBuilder errorMessage = new StringBuilder("Authentication failed for user name '" + userName + "'");
        if (challenges.length() > 0) {
            errorMessage.append(", ").append("challenge(s): ").append("WWW-Authenticate = ").append(challenges.toString());
        }
        return errorMessage.toString();
    }

    /**
     * True for 200 to 299 inclusive: 204 passes, while 300 and 199 do not.
     */
    private boolean isHttpResponse2xxOk(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

}
