/*
 * Tracks the state of one video stream that several render threads share, and reports changes to
 * listeners on the Android main thread. Threads register as clients and then acknowledge each new
 * state. Once every registered client has acknowledged, STARTING moves on to PLAYING and STOPPING
 * moves on to STOPPED. The commands stop, pause, resume, error and done change the state only from
 * states they accept, and log a warning otherwise. Every state change clears the acknowledgements
 * and posts the new state through runOnMain. Decoder timestamps update a master timestamp at once,
 * and a play offset on the main thread measured from the first timestamp.
 */
package com.dortedex.lib.streaming.internal;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dortedex.lib.streaming.internal.VideoState.DONE;
import static com.dortedex.lib.streaming.internal.VideoState.PAUSED;
import static com.dortedex.lib.streaming.internal.VideoState.PLAYING;
import static com.dortedex.lib.streaming.internal.VideoState.STARTING;
import static com.dortedex.lib.streaming.internal.VideoState.STOPPED;
import static com.dortedex.lib.streaming.internal.VideoState.STOPPING;

/**
 * Class is used for controlling a video stream. Clients (render threads) can get current state, set
 * new states, keep track of errors and timestamp.
 */
public class VideoController {
    private static final String TAG = VideoController.class.getSimpleName();

    /**
     * Copy-on-write lists let main-thread callbacks iterate while other threads add, remove or
     * clear listeners, without a ConcurrentModificationException.
     */
    private final List<OnStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnTimeChangedListener> timeListeners = new CopyOnWriteArrayList<>();
    /**
     * Only the presence of a key matters, because isStateAcknowledgedByAll tests for null.
     * setState empties the map, so acknowledgements never carry over to the next state.
     */
    private final Map<ThreadClient, Boolean> acknowlegedState = new HashMap<>();
    private final String id;
    /**
     * Clients whose acknowledgement STARTING and STOPPING wait for. The list accepts the same
     * client twice, but the check still passes once that client has acknowledged, because the map
     * is keyed by client.
     */
    private List<ThreadClient> registeredClients = new ArrayList<>();

    /**
     * Only acknowledgeNewState moves STARTING on to PLAYING.
     */
    private VideoState videoState = STARTING;
    private SurfaceProvider surfaceProvider;
    /**
     * Holds the first reported error. error() ignores every later one, and no shown code resets
     * it.
     */
    private Error error;
    /**
     * Written inside the main-thread timestamp runnable and read by getPlayOffsetInMicros from
     * other threads.
     */
    private volatile long playOffsetInMicros;
    private long startTimeInMicros;
    private boolean done;
    /**
     * The first timestamp becomes startTimeInMicros and leaves the play offset at 0.
     */
    private boolean firstTimestamp = true;
    private boolean renderingStarted;
    /**
     * Set on the caller's thread before the runnable is posted, so it moves forward even while the
     * main thread is busy.
     */
    private long masterTimestampInMicros;

    /**
     * Construct a videoController with no video view attached. Note that you
     * need to add a video view before renderers can use this controller.
     *
     * @see #VideoController(SurfaceProvider)
     */
    public VideoController() {
        // With a null provider, newMediaSize only logs a warning until setSurfaceProvider is
        // called.
        this(null);
    }

    /**
     * Construct a video controller with the given surface provider attached.
     *
     * @param surfaceProvider the video where video can be rendered if needed.
     */
    public VideoController(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        // The id appears in log messages and is returned by getId.
        this.id = generateIdThatIsSomewhatUnique();
        AxisLog.d(TAG, "videoController: id=" + id + " created.");
    }

