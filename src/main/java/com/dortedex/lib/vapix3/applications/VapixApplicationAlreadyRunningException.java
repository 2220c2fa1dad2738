/*
 * Invalid-request error for an application that is already running, carrying only a message.
 */
package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

public class VapixApplicationAlreadyRunningException extends InvalidRequestVapixException {

    public VapixApplicationAlreadyRunningException(String message) {
        super(message);
    }
}
