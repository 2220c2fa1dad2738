/*
 * An InvalidRequestVapixException subtype that carries only a message, so callers catching the
 * parent type also catch it.
 */
package com.dortedex.lib.vapix3.nvr.user;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

public class UserAlreadyExistsException extends InvalidRequestVapixException {

    public UserAlreadyExistsException(String message) {
        super(message);
    }
}
