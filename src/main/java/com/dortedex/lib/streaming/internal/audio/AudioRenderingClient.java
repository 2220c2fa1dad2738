/*
 * Pulls decoded audio from a MediaCodec and writes it as 16-bit PCM to an AudioTrack, keeping it
 * near the master timestamp that the VideoController holds. clientSetup creates and starts the
 * track. clientPlay dequeues output buffers in a loop until the controller is stopping, and
 * clientStop pauses, flushes and releases the track. Each buffer stays silent until the request's
 * target time is reached and is compared with a window around the master timestamp. Audio that is
 * too far ahead sleeps until video catches up. Audio that is too far behind turns on catch-up
 * mode, which drops buffers and tells AudioSyncHelper to make video wait.
 */
package com.dortedex.lib.streaming.internal.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractClient;
import com.dortedex.lib.streaming.internal.OnStateChangedListener;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.VideoState;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;

import java.nio.ByteBuffer;

public class AudioRenderingClient extends AbstractClient {
    private static final String TAG = AudioRenderingClient.class.getSimpleName();

    private static final int MICROS_PER_MILLIS = 1000;
    /**
     * 1000 * 1000 / 10 gives 100,000 µs, so each dequeue waits at most 100 ms before reporting
     * INFO_TRY_AGAIN_LATER.
     */
    private static final int TIMEOUT_DEQUEUE_OUTPUT_MICROS = MICROS_PER_MILLIS * MICROS_PER_MILLIS / 10;
    // In case a permanent drift happens, how long can audio lag behind before video waits for it
    private static final int CATCH_UP_LIMIT_MICROS = 150 * MICROS_PER_MILLIS;

    private final MediaCodec mediaCodec;
    private final AudioStreamType audioStreamType;
    private AudioTrack audioTrack;
    private AudioParameters audioParams;
    private boolean doPlay;
    private long targetTimeMicros = 0;
    private boolean isAudioOn = true;
    private boolean targetTimeReached;
    private int frameRateInMicros;
    /**
     * True while audio lags the master timestamp. Buffers are still dequeued and released, but
     * none is written to the track.
     */
    private boolean catchUpMode;

