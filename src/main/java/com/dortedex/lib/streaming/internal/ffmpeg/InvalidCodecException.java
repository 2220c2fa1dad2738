/*
 * Checked, so callers must handle a codec that cannot be used.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

public class InvalidCodecException extends Exception {
    public InvalidCodecException(String message) {
        super(message);
    }
}
