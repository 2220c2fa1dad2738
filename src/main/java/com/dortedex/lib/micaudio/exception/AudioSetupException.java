/*
 * Subclass whose analytics identifier is "audio_setup".
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSetupException extends AudioException {
    public AudioSetupException(String message) {
        super(message);
    }
}
