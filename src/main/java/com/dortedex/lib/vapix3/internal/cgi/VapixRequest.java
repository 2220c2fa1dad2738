/*
 * createAndConfigureRequest returns the connection that makeRequest then uses, so the two are
 * called in that order; logRequest takes the id the caller assigns to the request.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * One request to a device: opens and configures a connection, then writes its body (if any).
 */
interface VapixRequest {

    void logRequest(int requestId);

    HttpURLConnection createAndConfigureRequest() throws IOException;

    void makeRequest(HttpURLConnection connection) throws IOException;

    void reconfigureRequestUrl();
}
