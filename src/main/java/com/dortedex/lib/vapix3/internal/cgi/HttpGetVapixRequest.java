/*
 * Sends a GET to a device CGI path, with the URL built once from the parameter map at
 * construction. The URL can be rewritten later through the global URL configuration. Each
 * connection gets the base SSL and timeout setup, then the global per-connection hook, which
 * receives the device and the cancellation token.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class HttpGetVapixRequest extends AbstractVapixRequest {

    private final VapixDevice device;
    private final CancellationToken cancellationToken;

    private URL requestUrl;

    HttpGetVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap, int timeoutMillis,
                        final CancellationToken cancellationToken) throws MalformedURLException {
        this(device, cgiPath, cgiParameterMap, cancellationToken);
        // Runs after the other constructor, so the given timeout replaces the 30-second default.
        setConnectionTimeoutMillis(timeoutMillis);
    }

    HttpGetVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap,
                        final CancellationToken cancellationToken) throws MalformedURLException {
        this.device = device;
        this.cancellationToken = cancellationToken;
        requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, cgiParameterMap);
    }

    @Override
    public void logRequest(int requestId) {
        // The URL is logged only after PasswordRedactor has processed it.
        AxisLog.d("GETing (request #" + requestId + ") from " + PasswordRedactor.INSTANCE.redact(requestUrl));
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        final HttpURLConnection connection = openConnection(requestUrl);

        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(connection, device, cancellationToken);
        return connection;
    }

    @Override
    public void reconfigureRequestUrl() {
        // Takes the current URL as input, so repeated calls build on the previous result rather
        // than on the URL made at construction.
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);
    }
}
