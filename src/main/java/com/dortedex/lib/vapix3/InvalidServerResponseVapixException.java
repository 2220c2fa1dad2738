/*
 * Subclass of VapixException taking a message, a cause, or both. ActionServiceBinding throws it
 * for SOAP answers it cannot parse and for answers without a digits-only id.
 */
package com.dortedex.lib.vapix3;

/**
 * The device answered with something that could not be understood.
 */
public class InvalidServerResponseVapixException extends VapixException {

    public InvalidServerResponseVapixException(String message) {
        super(message);
    }

    public InvalidServerResponseVapixException(Throwable cause) {
        super(cause);
    }

    public InvalidServerResponseVapixException(String message, Throwable cause) {
        super(message, cause);
    }
}
