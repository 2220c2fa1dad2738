/*
 * Moves audio from an AudioSource to an AudioSink through an in-memory pipe, converting it on the
 * way. setUp stores the two ends and picks, from a registry shared by all instances, the first
 * transcoder whose input encoding matches the source and whose output encoding matches the sink;
 * startAsync must come after it. startAsync checks that setup and then, on a background task,
 * connects an AudioPipedOutputStream, which resamples and transcodes each write, to a
 * PipedInputStream, giving the writing end to the source and the reading end to the sink. Errors
 * from the source, the sink or that task go through one handler that either reports a retryable
 * error or reports a final one once and stops both ends.
 */
package com.dortedex.lib.micaudio;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioSetupException;
import com.dortedex.lib.micaudio.exception.AudioSinkException;
import com.dortedex.lib.micaudio.exception.AudioSourceException;
import com.dortedex.lib.micaudio.exception.AudioTransmissionException;
import com.dortedex.lib.micaudio.sink.AudioSink;
import com.dortedex.lib.micaudio.source.AudioSource;
import com.dortedex.lib.micaudio.transcoder.AudioTranscoder;
import com.dortedex.lib.micaudio.transcoder.PCMToMuLawEncoder;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles capturing, transcoding and transmitting mic audio to a given device.
 */
public class AudioPipeClient implements AudioSource.ErrorListener, AudioSink.ErrorListener {

    /**
     * Searched in insertion order, and the first match wins, so the built-in encoder added in the
     * static block takes precedence over any later transcoder with the same encodings.
     */
    private static final List<AudioTranscoder> TRANSCODERS = new ArrayList<>();
    /**
     * Shared by every client; a cached pool starts threads on demand and reuses idle ones for the
     * source and sink streaming work.
     */
    private static final Executor AUDIO_STREAM_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Any negative retry limit means unlimited, since handleTransmissionError only tests whether
     * the limit is below zero.
     */
    public static final int INDETERMINATE_NBR_OF_RETRIES = -1;
    /**
     * Lets handleError report and stop only for the first final error after each start; startAsync
     * clears it.
     */
    private final AtomicBoolean hasError = new AtomicBoolean(false);

    private enum AudioError {
        AUDIO_SINK,
        AUDIO_SOURCE,
        AUDIO_SETUP
    }

    static {
        TRANSCODERS.add(new PCMToMuLawEncoder());
    }

    private AudioTranscoder transcoder;
    private AudioSource audioSource;
    private AudioSink audioSink;
    private AudioPipeListener listener;
    private boolean isAudioTransmitStopped = false;
    /**
     * Guards listener, the stopped flag and the pipe setup, so stop cannot run in the middle of
     * starting the two ends.
     */
    private final Object audioTransmitLock = new Object();
    //Max number of retries upon error: 0 means we don't retry, a negative value means we retry indefinitely.
    private int maxNbrOfRetries = 0;
    /**
     * Incremented once per reported retryable error and not reset by startAsync, so the retry
     * allowance spans repeated starts of the same client.
     */
    private int nbrOfRetries = 0;

    public interface AudioPipeListener {
        void onAudioSetupSuccess();
        void onAudioError(AudioException e);
    }

    /**
     * Set up a AudioPipeClient by setting AudioSource and AudioSink.
     * @param audioSource The source of the audio.
     * @param audioSink   The sink of the audio.
     */
    public void setUp(AudioSource audioSource, AudioSink audioSink) {
        this.audioSource = audioSource;
        this.audioSink = audioSink;
        // The transcoder is chosen here, so one added later with addAudioTranscoder takes effect
        // only at the next setUp; a null audioSource fails here because the registry always holds
        // at least one transcoder to compare against.
        transcoder = pickTranscoder();
    }

    public static void addAudioTranscoder(AudioTranscoder transcoder) {
        TRANSCODERS.add(transcoder);
    }

    /**
     * Start capture, transcoding, and transmission of audio.
     * AudioSource and AudioSink need to be set before calling this method.
     * @param listener Receives setup success and error callbacks.
     */
    public void startAsync(AudioPipeListener listener) {
        // Setup errors here go straight to the given listener and bypass both the retry count and
        // hasError.
        if (audioSource == null || audioSink == null) {
            AxisLog.e("AudioPipeClient not properly initialized. Call set-up before starting pipe.");
            listener.onAudioError(new AudioSetupException("AudioPipeClient not properly initialized. Call set-up before starting pipe."));
            return;
        }

        final AudioTranscoder transcoder = this.transcoder;
        if (transcoder == null) {
            String errorMsg = String.format("No transcoder available for given input encoding: %s and output encoding: %s",
                    audioSource.getEncoding(), audioSink.getExpectedEncoding());
            AxisLog.e(errorMsg);
            listener.onAudioError(new AudioSetupException(errorMsg));
            return;
        }

        // The listener and the flags are reset under the lock, so a stop racing with this start
        // runs wholly before or after it, never in between.
        synchronized (audioTransmitLock) {
            AxisLog.d("Start capture and transmission of audio");
            this.listener = listener;
            hasError.set(false);
            isAudioTransmitStopped = false;
        }

        startAudioTransmission();
    }

