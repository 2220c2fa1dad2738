/*
 * Runs the loop that takes decoded frames from the VideoDecoder's MediaCodec and releases each one
 * to the surface when its presentation timestamp is due. For each output buffer,
 * synchronizeDisplayRate waits until the speed-scaled due time or rejects the frame, and
 * shouldRenderFrame thins frames at high playback speed. Frame-step, backward-flush and pause
 * state then decide whether the frame is shown or dropped. Wall-clock base times shared by
 * calculateDisplayDelayInMillis, resetBaseTimes, pauseStream and resumeStream map stream time to
 * real time. A TimeoutTask reports RENDER_TIMEOUT when no usable frame arrives in time.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.util.TimeoutTask;

import java.util.HashSet;
import java.util.Set;

/**
 * This is responsible for pushing decoded video to the surface provided.
 */
class VideoRenderingClient extends AbstractClient {
    private static final String TAG = "VideoRenderingClient";

    /**
     * Set to 100 ms, so when the decoder has no output, the loop rechecks the stopping and flush
     * state at least that often.
     */
    private static final int DEQUEUE_OUTPUT_TIMEOUT_MICROS = 100000;

    /**
     * Frames earlier than this time are released without rendering; it is the request's
     * milliseconds times 1000.
     */
    private long targetTimeMicros;
    private boolean targetTimeReached;
    private long pausedTimestampMillis;
    /**
     * Stream time, already divided by playback speed, that corresponds to the wall-clock moment
     * baseTimeMillis.
     */
    private long baseTimestampMillis;
    private long baseTimeMillis;
    /**
     * Stream time and wall-clock time of the last released frame; they are recorded only without
     * fast forward, to detect when rendering falls behind.
     */
    private long lastFrameExpectedPresentationTimeMillis;
    private long lastFrameRenderedTimeMillis;
    private boolean useFastForwardWhenBehind;
    private boolean renderingStarted;
    private boolean pauseAfterFirstFrameRendered;
    private boolean playbackSpeedChanged;
    private FrameStepInfo frameStepInfo;
    private final VideoDecoder videoDecoder;
    private TimeoutTask renderTimeoutTask;
    private final int renderTimeoutMillis;
    private final int frameRate;
    private float playbackSpeedAdjustedFrameRate;

    private static final int MAX_FRAME_RATE_AT_FRAME_DROPPING = 30;
    /**
     * Positions within each cycle of round(speed-adjusted rate) frames that get rendered; rebuilt
     * on every speed change and read under its own lock.
     */
    private final Set<Integer> frameIndexRenderMask = new HashSet<>();
    /**
     * Counts output buffers that reach the end of the default branch; its remainder selects a mask
     * position.
     */
    private int frameCount = 0;

    private boolean isFirstFrame = true;
    private float playbackSpeed = 1.0f;

    VideoRenderingClient(VideoController controller,
                         VideoDecoder decoder,
                         StreamRequest request) {
        super(controller, VideoController.ThreadClient.VIDEO_RENDER_CLIENT);

        this.videoDecoder = decoder;
        this.targetTimeMicros = request.getTargetTimeInMillis() * 1000L;
        this.useFastForwardWhenBehind = request.useFastForwardWhenBehind();
        this.pauseAfterFirstFrameRendered = request.pauseAfterFirstFrameRendered();
        this.renderTimeoutMillis = calculateRenderTimeout(request.getRenderTimeoutInMillis(), AudioSyncHelper.hasAudioStream());
        this.renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);

