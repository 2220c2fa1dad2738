/*
 * Subclass whose analytics identifier is "audio_transmission".
 */
package com.dortedex.lib.micaudio.exception;

public class AudioTransmissionException extends AudioException {
    public AudioTransmissionException(String message) {
        super(message);
    }
}
