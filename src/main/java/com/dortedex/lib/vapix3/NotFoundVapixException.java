/*
 * Message-only subclass. ActionServiceBinding throws it for SOAP faults whose detail name ends in
 * NotFoundFault.
 */
package com.dortedex.lib.vapix3;

/**
 * The device answered 404, or lacks what was asked for.
 */
public class NotFoundVapixException extends VapixException {

    public NotFoundVapixException(String message) {
        super(message);
    }
}
