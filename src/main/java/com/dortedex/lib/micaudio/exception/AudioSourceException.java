/*
 * Subclass whose analytics identifier is "audio_source".
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSourceException extends AudioException {
    public AudioSourceException(String message) {
        super(message);
    }
}
