/*
 * Encrypts bytes with AES in CBC mode, using either a supplied SecretKey or a key derived from a
 * seed string through PBKDF2. The output is a text record rather than raw ciphertext: Base64
 * ciphertext, IV and salt joined by semicolons and returned as bytes. Decryption splits that
 * record and rebuilds a matching cipher. Every call uses a fresh IV, so encrypting the same data
 * twice gives different output. Checked crypto failures surface as
 * EncryptionNotSupportedException, while a record with too few fields raises
 * InvalidEncryptedDataException.
 */
package com.dortedex.lib.security.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption strategy that utilizes a secret key to encrypt data. The seed used for generation of the secret
 * key may be kept outside of the encrypted data for a somewhat more secure storage.
 */
public class ProperKeyEncryptionStrategy extends AbstractEncryptionStrategy {
    /**
     * The seed for key derivation. It is used only when no SecretKey was given.
     */
    private String seed;
    /**
     * When set, this key takes priority over the seed in both encrypt and decrypt.
     */
    private SecretKey mSecretKey;

    private static final String SUFFIX_SEPARATOR = ";";
    /**
     * These are the PBKDF2 iteration count and the derived key size in bits (AES-128). Both are
     * used on encrypt and decrypt, so changing either makes existing seed-encrypted records
     * undecryptable.
     */
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 128;

    public ProperKeyEncryptionStrategy(final String seed) {
        this.seed = seed;
    }

    public ProperKeyEncryptionStrategy(final SecretKey secretKey) {
        this.mSecretKey = secretKey;
    }

    @Override
    public byte[] encrypt(final byte[] data) {
        try {
            // A SecretKey wins over a seed. With neither set, control falls through to the
            // exception below.
            if (mSecretKey != null) {
                return encrypt(mSecretKey, data);
            } else if (seed != null) {
                return encrypt(seed.getBytes(), data);
            }
        } catch (final NoSuchAlgorithmException
                | InvalidKeySpecException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | UnsupportedEncodingException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            throw new EncryptionNotSupportedException(e); // Is this really identical to "not supported"?
        }

        throw new EncryptionNotSupportedException("Neither key nor seed for encrypting was provided, aborting!");
    }

    @Override
    public byte[] decrypt(final byte[] data) throws InvalidEncryptedDataException {
        try {
            // The mode is picked the same way as in encrypt, so a record must be decrypted with
            // the same kind of key that produced it.
            return mSecretKey != null ? decrypt(mSecretKey, data) : decrypt(this.seed.getBytes(), data);
        } catch (final NoSuchPaddingException
                | UnsupportedEncodingException
                | NoSuchAlgorithmException
                | InvalidKeyException
                | BadPaddingException
                | InvalidAlgorithmParameterException
                | InvalidKeySpecException
                | IllegalBlockSizeException e) {
            // Bad padding from a wrong key or altered data also ends up here as
            // EncryptionNotSupportedException.
            throw new EncryptionNotSupportedException(e); // Is this really identical to "not supported"?
        }
    }

