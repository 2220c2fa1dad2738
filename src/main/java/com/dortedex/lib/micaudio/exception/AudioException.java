/*
 * Base of the micaudio exceptions; each carries only a message. Subclasses differ only by name,
 * which drives their analytics identifier.
 */
package com.dortedex.lib.micaudio.exception;

import java.util.Locale;

public class AudioException extends Exception {
    public AudioException(String message) {
        super(message);
    }

    /**
     * The exception's kind for analytics, from its class name: AudioSinkException gives "audio_sink".
     */
    public String getAnalyticsIdentifier() {
        // Every "Exception" in the name is removed, then an underscore goes between a lowercase
        // and an uppercase letter. For example, AudioReadException becomes "AudioRead", then
        // "Audio_Read", then "audio_read".
        return getClass().getSimpleName().replace("Exception", "")
                .replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }
}
