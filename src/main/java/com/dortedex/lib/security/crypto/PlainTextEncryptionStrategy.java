/*
 * Both methods return the array they are given, not a copy, so changing the result also changes
 * the input.
 */
package com.dortedex.lib.security.crypto;

/**
 * Stores the data as it is; the last fallback.
 */
public class PlainTextEncryptionStrategy extends AbstractEncryptionStrategy {

    @Override
    public byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return data;
    }
}
