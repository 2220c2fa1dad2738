/*
 * Built either from an HTTP status, giving a message like "HTTP error: 503, 'Service
 * Unavailable'", or by wrapping the IOException that stopped the exchange.
 */
package com.dortedex.lib.vapix3;

import java.io.IOException;

/**
 * The device could not be reached, or answered with an unexpected HTTP status.
 */
public class NoContactVapixException extends VapixException {

    public NoContactVapixException(int responseCode, String responseMessage) {
        super("HTTP error: " + responseCode + ", '" + responseMessage + "'");
    }

    public NoContactVapixException(IOException cause) {
        super(cause);
    }
}
