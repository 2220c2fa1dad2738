package com.dortedex.lib.micaudio.source;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.ArrayData;
import com.dortedex.lib.micaudio.effect.Mixer;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioReadException;
import com.dortedex.lib.micaudio.transcoder.AudioEncoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A client to handle capturing audio from the mic.
 */
public class CaptureMicAudioClient implements AudioSource {
    /**
     * Number of zeroed shorts per dummy write; each write is 300 samples, which is 600 bytes of
     * 16-bit PCM.
     */
    private final int DEFAULT_SAMPLE_LENGTH = 300;
    /**
     * Reported by getSampleRate() until a MicReader exists, and matches the preferred mic rate in
     * MicReader.
     */
    private static final int DEFAULT_SAMPLE_RATE = 16000;

    private boolean sendDummyData;
    private volatile MicReader micReader;
    private CancellationTokenSource cts;
    private Mixer mixer;

    public CaptureMicAudioClient() {
        this(null);
    }

    public CaptureMicAudioClient(Mixer mixer) {
        this.mixer = mixer;
    }

    /**
     * Start capturing audio from the mic.
     *
     * @param audioOutputStream Stream to write audio to.
     * @param listener          Listener which gets notified about any error while capturing audio.
     * @param executor          Executor used when generating tasks.
     */
    @Override
    public void startAsync(final OutputStream audioOutputStream, final ErrorListener listener, Executor executor) {
        AxisLog.d("Start capturing audio from the microphone.");
        // A fresh token per start, so a stop() before this point only cancels the previous run,
        // not this one.
        cts = new CancellationTokenSource();

        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws AudioException, IOException {
                startProcessingAudio(audioOutputStream);

                return null;
            }
        }, executor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Errors are only reported when a listener was given; otherwise a faulted task
                // ends silently.
                if (task.isFaulted() && listener != null) {
                    AxisLog.w("Failed to capture mic audio");
                    listener.onAudioSourceError(task.getError().getMessage());
                }

                return null;
            }
        });
    }

    /**
     * Stop capturing audio from the mic.
     */
    @Override
    public void stop() {
        // Nothing to cancel if startAsync() was never called.
        if (cts == null) {
            AxisLog.d("Stop called but audio capture is not started.");
            return;
        }

        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop capturing audio from the microphone by cancelling the task.");
            cts.cancel();
        } else {
            AxisLog.d("Tried to stop but the audio capture task is already cancelled.");
        }

        // Releasing the recorder here can make a blocked read in the capture loop return; the loop
        // then sees micReader as null or gets a failure result.
        if (micReader != null) {
            micReader.stop();
            micReader = null;
        }
    }

    /**
     * Set if dummy zeroed audio data should be sent to the stream instead of captured audio from the mic.
     *
     * @param sendDummyData True if dummy zeroed audio data should be sent, otherwise false and audio will be captured from the mic.
     */
    @Override
    public void setSendDummyData(boolean sendDummyData) {
        AxisLog.d("Setting mute audio transmit to: " + sendDummyData);
        this.sendDummyData = sendDummyData;
    }

    /**
     * Get this instance audio encoding.
     *
     * @return Audio encoding of this instance.
     */
    @Override
    public AudioEncoding getEncoding() {
        return AudioEncoding.PCM;
    }

    /**
     * Get the audio streams sample rate.
     *
     * @return Sample rate
     */
    @Override
    public int getSampleRate() {
        // Until capture has created a reader this is 16000; after the fallback it can become
        // 44100.
        return micReader == null ? DEFAULT_SAMPLE_RATE : micReader.getReadSampleRate();
    }

    private void startProcessingAudio(OutputStream audioOutputStream) throws AudioException, IOException {
        // The flag is rechecked on every pass, so turning dummy data off moves on to real capture
        // in the same task, but turning it on later has no effect once the mic loop runs.
        while (sendDummyData) {
            // Cancellation is checked before each write so stop() ends the dummy stream and closes
            // the output.
            if (cts.isCancellationRequested()) {
                AxisLog.d("Task has been cancelled - no more sending dummy audio data.");
                cleanup(audioOutputStream);
                return;
            }

            // Write dummy empty data.
            writeOutputData(audioOutputStream, new ArrayData(new short[DEFAULT_SAMPLE_LENGTH]));
        }

        // A reader left over from an earlier run is reused instead of being opened twice.
        if (micReader == null) {
            try {
                createMicReader();
            } catch (AudioException e) {
                AxisLog.e("Could not initialize mic reader: " + e.getMessage());
                throw e;
            }
        }

        // The buffer is sized once from the recorder's minimum buffer, in shorts, and reused for
        // every read.
        final int recordingBufferSizeInShorts = micReader.getRecordingBufferSizeInShorts();
        short[] tempDataBuffer = new short[recordingBufferSizeInShorts];

        // Start capturing audio.
        MicReader reader;
        while ((reader = micReader) != null) {
            int result = reader.read(tempDataBuffer, 0, tempDataBuffer.length);

            AxisLog.v("Read " + result + " sample(s) of audio data.");

            // A failed read closes the stream before throwing, so the listener sees the error
            // after the consumer's stream is already closed.
            if (result == MicReader.READ_FAILURE) {
                // Failed to read from mic, abort.
                cleanup(audioOutputStream);

                throw new AudioReadException("Failed to read audio from the mic.");
            }

            // Checked after the read so a chunk read during cancellation is dropped rather than
            // written.
            if (cts.isCancellationRequested()) {
                AxisLog.d("Task has been cancelled - capture no more audio data.");
                cleanup(audioOutputStream);
                return;
            }

            if (mixer != null) {
                // The mixer processes the whole buffer, including any part past the samples just
                // read.
                mixer.process(tempDataBuffer);
            }

            // Post audio data to listener.
            writeOutputData(audioOutputStream, new ArrayData(getAudioDataFromBuffer(tempDataBuffer, result)));
        }

        AxisLog.d("Mic reader has been stopped - capture no more audio data.");
        cleanup(audioOutputStream);
    }

    private void createMicReader() throws AudioException {
        micReader = new MicReader();
        micReader.init();
        micReader.start();
    }

    private void writeOutputData(OutputStream audioOutputStream, ArrayData arrayData) throws IOException {
        try {
            audioOutputStream.write(arrayData.getBytes());
        } catch (IOException e) {
            AxisLog.e("Failed to write to output stream: " + e);
            // The stream is closed on a write failure too, so every exit path from the capture
            // closes it.
            cleanup(audioOutputStream);
            throw e;
        }
    }

    private void cleanup(OutputStream audioOutputStream) throws IOException {
        AxisLog.d("Clean up the audio capturing. Close stream and stop/release the mic reader");
        // Closing happens before the reader stops; a failure to close throws and skips stopping
        // the reader.
        audioOutputStream.close();

        if (micReader != null) {
            micReader.stop();
            micReader = null;
        }
    }

    private short[] getAudioDataFromBuffer(short[] buffer, int dataSize) {
        if (dataSize < buffer.length) {
            // Create a copy to ensure a correctly sized buffer.
            return Arrays.copyOf(buffer, dataSize);
        } else {
            return buffer;
        }
    }
}