        controller.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState state) {
                if (state == VideoState.STOPPING) {
                    continueExecution(false);
                }
            }
        });

        // A non-positive request rate falls back to 15 fps for the frame-thinning math.
        frameRate = request.getFrameRate() > 0 ? request.getFrameRate() : 15;
        calculateFrameRateAdjustments();
    }

    /**
     * Flags the change so the next frame resets the base times at the new speed, instead of
     * mapping its timestamp with the old offset.
     */
    void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        calculateFrameRateAdjustments();
        playbackSpeedChanged = true;
        AxisLog.d("Playback speed set to " + playbackSpeed);
    }

    /**
     * Keeps the pause start for resumeStream, and stops the render timeout so a pause is not
     * reported as missing frames.
     */
    public void pauseStream() {
        pausedTimestampMillis = System.currentTimeMillis();
        isStreamPaused = true;
        renderTimeoutTask.stop();
    }

    /**
     * Marking the next frame as first makes calculateDisplayDelayInMillis reset the base times.
     * Clearing pauseAfterFirstFrameRendered keeps the resumed stream from pausing again, and a new
     * timeout task replaces the stopped one.
     */
    public void resumeStream() {
        continueExecution(true);
        long pauseTimeMillis = System.currentTimeMillis() - pausedTimestampMillis;
        pausedTimestampMillis = 0;
        baseTimestampMillis += pauseTimeMillis;
        baseTimeMillis = System.currentTimeMillis();
        isFirstFrame = true;
        pauseAfterFirstFrameRendered = false;
        renderTimeoutTask = createTimeoutTask(renderTimeoutMillis);
        renderTimeoutTask.start();
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup Rendering Client");
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in Rendering Client");


        renderTimeoutTask.start();

        while (!videoController.isStopping()) {
            // While a backward step waits for the decoder flush, no buffers are dequeued; this
            // spins without sleeping until flushIfNeeded clears the flag.
            if (videoDecoder.isFlushNeeded()) {
                continue;
            }
            BufferInfo info = new BufferInfo();
            int outputBufferIndex;
            try {
                outputBufferIndex = videoDecoder.getDecoder().dequeueOutputBuffer(info, DEQUEUE_OUTPUT_TIMEOUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG, "Illegal state in MediaCodec, either too high resolution or surface was removed by user pressing back.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                // This break leaves the while loop, so playback ends after the error is reported.
                break;
            }

            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    AxisLog.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat;
                    try {
                        outputFormat = videoDecoder.getDecoder().getOutputFormat();
                    } catch (IllegalStateException e) {
                        AxisLog.e("Illegal state in MediaCodec, failed to get output format.");
                        videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                        break;
                    }
                    AxisLog.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + outputFormat);

                    int width = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    videoController.newMediaSize(width, height);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    AxisLog.v(TAG, "INFO_TRY_AGAIN_LATER -no output from decoder available");
                    break;
                default:
                    // Only a real frame counts as activity for the render timeout; empty buffer
                    // info or a paused stream leaves it running.
                    if (!isEmpty(info) && !isStreamPaused) {
                        renderTimeoutTask.reset();
                    }

                    // Read before synchronizeDisplayRate, because calculateDisplayDelayInMillis
                    // clears isFirstFrame.
                    boolean pauseAfterThisFrame = isFirstFrame && pauseAfterFirstFrameRendered;
                    // shouldRenderFrame runs only when timing accepts the frame.
                    boolean renderThisFrame = synchronizeDisplayRate(info) && shouldRenderFrame();
                    // A backward step requested during the wait makes this buffer stale; it is not
                    // released, because the coming flush reclaims all output buffers.
                    if (videoDecoder.isFlushNeeded()) {
                        continue;
                    }

                    if (!videoController.isStopping()) {
                        boolean doRender;
                        try {
                            // While stepping toward a target, earlier frames are released
                            // unrendered but still counted, so the render index walks up to the
                            // target; frameStepInfo stays set for the next frame.
                            if (isFrameStepping() && !videoDecoder.isFrameRenderTargetReached()) {
                                AxisLog.v("Target frame not yet reached for frame step, skip rendering this frame");
                                videoDecoder.getDecoder().releaseOutputBuffer(outputBufferIndex, false);
                                videoDecoder.increaseRenderedFrameCount();
                                continue;
                            }

                            // A step frame is always shown, even if timing or the mask would drop
                            // it.
                            doRender = isFrameStepping() || renderThisFrame;
                            videoDecoder.getDecoder().releaseOutputBuffer(
                                    outputBufferIndex, doRender);
                            videoDecoder.increaseRenderedFrameCount();

                            // A step shows one frame; the following frames go back to timed
                            // playback.
                            clearFrameStepInfo();

                            if (pauseAfterThisFrame) {
                                AxisLog.d("First frame has been rendered, now pausing stream");
                                pauseStream();
                                pauseAfterFirstFrameRendered = false;
                            }
                            // These values feed the behind-schedule check in
                            // calculateDisplayDelayInMillis.
                            if (!useFastForwardWhenBehind) {
                                lastFrameRenderedTimeMillis = System.currentTimeMillis();
                                lastFrameExpectedPresentationTimeMillis = info.presentationTimeUs / 1000;
                            }

                        } catch (IllegalStateException e) {
                            AxisLog.e("Illegal state in MediaCodec, failed to release output buffer.");
                            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                            break;
                        }
                        if (doRender) {
                            if (!renderingStarted) {
                                videoController.renderingStarted();
                                renderingStarted = true;
                            }

                            videoController.notifyNewTimestampInMicroseconds(info.presentationTimeUs);
                        }
                        AxisLog.v(TAG, "FRAME " + (doRender ? "RENDERED" : "SKIPPED") + ": " + frameCount + ":" + info.presentationTimeUs);
                    }

                    frameCount++;
            }

            // The decoder is done (signaled end of stream)
            if (isFlagSet(info.flags, MediaCodec.BUFFER_FLAG_END_OF_STREAM)) {
                AxisLog.d(TAG, "BUFFER_FLAG_END_OF_STREAM, stop rendering.");
                videoController.done();
                break;
            }
        }

        renderTimeoutTask.stop();
    }

    @Override
    protected void clientStop() {
        continueExecution(false);
        renderTimeoutTask.stop();
    }

    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        this.frameStepInfo = frameStepInfo;
        continueExecution(false);
    }

    private boolean isFrameStepping() {
        return frameStepInfo != null;
    }

    /* Determine if the bufferInfo is standard or empty. */
    private boolean isEmpty(BufferInfo info) {
        if (info.size == 0 && info.offset == 0 && info.flags == 0 && info.presentationTimeUs == 0) {
            AxisLog.w(TAG, "Bad bufferInfo=" + info);
            return true;
        }
        return false;
    }

    /**
     * Checks the timestamp of |info| and pauses execution until it is
     * time to display the frame. Returns false if the frame should not be
     * rendered: before the target time, on render timeout, when the thread
     * is interrupted or when sleeping while paused fails.
     */
    private boolean synchronizeDisplayRate(BufferInfo info) {
        if (frameStepInfo != null) {
            // Do not sleep while frame stepping
            return true;
        }

        // Example: a target of 5000 ms is 5,000,000 µs, so a frame at 4,960,000 µs is dropped, and
        // the first frame at or after the target latches targetTimeReached.
        if (!targetTimeReached) {
            if (info.presentationTimeUs < targetTimeMicros) {
                AxisLog.d(TAG, "Target time not reached. " + info.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            }
            AxisLog.d(TAG, "Target time reached. " + info.presentationTimeUs + ":" + targetTimeMicros);
            targetTimeReached = true;
        }

        long delayMillis = calculateDisplayDelayInMillis(info);

        if (delayMillis > 0) {
            // A wait longer than the render timeout is reported as a timeout rather than slept.
            if (delayMillis > renderTimeoutMillis) {
                setRenderTimedOutError();
                return false;
            }

            AxisLog.v(TAG, "Sleeping " + delayMillis + " ms");
            // Waiting on synchronizeFrameLock instead of sleeping lets a notify on that lock end
            // the wait early.
            synchronized (synchronizeFrameLock) {
                try {
                    synchronizeFrameLock.wait(delayMillis);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        // After the wait, sleepIfPaused decides whether to render, unless a step is in progress.
        return isFrameStepping() || sleepIfPaused();
    }

    /**
     * Example: 30 fps at speed 2 gives 60, a divisor of 2 and the mask {0, 2, ..., 58}; frameCount
     * % 60 hits the mask every other frame, so 30 of each 60 are rendered. Below 30 adjusted fps,
     * or at speed 1.001 or less, every frame is rendered.
     */
    private boolean shouldRenderFrame() {
        if (playbackSpeedAdjustedFrameRate < MAX_FRAME_RATE_AT_FRAME_DROPPING || playbackSpeed <= 1.001f) {
            return true;
        } else {
            synchronized (frameIndexRenderMask) {
                return frameIndexRenderMask.contains(frameCount % Math.round(playbackSpeedAdjustedFrameRate));
            }
        }
    }

    private long calculateDisplayDelayInMillis(BufferInfo info) {
        long presentationTimeMillis = info.presentationTimeUs / 1000;

        // The first frame after start or resume, or after a speed change, defines the mapping and
        // is shown at once.
        if (isFirstFrame || playbackSpeedChanged) {
            isFirstFrame = false;
            playbackSpeedChanged = false;
            return resetBaseTimes(presentationTimeMillis);
        }

        /* Unless fast forward is used, re-sync the base times when rendering has fallen behind. */
        if (!useFastForwardWhenBehind && info.presentationTimeUs > 0) {
            long timestampDiffMillis = presentationTimeMillis - lastFrameExpectedPresentationTimeMillis;
            long realDiffMillis = System.currentTimeMillis() - lastFrameRenderedTimeMillis;

            // More real time than stream time since the last render means playback is behind;
            // re-basing shows this frame now and paces later frames from here.
            if (realDiffMillis > timestampDiffMillis) {
                AxisLog.v(TAG, "Render re-sync adjusted. Was off with: " + (realDiffMillis - timestampDiffMillis) + " ms.");
                return resetBaseTimes(presentationTimeMillis);
            }
        }
        // Normal play mode - pause if we need to
        long appliedAndDerivedPlaybackSpeedPresentationTime = (long) (presentationTimeMillis / playbackSpeed);
        return (baseTimeMillis + (appliedAndDerivedPlaybackSpeedPresentationTime - baseTimestampMillis)) - System.currentTimeMillis();
    }

    private long resetBaseTimes(long presentationTimeMillis) {
        // Stored divided by speed to match the scaled timestamps in calculateDisplayDelayInMillis;
        // the 0 returned means render without waiting.
        baseTimestampMillis = (long) (presentationTimeMillis / playbackSpeed);
        baseTimeMillis = System.currentTimeMillis();
        return 0;
    }

    private TimeoutTask createTimeoutTask(int renderTimeoutMillis) {
        AxisLog.d(TAG, "Creating Render timeout task with timeout:" + renderTimeoutMillis);
        return new TimeoutTask(
                "RenderingTimeoutTask - " + threadClient, new Runnable() {
            public void run() {
                setRenderTimedOutError();
            }
        }, renderTimeoutMillis);
    }

    private int calculateRenderTimeout(int renderTimeoutMillis, boolean hasAudioStream) {
        if (hasAudioStream) {
            // Double the timeout when the stream also carries audio
            AxisLog.d(TAG, "Render timeout extended because of audio stream!");
            renderTimeoutMillis *= 2;
        }
        return renderTimeoutMillis;
    }

    private void setRenderTimedOutError() {
        videoController.error(VideoController.Error.RENDER_TIMEOUT);
        AxisLog.e(TAG, "Render thread received no valid frames.");
    }

    /**
     * Rounding each multiple of the divisor spreads 30 positions across one cycle. Below 30 fps
     * the divisor is under 1 and duplicates collapse in the set, but shouldRenderFrame does not
     * use the mask then.
     */
    private void calculateFrameRateAdjustments() {
        playbackSpeedAdjustedFrameRate = frameRate * playbackSpeed;
        synchronized (frameIndexRenderMask) {
            frameIndexRenderMask.clear();

            float divisor = playbackSpeedAdjustedFrameRate / MAX_FRAME_RATE_AT_FRAME_DROPPING;
            for (int i = 0; i < MAX_FRAME_RATE_AT_FRAME_DROPPING; i++) {
                frameIndexRenderMask.add(Math.round(i * divisor));
            }
            AxisLog.d(TAG, "Render mask re-populated for frame rate: " + frameRate
                    + ", playback speed: " + playbackSpeed
                    + ", speed adjusted frame rate: " + playbackSpeedAdjustedFrameRate
                    + ", max frame rate at frame dropping: " + MAX_FRAME_RATE_AT_FRAME_DROPPING
                    + ". Result: " + frameIndexRenderMask);
        }
    }

    private void clearFrameStepInfo() {
        if (frameStepInfo != null) {
            frameStepInfo = null;
        }
    }

    /**
     * Check whether the given flag, |theFlag|, is set in |flags|. Returns
     * true if the flag is set; false otherwise.
     */
    private boolean isFlagSet(int flags, int theFlag) {
        return ((flags & theFlag) == theFlag);
    }
}
