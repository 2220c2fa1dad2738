/*
 * Wraps a message, a cause, or both, as Exception does; each subclass names one kind of failure.
 */
package com.dortedex.lib.vapix3;

/**
 * Base of the checked exceptions thrown by the vapix3 clients.
 */
public class VapixException extends Exception {

    public VapixException(String message) {
        super(message);
    }

    public VapixException(Throwable cause) {
        super(cause);
    }

    public VapixException(String message, Throwable cause) {
        super(message, cause);
    }
}
