/*
 * Base for device requests that opens HTTP or HTTPS connections with shared timeouts and a fixed
 * extra header. For HTTPS it installs a fresh TLS context built on the globally configured trust
 * manager, plus a host name check. Subclasses call openConnection and may replace the 30-second
 * timeout before doing so.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

abstract class AbstractVapixRequest implements VapixRequest {

    /**
     * Used for both the connect and the read timeout: 30000 gives up to 30 s to connect and up to
     * 30 s for each blocking read.
     */
    static final int URL_CONNECTION_TIMEOUT_MILLIS = 30000;

    private int connectionTimeoutMillis = URL_CONNECTION_TIMEOUT_MILLIS;

    @Override
    public void logRequest(int requestId) {
        AxisLog.d("Making request #" + requestId);
    }

    /**
     * Requests without a body keep this no-op, so nothing is written after the connection is
     * configured.
     */
    @Override
    public void makeRequest(HttpURLConnection connection) throws IOException {
        //do nothing by default
    }

    protected void setConnectionTimeoutMillis(int connectionTimeoutMillis) {
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    protected HttpURLConnection openConnection(URL requestUrl) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) requestUrl.openConnection();

        if (connection instanceof HttpsURLConnection) {
            try {
                connection = initSslForConnection((HttpsURLConnection) connection);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                // The security exceptions are turned into IOException so callers handle SSL setup
                // failures like any other connection failure; only the message is carried over.
                throw new IOException("Failed to init ssl for url: " + requestUrl
                        + ", error: " + e.getMessage());
            }
        }

        connection.setConnectTimeout(connectionTimeoutMillis);
        connection.setReadTimeout(connectionTimeoutMillis);
        connection.addRequestProperty("Axis-Orig-Sw", "true");

        return connection;
    }

    private HttpsURLConnection initSslForConnection(final HttpsURLConnection connection)
            throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A new context is built per connection, so a change to the global trust manager takes
        // effect on the next request.
        sslContext.init(null, new TrustManager[]{VapixGlobalConfig.getTrustManagerInstance()}, new SecureRandom());
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession sslSession) {
                // Accept only the host the connection was opened to, named by its certificate,
                // with a valid session
                return connection.getURL().getHost().equals(host) && sslSession.isValid()
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
            }
        });
        return connection;
    }
}
