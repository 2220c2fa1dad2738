/*
 * Makes isSupported() return true, so only strategies that cannot work here need to override it.
 */
package com.dortedex.lib.security.crypto;

public abstract class AbstractEncryptionStrategy implements EncryptionStrategy {

    @Override
    public boolean isSupported() {
        return true;
    }
}
