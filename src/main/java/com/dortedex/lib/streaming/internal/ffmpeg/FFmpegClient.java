/*
 * Drives one stream session: it opens the stream through an FFmpegMediaExtractor, starts the video
 * decoder, and then starts a video submitter thread and an audio submitter thread that share the
 * extractor. clientPlay reads frames from the extractor and routes each one by media type into the
 * matching submitter. It retries until the frame is accepted or the controller is stopping, and it
 * ends on a stream-EOF frame. A decoding timeout task from the base class runs during play, is
 * reset on every routed frame, and is stopped on pause and when reading ends. Audio on/off and
 * playback speed are stored here and pushed to the submitters once they exist.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.lib.streaming.internal.audio.AudioSubmitterClient;
import com.dortedex.lib.streaming.internal.video.VideoDecoder;
import com.dortedex.lib.streaming.internal.video.VideoSubmitterClient;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;

public class FFmpegClient extends AbstractStreamClient implements
        FFmpegMediaExtractor.MediaExtractorErrorListener {

    public static final float BASE_PLAYBACK_SPEED = 1f;
    /**
     * Speeds within this distance of 1 count as normal speed in isCloseToBaseSpeed.
     */
    public static final float BASE_PLAYBACK_SPEED_TOLERANCE = 0.001f;

    private static final String TAG = FFmpegClient.class.getSimpleName();

    private FFmpegMediaExtractor mediaExtractor;

    /**
     * Stored so that speed and audio settings made before clientSetup creates the submitters are
     * still applied to them.
     */
    private float playbackSpeed;
    private boolean isAudioOn;
    /**
     * Set when the EOF frame is read; this ends clientPlay's outer loop.
     */
    private boolean eof;
    private VideoDecoder videoDecoder;
    private VideoSubmitterClient videoSubmitter;
    private AudioSubmitterClient audioSubmitter;
    private boolean enableNativeDebug;
    private FFmpegClientListener ffmpegClientListener;
    /**
     * Passed to openDataSource in openStream.
     */
    private boolean readFramesImmediately;

    /**
     * Construct an instance of FFmpegClient
     *
     * @param videoController         Reference to the VideoController which should control this
     *                                client
     * @param videoDecoder            Reference to the videoDecoder to use
     * @param request                 The stream request
     * @param ffmpegClientListener    A listener that gets notified when the stream is started or
     *                                fails to start.
     * @param readFramesImmediately   If true we will start to read frames in the stream as soon as
     *                                possible.
     */
    public FFmpegClient(VideoController videoController,
                        VideoDecoder videoDecoder,
                        StreamRequest request,
                        FFmpegClientListener ffmpegClientListener,
                        boolean readFramesImmediately) {
        super(videoController, request, VideoController.ThreadClient.FFMPEG_CLIENT);
        this.playbackSpeed = BASE_PLAYBACK_SPEED;
        this.isAudioOn = true;
        this.videoDecoder = videoDecoder;
        this.enableNativeDebug = request.nativeDebugEnabled();
        this.ffmpegClientListener = ffmpegClientListener;
        this.readFramesImmediately = readFramesImmediately;
    }

    /**
     * Cancels the extractor first and then empties both submitters' queues; each step is skipped
     * while its object does not exist yet.
     */
    public void stopStream() {
        if (mediaExtractor != null) {
            AxisLog.d(TAG, "Closing media extractor.");
            mediaExtractor.cancel();
        }

        resetBuffers();
    }

    public void resetBuffers() {
        if (videoSubmitter != null) {
            videoSubmitter.clientReset();
        }
        if (audioSubmitter != null) {
            audioSubmitter.clientReset();
        }
    }

    public synchronized void setAudioOn(boolean shouldBeAudioOn) {
        isAudioOn = shouldBeAudioOn;
        if (audioSubmitter != null) {
            audioSubmitter.setAudioOn(shouldBeAudioOn);
        }
    }

    /**
     * Reports the stored value until the audio submitter exists, and its own state after that.
     */
    public synchronized boolean isAudioOn() {
        if (audioSubmitter == null) {
            return isAudioOn;
        }
        return audioSubmitter.isAudioOn();
    }

    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (videoSubmitter != null) {
            videoSubmitter.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public synchronized void pauseStream() {
        AxisLog.d("Pausing stream");
        if (videoSubmitter != null) {
            videoSubmitter.pauseStream();
        }
        if (audioSubmitter != null) {
            audioSubmitter.pauseStream();
        }
        // The task is stopped and the field cleared so that no timeout runs while paused;
        // resumeStream starts a task again.
        stopDecodingTimeoutTask();
        decodingTimeoutTask = null;
    }

    @Override
    public synchronized void resumeStream() {
        AxisLog.d("Resuming stream");
        if (videoSubmitter != null) {
            videoSubmitter.resumeStream();
        }
        if (audioSubmitter != null) {
            audioSubmitter.resumeStream();
        }
        startDecodingTimeoutTask();
    }

    @Override
    public synchronized void frameStepWithInfo(FrameStepInfo frameStepInfo) {
        if (videoSubmitter != null) {
            videoSubmitter.frameStepWithInfo(frameStepInfo);
        }

        if (audioSubmitter != null) {
            audioSubmitter.frameStepWithInfo(frameStepInfo);
        }
    }

    /**
     * Only valid after clientSetup has created the extractor.
     */
    public long getCreationTime() {
        return mediaExtractor.getCreationTime();
    }

    /**
     * For example, 1.0005 differs by 0.0005 and counts as base speed, while 1.002 differs by 0.002
     * and does not.
     */
    public static boolean isCloseToBaseSpeed(float playbackSpeed) {
        return Math.abs(playbackSpeed - BASE_PLAYBACK_SPEED) <= BASE_PLAYBACK_SPEED_TOLERANCE;
    }

    /**
     * Starts reading frames from the stream.
     */
    public void startReadingFrames() {
        // Like getCreationTime, this requires the extractor that clientSetup creates.
        mediaExtractor.startReadingFramesFromStream();
    }

    @Override
    protected void clientStop() {
        if (mediaExtractor != null) {
            AxisLog.d(TAG, "Closing media extractor.");
            mediaExtractor.cancel();
            mediaExtractor.closeStream();
            AxisLog.d(TAG, "Clearing media extractor frame buffer.");
            mediaExtractor.release();
        }
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup FFmpeg Client");
        mediaExtractor = new FFmpegMediaExtractor(this);

        // Closes the native RTSP stream as soon as the controller reports STOPPED, separately from
        // this thread's own stop path.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState videoState) {
                if (videoState == VideoState.STOPPED) {
                    mediaExtractor.getRtspClient().closeStream();
                }
            }
        });

        if (enableNativeDebug) {
            mediaExtractor.enableNativeDebug();
        }

        boolean success = openStream();
        if (ffmpegClientListener != null) {
            // The listener is also called on failure; it hears success only when the stream opened
            // and the controller is not stopping.
            ffmpegClientListener.streamOpened(this, success && !videoController.isStopping());
        }
        // openStream has already reported the failure or stopped the controller.
        if (!success) {
            // without an open stream there is nothing to set up
            return;
        }

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        // Every failure reports an error to the controller, logs it and cancels the extractor.
        // Only IllegalArgumentException maps to OPENING_STREAM; all the others map to
        // CONFIGURING_MEDIA_CODEC.
        try {
            videoDecoder.startAndWaitForDecoder(mediaExtractor);
        } catch (IllegalStateException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (IllegalArgumentException e) {
            videoController.error(VideoController.Error.OPENING_STREAM);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (InvalidCodecException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Invalid codec, no matching hw codec found in the system." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (InterruptedException | IOException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder." + e, e);
            mediaExtractor.cancel();
            return;
        } catch (NullPointerException e) {
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            AxisLog.e(TAG, "Could not create video decoder. Codec type was null." + e, e);
            mediaExtractor.cancel();
            return;
        }

        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Video controller is stopping after video decoder " +
                    "started, cancelling stream.");
            // The started decoder has to be released here, because setup returns before any
            // submitter is given it.
            videoDecoder.release();
            mediaExtractor.cancel();
            return;
        }

        AxisLog.v(TAG, "Creating video and audio submitter threads!");
        videoSubmitter = new VideoSubmitterClient(videoController, videoDecoder, request,
                mediaExtractor);
        audioSubmitter = new AudioSubmitterClient(videoController, request, mediaExtractor);
        // Stored settings are applied before start, so each thread begins with the current audio
        // state and speed.
        audioSubmitter.setAudioOn(isAudioOn);
        videoSubmitter.setPlaybackSpeed(playbackSpeed);
        AxisLog.d(TAG, "Starting video and audio submitter threads!");
        videoSubmitter.start();
        audioSubmitter.start();
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "PLAY started");
        startDecodingTimeoutTask();

        int handledFrames = 0;
        do {
            MediaFrame mediaFrame = null;
            // A null from readNextFrame means the extractor's queue was empty, and reading
            // continues until a frame arrives or the controller is stopping.
            while (mediaFrame == null) {
                mediaFrame = mediaExtractor.readNextFrame();
                // The stop check runs after the read, so a frame read just as stopping begins
                // leaves this loop non-null and is counted. The send methods then do not deliver
                // it, because they do nothing while stopping.
                if (videoController.isStopping()) {
                    mediaExtractor.cancel();
                    break;
                }
                if (mediaFrame == null) {
                    AxisLog.v(TAG, "No frame read from queue. Queue is empty.");
                }
            }

            if (mediaFrame == null) {
                // no frame because the controller is stopping
                break;
            }
            ++handledFrames;

            // Frames of any other type, and unknown-type frames without EOF status, are counted
            // but not sent anywhere.
            if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO) {
                AxisLog.v(TAG, "AUDIO_FRAME:ts: " + mediaFrame.getTimeStamp());
                resetDecodingTimeoutTask();
                sendAudioFrame(mediaFrame);
            } else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                AxisLog.v(TAG, "VIDEO_FRAME:ts: " + mediaFrame.getTimeStamp());
                resetDecodingTimeoutTask();
                sendVideoFrame(mediaFrame);
            } else if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_UNKNOWN
                    && mediaFrame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                AxisLog.v(TAG, "EOF_FRAME:ts: " + mediaFrame.getTimeStamp());
                eof = true;
                resetDecodingTimeoutTask();
                // The EOF frame is passed on to the video submitter, and the eof flag then ends
                // the outer loop.
                sendVideoFrame(mediaFrame);
            }
        } while (!eof && !videoController.isStopping());
        stopDecodingTimeoutTask();
        AxisLog.d(TAG, "Done reading from stream. Handled " + handledFrames + " frames.");
    }

    @Override
    public void onMediaExtractionError() {
        videoController.error(VideoController.Error.READING_STREAM);
    }

    /**
     * Keeps calling addMediaFrame until it returns true or the controller is stopping; in the
     * stopping case the frame is dropped.
     */
    private void sendVideoFrame(MediaFrame mediaFrame) {
        boolean sent = false;
        while (!videoController.isStopping() && !sent) {
            sent = videoSubmitter.addMediaFrame(mediaFrame);
        }
    }

    /**
     * For audio, false means the queue offer timed out or was interrupted. With no started decoder
     * the submitter returns true at once, so this loop ends immediately.
     */
    private void sendAudioFrame(MediaFrame mediaFrame) {
        boolean sent = false;
        while (!videoController.isStopping() && !sent) {
            sent = audioSubmitter.addMediaFrame(mediaFrame);
        }
    }

    /**
     * Method opens the stream
     *
     * @return Boolean indicating if the stream could be successfully opened
     */
    private boolean openStream() {
        // The target time is in milliseconds and integer division logs whole seconds; for example,
        // 90500 gives 90s.
        AxisLog.d(TAG, "Opening stream with offset " +
                request.getTargetTimeInMillis() / 1000 + "s");
        if (!mediaExtractor.openDataSource(request, readFramesImmediately, true)) {
            // A cancelled open stops the controller normally, and any other failure is reported as
            // OPENING_FFMPEG_STREAM.
            if (mediaExtractor.isCancelled()) {
                AxisLog.d(TAG, "Stream opening was cancelled.");
                videoController.stop();
            } else {
                AxisLog.d(TAG, "Opening of stream failed.");
                videoController.error(VideoController.Error.OPENING_FFMPEG_STREAM);
                mediaExtractor.cancel();
            }
            return false;
        }
        AxisLog.d(TAG, "Opened stream.");
        return true;
    }

    /**
     * Implemented by whoever creates this client; clientSetup calls it once with the result of
     * opening the stream.
     */
    public interface FFmpegClientListener {
        void streamOpened(FFmpegClient client, boolean success);
    }
}
