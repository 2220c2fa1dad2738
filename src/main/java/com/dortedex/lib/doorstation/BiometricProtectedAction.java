/*
 * Callback pair: exactly one of the two methods is expected per authentication attempt.
 */
package com.dortedex.lib.doorstation;

/**
 * An action run only after biometric authentication succeeds; failed() is called otherwise.
 */
public interface BiometricProtectedAction {
    void execute();

    void failed();
}
