/*
 * Subclass whose analytics identifier is "audio_sink".
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSinkException extends AudioException {
    public AudioSinkException(String message) {
        super(message);
    }
}
