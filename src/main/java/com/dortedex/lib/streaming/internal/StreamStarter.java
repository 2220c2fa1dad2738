package com.dortedex.lib.streaming.internal;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.ui.SurfaceProvider;

/**
 * Class used for setting up a stream. It takes a {@link StreamRequest} and prepares it for playback. In order to do that, it
 * will open the stream and show the first frame. Once opened it will go into a setup state asking whether you want to accept the stream
 * or not.
 * If the user accepted the stream it will go begin playing right away.
 */
public class StreamStarter implements FFmpegClient.FFmpegClientListener {

    /**
     * Owns the controller, decoder and FFmpeg client for one request.
     */
    private final VideoController videoController;
    private final StreamRequest streamRequest;
    private final VideoDecoder videoDecoder;
    private final FFmpegClient ffmpegClient;
    private StreamSetupListener listener;
    private boolean streamOpened = false;
    private boolean active = true;

    /**
     * @param streamRequest            The request you're trying to handle
     * @param streamSetupListener      Will receive indications of the setup progress
     * @param readFramesImmediately    Whether frames are read as soon as the stream is open
     * @param shouldKeepDecodedHistory if you should hold on to the decoded frames to enable
     *                                 backward playback at some point
     */
    public StreamStarter(StreamRequest streamRequest, StreamSetupListener streamSetupListener, final boolean readFramesImmediately, boolean shouldKeepDecodedHistory) {
        this.streamRequest = streamRequest;
        this.listener = streamSetupListener;

        videoController = new VideoController();
        // The request keeps a reference to this controller so other parts can reach it through the
        // request.
        streamRequest.setVideoController(videoController);

        videoDecoder = new VideoDecoder(streamRequest.getResolution());
        videoDecoder.setKeepDecodedHistory(shouldKeepDecodedHistory);

        ffmpegClient = new FFmpegClient(videoController, videoDecoder, streamRequest, this, readFramesImmediately);

        // Removed again by done() or doneWithError(), so setup results are reported once through
        // that path.
        videoController.addOnStateChangedListener(setupStateListener);

        // Give the listener the option to prepare rendering right away
        streamSetupListener.requestingSurfaceProvider().exchangeTexture(streamRequest.getDewarpInfo());

    }

    private final OnStateChangedListener setupStateListener = new OnStateChangedListener() {

        @Override
        public void onStateChanged(VideoState state) {
            // Any STOPPING during setup counts as failure. With no error recorded, the failure is
            // reported as OPENING_STREAM.
            if (state == VideoState.STOPPING) {
                VideoController.Error error = videoController.getError();
                if (error == null) {
                    error = VideoController.Error.OPENING_STREAM;
                }
                streamOpened = false;
                doneWithError(error);
            }
        }

        @Override
        public void onRenderingStarted() {
            done();
        }
    };

    /**
     * Accepting before streamOpened() has fired reports STREAM_CLOSED instead of starting.
     */
    public void acceptStream() {
        AxisLog.d("Accepting enqueued stream");
        if (streamOpened) {
            this.streamSetupAck.acceptStream();
            ffmpegClient.startReadingFrames();
        } else {
            doneWithError(VideoController.Error.STREAM_CLOSED);
            AxisLog.d("Stream is not open, unable to accept.");
        }
    }

    /**
     * Throws after teardown; a StreamStarter cannot be restarted.
     */
    public synchronized void start() {
        if (active) {
            ffmpegClient.start();
        } else {
            throw new IllegalStateException("You cannot start after having teared down.");
        }
    }

    /**
     * @param afterStopBlock Some operation that needs to be done once the teardown has been done.
     *                       If the decoding has already stopped, the block will be executed
     *                       immediately.
     */
    public synchronized void teardown(final Runnable afterStopBlock) {

        // Cleared first so a streamOpened() or acceptStream() arriving during teardown does
        // nothing.
        active = false;
        // If someone wishes to perform something after the thread has been stopped.
        if (afterStopBlock != null) {
            // If the controller is already STOPPED, no STOPPED event would follow, so the block
            // runs now.
            if (videoController.isStopped()) {
                afterStopBlock.run();
            } else {
                videoController.addOnStateChangedListener(new OnStateChangedListener() {

                    @Override
                    public void onStateChanged(VideoState newState) {
                        if (newState == VideoState.STOPPED) {
                            afterStopBlock.run();
                        }
                    }
                });
            }
        }

        ffmpegClient.stopStream();
        ffmpegClient.resetBuffers();
        videoController.stop();
    }

    public StreamRequest getStreamRequest() {
        return streamRequest;
    }

    /**
     * Clears listeners before teardown so the STOPPING triggered by stop() does not report a setup
     * error to the listener. The afterStopBlock listener is added after the clear, so it still
     * runs.
     */
    public synchronized void teardownSilently(Runnable afterStopBlock) {
        videoController.clearListeners();
        teardown(afterStopBlock);
    }

