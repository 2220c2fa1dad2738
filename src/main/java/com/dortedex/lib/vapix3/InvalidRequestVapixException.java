/*
 * Message-only subclass of VapixException. ActionServiceBinding throws it for SOAP faults whose
 * detail does not end in NotFoundFault.
 */
package com.dortedex.lib.vapix3;

/**
 * The device rejected the request (HTTP 400 or an error reported in the response).
 */
public class InvalidRequestVapixException extends VapixException {

    public InvalidRequestVapixException(String message) {
        super(message);
    }
}
