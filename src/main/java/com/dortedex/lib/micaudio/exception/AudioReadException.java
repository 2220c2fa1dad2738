/*
 * Subclass whose analytics identifier is "audio_read".
 */
package com.dortedex.lib.micaudio.exception;

public class AudioReadException extends AudioException {
    public AudioReadException(String message) {
        super(message);
    }
}
