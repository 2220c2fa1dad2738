/*
 * Reads the result from the already open connection, and a failed read reaches the caller as
 * IOException.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Turns a successful (2xx) response into the request's result.
 */
interface ResponseParser<T> {

    T parseResponse(HttpURLConnection connection, int requestId) throws IOException;
}
