/*
 * Holds the Simple XML mapping of an NVR GeneralError block, plus a check on its code that runs
 * before any caller-specific mapping. Both classes use strict = false, so unknown elements are
 * ignored. Every element is optional, so an absent part stays null instead of failing the read.
 */
package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The GeneralError part shared by NVR replies:
 * {@code <GeneralError><ErrorCode>20</ErrorCode><ErrorDescription>..</ErrorDescription></GeneralError>}.
 */
public class GeneralErrorResponseParser {

    /**
     * Handles what every NVR error has in common; throws for an error without a code, otherwise
     * leaves the code to the caller's own mapping.
     */
    public void handleErrorCode(String errorCode, String errorDescription) throws InvalidServerResponseVapixException {
        // An error without a code cannot be mapped, so it fails here; the description goes into
        // the message and may itself be null.
        if (errorCode == null) {
            throw new InvalidServerResponseVapixException("General error without error code: " + errorDescription);
        }
    }

    /**
     * Base for reply roots that may hold a GeneralError.
     */
    @Root(strict = false)
    public static class GeneralErrorXml {
        @Element(name = "GeneralError", required = false)
        public GeneralError generalError;
    }

    @Root(strict = false)
    public static class GeneralError {
        @Element(name = "ErrorCode", required = false)
        public String code;

        @Element(name = "ErrorDescription", required = false)
        public String description;
    }
}