    public AudioRenderingClient(VideoController videoController, MediaCodec mediaCodec, StreamRequest req, AudioParameters audioParams) {
        super(videoController, VideoController.ThreadClient.AUDIO_RENDER_CLIENT);

        this.mediaCodec = mediaCodec;
        this.audioParams = audioParams;
        this.audioStreamType = req.getAudioStreamType();
        // The long cast makes the product a long multiplication, so large millisecond targets do
        // not overflow an int.
        targetTimeMicros = req.getTargetTimeInMillis() * (long) MICROS_PER_MILLIS;
        int frameRate = req.getFrameRate() != 0 ? req.getFrameRate() : 15; // Use a default value
        // Frame duration from integer division: 15 fps gives 1000 / 15 = 66, so 66,000 µs, and 30
        // fps gives 33,000 µs. A frame rate above 1000 gives 0.
        frameRateInMicros = (1000 / frameRate) * MICROS_PER_MILLIS;

        // When the controller enters STOPPING, continueExecution(false) releases this thread from
        // any wait so the loop can see the stop.
        videoController.addOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(VideoState newState) {
                if (newState == VideoState.STOPPING) {
                    continueExecution(false);
                }
            }
        });
    }

    @Override
    public void pauseStream() {
        // Only sets the inherited pause flag. Resuming instead goes through
        // continueExecution(true).
        isStreamPaused = true;
    }

    @Override
    public void resumeStream() {
        continueExecution(true);
    }

    @Override
    public void frameStepWithInfo(FrameStepInfo info) {
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setup AudioRendering Client");
        // A channel count of 2 selects stereo. Any other value, mono included, falls back to mono
        // output.
        int channelConfig = audioParams.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int audioBufferSize = AudioTrack.getMinBufferSize(
                audioParams.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(
                audioStreamType.getValue(), audioParams.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                audioBufferSize, AudioTrack.MODE_STREAM);
        // The track starts playing at once, so the streaming writes in clientPlay are heard as
        // soon as they arrive.
        audioTrack.play();
    }

    @Override
    protected void clientPlay() {
        AxisLog.d(TAG, "ClientPlay in AudioRendering Client");
        while (!videoController.isStopping()) {
            // The buffer array is fetched again on each pass, so the pass after
            // INFO_OUTPUT_BUFFERS_CHANGED indexes the new array.
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            int outputBufferIndex;
            try {
                // An IllegalStateException reports CONFIGURING_MEDIA_CODEC to the controller and
                // ends the playback loop.
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_DEQUEUE_OUTPUT_MICROS);
            } catch (IllegalStateException e) {
                AxisLog.d(TAG, "AUDIO Illegal state in MediaCodec.");
                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                return;
            }
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    AxisLog.d(TAG, "AUDIO INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                    AxisLog.d(TAG, "AUDIO INFO_OUTPUT_FORMAT_CHANGED, outputFormat=" + outputFormat);
                    // Matches the track's playback rate to the sample rate the decoder reports.
                    audioTrack.setPlaybackRate(outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    AxisLog.v(TAG, "AUDIO INFO_TRY_AGAIN_LATER -no output from decoder available");
                    break;
                default:
                    // doPlay is false before the target time or while audio is off. The buffer is
                    // still read and released, just not written.
                    doPlay = checkIfStartTimeIsReached(audioBufferInfo);
                    doPlay = doPlay && isAudioOn;

                    if (!videoController.isStopping() && sleepIfPaused()) {
                        try {
                            ByteBuffer buffer = outputBuffers[outputBufferIndex];
                            byte[] modifiedBytes = new byte[audioBufferInfo.size];

                            AxisLog.v(TAG, "AUDIO BUFFER SIZE:" + audioBufferInfo.size
                                    + " timeStampUs:" + audioBufferInfo.presentationTimeUs);

                            // The data is copied out before the buffer is cleared and returned to
                            // the codec.
                            buffer.get(modifiedBytes);
                            buffer.clear();

                            if (catchUpMode) {
                                // Catch-up mode ends only once audio passes master minus one
                                // frame, which is tighter than the window that started it. In the
                                // example below, that is 9,934,000.
                                if (audioBufferInfo.presentationTimeUs > audioCaughtUpBoundary()) {
                                    AxisLog.d(TAG, "Audio has caught up!");
                                    catchUpMode = false;
                                    AudioSyncHelper.setWaitForAudio(false);
                                }
                            }

                            // Example: master 10,000,000, frame 66,000 and limit 150,000 give a
                            // boundary of 10,216,000. Audio at 10,300,000 sleeps in 5 ms steps
                            // until the master passes 10,084,000, or until the stream stops or
                            // pauses.
                            while (audioBufferInfo.presentationTimeUs > videoCatchUpBoundary()) {
                                AxisLog.v(TAG, "Audio is waiting for video.");
                                AxisLog.v(TAG, "Current audio time: " + audioBufferInfo.presentationTimeUs);
                                AxisLog.v(TAG, "Maximum audio target time: " + videoCatchUpBoundary());
                                catchUpMode = false;

                                Thread.sleep(5);
                                if (videoController.isStopping() || !sleepIfPaused()) {
                                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                                    break; // Playback has been stopped.
                                }
                            }

                            // With the same numbers, the lower boundary is 9,784,000, so audio at
                            // 9,700,000 enters catch-up. Only the first entry flushes the track
                            // and starts AudioSyncHelper's wait and buffering timeout.
                            if (catchUpMode || audioBufferInfo.presentationTimeUs < audioCatchUpBoundary()) {
                                AxisLog.d(TAG, "Audio in catch up mode.");
                                AxisLog.v(TAG, "Current audio time: " + audioBufferInfo.presentationTimeUs);
                                AxisLog.v(TAG, "Minimum audio target time: " + audioCatchUpBoundary());

                                if (!catchUpMode) {
                                    flushAudioTrack();
                                    AudioSyncHelper.setWaitForAudio(true);
                                    AudioSyncHelper.startBufferingTimeout();
                                }

                                catchUpMode = true;
                            }

                            if (!videoController.isStopping() && !videoController.isStopped()) {
                                // Empty buffers, silenced buffers and buffers in catch-up mode are
                                // released without being written.
                                if (audioBufferInfo.size > 0 && doPlay && !catchUpMode) {
                                    AxisLog.v(TAG, "PLAY AUDIO PACKET.");
                                    audioTrack.write(modifiedBytes, 0, audioBufferInfo.size);
                                }

                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            } else {
                                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        } catch (Exception e) {
                            AxisLog.exception(e);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void clientStop() {
        // The track is paused before the flush, so the flush discards queued data, and is then
        // released. The inherited wait is released last.
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.release();

        continueExecution(false);
    }

    public void setAudioOn(boolean isAudioOn) {
        AxisLog.d((isAudioOn ? "Enabling" : "Disabling") + " audio");
        this.isAudioOn = isAudioOn;
    }

    public boolean isAudioOn() {
        return isAudioOn;
    }

    /**
     * The pause before flush() lets the flush discard queued data, and play() restarts the track.
     * An IllegalStateException from a track that never started is logged and ignored.
     */
    public void flushAudioTrack() {
        try {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.play();
            }
        } catch (IllegalStateException e) {
            AxisLog.d("Couldn't pause audiotrack because it was most likely never started.");
        }
    }

    private long audioCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() - (frameRateInMicros + CATCH_UP_LIMIT_MICROS);
    }

    private long videoCatchUpBoundary() {
        return videoController.getMasterTimestampInMicros() + (frameRateInMicros + CATCH_UP_LIMIT_MICROS);
    }

    private long audioCaughtUpBoundary() {
        return videoController.getMasterTimestampInMicros() - frameRateInMicros;
    }

    /**
     * Once a buffer reaches the target time, the flag stays set, so later buffers skip the
     * comparison even if their timestamps go backward.
     */
    private boolean checkIfStartTimeIsReached(MediaCodec.BufferInfo audioBufferInfo) {
        if (!targetTimeReached) {
            if (audioBufferInfo.presentationTimeUs < targetTimeMicros) {
                AxisLog.d(TAG, "Target time not reached. " + audioBufferInfo.presentationTimeUs + ":" + targetTimeMicros);
                return false;
            } else {
                AxisLog.d(TAG, "Target time reached. " + audioBufferInfo.presentationTimeUs + ":" + targetTimeMicros);
                targetTimeReached = true;
            }
        }
        return true;
    }
}
