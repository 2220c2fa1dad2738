/*
 * Unchecked, so encrypt() can throw it without a throws clause. The Throwable form wraps the
 * lower-level failure.
 */
package com.dortedex.lib.security.crypto;

/**
 * The strategy can not work here, for example because an algorithm or key store is missing.
 */
public class EncryptionNotSupportedException extends RuntimeException {

    public EncryptionNotSupportedException(String message) {
        super(message);
    }

    public EncryptionNotSupportedException(Throwable cause) {
        super(cause);
    }
}
