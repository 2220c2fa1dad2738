/*
 * Checked, unlike EncryptionNotSupportedException, so every caller of decrypt must decide what to
 * do with a value it cannot read.
 */
package com.dortedex.lib.security.crypto;

/**
 * The data can not be decrypted: it is damaged or was encrypted another way.
 */
public class InvalidEncryptedDataException extends Exception {

    public InvalidEncryptedDataException() {
        super();
    }

    public InvalidEncryptedDataException(String message) {
        super(message);
    }

    public InvalidEncryptedDataException(Throwable cause) {
        super(cause);
    }
}
