/*
 * All state is static, so one start-up sync is shared across the process. resetFrameInfo() must
 * run before a new stream, or an old audio timestamp would stop the new video from waiting. A
 * first video frame that comes while hasAudioStream is set and no audio has arrived starts the
 * timeout and sets the wait. The first audio frame clears the wait. isWaitingForAudio() is polled,
 * and once the deadline has passed it ends the wait itself.
 */
package com.dortedex.lib.streaming.audio;

import android.os.SystemClock;

import com.dortedex.lib.log.AxisLog;

/**
 * Shared audio/video start-up sync state. Video holds back while it waits for audio, but never
 * longer than BUFFERING_TIMEOUT_MILLIS from the last startBufferingTimeout().
 */
public class AudioSyncHelper {
    private static final String TAG = "AudioSyncHelper";
    private static final long BUFFERING_TIMEOUT_MILLIS = 3000;
    private static final long NO_TIMESTAMP = -1;

    private static volatile boolean waitForAudio;
    private static volatile boolean hasAudioStream;
    /**
     * This deadline is on the elapsedRealtime clock, which keeps counting during sleep and does
     * not change when the wall clock is set.
     */
    private static volatile long bufferingDeadlineMillis;
    /**
     * The timestamps are guarded by the class lock rather than volatile, because the listener
     * reads and writes them together.
     */
    private static long firstAudioTimestampMicros = NO_TIMESTAMP;
    private static long firstVideoTimestampMicros = NO_TIMESTAMP;

    public interface FirstFrameListener {
        void onGotFirstAudioFrame(long timestampMicros);

        void onGotFirstVideoFrame(long timestampMicros);
    }

    private static final FirstFrameListener FIRST_FRAME_LISTENER = new FirstFrameListener() {
        @Override
        public void onGotFirstAudioFrame(long timestampMicros) {
            synchronized (AudioSyncHelper.class) {
                firstAudioTimestampMicros = timestampMicros;
                AxisLog.d(TAG, "First audio frame at " + timestampMicros + ", first video frame at " + firstVideoTimestampMicros);
                // This clears the wait whether or not video arrived first.
                setWaitForAudio(false);
            }
        }

        @Override
        public void onGotFirstVideoFrame(long timestampMicros) {
            synchronized (AudioSyncHelper.class) {
                firstVideoTimestampMicros = timestampMicros;
                // With an audio stream but no audio yet, video waits for the first audio frame.
                if (hasAudioStream && firstAudioTimestampMicros == NO_TIMESTAMP) {
                    AxisLog.d(TAG, "First video frame at " + timestampMicros + " before audio, waiting for audio");
                    startBufferingTimeout();
                    setWaitForAudio(true);
                }
            }
        }
    };

    public static FirstFrameListener getFirstFrameListener() {
        return FIRST_FRAME_LISTENER;
    }

    /**
     * hasAudioStream and the deadline are not cleared here. The deadline only matters while the
     * wait flag is true.
     */
    public static synchronized void resetFrameInfo() {
        firstAudioTimestampMicros = NO_TIMESTAMP;
        firstVideoTimestampMicros = NO_TIMESTAMP;
        waitForAudio = false;
    }

    public static void setWaitForAudio(boolean wait) {
        waitForAudio = wait;
    }

    public static boolean isWaitingForAudio() {
        // For example, startBufferingTimeout at 10000 ms sets the deadline to 13000. A poll at
        // 13001 clears the flag and returns false.
        if (waitForAudio && SystemClock.elapsedRealtime() > bufferingDeadlineMillis) {
            AxisLog.d(TAG, "Audio buffering timed out, video stops waiting for audio");
            waitForAudio = false;
        }
        return waitForAudio;
    }

    public static void startBufferingTimeout() {
        bufferingDeadlineMillis = SystemClock.elapsedRealtime() + BUFFERING_TIMEOUT_MILLIS;
    }

    public static void setHasAudioStream(boolean hasAudio) {
        hasAudioStream = hasAudio;
    }

    public static boolean hasAudioStream() {
        return hasAudioStream;
    }
}
