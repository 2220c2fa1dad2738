/*
 * Static helpers that sit between string callers and an EncryptionStrategy. encrypt turns a String
 * into UTF-8 bytes, lets the strategy encrypt them and returns hex text, and decrypt undoes those
 * steps, so hex is the form callers store. The class also offers a salted digest that returns hex
 * or null, and a source of random bytes. It holds no state, so calls can come in any order.
 */
package com.dortedex.lib.security.crypto;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.security.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Helper class for encrypting and decrypting data.
 */
public class CryptoHelper {

    /**
     * Encrypt UTF-8 string using the specified strategy.
     *
     * @param strategy Encryption strategy to use
     * @param data     String to encrypt
     * @return UTF-8 hex string representing the encrypted data
     */
    public static String encrypt(final EncryptionStrategy strategy, final String data) {
        try {
            // Hex doubles the length: a 74-byte strategy output becomes a 148-character string.
            return ByteUtils.toHex(strategy.encrypt(data.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e); // Should not happen
        }
    }

    /**
     * Decrypt UTF-8 data using the specified strategy.
     *
     * @param strategy Encryption strategy to use
     * @param data     UTF-8 hex string to decrypt
     * @return String representing the decrypted data
     */
    public static String decrypt(final EncryptionStrategy strategy, final String data) throws InvalidEncryptedDataException {
        byte[] bytes;
        try {
            // A NumberFormatException from hex parsing is rewrapped, so callers handle bad stored
            // text through the same checked exception as bad ciphertext.
            bytes = ByteUtils.toByte(data);
        } catch (final NumberFormatException e) {
            throw new InvalidEncryptedDataException(e);
        }

        try {
            return new String(strategy.decrypt(bytes), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e); // Should not happen
        }
    }

    /**
     * Create hash string with specified salt.
     */
    public static String hash(final String plainText, final byte[] salt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The text bytes come first and the salt second, and the text uses the platform
            // default charset rather than UTF-8, so both sides comparing digests must build them
            // the same way.
            outputStream.write(plainText.getBytes());
            outputStream.write(salt);

            digest.update(outputStream.toByteArray());

            // MD5 yields 16 bytes, so the result is always a 32-character hex string.
            return ByteUtils.toHex(digest.digest());
        } catch (final Exception e) {
            // Any failure, including a null text or null salt, is logged and turns into a null
            // result instead of an exception.
            AxisLog.exception(e);
        }

        return null;
    }

    /**
     * Using SecureRandom, generate random data.
     *
     * @param length Number of bytes random data
     * @return Random bytes
     */
    public static byte[] pseudoRandom(final int length) {
        final SecureRandom sr = new SecureRandom();
        // A length of zero gives an empty array, and a negative length fails here with
        // NegativeArraySizeException.
        final byte[] array = new byte[length];
        sr.nextBytes(array);
        return array;
    }

}
