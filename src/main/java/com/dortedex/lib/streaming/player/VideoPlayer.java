/*
 * Wraps a streaming manager as a video player that turns video-controller states into player
 * states and passes errors, warnings, time and transition events to its listener lists. Start and
 * stop commands run as runnables on a one-worker executor, and each enqueue drops commands still
 * waiting, so only the latest sequence runs after the current one. A stop runnable holds the
 * player's monitor and waits until the state becomes STOPPED; a state listener it registers wakes
 * it. When the streaming manager reports a new video controller, the player syncs its state from
 * it and registers its own state and time listeners on it.
 */
package com.dortedex.lib.streaming.player;

import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.OnTimeChangedListener;
import com.dortedex.lib.streaming.internal.StreamingManager;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.TextureViewSurfaceProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VideoPlayer {

    /**
     * A core size of 0, a maximum of 1 and an unbounded queue give the executor at most one worker
     * thread, so commands run one at a time in submission order; a keep-alive of 0 lets the idle
     * worker end at once.
     */
    private static final int MINIMUM_POOL_SIZE = 0;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final long KEEP_ALIVE_TIME = 0;

    //@formatter:off
    public enum StreamStopReason {
        END_REACHED,   // Stream ended
        ERROR,         // Stream stopped due to an error
        STOP_CALLED,   // stopStreamAsync() was called
        NOT_STARTED,   // There was no stream stop because no stream was playing
        NOT_STOPPED    // Stream is not stopped
    }
    //@formatter:on

    //@formatter:off
    public interface ErrorListener {
        void onError(VideoPlayerError error);
    }
    public interface WarningListener {
        void onWarning(VideoPlayerWarning warning);
    }
    public interface TimeChangedListener {
        void onPresentationTimestampChanged(long presentationTimestampMicros);
    }
    public interface StateChangedListener {
        void onStateChanged(VideoPlayerState state);
    }
    public interface TransitionListener {
        void onStreamTransitionStart(StreamRequest request);
        void onStreamTransitionEnd(StreamRequest request, VideoPlayerError error);
    }
    //@formatter:on

    private VideoPlayerState state = VideoPlayerState.STOPPED;

    /**
     * Reported by getStreamStopReason only while stopping or stopped. It is set by
     * stopStreamAsync, by controller errors and by the DONE state, and reset to NOT_STOPPED when
     * the controller enters STARTING.
     */
    private StreamStopReason streamStopReason = StreamStopReason.NOT_STARTED;

    /**
     * Null until a controller error arrives, and cleared again on STARTING; it can also be null
     * after an error that transformError does not map.
     */
    private VideoPlayerError error = null;

    /**
     * Last presentation time from the controller in microseconds, added to the event start in
     * getCurrentTimestampMillis.
     */
    private long presentationTimestampMicros;

    /**
     * Wall-clock start of the stream in milliseconds, taken from the request and replaced by the
     * manager's creation time on PLAYING; a value of 0 or less makes getCurrentTimestampMillis
     * fall back to the system clock.
     */
    private long eventStartTimestampMillis;

    /**
     * Makes the clear-then-submit sequence in enqueue atomic against other enqueue calls, so two
     * callers cannot interleave their commands.
     */
    private final Object runnableQueueLock = new Object();
    private final ThreadPoolExecutor commandQueue = new ThreadPoolExecutor(MINIMUM_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Copy-on-write lists let listeners be added or removed while notification loops run;
     * StopStreamRunnable adds and removes itself while setState may be iterating, and each loop
     * sees a snapshot.
     */
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<WarningListener> warningListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<TransitionListener> transitionListeners = new CopyOnWriteArrayList<>();

    private RequestStreamListener requestStreamListener;

    /**
     * When true, the first PLAYING-with-rendering update pauses the stream, and notifyError stays
     * silent; it is set from the start command and cleared after that pause or by resumeStream.
     */
    private boolean pauseAfterFirstFrameRendered;

    /**
     * Null until the streaming manager calls videoControllerUpdated; getElapsedTimeInMillis and
     * the controller handlers dereference it without a null check.
     */
    private VideoController videoController;

    private final OnStateChangedListener videoControllerStateListener = new OnStateChangedListener() {

        @Override
        public void onStateChanged(VideoState state) {
            // Reads the rendering flag at callback time, so a PLAYING controller maps to player
            // STARTING until the first frame is rendered.
            updateStateFromVideoControllerState(state, videoController.isRenderingStarted());
        }

        @Override
        public void onError(VideoController.Error error) {
            handleVideoControllerError(error);
        }

        @Override
        public void onWarning(VideoController.Warning warning) {
            handleVideoControllerWarning(warning);
        }

        @Override
        public void onRenderingStarted() {
            handleVideoControllerRenderingStarted();
        }

        @Override
        public void onNeedStreamForBackwardStep(long playTime) {

            if (requestStreamListener != null) {
                // The controller's playTime is subtracted from the current wall-clock position,
                // e.g. 10000 - 2000 gives 8000 as the time the new stream should start from.
                requestStreamListener.onFrameStepBackwardsStreamRequested(getCurrentTimestampMillis() - playTime);
            }
        }
    };

    private final StreamingManager.StreamingManagerListener streamingManagerListener = new StreamingManager.StreamingManagerListener() {
        @Override
        public synchronized void videoControllerUpdated(VideoController videoController) {
            VideoPlayer.this.videoController = videoController;
            // Syncs state from the new controller before registering listeners, so the player
            // reflects a controller that is already past STARTING.
            setupVideoControllerListeners();
        }

        @Override
        public void transitionStart(StreamRequest request) {
            notifyStreamTransitionStart(request);
        }

        @Override
        public void transitionEnd(StreamRequest request, VideoController.Error error) {
            notifyStreamTransitionEnd(request, error);
        }
    };

    private final OnTimeChangedListener videoControllerTimeListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(long presentationTimestampMicros) {
            VideoPlayer.this.handleVideoControllerTimeChanged(presentationTimestampMicros);
        }
    };
    private final StreamingManager streamingManager;

    /**
     * Adapts the TextureView into a surface provider and delegates to the other constructor.
     */
    public VideoPlayer(TextureView textureView) {
        this(new TextureViewSurfaceProvider(textureView));
    }

    public VideoPlayer(SurfaceProvider surfaceProvider) {
        streamingManager = new StreamingManager(surfaceProvider, streamingManagerListener);
    }

    public void startStreamAsync(StreamRequest request) {
        // Stop is queued before start so the old stream is torn down first; a second call before
        // these run replaces them, since enqueue clears pending commands.
        enqueue(new StopStreamRunnable(),
                new StartStreamRunnable(request, false, request.pauseAfterFirstFrameRendered()));
    }

    public void startSeamlessStreamAsync(StreamRequest request) {
        // Only a playing player switches seamlessly, with a single start command and no stop; any
        // other state falls back to the full stop-then-start path.
        if (state == VideoPlayerState.PLAYING) {
            enqueue(new StartStreamRunnable(request, true, request.pauseAfterFirstFrameRendered()));
        } else {
            startStreamAsync(request);
        }
    }

    /**
     * Hands the request to the streaming manager's request queue.
     *
     * @param request The request that should be enqueued
     */
    public void enqueueStreamRequest(StreamRequest request) {
        // Credentials in the request id are masked before logging.
        AxisLog.v("Enqueued stream " + StreamingHelper.hideCredentials(request.getRequestId()));

        streamingManager.startEnqueueStreamAsync(request);
    }

    public void stopStreamAsync() {
        enqueue(new StopStreamRunnable());
        // The reason is set on the caller's thread right after queuing; a later error, end of
        // stream or STARTING state can still overwrite it.
        streamStopReason = StreamStopReason.STOP_CALLED;
    }

    public void nextFrame() {
        if (!streamingManager.isFrameSteppingEnabled()) {
            AxisLog.w("Frame stepping is not enabled because setEnableFrameStepping is not set. Ignore call to nextFrame.");
            return;
        }
        // Pauses before stepping; if the player is neither playing nor paused, pauseStream stops
        // the stream instead.
        pauseStream();
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Forward));
    }

    public void previousFrame() {
        if (!streamingManager.isFrameSteppingEnabled()) {
            AxisLog.w("Frame stepping is not enabled because setEnableFrameStepping is not set. Ignore call to previousFrame.");
            return;
        }
        pauseStream();
        streamingManager.frameStepWithInfo(new FrameStepInfo(FrameStepInfoType.Backward));
    }

    public synchronized VideoPlayerState getState() {
        return state;
    }

    public synchronized StreamStopReason getStreamStopReason() {
        // Outside STOPPING and STOPPED the stored reason can be stale, so NOT_STOPPED is reported.
        if (getState() == VideoPlayerState.STOPPING || getState() == VideoPlayerState.STOPPED) {
            return streamStopReason;
        }
        return StreamStopReason.NOT_STOPPED;
    }

    public synchronized VideoPlayerError getError() {
        return error;
    }

    public synchronized long getPresentationTimestampMicros() {
        return presentationTimestampMicros;
    }

    /**
     * Convenience method to get the number of milliseconds that has passed from when the stream
     * was started, based on the video controller's play offset. Dividing by 1000 will
     * lead to a possible loss of precision.
     *
     * @return Elapsed time in milliseconds
     */
    public synchronized long getElapsedTimeInMillis() {
        // Integer division truncates, e.g. 1999999 µs gives 1999 ms.
        return videoController.getPlayOffsetInMicros() / 1000;
    }

    public synchronized long getCurrentTimestampMillis() {
        if (eventStartTimestampMillis > 0) {
            // Example: event start 1000000 ms and presentation time 2500000 µs give 1000000 + 2500
            // = 1002500 ms.
            return eventStartTimestampMillis + (presentationTimestampMicros) / 1000;
        }

        return System.currentTimeMillis();
    }

    public synchronized void setAudioOn(boolean audioOn) {
        streamingManager.setAudioOn(audioOn);
    }

    public synchronized boolean isAudioOn() {
        return streamingManager.isAudioOn();
    }

    public synchronized void setEnableFrameStepping(boolean enableFrameStepping) {
        streamingManager.setEnableFrameStepping(enableFrameStepping);
    }

    public synchronized void setPlaybackSpeed(float speed) {

        // Zero and negative speeds are rejected before the manager sees them.
        if (speed <= 0.0f) {
            throw new IllegalArgumentException("Input speed must be > 0");
        }
        streamingManager.setPlaybackSpeed(speed);
    }

    public synchronized void pauseStream() {
        if (state == VideoPlayerState.PAUSED) {
            // Already paused
            return;
        }

        // Only a playing stream is paused in place; any other state, such as STARTING or STOPPED,
        // queues a stop instead.
        if (state == VideoPlayerState.PLAYING) {
            streamingManager.pauseStream();
        } else {
            stopStreamAsync();
        }
    }

    public synchronized void resumeStream() {
        // Cleared first so that a stream started on behalf of this call does not pause itself
        // after its first frame.
        pauseAfterFirstFrameRendered = false;
        if (state == VideoPlayerState.PAUSED) {
            streamingManager.resumeStream();
        } else {
            AxisLog.d("No stream to resume, requesting a new one");
            // With no paused stream, the listener is asked for a new one; without a listener the
            // call does nothing beyond logging.
            if (requestStreamListener != null) {
                requestStreamListener.onStreamRequested();
            }
        }
    }

    /**
     * Starts a stream that will pause after first frame is rendered.
     * @param request Request to be played.
     */
    @Deprecated
    public synchronized void sneakStartStream(final StreamRequest request) {
        AxisLog.d("Sneak start requested");

        // Same as startStreamAsync except that sneakStart is always true, whatever the request
        // says.
        enqueue(new StopStreamRunnable(), new StartStreamRunnable(request, false, true));
    }

    public void addStateChangedListener(StateChangedListener listener) {
        // Lists allow duplicates, so a listener added twice is notified twice; remove drops one
        // occurrence.
        stateChangedListeners.add(listener);
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    public void addTransitionListener(TransitionListener listener) {
        transitionListeners.add(listener);
    }

    public void removeTransitionListener(TransitionListener listener) {
        transitionListeners.remove(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addWarningListener(WarningListener listener) {
        warningListeners.add(listener);
    }

    public void removeWarningListener(WarningListener listener) {
        warningListeners.remove(listener);
    }

    public void addTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.add(listener);
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public void setRequestStreamListener(RequestStreamListener requestStreamListener) {
        // Holds a single listener; a new one replaces the previous one.
        this.requestStreamListener = requestStreamListener;
    }

    public void removeRequestStreamListener() {
        this.requestStreamListener = null;
    }

    public boolean hasEnqueuedStream() {
        return streamingManager.hasEnqueuedStream();
    }

    public void clearQueue() {
        streamingManager.clearQueue();
    }

    private synchronized void setState(VideoPlayerState state) {
        // Unchanged states are skipped, so listeners see only real transitions.
        if (this.state == state) {
            return;
        }
        AxisLog.d("Changing player state " + this.state + " -> " + state);

        this.state = state;

        // Listeners run while the player's monitor is held; StopStreamRunnable relies on this to
        // call notify.
        for (StateChangedListener listener : stateChangedListeners) {
            listener.onStateChanged(state);
        }
    }

    private synchronized void notifyError(VideoPlayerError error) {
        // Errors during a pending sneak pause or while paused are logged and dropped; the caller
        // has already stored them in the error field.
        if (pauseAfterFirstFrameRendered || state == VideoPlayerState.PAUSED) {
            AxisLog.d("Ignoring error due to paused state");
            return;
        }

        AxisLog.e("Error on video player: " + error);
        for (ErrorListener listener : errorListeners) {
            listener.onError(error);
        }
    }

    /**
     * Notifies warning listeners about a warning reported by the video controller.
     *
     * @param warning the warning to notify registered listeners about
     */
    private synchronized void notifyWarning(VideoPlayerWarning warning) {
        // The warning can be null when the controller warning has no mapping.
        for (WarningListener listener : warningListeners) {
            listener.onWarning(warning);
        }
    }

    private synchronized void notifyTimeChanged(long presentationTimestampMicros) {
        for (TimeChangedListener listener : timeChangedListeners) {
            listener.onPresentationTimestampChanged(presentationTimestampMicros);
        }
    }

    private synchronized void notifyStreamTransitionStart(StreamRequest request) {
        for (TransitionListener listener : transitionListeners) {
            listener.onStreamTransitionStart(request);
        }
    }

    private synchronized void notifyStreamTransitionEnd(StreamRequest request, VideoController.Error error) {
        VideoPlayerError playerError = null;
        // A null controller error means the transition succeeded, and listeners get a null player
        // error.
        if (error != null) {
            playerError = transformError(error);
        }

        for (TransitionListener listener : transitionListeners) {
            listener.onStreamTransitionEnd(request, playerError);
        }
    }

    private synchronized void setupVideoControllerListeners() {
        // Syncing before registering means the player's state already matches the controller when
        // its first callbacks arrive.
        updateStateFromVideoControllerState(videoController.getState(), videoController.isRenderingStarted());
        videoController.addOnStateChangedListener(videoControllerStateListener);
        videoController.addOnTimeChangedListener(videoControllerTimeListener);
    }

    private synchronized void handleVideoControllerTimeChanged(long presentationTimestampMicros) {
        // Stored before notifying so listeners that call getPresentationTimestampMicros or
        // getCurrentTimestampMillis see the new value.
        this.presentationTimestampMicros = presentationTimestampMicros;
        notifyTimeChanged(presentationTimestampMicros);
    }

    private synchronized void handleVideoControllerRenderingStarted() {
        AxisLog.v("Rendering has started");
        updateStateFromVideoControllerState(videoController.getState(), videoController.isRenderingStarted());

    }

    private synchronized void updateStateFromVideoControllerState(VideoState videoControllerState,
            boolean renderingStarted) {

        AxisLog.v("Controller state is " + videoControllerState + ", rendering has "
                + (renderingStarted ? "" : "not ") + "started");

        switch (videoControllerState) {
        case STARTING:
            // A new start clears the previous error and stop reason.
            error = null;
            streamStopReason = StreamStopReason.NOT_STOPPED;
            setState(VideoPlayerState.STARTING);
            break;
        case PLAYING:
            long streamStartTime = streamingManager.getCreationTime();
            // A creation time of -1 means unknown, so the event start taken from the request is
            // kept.
            if (streamStartTime > -1) {
                eventStartTimestampMillis = streamStartTime;
            }
            if (renderingStarted) {
                setState(VideoPlayerState.PLAYING);

                if (pauseAfterFirstFrameRendered) {
                    // pauseStream runs with the state already PLAYING, so it pauses in place;
                    // clearing the flag afterwards makes the sneak pause happen once.
                    pauseStream();
                    pauseAfterFirstFrameRendered = false;
                }
            } else {
                setState(VideoPlayerState.STARTING);
            }
            break;
        case PAUSED:
            setState(VideoPlayerState.PAUSED);
            break;
        case DONE:
            // End of stream moves to STOPPING only; the player reaches STOPPED when the controller
            // itself reports STOPPED.
            streamStopReason = StreamStopReason.END_REACHED;
            setState(VideoPlayerState.STOPPING);
            break;
        case STOPPING:
            setState(VideoPlayerState.STOPPING);
            break;
        case STOPPED:
            setState(VideoPlayerState.STOPPED);
            break;
        default:
            // Should not happen
        }
    }

    private synchronized VideoPlayerError transformError(VideoController.Error videoControllerError) {
        // Both codec-configuration and stream-opening failures map to UNSUPPORTED_MEDIA; unmapped
        // values are logged and return null.
        VideoPlayerError playerError = null;
        switch (videoControllerError) {
            case CONFIGURING_MEDIA_CODEC:
            case OPENING_STREAM:
                playerError = VideoPlayerError.UNSUPPORTED_MEDIA;
                break;

            case OPENING_STREAM_TIMEOUT:
                playerError = VideoPlayerError.STREAM_SETUP_TIMEOUT;
                break;

            case RENDER_TIMEOUT:
                playerError = VideoPlayerError.RENDER_TIMEOUT;
                break;
            case OPENING_FFMPEG_STREAM:
                playerError = VideoPlayerError.FFMPEG_STREAM_OPEN;
                break;
            case READING_STREAM:
                playerError = VideoPlayerError.STREAM_READ;
                break;

            default:
                AxisLog.e("Unexpected error received from video controller: " + videoControllerError);
        }

        return playerError;
    }

    private synchronized void handleVideoControllerError(VideoController.Error videoControllerError) {
        AxisLog.v("Video controller error: " + videoControllerError);

        // Error and reason are stored before notifying so listeners calling getError or
        // getStreamStopReason see them.
        error = transformError(videoControllerError);
        streamStopReason = StreamStopReason.ERROR;
        notifyError(error);

        // Only an opening timeout tears down streams and stops the controller here; other errors
        // leave teardown to the controller.
        if (videoControllerError == VideoController.Error.OPENING_STREAM_TIMEOUT) {
            // A stream that timed out while opening is torn down and its controller stopped.
            streamingManager.teardownStreams();
            videoController.stop();
        }
    }

    private synchronized void handleVideoControllerWarning(VideoController.Warning videoControllerWarning) {
        AxisLog.v("Video controller warning: " + videoControllerWarning);

        VideoPlayerWarning playerWarning = null;
        // Only FIRST_I_FRAME_LOST has a player equivalent; every other warning is passed on as
        // null.
        if (videoControllerWarning == VideoController.Warning.FIRST_I_FRAME_LOST) {
            playerWarning = VideoPlayerWarning.FIRST_I_FRAME_LOST;
        }
        notifyWarning(playerWarning);
    }

    private void enqueue(Runnable... commands) {
        synchronized (runnableQueueLock) {
            // drop pending commands that have not started yet
            commandQueue.getQueue().clear();

            for (Runnable command : commands) {
                AxisLog.v("Placing player command on queue: " + command);
                commandQueue.execute(command);
            }
        }
    }

    private class StartStreamRunnable implements Runnable {

        private final StreamRequest request;
        private boolean seamless;
        private boolean sneakStart;

        private StartStreamRunnable(StreamRequest request, boolean seamless, boolean sneakStart) {
            this.request = request;
            this.seamless = seamless;
            this.sneakStart = sneakStart;
            // Runs on the caller's thread when the command is created, so the event start is
            // updated even if enqueue later drops this command.
            eventStartTimestampMillis = request.getEventStartTimeInMillis();
        }

        @Override
        public void run() {
            synchronized (VideoPlayer.this) {
                AxisLog.d("Starting stream.");
                // Set under the player's monitor before starting, so the PLAYING callback sees the
                // sneak flag.
                pauseAfterFirstFrameRendered = sneakStart;
                streamingManager.startStreamAsync(request, seamless, sneakStart);
            }
        }

        @Override
        public String toString() {
            // The sneakStart flag is not part of the text.
            return "StartStreamRunnable{" + "request=" + request + ", seamless=" + seamless + '}';
        }
    }

    private class StopStreamRunnable implements Runnable, StateChangedListener {
        @Override
        public void run() {
            synchronized (VideoPlayer.this) {
                AxisLog.d("Stopping stream.");
                // A player that is already stopped needs no teardown or waiting.
                if (getState() == VideoPlayerState.STOPPED) {
                    AxisLog.v("Player already stopped, done");
                    return;
                }

                // Registered before stopping anything, so the STOPPED transition triggered by the
                // stop cannot pass unnoticed.
                addStateChangedListener(this);

                try {
                    streamingManager.resetBuffers();
                    // The controller is stopped only when it is starting, playing or paused;
                    // buffers are reset in every case.
                    if (videoController != null && (videoController.isStarting() || videoController.isPlaying()
                            || videoController.isPaused())) {
                        streamingManager.teardownStreams();
                        videoController.stop();
                    }

                    // The loop rechecks after each wake-up, because intermediate states such as
                    // STOPPING and spurious wake-ups also end the wait.
                    while (getState() != VideoPlayerState.STOPPED) {
                        AxisLog.v("Not stopped yet, waiting");
                        try {
                            // Waiting releases the player's monitor, letting controller callbacks
                            // enter setState and reach STOPPED.
                            VideoPlayer.this.wait();
                        } catch (InterruptedException e) {
                            // Intentionally ignored.
                        }
                    }
                } finally {
                    // Removed in finally so a failed teardown does not leave this runnable
                    // registered.
                    removeStateChangedListener(this);
                }
                AxisLog.v("Player stopped");
            }
        }

        @Override
        public void onStateChanged(VideoPlayerState state) {
            synchronized (VideoPlayer.this) {
                // Called from setState with the monitor already held; the reentrant lock lets it
                // wake the waiting stop thread.
                VideoPlayer.this.notify();
            }
        }

        @Override
        public String toString() {
            return "StopStreamRunnable{}";
        }
    }

    /**
     * Single callback set by setRequestStreamListener, used when the player needs a stream it
     * cannot produce itself.
     */
    public interface RequestStreamListener {
        /**
         * Called when a stream is needed but there is no paused stream to resume.
         */
        void onStreamRequested();


        /**
        * Called if a backwards step is attempted to a point in time in the current stream for which
        * no decoded data is currently available.
        */
        void onFrameStepBackwardsStreamRequested(long playTime);
    }
}
