/*
 * Wraps the AudioManager stream constant so callers pass an enum. getValue() returns the platform
 * int.
 */
package com.dortedex.lib.streaming.audio;

import android.media.AudioManager;

public enum AudioStreamType {
    STREAM_MUSIC(AudioManager.STREAM_MUSIC);

    private final int value;

    AudioStreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
