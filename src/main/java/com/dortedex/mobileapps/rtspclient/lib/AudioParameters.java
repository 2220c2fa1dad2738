/*
 * Copies the four ints by position. An array shorter than four throws
 * ArrayIndexOutOfBoundsException, and extra entries are ignored.
 */
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * Audio stream parameters as the native client returns them: {sampleRate, bitRate, channels, codecId}.
 */
public class AudioParameters {
    public int sampleRate;
    public int bitRate;
    public int channels;
    public int codecId;

    public AudioParameters(int[] params) {
        sampleRate = params[0];
        bitRate = params[1];
        channels = params[2];
        codecId = params[3];
    }
}
