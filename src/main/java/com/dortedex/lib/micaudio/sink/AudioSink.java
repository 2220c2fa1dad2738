/*
 * startAsync runs on the given executor and returns at once, and errors arrive as strings through
 * the listener. A producer must match the expected encoding and sample rate, for example by
 * transcoding or resampling first.
 */
package com.dortedex.lib.micaudio.sink;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Consumes audio from an input stream until stopped or the stream ends.
 */
public interface AudioSink {

    interface ErrorListener {
        void onAudioSinkError(String error);
    }

    void startAsync(InputStream audioDataInputStream, ErrorListener listener, Executor executor);

    void stop();

    AudioEncoding getExpectedEncoding();

    int getExpectedSampleRate();
}
