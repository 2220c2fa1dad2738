/*
 * Invalid-request error for an application that was not found, carrying only a message.
 */
package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

public class VapixApplicationNotFoundException extends InvalidRequestVapixException {

    public VapixApplicationNotFoundException(String message) {
        super(message);
    }
}
