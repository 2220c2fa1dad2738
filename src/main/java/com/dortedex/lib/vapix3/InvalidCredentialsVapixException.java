/*
 * Message-only subclass of VapixException, so callers can catch either this type or the base.
 */
package com.dortedex.lib.vapix3;

/**
 * The device answered 401 to the credentials given.
 */
public class InvalidCredentialsVapixException extends VapixException {

    public InvalidCredentialsVapixException(String message) {
        super(message);
    }
}
