package com.dortedex.lib.vapix3.configuration;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Interface supporting customization of the way vapix3 logs requests and responses. Can be used to
 * filter out some data within the response or request, for example if some sensitive data is passed
 * that should not get logged.
 */
public interface VapixLogConfiguration {

    /**
     * Implement this method to add additional logging of the request.
     * @param requestId An id given to the request.
     * @param httpUrlConnection The connection which is used by the request.
     * @throws IOException Throws IOException if it fails to log the details of the request.
     */
    void logRequestDetails(int requestId, HttpURLConnection httpUrlConnection) throws IOException;

    /**
     * Implement this method to add additional logging of the response.
     * @param requestId An id given to the request.
     * @param httpUrlConnection The connection which is used by the request.
     * @throws IOException Throws IOException if it fails to log the details of the response.
     */
    void logResponse(int requestId, HttpURLConnection httpUrlConnection) throws IOException;

}
