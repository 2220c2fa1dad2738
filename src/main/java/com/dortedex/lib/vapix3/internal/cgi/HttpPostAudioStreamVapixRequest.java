/*
 * Sends a POST that streams a body from an InputStream to a device CGI path, with the URL built
 * from the parameter map. The connection declares a fixed content length and the caller's content
 * type before the global per-connection hook runs. makeRequest then copies the stream into the
 * request body in 4096-byte chunks until end of stream.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import bolts.CancellationToken;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class HttpPostAudioStreamVapixRequest extends AbstractVapixRequest {
    private static final int WRITE_BUFFER_SIZE = 4096;

    private static final int EOF = -1;

    private URL requestUrl;

    private final VapixDevice device;
    private final CancellationToken cancellationToken;
    private final String contentType;
    private final InputStream requestAsStream;

    /**
     * This is sent as the declared body length, so the stream is expected to yield exactly this
     * many bytes; HttpURLConnection in fixed-length mode rejects a body of a different size.
     */
    private final int contentLength;

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap,
                                    int contentLength, String contentType, InputStream requestAsStream,
                                    int timeoutMillis, final CancellationToken cancellationToken)
            throws MalformedURLException {
        this(device, cgiPath, cgiParameterMap, contentLength, contentType, requestAsStream, cancellationToken);
        // Overrides the 30-second default after the delegated constructor has set every field.
        setConnectionTimeoutMillis(timeoutMillis);
    }

    HttpPostAudioStreamVapixRequest(VapixDevice device, String cgiPath, Map<String, String> cgiParameterMap,
                                    int contentLength, String contentType, InputStream requestAsStream,
                                    final CancellationToken cancellationToken) throws MalformedURLException {
        requestUrl = CgiUrlBuilder.createUrl(device, cgiPath, cgiParameterMap);
        this.device = device;
        this.cancellationToken = cancellationToken;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.requestAsStream = requestAsStream;
    }

    @Override
    public HttpURLConnection createAndConfigureRequest() throws IOException {
        final HttpURLConnection connection = openConnection(requestUrl);
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-Control", "no-cache");

        connection.setDoOutput(true);
        // Fixed-length mode streams the body out instead of buffering all of it in memory first.
        connection.setFixedLengthStreamingMode(contentLength);

        VapixGlobalConfig.getConnectionConfigurationInstance().customConfiguration(connection, device, cancellationToken);

        return connection;
    }

    @Override
    public void makeRequest(HttpURLConnection connection) throws IOException {
        OutputStream outputStream = connection.getOutputStream();
        byte[] buffer = new byte[WRITE_BUFFER_SIZE];

        int bytesRead;
        // The input stream is read to its end but left open for its owner.
        while ((bytesRead = requestAsStream.read(buffer, 0, WRITE_BUFFER_SIZE)) != EOF) {
            outputStream.write(buffer, 0, bytesRead);
            // Flushing each chunk passes data on as it is read rather than holding it until the
            // stream ends.
            outputStream.flush();
        }
    }

    @Override
    public void reconfigureRequestUrl() {
        requestUrl = VapixGlobalConfig.getUrlConfigurationInstance().configureUrl(requestUrl, device);
    }
}
