/*
 * Callers implement the code-to-exception mapping, and GeneralSuccessResponseParser throws
 * whatever it returns.
 */
package com.dortedex.lib.vapix3.nvr;

/**
 * Maps an NVR GeneralError code and description to the exception to throw.
 */
public interface NvrExceptionFactory {
    Exception createException(String errorCode, String errorDescription);
}
