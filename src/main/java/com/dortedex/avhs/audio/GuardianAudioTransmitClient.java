/*
 * Implements an audio sink that streams mu-law audio at 16000 Hz to a fixed URL through an
 * asynchronous audio client. startAsync creates a fresh cancellation source and starts the send.
 * Its continuation reports a failed send to analytics and to the error listener. stop cancels the
 * stored source and drops it, so a second stop does nothing until startAsync runs again.
 */
package com.dortedex.avhs.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.clients.async.AudioAsyncClient;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Communicates with the backend in order to send audio data.
 */
public class GuardianAudioTransmitClient implements AudioSink {

    private static final int SAMPLE_RATE = 16000;
    private static final AudioEncoding AUDIO_ENCODING = AudioEncoding.MU_LAW;

    private final AudioAsyncClient client;
    private final URL url;
    private CancellationTokenSource cts;

    public GuardianAudioTransmitClient(URL url) {
        this.client = new AudioAsyncClient();
        this.url = url;
    }

    @Override
    public void startAsync(final InputStream audioDataInputStream, final ErrorListener listener, Executor continuationExecutor) {
        // Each start gets its own source, and stop cancels only the one stored by the most recent
        // call.
        cts = new CancellationTokenSource();
        client.sendAudioStreamAsync(url,
                audioDataInputStream,
                cts.getToken(),
                continuationExecutor)
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // Cancelled or successful sends are not reported. A fault is logged and
                        // passed on only when a listener was given, so a null listener also skips
                        // the analytics call.
                        if (task.isFaulted() && listener != null) {
                            DataAnalyticsManager.getInstance().logNonFatalError(task.getError());
                            listener.onAudioSinkError("Failed to transmit audio:" + task.getError().getMessage());
                        }

                        return null;
                    }
                });
    }

    @Override
    public void stop() {
        if (cts != null) {
            cts.cancel();
            cts = null;
        }
    }

    @Override
    public AudioEncoding getExpectedEncoding() {
        return AUDIO_ENCODING;
    }

    @Override
    public int getExpectedSampleRate() {
        return SAMPLE_RATE;
    }
}