    private static byte[] encrypt(final byte[] password, final byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, UnsupportedEncodingException, IllegalBlockSizeException {
        byte[] encrypted;
        try {
            // A new 16-byte salt on each call means a new derived key per value. The salt is
            // stored in the record so decryption can derive the same key again.
            final byte[] salt = getRandomByteArray(16);
            final SecretKey key = generateSecretKey(password, salt);
            final String transformation = "AES/CBC/PKCS5Padding";
            final Cipher c = Cipher.getInstance(transformation);
            // The IV is as long as the cipher block, which is 16 bytes for AES.
            final byte[] iv = getRandomByteArray(c.getBlockSize());
            c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            encrypted = c.doFinal(data);

            // Worked example: 10 plaintext bytes pad to one 16-byte block. The ciphertext, IV and
            // salt each Base64-encode to 24 characters, giving a 74-character record with its two
            // separators.
            return assembleEncryptedString(salt, iv, encrypted).getBytes();

        } catch (final NoSuchPaddingException
                | NoSuchAlgorithmException
                | InvalidKeySpecException
                | IllegalBlockSizeException
                | InvalidKeyException
                | BadPaddingException e) {
            throw e;
        }
    }

    private static byte[] encrypt(final SecretKey secretKey, final byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted;
        try {
            final byte[] salt = getRandomByteArray(16);
            // This must match the transformation that decrypt uses in key mode.
            final String transformation = "AES/CBC/PKCS7Padding";
            final Cipher c = Cipher.getInstance(transformation);
            // No IV is passed, so the cipher generates a random one, which getIV reads back for
            // the record.
            c.init(Cipher.ENCRYPT_MODE, secretKey);
            encrypted = c.doFinal(data);

            return assembleEncryptedString(salt, c.getIV(), encrypted).getBytes();

        } catch (final NoSuchPaddingException
                | NoSuchAlgorithmException
                | IllegalBlockSizeException
                | InvalidKeyException
                | BadPaddingException e) {
            throw e;
        }
    }

    private static byte[] decrypt(final byte[] password, final byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidEncryptedDataException, InvalidAlgorithmParameterException, UnsupportedEncodingException, InvalidKeySpecException {
        // Fields are read by position (ciphertext, IV, salt), matching assembleEncryptedString.
        final String[] valuesArr = unpackEncrypted(data);

        final byte[] encrypted = Base64.decode(valuesArr[0], Base64.NO_WRAP);
        final byte[] iv = Base64.decode(valuesArr[1], Base64.NO_WRAP);
        final byte[] salt = Base64.decode(valuesArr[2], Base64.NO_WRAP);
        // Deriving again from the stored salt with the same iteration count and key length
        // reproduces the encryption key.
        final SecretKey key = generateSecretKey(password, salt);

        // PKCS5Padding pairs with the seed-mode encrypt, while key mode uses PKCS7Padding in both
        // directions.
        final Cipher c = initCipherForDecryption(iv, key, "AES/CBC/PKCS5Padding");

        return c.doFinal(encrypted);
    }

    private static byte[] decrypt(final SecretKey secretKey, final byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidEncryptedDataException, InvalidAlgorithmParameterException {
        // unpackEncrypted still requires three fields, so key-mode records keep the same layout as
        // seed-mode ones.
        final String[] valuesArr = unpackEncrypted(data);

        final byte[] encrypted = Base64.decode(valuesArr[0], Base64.NO_WRAP);
        // The IV must be the one stored with the record, otherwise decryption cannot restore the
        // first block.
        final byte[] iv = Base64.decode(valuesArr[1], Base64.NO_WRAP);

        final Cipher c = initCipherForDecryption(iv, secretKey, "AES/CBC/PKCS7Padding");

        return c.doFinal(encrypted);
    }

    private static SecretKey generateSecretKey(final byte[] password, final byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The password bytes become chars through the platform default charset before derivation.
        final PBEKeySpec keySpec = new PBEKeySpec(new String(password).toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH);
        final SecretKey key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec);
        final byte[] keyBytes = key.getEncoded();

        // The derived key reports the PBKDF2 algorithm name, so its bytes are rewrapped as an AES
        // key that Cipher.init accepts.
        return new SecretKeySpec(keyBytes, "AES");
    }

    private static String[] unpackEncrypted(final byte[] data) throws InvalidEncryptedDataException {
        final String valueStr = new String(data);
        // Base64 output never contains a semicolon, so the split cannot cut inside a field.
        final String[] strings = valueStr.split(SUFFIX_SEPARATOR);
        // Fewer than three parts means a truncated record or one not produced by
        // assembleEncryptedString.
        if(strings.length < 3) {
            throw new InvalidEncryptedDataException();
        }

        return strings;
    }

    private static Cipher initCipherForDecryption(final byte[] iv, final SecretKey secretKey, final String transformation)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        final Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

        return c;
    }

    private static String assembleEncryptedString(final byte[] salt, final byte[] iv, final byte[] encrypted) {
        // The fields go in the order ciphertext, IV, salt, and the decrypt methods read them by
        // that position. NO_WRAP keeps each field free of line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
                + SUFFIX_SEPARATOR
                + Base64.encodeToString(iv, Base64.NO_WRAP)
                + SUFFIX_SEPARATOR
                + Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    private static byte[] getRandomByteArray(final int size) {
        final byte[] bytes = new byte[size];
        // A new SecureRandom is made on each call. It supplies the salts and the seed-mode IV.
        new SecureRandom().nextBytes(bytes);

        return bytes;
    }

}