    /**
     * Updates the media size.
     *
     * @param width Video width in pixels.
     * @param height Video height in pixels.
     */
    public synchronized void newMediaSize(final int width, final int height) {
        if(surfaceProvider == null) {
            AxisLog.w("Surface provider was null. Set surface provider before updating media size");
            return;
        }

        // The runnable reads the surfaceProvider field when it runs on the main thread, not when
        // it is posted.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                surfaceProvider.setMediaSize(width, height);
            }
        });
    }

    /**
     * Example: VIDEO_RENDER_CLIENT and FFMPEG_CLIENT are registered and the state is STARTING. The
     * video acknowledgement alone fails the check. When FFMPEG_CLIENT acknowledges,
     * setState(PLAYING) runs and clears the map. An acknowledgement in any other state is stored
     * but moves nothing.
     */
    public synchronized void acknowledgeNewState(ThreadClient client) {
        AxisLog.d(TAG, "videoController: id=" + id + " " + videoState + " acknowledged by " + client);

        acknowlegedState.put(client, true);
        if (isStateAcknowledgedByAll()) {
            // Only STARTING and STOPPING advance on their own. The other states change only
            // through the public commands.
            switch (videoState) {
                case STARTING:
                    setState(PLAYING);
                    break;
                case STOPPING:
                    setState(STOPPED);
                    break;
            }
        }
    }

    public synchronized void register(ThreadClient client) {
        AxisLog.d(TAG, "videoController: id=" + id + " Register " + client.name() + ", videoState=" + videoState);
        registeredClients.add(client);
    }

    public synchronized long getPlayOffsetInMicros() {
        return playOffsetInMicros;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized VideoState getState() {
        return videoState;
    }

    /**
     * Accepted from STARTING, PLAYING and PAUSED. Calls in STOPPING, STOPPED or DONE only log a
     * warning.
     */
    public synchronized void stop() {
        AxisLog.v(TAG, "STOP called for videoController: id" + id);
        if (isStarting() || isPlaying() || isPaused()) {
            AxisLog.d(TAG, "videoController: id=" + id + " Stop video stream.");
            setState(STOPPING);
        } else {
            AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: stop() on " + videoState);
        }
    }

    public synchronized void pause() {
        AxisLog.v(TAG, "PAUSE called for videoController: id" + id);
        if (isPlaying() || isStarting()) {
            AxisLog.d(TAG, "videoController: id=" + id + " Pause video stream.");
            setState(PAUSED);
        } else {
            AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: pause() on " + videoState);
        }
    }

    /**
     * A resume while already PLAYING is a silent no-op. Any other state logs a warning.
     */
    public synchronized void resume() {
        AxisLog.v(TAG, "RESUME called for videoController: id" + id);
        if (isPaused()) {
            AxisLog.d(TAG, "videoController: id=" + id + " Resume video stream.");
            setState(PLAYING);
        } else if (!isPlaying()) {
            AxisLog.w(TAG, "videoController: id=" + id + " Invalid state transfer: resume() on " + videoState);
        }
    }

    /**
     * An error while PAUSED stops the stream without telling listeners. An error while STOPPING is
     * sent, but the stop() that follows then only logs a warning, because STOPPING is not a state
     * stop() accepts.
     */
    public synchronized void error(Error error) {
        AxisLog.d(TAG, "videoController: id" + id + " error(" + error + ")");
        AxisLog.logStackTrace();

        if (this.error != null) {
            return;
        }

        this.error = error;
        if (isStarting() || isPlaying() || isPaused() || isStopping()) {
            if (isPaused()) {
                AxisLog.d("Silently stopping due to error while paused");
            } else {
                sendError(error);
            }
            stop();
        } else {
            AxisLog.w(TAG, "videoController: id=" + id + "Invalid state transfer: error() on " + videoState);
        }
    }

    public Error getError() {
        return error;
    }

    public synchronized void sendWarning(final Warning warning) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : stateListeners) {
                    listener.onWarning(warning);
                }
            }
        });
    }

    /**
     * Goes from PLAYING through DONE to STOPPING within one locked call. Listeners are therefore
     * sent DONE and then STOPPING, and isDone stays true from then on.
     */
    public synchronized void done() {
        if (isPlaying()) {
            setState(DONE);
            done = true;
            setState(STOPPING);
        } else {
            AxisLog.w(TAG, "Invalid state transfer: done() on " + videoState);
        }
    }

    public synchronized boolean isPlaying() {
        return getState() == PLAYING;
    }

    public synchronized boolean isStopping() {
        return getState() == STOPPING;
    }

    public synchronized boolean isStopped() {
        return getState() == STOPPED;
    }

    public synchronized boolean isStarting() {
        return getState() == STARTING;
    }

    public synchronized boolean isPaused() {
        return getState() == PAUSED;
    }

    /**
     * Example: a first timestamp of 5,000,000 sets startTimeInMicros. A next timestamp of
     * 5,040,000 gives an offset of 40,000 and logs 0.04 s. Time listeners receive the absolute
     * timestamp, not the offset. firstTimestamp and startTimeInMicros are touched only on the main
     * thread.
     */
    public synchronized void notifyNewTimestampInMicroseconds(final long timeInMicros) {
        masterTimestampInMicros = timeInMicros;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (firstTimestamp) {
                    firstTimestamp = false;
                    startTimeInMicros = timeInMicros;
                } else {
                    playOffsetInMicros = timeInMicros - startTimeInMicros;
                }

                AxisLog.v(TAG, "playOffsetInSec=" + (playOffsetInMicros / (1000 * 1000f)));

                for (OnTimeChangedListener timeChangedListener : timeListeners) {
                    timeChangedListener.onTimeChanged(timeInMicros);
                }
            }
        });
    }

    /**
     * Forwards the timestamp to state listeners, so they can supply a stream for a backward step.
     */
    public synchronized void notifyNoFrameFoundForBackStep(final long timeInMicros) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : stateListeners) {
                    listener.onNeedStreamForBackwardStep(timeInMicros);
                }
            }
        });
    }

    public long getMasterTimestampInMicros() {
        return masterTimestampInMicros;
    }

    public synchronized void addOnStateChangedListener(OnStateChangedListener listener) {
        stateListeners.add(listener);
    }

    public synchronized void removeOnStateChangedListener(OnStateChangedListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized void addOnTimeChangedListener(OnTimeChangedListener listener) {
        timeListeners.add(listener);
    }

    public synchronized void clearListeners() {
        AxisLog.d(TAG, "Clearing listeners. Id: " + id);
        stateListeners.clear();
        timeListeners.clear();
    }

    public String getId() {
        return id;
    }

    /**
     * Not synchronized: it sets the flag and then posts onRenderingStarted to state listeners.
     */
    public void renderingStarted() {
        renderingStarted = true;
        sendRenderingStarted();
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public boolean isRenderingStarted() {
        return renderingStarted;
    }

    /**
     * Keeps the last five digits of the millisecond clock, for example 1700000090123 gives
     * "90123". Two controllers made in the same millisecond, or some multiple of 100,000 ms apart,
     * share an id.
     */
    private String generateIdThatIsSomewhatUnique() {
        String tmp = String.valueOf(System.currentTimeMillis());
        return tmp.substring(tmp.length() - 5);
    }

    /**
     * With no registered clients the loop finds no missing key, so any single acknowledgement
     * satisfies the check.
     */
    private synchronized boolean isStateAcknowledgedByAll() {
        for (ThreadClient threadClient : registeredClients) {
            if (acknowlegedState.get(threadClient) == null) {
                return false;
            }
        }
        return true;
    }

    private synchronized void clearAcknowledge() {
        acknowlegedState.clear();
    }

    private synchronized void sendState(final VideoState state) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : stateListeners) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    private synchronized void sendError(final Error error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : stateListeners) {
                    AxisLog.d(TAG, "videoController: id" + id + " sending error.");
                    listener.onError(error);
                }
            }
        });
    }

    private synchronized void sendRenderingStarted() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (OnStateChangedListener listener : stateListeners) {
                    listener.onRenderingStarted();
                }
            }
        });
    }

    /**
     * Acknowledgements are cleared before the broadcast, so an acknowledgement sent for the old
     * state cannot count toward the new one.
     */
    private synchronized void setState(VideoState videoState) {
        AxisLog.d(TAG, "videoController: id=" + id + " oldVideoState=" + this.videoState + ", newVideoStart=" + videoState);
        this.videoState = videoState;
        clearAcknowledge();
        sendState(videoState);
    }

    /**
     * On the main thread the runnable runs inline, while the caller still holds the controller
     * lock. From other threads it is posted to the main looper and runs later without that lock.
     * Handler posts made at the same time run in the order they were posted.
     */
    private synchronized void runOnMain(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // Already on the main thread, run the task now.
            runnable.run();
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Error reported from the stream renderer.
     */
    public enum Error {
        OPENING_STREAM,

        CONFIGURING_MEDIA_CODEC,

        READING_STREAM,

        RENDER_TIMEOUT,

        /**
         * Failed to open a stream within expected time frame
         */
        OPENING_STREAM_TIMEOUT,

        /**
         * Error in the ffmpeg stream
         */
        OPENING_FFMPEG_STREAM,

        /**
         * Stream closed by host
         */
        STREAM_CLOSED
    }

    public enum Warning {
        /**
         * The first I-frame of the stream was lost.
         */
        FIRST_I_FRAME_LOST,
    }

    /**
     * Threads rendering video/audio. The different threads the VideoController might be
     * controlled by.
     *
     * @see AbstractClient
     */
    public enum ThreadClient {
        /**
         * Keys for register and acknowledgeNewState. Each thread that must acknowledge a state
         * passes its own value.
         */
        VIDEO_RENDER_CLIENT,
        FFMPEG_CLIENT,
        AUDIO_RENDER_CLIENT,
        VIDEO_SUBMITTER_CLIENT,
        AUDIO_SUBMITTER_CLIENT
    }
}
