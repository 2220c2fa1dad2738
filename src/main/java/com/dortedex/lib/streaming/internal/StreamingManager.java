/*
 * Coordinates up to three stream starters for one surface: the one shown, a seamless replacement
 * opened behind it, and a preloaded one that buffers until it is requested. startStreamAsync
 * chooses between three paths: forward the preloaded stream, open a background stream that is
 * promoted once it opens, or replace the shown stream. Most public methods lock the manager, and
 * teardown callbacks that move streams between slots lock it again. Stored audio and speed
 * settings are pushed into each new starter, with audio allowed only near base speed. The listener
 * hears of new video controllers and of the start and end of seamless transitions.
 */
package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

public class StreamingManager {

    /**
     * Stream currently bound to the surface; audio, pause, resume and frame-step calls go only to
     * it, and speed changes go to it and to the queued stream.
     */
    private StreamStarter foregroundStream;
    /**
     * Seamless replacement opening behind the foreground stream; it is moved into foregroundStream
     * once it opens, or cleared if it fails.
     */
    private StreamStarter backgroundStream;
    /**
     * Preloaded stream that buffers without being accepted; startStreamAsync forwards it when a
     * request with the same id arrives.
     */
    private StreamStarter enqueuedStream;

    private final StreamingManagerListener streamingManagerListener;
    private final SurfaceProvider surfaceProvider;

    /**
     * Stored speed, where 1 is base speed; any speed FFmpegClient counts as close to base is saved
     * as exactly 1.
     */
    private float playbackSpeed = 1;
    /**
     * Audio wanted by the caller; a stream only gets audio when the speed is also at base, so a
     * stream's actual state can differ from this.
     */
    private boolean isAudioOn = true;

    private boolean isFrameSteppingEnabled = false;

    public interface StreamingManagerListener {
        void videoControllerUpdated(VideoController videoController);

        void transitionStart(StreamRequest streamRequest);

        void transitionEnd(StreamRequest streamRequest, VideoController.Error error);
    }

    /**
     * Read only when a starter is built, so it affects only streams created after the call.
     */
    public void setEnableFrameStepping(boolean enableFrameStepping) {
        isFrameSteppingEnabled = enableFrameStepping;
    }

    /**
     * Tears down the shown and background streams with no callback and empties both slots; the
     * queued stream is left as is.
     */
    public synchronized void teardownStreams() {
        if (foregroundStream != null) {
            foregroundStream.teardown(null);
            foregroundStream = null;
        }
        if (backgroundStream != null) {
            backgroundStream.teardown(null);
            backgroundStream = null;
        }
        AudioSyncHelper.resetFrameInfo();
    }

    /**
     * Resets the shown and background streams in place, keeping both slots, and clears the shared
     * frame info in AudioSyncHelper.
     */
    public synchronized void resetBuffers() {
        if (foregroundStream != null) {
            foregroundStream.reset();
        }
        if (backgroundStream != null) {
            backgroundStream.reset();
        }
        AudioSyncHelper.resetFrameInfo();
    }

    public StreamingManager(SurfaceProvider surfaceProvider, StreamingManagerListener streamingManagerListener) {
        this.surfaceProvider = surfaceProvider;
        this.streamingManagerListener = streamingManagerListener;
    }