    interface StreamSetupListener {

        /**
         * Once the starter has set up a stream, it will call this method
         *
         * @param success        whether the stream was opened
         * @param client         The client handling the stream
         * @param videoController The aggregate video controller for the streaming
         * @param request        The newly setup request
         * @param streamSetupAck Used to acknowledge whether you want to accept the stream or not.
         */
        void streamOpened(boolean success, FFmpegClient client, VideoController videoController, StreamRequest request, StreamSetupAck streamSetupAck);

        /**
         * @param request The request you were trying to set up.
         * @param error   Any eventual error you might have encountered.
         */
        void done(StreamRequest request, VideoController.Error error);

        /**
         * Will need a SurfaceProvider for the stream that will be opened.
         *
         * @return the surface provider the stream will be rendered on.
         *         This can be called early to prepare rendering.
         */
        SurfaceProvider requestingSurfaceProvider();
    }

    @Override
    public synchronized void streamOpened(FFmpegClient client, boolean success) {
        // Set even when inactive, so a later acceptStream() does not report STREAM_CLOSED.
        streamOpened = true;
        if (active) {
            listener.streamOpened(success, client, videoController, streamRequest, streamSetupAck);
        } else {
            AxisLog.d("Stream was opened but StreamStarter is not active anymore.");
        }
    }

    public synchronized void reset() {
        ffmpegClient.resetBuffers();
    }

    interface StreamSetupAck {

        void acceptStream();

        void denyStream();
    }

    /**
     * Accepting binds the surface, either immediately or, when exchangeTexture() returns true,
     * once the surface becomes available. Rendering start then completes setup through
     * onRenderingStarted().
     */
    private final StreamSetupAck streamSetupAck = new StreamSetupAck() {
        @Override
        public synchronized void acceptStream() {
            if (!active) {
                return;
            }
            AxisLog.d("StreamStarter's stream got accepted. Requesting the surface provider.");
            final SurfaceProvider surfaceProvider = listener.requestingSurfaceProvider();
            if (surfaceProvider.exchangeTexture(streamRequest.getDewarpInfo())) {
                surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {

                    @Override
                    public void run() {
                        bindSurfaceProvider(surfaceProvider);
                    }
                });
            } else {
                bindSurfaceProvider(surfaceProvider);
            }
        }

        @Override
        public void denyStream() {
            AxisLog.v("StreamStarter got denied. Tearing it down.");
            teardown(null);
        }
    };

    // Public methods
    public boolean isPlaying() {
        return videoController.isPlaying();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public synchronized void setPlaybackSpeed(final float speed) {
        ffmpegClient.setPlaybackSpeed(speed);
    }

    /**
     * The client pauses before the controller changes state, so frame reading stops before the
     * pause is announced.
     */
    public synchronized void pauseStream() {
        ffmpegClient.pauseStream();
        videoController.pause();
    }

    public synchronized void resumeStream() {
        ffmpegClient.resumeStream();
        videoController.resume();
    }

    public synchronized void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        ffmpegClient.frameStepWithInfo(frameStepInfo);
    }

    public synchronized void setAudioOn(boolean audioOn) {
        ffmpegClient.setAudioOn(audioOn);
    }

    public boolean isAudioOn() {
        return ffmpegClient.isAudioOn();
    }

    public long getCreationTime() {
        return ffmpegClient.getCreationTime();
    }

    // Private methods
    private synchronized void done() {
        AxisLog.d("StreamStarter setup ended successfully.");
        videoController.removeOnStateChangedListener(setupStateListener);
        listener.done(streamRequest, null);
    }

    private synchronized void doneWithError(VideoController.Error error) {
        AxisLog.d("StreamStarter setup ended with error: " + error);
        videoController.removeOnStateChangedListener(setupStateListener);
        listener.done(streamRequest, error);
    }

    /**
     * Does nothing unless TestDebugSupport is activated. When active, it refreshes the view tag on
     * every state or time change.
     */
    private synchronized void enableTestSupport(final SurfaceProvider surfaceProvider) {
        if (!TestDebugSupport.getInstance().isActivated()) {
            return;
        }
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState newState) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });
        videoController.addOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(long newTime) {
                TestDebugSupport.getInstance().updateViewTag(surfaceProvider, videoController, streamRequest);
            }
        });
    }

    /**
     * The same provider goes to both the controller and the decoder, so decoding renders onto the
     * surface the controller tracks.
     */
    private void bindSurfaceProvider(SurfaceProvider surfaceProvider) {
        videoController.setSurfaceProvider(surfaceProvider);
        videoDecoder.setSurfaceProvider(surfaceProvider);
        enableTestSupport(surfaceProvider);
    }
}
