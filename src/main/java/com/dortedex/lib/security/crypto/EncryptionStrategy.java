package com.dortedex.lib.security.crypto;

/**
 * A way of encrypting preference values.
 */
public interface EncryptionStrategy {

    /** @throws EncryptionNotSupportedException if the data can not be encrypted this way */
    byte[] encrypt(byte[] data);

    /** @throws InvalidEncryptedDataException if data was not encrypted this way */
    byte[] decrypt(byte[] data) throws InvalidEncryptedDataException;

    /** Whether this strategy works on this device. */
    boolean isSupported();
}
