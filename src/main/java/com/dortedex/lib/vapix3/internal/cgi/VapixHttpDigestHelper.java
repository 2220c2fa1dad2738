/*
 * Sends one VAPIX request over HttpURLConnection and handles HTTP digest authentication around it.
 * When a session from an earlier call is passed in and the device is not reached through a proxy
 * URL, the request carries an authorization header from the start. If the response holds a digest
 * challenge, a new session is built from it and the request is rebuilt and sent once more with
 * credentials. The connection and the session, which may be new, are returned together so the
 * caller can read the response and pass the session into its next call. Cancellation disconnects
 * whichever connection is current at that moment.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession;
import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

class VapixHttpDigestHelper {

    static Pair<HttpURLConnection, HttpDigestAuthenticationSession> makeRequest(VapixDevice device, VapixRequest request, int requestId, HttpDigestAuthenticationSession httpDigestAuthenticationSession, CancellationToken cancellationToken) throws IOException {
        // Holds the connection currently in use, so the cancel callback reaches the retry
        // connection after it replaces the first one; it stays null until the first connection is
        // created, and a cancel before then disconnects nothing.
        AtomicReference<HttpURLConnection> connectionRef = new AtomicReference<>();
        cancellationToken.register(new Runnable() {
            @Override
            public void run() {
                // The disconnect runs in a bolts background task, not on the thread that requests
                // cancellation.
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() {
                        HttpURLConnection connection = connectionRef.get();
                        if (connection != null) {
                            connection.disconnect();
                        }
                        return null;
                    }
                });
            }
        });

        connectionRef.set(request.createAndConfigureRequest());
        // Precondition: a request set up to write a body must not use GET, in any letter case;
        // this fails before any network I/O.
        if (connectionRef.get().getDoOutput() && connectionRef.get().getRequestMethod().equalsIgnoreCase("get")) {
            throw new IllegalArgumentException("Request is illegal, using GET with output");
        }

        // With a null session the first request goes out without credentials and depends on the
        // challenge branch below.
        if (httpDigestAuthenticationSession != null && !device.usesProxyUrl()) {
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connectionRef.get(), device.getUsername(), device.getPassword(), httpDigestAuthenticationSession);
            // The nonce count is raised after each header built from the session, so the next
            // request from it carries a higher count.
            httpDigestAuthenticationSession.incrementNonceCount();
        }
        cancellationToken.throwIfCancellationRequested();

        VapixGlobalConfig.getLogConfigurationInstance().logRequestDetails(requestId, connectionRef.get());

        request.makeRequest(connectionRef.get());

        boolean challengeResponse;
        // If reading the response to detect a challenge fails, the connection is disconnected
        // before the exception is passed on, so it is not left open.
        try {
            challengeResponse = HttpUrlConnectionDigestHelper.isResponseContainingChallenge(connectionRef.get());
        } catch (Exception e) {
            connectionRef.get().disconnect();
            throw e;
        }

        // Only one retry is made: the resent response is not checked for a second challenge.
        // Through a proxy URL a challenge response is returned to the caller as it is.
        if (challengeResponse && !device.usesProxyUrl()) {
            AxisLog.d("HTTP digest challenge received for request to " + PasswordRedactor.INSTANCE.redact(connectionRef.get().getURL()));
            connectionRef.get().disconnect();
            httpDigestAuthenticationSession = HttpUrlConnectionDigestHelper.createAuthenticationSessionFromChallenge(connectionRef.get());
            // A fresh connection is needed because an HttpURLConnection sends only one request;
            // storing it in the reference lets cancellation disconnect this one instead.
            connectionRef.set(request.createAndConfigureRequest());
            // Supply the provided user credentials to any device using HTTP Digest.
            HttpUrlConnectionDigestHelper.addAuthorizationHeaderToRequest(connectionRef.get(), device.getUsername(), device.getPassword(), httpDigestAuthenticationSession);
            httpDigestAuthenticationSession.incrementNonceCount();
            AxisLog.d("Resending request to " + PasswordRedactor.INSTANCE.redact(connectionRef.get().getURL()));
            // Cancellation is checked again so a cancel that arrived during the first exchange
            // stops the resend.
            cancellationToken.throwIfCancellationRequested();
            request.makeRequest(connectionRef.get());
        }

        // The caller takes the returned connection, with its response unread. The session is null
        // only when none was passed in and no challenge was handled.
        return new Pair<>(connectionRef.get(), httpDigestAuthenticationSession);
    }

}
