/*
 * Sends a POST whose CGI parameters go into the body rather than the URL, followed by optional raw
 * data. The body is built once at construction and sized exactly, so createAndConfigureRequest can
 * declare its length in fixed-length streaming mode and makeRequest can write it in one call.
 * Logging shows the parameters with password-like values masked.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class HttpPostDataVapixRequest extends AbstractVapixRequest {

    private final Map<String, String> parameters;

    private final byte[] data;

    private final byte[] body;

    private URL requestUrl;

    private final VapixDevice device;
    private final CancellationToken cancellationToken;
    private final String contentType;

    HttpPostDataVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap, byte[] data,
                             String contentType, int timeoutMillis, final CancellationToken cancellationToken)
            throws MalformedURLException {
        this(device, cgiPath, cgiParameterMap, data, contentType, cancellationToken);
        setConnectionTimeoutMillis(timeoutMillis);
    }

    HttpPostDataVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap, byte[] data,
                             String contentType, final CancellationToken cancellationToken)
            throws MalformedURLException {
        // The URL is built with no parameter map because the parameters are sent in the body
        // instead.
        requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, null);
        this.device = device;
        this.cancellationToken = cancellationToken;
        parameters = cgiParameterMap;
        this.data = data;
        body = createRequestBody(cgiParameterMap, data);
        this.contentType = contentType;
    }

    /**
     * The body is the parameter string, then a newline only when both parameters and data are
     * present, then the data bytes. Example: a 5-byte parameter string and 3 data bytes give 5 + 1
     * + 3 = 9 bytes; with null data the body is just the 5 parameter bytes, with no newline.
     */
    private static byte[] createRequestBody(Map<String, String> parameters, byte[] data) throws MalformedURLException {
        String parametersString = CgiUrlBuilder.getCgiParameterString(parameters);
        if (data != null && !parametersString.isEmpty()) {
            parametersString += "\n";
        }

        byte[] parameterBytes;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            parameterBytes = parametersString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }

        if (data == null) {
            // Null data is treated as empty, so the buffer sizing and copy below need no special
            // case.
            data = new byte[0];
        }

        ByteBuffer buffer = ByteBuffer.allocate(parameterBytes.length + data.length);
        buffer.put(parameterBytes);
        buffer.put(data);
        return buffer.array();
    }

    @Override
    public void logRequest(int requestId) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("POSTing (request #").append(requestId).append(") to ").append(requestUrl).append(", ");
        if (parameters != null && !parameters.isEmpty()) {
            // Masks values in a copy, so the map used for the body is left untouched.
            Map<String, String> loggedParam = new HashMap<>(parameters);
            if (loggedParam.containsKey("pwd")) {
                loggedParam.put("pwd", "<redacted>");
            }
            if (loggedParam.containsKey("password")) {
                loggedParam.put("password", "<redacted>");
            }
            if (loggedParam.containsKey("passphrase")) {
                loggedParam.put("passphrase", "<redacted>");
            }
            logMessage.append("params: ").append(loggedParam);
        } else {
            logMessage.append("no params");
        }
        logMessage.append(", ");
        if (data != null) {
            // Data is logged as its full byte list, for example [1, 2, 3].
            logMessage.append("data: ").append(Arrays.toString(data));
        } else {
            logMessage.append("no data");
        }
        AxisLog.d(logMessage.toString());
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        final HttpURLConnection connection = openConnection(requestUrl);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setDoOutput(true);
        // This matches the prebuilt body exactly, so makeRequest must write all of body and
        // nothing more.
        connection.setFixedLengthStreamingMode(body.length);

        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(connection, device, cancellationToken);
        return connection;
    }

    @Override
    public void makeRequest(HttpURLConnection connection) throws IOException {
        connection.getOutputStream().write(body);
    }

    @Override
    public void reconfigureRequestUrl() {
        // Only the URL changes; the body built from the parameters stays as constructed.
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);

    }
}
