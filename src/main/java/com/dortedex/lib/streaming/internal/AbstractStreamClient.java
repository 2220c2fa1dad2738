/*
 * Adds the stream request and a 15-second decoding watchdog to the client thread; if the watchdog
 * fires, the controller gets READING_STREAM. Start replaces the watchdog with a fresh task, reset
 * calls reset on the current one, and stop halts it. All three are synchronized on the client.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.util.TimeoutTask;

public abstract class AbstractStreamClient extends AbstractClient {

    private static final String TAG = AbstractStreamClient.class.getSimpleName();
    /**
     * -1 sentinels for an ended sample stream and for an unavailable buffer.
     */
    protected static final int NO_MORE_SAMPLES = -1;
    protected static final int TIMEOUT_DEQUEUE_INPUT_MICROS = 50000;
    private static final int STREAMING_TIMEOUT_MILLIS = 15000;
    protected static final int NO_BUFFER_CURRENTLY_AVAILABLE = -1;

    /**
     * This initializer runs after the superclass constructor, so threadClient is already set for
     * the task name.
     */
    protected TimeoutTask decodingTimeoutTask = createDecodingTimeoutTask();

    protected final StreamRequest request;

    public AbstractStreamClient(VideoController videoController, StreamRequest request, final VideoController.ThreadClient threadClient) {
        super(videoController, threadClient);
        this.request = request;
    }

    protected synchronized void startDecodingTimeoutTask() {
        // The old task is stopped before it is replaced, so its countdown cannot still fire.
        stopDecodingTimeoutTask();
        decodingTimeoutTask = createDecodingTimeoutTask();
        decodingTimeoutTask.start();
    }

    protected synchronized void resetDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.reset();
        }
    }

    protected synchronized void stopDecodingTimeoutTask() {
        if (decodingTimeoutTask != null) {
            decodingTimeoutTask.stop();
        }
    }

    private synchronized TimeoutTask createDecodingTimeoutTask() {
        return new TimeoutTask("DecodingTimeoutTask - " + threadClient, new Runnable() {

            @Override
            public void run() {
                videoController.error(VideoController.Error.READING_STREAM);
                AxisLog.e(TAG, "Decoding timer timed out.");
            }
        }, STREAMING_TIMEOUT_MILLIS);
    }
}
