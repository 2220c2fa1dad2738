/*
 * Implements an audio sink that uploads an open-ended mu-law stream at 16000 Hz to a device
 * through an audio client. startAsync passes the caller's stream, the largest int as the content
 * size and a fixed content type to the client, together with a new cancellation token. The
 * continuation closes the stream once the transfer ends, whatever the outcome, and then reports
 * faults. stop requests cancellation but keeps the source, so repeated calls only log that
 * cancellation was already requested.
 */
package com.dortedex.avhs.audio;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.micaudio.transcoder.AudioEncoding;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.audio.AudioClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Transmit audio to a VAPIX device.
 */
public class VapixAudioTransmitClient implements AudioSink {

    // Largest int value, used as content size for an open-ended audio stream.
    private static final int AUDIO_STREAMING_CONTENT_SIZE = Integer.MAX_VALUE;

    private final AudioClient audioClient;
    private final VapixDevice device;
    private CancellationTokenSource cts;

    public VapixAudioTransmitClient(VapixDevice device) {
        this.audioClient = new AudioClient();
        this.device = device;
    }

    @Override
    public void startAsync(final InputStream audioDataInputStream, final ErrorListener listener, Executor continuationExecutor) {
        AxisLog.d("Start transmitting audio to device: " + device);
        // A new source replaces the previous one on each start, and stop looks only at this latest
        // source.
        cts = new CancellationTokenSource();
        audioClient.transmitAudioDataAsync(audioDataInputStream,
                AUDIO_STREAMING_CONTENT_SIZE,
                "audio/axis-mulaw-128",
                device,
                cts.getToken())
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {

                        // This runs after success, fault and cancellation alike, so this sink
                        // takes over the input stream, and the caller cannot reuse it after the
                        // transfer ends.
                        closeStream(audioDataInputStream);

                        // A fault is logged to analytics and reported only when a listener exists.
                        // A cancelled transfer is not reported as an error.
                        if (task.isFaulted() && listener != null) {
                            DataAnalyticsManager.getInstance().logNonFatalError(task.getError());
                            listener.onAudioSinkError("Failed to transmit audio:" + task.getError().getMessage());
                        }

                        return null;
                    }
                });
    }

    /**
     * Stop audio transmission.
     */
    @Override
    public void stop() {
        if (cts == null) {
            AxisLog.d("Stop called but audio transmission is not started.");
            return;
        }

        // cts is never set back to null here, so a second stop reaches the else branch instead of
        // the null check above.
        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop audio transmission to the VAPIX device by cancelling the task.");
            cts.cancel();
        } else {
            AxisLog.d("Tried to stop but the audio transmission task is already cancelled.");
        }
    }

    @Override
    public AudioEncoding getExpectedEncoding() {
        return AudioEncoding.MU_LAW;
    }

    @Override
    public int getExpectedSampleRate() {
        return 16000;
    }

    /**
     * Close the input stream.
     */
    private void closeStream (InputStream stream) {
        if (stream != null) {
            try {
                AxisLog.d("Close audio data input stream");
                stream.close();
            } catch (IOException e) {
                // A close failure is only logged, so the error reporting that follows in the
                // continuation still runs.
                AxisLog.e("Failed to close input stream: " + e);
            }
        }
    }
}
