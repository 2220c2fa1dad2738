package com.dortedex.lib.micaudio.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.exception.AudioReadException;

/**
 * This class is a wrapper for Android API audio recording.
 */
class MicReader {

    // CONSTS and defaults.

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // Preferred sample rate, with a fallback if the preferred one can't be used.
    private static final int OPTIMAL_READ_SAMPLE_RATE = 16000;
    private static final int FALLBACK_READ_SAMPLE_RATE = 44100;

    // Pointer to the audio recorder.
    private AudioRecord audioRecorder;

    /**
     * Returned in place of the platform error codes so callers test a single value.
     */
    static final int READ_FAILURE = -1;

    /**
     * Size in bytes, as returned by AudioRecord.getMinBufferSize.
     */
    private int bufferSize;
    private int readSampleRate;

    /**
     * Initialize the mic reader. Creates an audio recorder based on current phones supported recording frequencies.
     *
     * @throws AudioReadException Will be thrown if something went wrong with the initialization.
     */
    void init() throws AudioException {
        // Tries 16000 Hz first and falls back to 44100 Hz if that fails.
        setupAudioRecorder();
    }

    /**
     * Start recording audio from the mic.
     */
    void start() {
        AxisLog.d("Start record audio from the mic.");

        if (audioRecorder == null) {
            // Start needs a recorder that init() created.
            throw new IllegalStateException("init() must be called before start()");
        }

        audioRecorder.startRecording();
    }

    /**
     * Stop recording audio from the mic.
     */
    void stop() {
        AxisLog.d("Stop record audio from the mic.");

        if (audioRecorder == null) {
            AxisLog.d("Audio recorder already shut down.");
            return;
        }

        // Release frees the native recorder; after this the instance needs init() again before
        // start() or read().
        audioRecorder.release();
        audioRecorder = null;
    }

    /**
     * Read audio data from the recorder.
     *
     * @param audioData       Buffer to write audio data to.
     * @param offsetInShorts  Index based offset to start reading data at.
     * @param sizeInShorts    Buffer size to read.
     * @return Number of items read, or READ_FAILURE if read failed.
     */
    int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if (audioRecorder == null) {
            throw new IllegalStateException("Audio recorder not initialized. Can't call read before start");
        }

        int result = audioRecorder.read(audioData, offsetInShorts, sizeInShorts);

        // Check that we got OK status.
        if (result == AudioRecord.ERROR_INVALID_OPERATION || result == AudioRecord.ERROR_BAD_VALUE) {
            AxisLog.e("Failed to read from audio recorder with error code: " + result);
            return READ_FAILURE;
        }

        return result;
    }

    /**
     * Get the recording buffer size in shorts.
     *
     * @return The buffer size in number of shorts.
     */
    public int getRecordingBufferSizeInShorts() {
        // The buffer size is in bytes, a short is two bytes.
        return bufferSize / 2;
    }

    /**
     * Get the sample rate used when reading audio from the mic.
     *
     * @return Sample rate in Hz.
     */
    public int getReadSampleRate() {
        return readSampleRate;
    }

    private void setupAudioRecorder() throws AudioReadException {
        try {
            setupAudioRecorder(OPTIMAL_READ_SAMPLE_RATE);
        } catch (AudioReadException | IllegalArgumentException e) {
            // Failed to create audio recorder with optimal recording parameters, try fall back parameters.
            try {
                // A failure here with IllegalArgumentException is not caught and reaches the
                // caller as is.
                setupAudioRecorder(FALLBACK_READ_SAMPLE_RATE);
            } catch (AudioReadException e2) {
                AxisLog.w("AudioRecord could not be initialized correctly with the specified parameters.");
                throw e2;
            }
        }
    }

    private void setupAudioRecorder(int readSampleRate) throws AudioReadException {
        bufferSize = calculateRecordingBufferSize(readSampleRate);

        initializeAudioRecorder(bufferSize, readSampleRate);

        // Only set after a successful init, so getReadSampleRate reflects the rate actually in
        // use.
        this.readSampleRate = readSampleRate;
    }

    private void initializeAudioRecorder(int bufferSize, int readSampleRate) throws AudioReadException {
        audioRecorder = new AudioRecord(AUDIO_SOURCE, readSampleRate, CHANNEL_CONFIGURATION, AUDIO_FORMAT, bufferSize);

        int sessionId = audioRecorder.getAudioSessionId();
        // Echo cancellation is attempted before the state check, so it may run on a recorder that
        // then fails to initialise.
        tryEnableEchoCancellation(sessionId);

        // An uninitialised AudioRecord is reported as an exception rather than left to fail on
        // start.
        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new AudioReadException("Failed to initialize mic audio recording");
        }
    }

    private void tryEnableEchoCancellation(int sessionId) {
        if (!AcousticEchoCanceler.isAvailable()) {
            AxisLog.w("Echo cancellation not available");
            return;
        }
        // The device does support echo cancellation, try to enable it.

        AcousticEchoCanceler aec = AcousticEchoCanceler.create(sessionId);
        if (aec == null) {
            AxisLog.d("Device does not implement AcousticEchoCanceler");
            return;
        }
        // Already-enabled echo cancellation is left untouched.
        if (aec.getEnabled()) {
            AxisLog.d("Echo cancellation already enabled");
            return;
        }

        int status = aec.setEnabled(true);
        if (status != AudioEffect.SUCCESS) {
            AxisLog.e("Failed to enable echo cancellation, error: " + status);
            return;
        }

        AxisLog.d("Echo cancellation enabled successfully");
    }

    private int calculateRecordingBufferSize(int readSampleRate) throws AudioReadException {
        // Get smallest possible audio buffer size for recording.
        int bufferSize = AudioRecord.getMinBufferSize(readSampleRate, CHANNEL_CONFIGURATION, AUDIO_FORMAT);

        // Invalid parameters or an unknown hardware error both make the rate unusable.
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            throw new AudioReadException("Failed to determine minimum audio recorder buffer size with error code: " + bufferSize);
        }

        return bufferSize;
    }
}