    public synchronized void startStreamAsync(final StreamRequest streamRequest, boolean seamless, final boolean initialAudioOff) {
        // A preloaded stream is reused only when the new request has a non-null id equal to the
        // queued request's id; any other request takes the normal path below.
        if (enqueuedStream != null && streamRequest.getRequestId() != null && streamRequest.getRequestId().equals(enqueuedStream.getStreamRequest().getRequestId())) {
            if (foregroundStream == null) {
                AxisLog.d("Preloaded clip found, forward stream");
                forwardStreamToSurface(initialAudioOff);
            } else {
                // The preloaded stream takes over only after the old one has gone, and the
                // callback locks the manager itself so the slot change is guarded whenever it
                // runs.
                foregroundStream.teardownSilently(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (StreamingManager.this) {
                            AxisLog.v("Foreground stream was killed. Forwarding the background stream.");
                            forwardStreamToSurface(initialAudioOff);
                        }
                    }
                });
            }
            return;
        }

        // Only one background stream may exist, so a pending seamless switch is dropped before a
        // new request is handled.
        if (backgroundStream != null) {
            AxisLog.v("Background stream was not null, tearing it down.");
            backgroundStream.teardownSilently(null);
            backgroundStream = null;
        }

        // A seamless switch needs a playing foreground stream; the shown one keeps playing until
        // backgroundStreamListener promotes the new one, and transitionEnd comes from that
        // listener's done.
        if (foregroundStream != null && foregroundStream.isPlaying() && seamless) {
            AxisLog.v("Starting a seamless background stream.");
            streamingManagerListener.transitionStart(streamRequest);
            launchBackgroundStreamAsync(streamRequest);
        } else if (foregroundStream == null) {
            launchForegroundStreamAsync(streamRequest, initialAudioOff);
        } else {
            // Otherwise the old foreground stream is torn down first, and the new one is launched
            // from the teardown callback, so it starts only after the old one is gone.
            foregroundStream.teardown(new Runnable() {
                @Override
                public void run() {
                    launchForegroundStreamAsync(streamRequest, initialAudioOff);
                }
            });
        }
    }

    public synchronized void setAudioOn(boolean audioOn) {
        isAudioOn = audioOn;
        if (foregroundStream != null) {
            foregroundStream.setAudioOn(audioOn);
        }
    }

    /**
     * Reports the shown stream's real audio state, which may be off at non-base speed even when
     * audio is wanted; the stored wish is returned only when no stream is shown.
     */
    public synchronized boolean isAudioOn() {
        return foregroundStream == null ? isAudioOn : foregroundStream.isAudioOn();
    }

    public synchronized boolean isFrameSteppingEnabled() {
        return isFrameSteppingEnabled;
    }

    /**
     * Example: with audio wanted and a speed FFmpegClient does not count as near base, the
     * foreground and queued streams get that speed with audio off; the background stream is not
     * updated here.
     */
    public synchronized void setPlaybackSpeed(float speed) {
        boolean isBaseSpeed = FFmpegClient.isCloseToBaseSpeed(speed);
        if (isBaseSpeed) speed = 1f;
        playbackSpeed = speed;
        if (foregroundStream != null) {
            foregroundStream.setPlaybackSpeed(playbackSpeed);
            foregroundStream.setAudioOn(isBaseSpeed && isAudioOn);
        }
        if (enqueuedStream != null) {
            enqueuedStream.setPlaybackSpeed(playbackSpeed);
            enqueuedStream.setAudioOn(isBaseSpeed && isAudioOn);
        }
    }

    public synchronized void pauseStream() {
        if (foregroundStream != null) {
            foregroundStream.pauseStream();
        }
    }

    public synchronized void resumeStream() {
        if (foregroundStream != null) {
            // Audio is recomputed from the stored wish and speed before resuming.
            foregroundStream.setAudioOn(isAudioOn&&FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
            foregroundStream.resumeStream();
        }
    }

    /**
     * Frame steps go only to the shown stream; without one the call does nothing.
     */
    public synchronized void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        if (foregroundStream != null) {
            foregroundStream.frameStepWithInfo(frameStepInfo);
        }
    }

    /**
     * Returns -1 when no stream is shown.
     */
    public long getCreationTime() {
        if (foregroundStream == null) {
            return -1;
        }
        return foregroundStream.getCreationTime();
    }

    /**
     * The foreground stream is accepted as soon as it opens, or denied on failure; its done
     * callback reports nothing to the manager's listener.
     */
    private final StreamStarter.StreamSetupListener foregroundStreamListener = new StreamStarter.StreamSetupListener() {
        @Override
        public SurfaceProvider requestingSurfaceProvider() {
            return surfaceProvider;
        }

        @Override
        public void streamOpened(boolean success, FFmpegClient connectingClient, VideoController videoController, final StreamRequest streamRequest, StreamStarter.StreamSetupAck streamSetupAck) {
            if (success) {
                streamSetupAck.acceptStream();
            } else {
                streamSetupAck.denyStream();
            }
        }

        @Override
        public void done(final StreamRequest streamRequest, final VideoController.Error error) {
        }
    };

    private final StreamStarter.StreamSetupListener backgroundStreamListener = new StreamStarter.StreamSetupListener() {
        @Override
        public SurfaceProvider requestingSurfaceProvider() {
            return surfaceProvider;
        }

        @Override
        public synchronized void streamOpened(boolean success, FFmpegClient connectingClient, VideoController videoController, final StreamRequest streamRequest, final StreamStarter.StreamSetupAck streamSetupAck) {
            // A failed open, or no foreground stream left to replace, denies the new stream and
            // clears its slot.
            if (foregroundStream == null || !success) {
                AxisLog.e("Illegal state or seamless stream failed to open.");
                streamSetupAck.denyStream();
                backgroundStream = null;
            } else {
                // Promote the background stream once the foreground one is gone
                foregroundStream.teardownSilently(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (StreamingManager.this) {
                            AxisLog.v("Foreground stream was killed. Forwarding the background stream.");
                            // Shared frame info is reset before the background stream becomes the
                            // foreground, and the stream is accepted only after the swap.
                            AudioSyncHelper.resetFrameInfo();
                            foregroundStream = backgroundStream;
                            backgroundStream = null;
                            streamSetupAck.acceptStream();
                        }
                    }
                });
            }
        }

        @Override
        public void done(final StreamRequest streamRequest, final VideoController.Error error) {
            // Ends a seamless transition: the listener gets the new stream's controller, then
            // transitionEnd with the error the starter reported.
            streamingManagerListener.videoControllerUpdated(streamRequest.getVideoController());
            streamingManagerListener.transitionEnd(streamRequest, error);
        }
    };

    public boolean hasEnqueuedStream() {
        return enqueuedStream != null;
    }

    /**
     * Only empties the slot, so a later startStreamAsync with the queued id opens a fresh stream
     * instead of forwarding.
     */
    public void clearQueue() {
        enqueuedStream = null;
    }

    /**
     * Any earlier queued stream is torn down silently and replaced. The new stream starts without
     * being accepted, so it buffers until forwardStreamToSurface accepts it.
     */
    public void startEnqueueStreamAsync(final StreamRequest streamRequest) {
        if (enqueuedStream != null) {
            enqueuedStream.teardownSilently(null);
        }
        enqueuedStream = new StreamStarter(streamRequest, enqueuedStreamListener, false, isFrameSteppingEnabled);
        // The queued stream gets audio only when audio is wanted and the speed is at base; unlike
        // the foreground path, there is no initial-silence flag here.
        enqueuedStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        enqueuedStream.setPlaybackSpeed(playbackSpeed);
        enqueuedStream.start();
    }

    /**
     * streamOpened neither accepts nor denies, which leaves the queued stream buffered until
     * forwardStreamToSurface accepts it.
     */
    private final StreamStarter.StreamSetupListener enqueuedStreamListener = new StreamStarter.StreamSetupListener() {
        @Override
        public SurfaceProvider requestingSurfaceProvider() {
            return surfaceProvider;
        }

        @Override
        public void streamOpened(boolean success, FFmpegClient connectingClient, VideoController videoController, StreamRequest streamRequest, StreamStarter.StreamSetupAck streamSetupAck) {

        }

        @Override
        public void done(final StreamRequest streamRequest, VideoController.Error error) {
            AxisLog.d("Forwarded stream done " + StreamingHelper.hideCredentials(streamRequest.getRequestId()) + error);
            // A timeout restarts the queue only if the timed-out request is still the queued one:
            // if request A was replaced by B, A's timeout carries a different id and is ignored.
            if (error == VideoController.Error.OPENING_STREAM_TIMEOUT) {
                if (enqueuedStream != null && enqueuedStream.getStreamRequest().getRequestId().equals(streamRequest.getRequestId())) {
                    AxisLog.d("Enqueued stream has timed-out, reset.");
                    // Restarting tears down the timed-out starter and builds a new one with the
                    // current audio and speed.
                    startEnqueueStreamAsync(streamRequest);
                }
            }
            // A forwarded queued stream that was not open yet reports closed; it is torn down and
            // its request is opened as a regular foreground stream with audio allowed.
            if (error == VideoController.Error.STREAM_CLOSED) {
                AxisLog.d("Enqueued stream is closed, launch stream in foreground");
                foregroundStream.teardownSilently(null);
                launchForegroundStreamAsync(streamRequest, false);
            }
        }
    };

    private synchronized void launchForegroundStreamAsync(StreamRequest streamRequest, boolean initialAudioOff) {
        // Existing streams are reset and frame info cleared before the foreground slot is
        // replaced.
        resetBuffers();
        foregroundStream = new StreamStarter(streamRequest, foregroundStreamListener, true, isFrameSteppingEnabled);
        // initialAudioOff silences only this start; later resume or speed changes recompute audio
        // from the stored settings.
        foregroundStream.setAudioOn(isAudioOn&&FFmpegClient.isCloseToBaseSpeed(playbackSpeed)&&!initialAudioOff);
        foregroundStream.setPlaybackSpeed(playbackSpeed);
        // The listener gets the new controller before start() is called.
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        foregroundStream.start();
    }

    private synchronized void launchBackgroundStreamAsync(StreamRequest streamRequest) {
        // Built with the current frame-stepping, audio and speed settings; promotion and
        // acceptance happen in backgroundStreamListener.
        backgroundStream = new StreamStarter(streamRequest, backgroundStreamListener, true, isFrameSteppingEnabled);
        backgroundStream.setAudioOn(isAudioOn && FFmpegClient.isCloseToBaseSpeed(playbackSpeed));
        backgroundStream.setPlaybackSpeed(playbackSpeed);
        backgroundStream.start();
    }

    /**
     * Not synchronized itself: both callers hold the manager lock, and it needs enqueuedStream to
     * be non-null.
     */
    private void forwardStreamToSurface(boolean initialAudioOff) {
        foregroundStream = enqueuedStream;
        // A preloaded stream gets audio only if it is already playing, the stored audio and speed
        // settings allow it, and the caller did not ask for silence.
        foregroundStream.setAudioOn(foregroundStream.isPlaying()&&isAudioOn&&FFmpegClient.isCloseToBaseSpeed(playbackSpeed)&&!initialAudioOff);
        // Accepting lets the buffered queued stream go to the surface, and the listener then
        // receives its controller.
        foregroundStream.acceptStream();
        streamingManagerListener.videoControllerUpdated(foregroundStream.getVideoController());
        AudioSyncHelper.resetFrameInfo();
        // Both other slots are emptied, so a later request with the same id no longer matches a
        // queue entry.
        backgroundStream = null;
        enqueuedStream = null;
    }
}
