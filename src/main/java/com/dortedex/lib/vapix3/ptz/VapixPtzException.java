/*
 * A VapixException subtype with only a message constructor, so no cause is attached.
 */
package com.dortedex.lib.vapix3.ptz;

import com.dortedex.lib.vapix3.VapixException;

/**
 * A PTZ reply could not be parsed.
 */
public class VapixPtzException extends VapixException {

    public VapixPtzException(String message) {
        super(message);
    }
}
