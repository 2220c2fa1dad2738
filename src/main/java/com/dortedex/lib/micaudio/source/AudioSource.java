/*
 * startAsync returns at once and writes on the given executor, and errors come back as strings
 * through the listener. getEncoding and getSampleRate describe what gets written, so a consumer
 * can convert it.
 */
package com.dortedex.lib.micaudio.source;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Produces audio into an output stream until stopped.
 */
public interface AudioSource {

    interface ErrorListener {
        void onAudioSourceError(String error);
    }

    void startAsync(OutputStream audioOutputStream, ErrorListener listener, Executor executor);

    void stop();

    void setSendDummyData(boolean sendDummyData);

    AudioEncoding getEncoding();

    int getSampleRate();
}