    /**
     * Same as startAsync() but for a specific number of retries upon error.
     * @param listener Receives setup success and error callbacks.
     * @param maxNbrOfRetries Max number of retries, or INDETERMINATE_NBR_OF_RETRIES.
     */
    public void startAsync(AudioPipeListener listener, int maxNbrOfRetries) {
        // The one-argument startAsync keeps whatever limit was last set here; the initial 0 means
        // the first error is final.
        this.maxNbrOfRetries = maxNbrOfRetries;
        startAsync(listener);
    }

    public void stop() {
        synchronized (audioTransmitLock) {
            AxisLog.d("Stop capture and transmission of audio.");
            // The sink is stopped before the source, and clearing listener makes later error
            // handling skip its callbacks.
            if (audioSink != null) {
                audioSink.stop();
            }
            if (audioSource != null) {
                audioSource.stop();
            }
            listener = null;
            isAudioTransmitStopped = true;
        }
    }

    public void resetAndStartAudioPipeClient(AudioSource audioSource, AudioSink audioSink, AudioPipeListener listener) {
        setUp(audioSource, audioSink);
        // Reuses the retry limit from the previous start.
        startAsync(listener, maxNbrOfRetries);
    }

    public int getNumberOfAudioTransmissionRetries() {
        return nbrOfRetries;
    }

    @Override
    public void onAudioSourceError(String error) {
        handleTransmissionError(error, AudioError.AUDIO_SOURCE);
    }

    @Override
    public void onAudioSinkError(String error) {
        handleTransmissionError(error, AudioError.AUDIO_SINK);
    }

    private AudioTranscoder pickTranscoder() {
        for (AudioTranscoder transcoder : TRANSCODERS) {
            if (transcoder.getPreEncoding() == audioSource.getEncoding()
                    && transcoder.getPostEncoding() == audioSink.getExpectedEncoding()) {
                return transcoder;
            }
        }
        return null;
    }


    private void startAudioTransmission() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // If stop ran after startAsync but before this task, the stopped flag ends the
                // task without opening a pipe.
                synchronized (audioTransmitLock) {
                    if (isAudioTransmitStopped) {
                        AxisLog.d("Capture and transmission of audio cancelled during startAsync.");
                        return null;
                    }
                    PipedOutputStream audioOut = new AudioPipedOutputStream(audioSource.getEncoding(), audioSource.getSampleRate(), audioSink.getExpectedSampleRate(), transcoder);
                    PipedInputStream audioIn = new PipedInputStream();
                    audioOut.connect(audioIn);

                    // The source writes into the transcoding end and the sink reads from the
                    // connected end, both on the shared executor.
                    audioSource.startAsync(audioOut, AudioPipeClient.this, AUDIO_STREAM_EXECUTOR);
                    audioSink.startAsync(audioIn, AudioPipeClient.this, AUDIO_STREAM_EXECUTOR);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // isFaulted is true when call threw, for example an IOException from connect, and
                // that failure counts against the retry limit as a setup error.
                if (task.isFaulted()) {
                    handleTransmissionError(task.getError().getMessage(), AudioError.AUDIO_SETUP);
                } else {
                    listener.onAudioSetupSuccess();
                }
                return null;
            }
        });
    }

    private void handleError(AudioException e) {
        // getAndSet lets exactly one caller through even when the source and the sink fail at
        // once; stop then takes the lock again to shut down both ends.
        if (!hasError.getAndSet(true)) {
            AxisLog.d("Report mic audio transmission error and stop the transmission." + e.getMessage());
            if (listener != null) {
                listener.onAudioError(e);
            }
            stop();
        }
    }

    private void handleTransmissionError(String errorMess, AudioError audioError) {
        AxisLog.e("Audio transmitter ended with error: " + errorMess);

        // With a limit of 2, the first two errors raise the count to 1 and 2 and are reported as
        // AudioTransmissionException, and the third fails this test and becomes final; with a
        // limit of 0 the first error is final. A retryable report stops nothing by itself, and
        // when no listener is set the error is neither reported nor counted.
        if (maxNbrOfRetries < 0 || maxNbrOfRetries > nbrOfRetries) {
            if (listener != null) {
                ++nbrOfRetries;
                listener.onAudioError(new AudioTransmissionException(errorMess));
                AxisLog.d("Report audio transmit error for transmit attempt " + nbrOfRetries + " of " + maxNbrOfRetries);
            }
        } else {
            // The error kind decides which AudioException subclass the listener receives.
            switch (audioError) {
            case AUDIO_SINK:
                handleError(new AudioSinkException(errorMess));
                break;
            case AUDIO_SOURCE:
                handleError(new AudioSourceException(errorMess));
                break;
            case AUDIO_SETUP:
                handleError(new AudioSetupException(errorMess));
                break;
            default:
                handleError(new AudioException(errorMess));
                break;
            }
        }
    }
}
