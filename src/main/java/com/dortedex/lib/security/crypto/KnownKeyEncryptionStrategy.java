/*
 * Every method refuses. encrypt throws the unchecked EncryptionNotSupportedException, decrypt
 * throws the checked InvalidEncryptedDataException, and isSupported overrides the base class to
 * return false. A caller that picks a strategy through isSupported() for encrypting does not get
 * this one. Through decrypt, a caller can still recognise a value and skip it.
 */
package com.dortedex.lib.security.crypto;

/**
 * Strategy of older app versions, behind "KK:" and unprefixed values, which CryptoPrefsHelper
 * still tries on API levels below 24. Its cipher is not part of this code base, so it can not
 * decrypt those values: decrypt() reports them invalid and CryptoPrefsHelper then ignores the stored
 * value. It is never offered for encryption.
 */
public class KnownKeyEncryptionStrategy extends AbstractEncryptionStrategy {

    /**
     * @param password the password the old values were stored with; unused while the legacy cipher
     *                 is unavailable
     */
    public KnownKeyEncryptionStrategy(String password) {
    }

    @Override
    public byte[] encrypt(byte[] data) {
        throw new EncryptionNotSupportedException("The legacy strategy is only kept for reading old values.");
    }

    @Override
    public byte[] decrypt(byte[] data) throws InvalidEncryptedDataException {
        throw new InvalidEncryptedDataException("Values of the legacy strategy can not be decrypted.");
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
