/*
 * Lists the video modes. A new value must go at the end so that stored ordinals keep their
 * meaning.
 */
package com.dortedex.avhs.data;

/**
 * Stored by ordinal in SessionPrefsHelper, so the order must not change.
 */
public enum VideoMode {
    LIVE, PLAYBACK, EXPORT
}
