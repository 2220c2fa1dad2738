/*
 * Feeds compressed video frames from a bounded queue into a MediaCodec decoder's input buffers,
 * and starts a VideoRenderingClient thread that is given the same decoder. A producer calls
 * addMediaFrame to enqueue frames, and this client's play loop polls them and hands each to
 * decodeVideo, which dequeues an input buffer, copies the frame in and queues it with its
 * presentation time. Frames are dropped until the first one with status 1 arrives, and that frame
 * gets the extractor's configuration bytes prepended. While the decoder replays its history for
 * backward stepping, history frames are queued as well as the live frame. The input buffer index,
 * the eof flag and the configuration state are fields kept across calls.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.MediaCodecConfigurator;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.data.FrameStepInfoType;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Client responsible for reading/setting data from {@link FFmpegMediaExtractor} to MediaCodec decoder and queue decode frames to native windows from {@link
 * MediaCodec}
 */
public class VideoSubmitterClient extends AbstractStreamClient {
    private static final String TAG = "VideoSubmitterClient";
    /**
     * Both poll and offer wait at most 40 ms, so the play loop rechecks its eof and stop
     * conditions at least that often while the queue is empty.
     */
    private static final int TIMEOUT_QUEUE_MILLIS = 40;  // 40 ms

    /**
     * When 400 frames are queued, offer waits out its timeout and then returns false.
     */
    private static final int VIDEO_SUBMIT_QUEUE_SIZE = 400;
    /**
     * While playing, once more than 200 frames are queued (for example 201), video stops waiting
     * for audio so the queue can drain.
     */
    private static final int VIDEO_QUEUE_SIZE_MARGIN = 200;

    private VideoDecoder videoDecoder;
    private FFmpegMediaExtractor mediaExtractor;
    private VideoRenderingClient videoRenderingClient;
    private ByteBuffer[] inputBuffers;
    /**
     * A value of -1 means no buffer is held; the index is kept between decodeVideo calls so a
     * buffer dequeued for a dropped frame can be reused.
     */
    private int inputBufferIndex = -1;
    /**
     * When false, the next pass skips dequeueInputBuffer and reuses inputBufferIndex.
     */
    private boolean useNextInputBuffer = true;
    private boolean eof = false;
    /**
     * Set once the first status-1 frame has been queued with configuration data prepended;
     * clientReset leaves it unchanged.
     */
    private boolean isConfigDataSet = false;
    /**
     * Byte count of the last frame copied into an input buffer, which decodeFrame uses as the
     * queued size.
     */
    private int sampleSize = -1;
    /**
     * True once a frame with a nonzero timestamp has been reported to the audio sync first-frame
     * listener; cleared by clientReset.
     */
    private boolean firstFrameSubmitted;

    private BlockingQueue<MediaFrame> mediaFrameQueue = new ArrayBlockingQueue<>(VIDEO_SUBMIT_QUEUE_SIZE);
    private float playbackSpeed = 1.0f;

    public VideoSubmitterClient(VideoController videoController, VideoDecoder videoDecoder, StreamRequest request,
            FFmpegMediaExtractor mediaExtractor) {
        super(videoController, request, VideoController.ThreadClient.VIDEO_SUBMITTER_CLIENT);
        this.mediaExtractor = mediaExtractor;
        this.videoDecoder = videoDecoder;
    }

    @Override
    protected void clientSetup() {
        // If a stop is already in progress, the extractor is cancelled and no renderer is started,
        // so videoRenderingClient stays null, which later methods check for.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        videoRenderingClient = new VideoRenderingClient(videoController, videoDecoder, request);
        // The speed stored by setPlaybackSpeed before setup is applied here because the rendering
        // client does not exist until now.
        videoRenderingClient.setPlaybackSpeed(playbackSpeed);
        AxisLog.d(TAG, "Starting rendering thread!");
        videoRenderingClient.start();

        try {
            // Get the decoder's input buffers
            inputBuffers = videoDecoder.getDecoder().getInputBuffers();
        } catch (IllegalStateException ise) {
            AxisLog.d(TAG, "Failed to get input buffers . " + ise.getMessage());
            // On failure inputBuffers stays unset; the error is reported and the extractor
            // cancelled so no more frames arrive.
            videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
            mediaExtractor.cancel();
        }
    }

    @Override
    protected void clientPlay() {
        decodingTimeoutTask.start();
        // The loop ends once decodeVideo sets eof or the controller is stopping; while audio sync
        // asks video to wait, each pass only logs and rechecks.
        while (!eof && !videoController.isStopping()) {
            if (AudioSyncHelper.isWaitingForAudio()) {
                AxisLog.v(TAG, "Video is waiting for audio!");
            } else {
                MediaFrame mediaFrame;
                try {
                    AxisLog.v(TAG, "Before poll() video submitter queue size: " + mediaFrameQueue.size());
                    // A timed poll instead of take lets a null result fall through to the next
                    // pass and its condition checks.
                    mediaFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
                    if (mediaFrame == null) {
                        // No video frames
                        continue;
                    }
                } catch (InterruptedException e) {
                    // No video frames.
                    continue;
                }
                AxisLog.v(TAG, "Decoding video frame.");
                decodeVideo(mediaFrame);
                // Called after each frame passed to decodeVideo.
                resetDecodingTimeoutTask();
            }
        }
        stopDecodingTimeoutTask();
        AxisLog.d(TAG, "Submitted " + videoDecoder.getDecodedFrameCount() + " video frames.");
    }

    @Override
    protected void clientStop() {
        AxisLog.d(TAG, "Waiting for VideoRenderingClient to finish.");
        // The rendering client is joined before the decoder is released, so release happens only
        // after that thread has ended.
        continueExecution(false);
        if (videoRenderingClient != null) {
            try {
                videoRenderingClient.join();
            } catch (InterruptedException e) {
                AxisLog.e("Unable to wait for VideoRenderingClient.");
            }
        }
        if (videoDecoder != null) {
            // With the field null, frameStepWithInfo ignores later step requests.
            videoDecoder.release();
            videoDecoder = null;
        }
    }

    @Override public void clientReset() {
        // Pending frames are discarded, and with firstFrameSubmitted false the next frame with a
        // nonzero timestamp is reported to the audio sync listener again.
        mediaFrameQueue.clear();
        firstFrameSubmitted = false;
        continueExecution(false);
    }

    /**
     * The speed is stored as well as forwarded, so that clientSetup can apply it to a rendering
     * client created later.
     */
    public synchronized void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (videoRenderingClient != null) {
            videoRenderingClient.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public void pauseStream() {
        isStreamPaused = true;
        if (videoRenderingClient != null) {
            videoRenderingClient.pauseStream();
        }
        stopDecodingTimeoutTask();
        // The task is nulled after being stopped; resumeStream calls startDecodingTimeoutTask to
        // run it again.
        decodingTimeoutTask = null;
    }

    @Override
    public void resumeStream() {
        continueExecution(true);
        if (videoRenderingClient != null) {
            videoRenderingClient.resumeStream();
        }
        startDecodingTimeoutTask();
    }

    /**
     * Checks run in order: decoder present, step target already rendered, then for backward steps
     * a history frame available; forward steps are forwarded as soon as the first two checks pass.
     */
    @Override public void frameStepWithInfo(FrameStepInfo info) {
        if (videoDecoder == null) {
            AxisLog.w("Video decoder is null, ignoring frame step");
            return;
        } else if (!videoDecoder.hasFrameRenderTargetBeenRendered()) {
            AxisLog.d("Ignore frame step because the target frame has not yet been rendered");
            return;
        } else if (info.getType() == FrameStepInfoType.Backward) {
            if (!videoDecoder.stepBackward()) {
                AxisLog.d("No frame was found for backward step, requesting new stream");
                // With no earlier frame in history, the controller gets the timestamp gap between
                // history frames and the step is not forwarded to the renderer.
                videoController.notifyNoFrameFoundForBackStep(videoDecoder.getTimestampDiffBetweenHistoryFrames());
                return;
            }
        }

        if (videoRenderingClient != null) {
            videoRenderingClient.frameStepWithInfo(info);
        }
    }

    /**
     * Queues a video frame, or frames from the decoded history, into the decoder.
     *
     * @param liveFrame video frame to decode
     */
    private void decodeVideo(MediaFrame liveFrame) {
        MediaFrame mediaFrame = liveFrame;
        boolean liveFrameDone = false;
        // False means the previous pass could not get an input buffer, so the same mediaFrame is
        // retried instead of picking a new one.
        boolean processNewFrame = true;
        boolean isLiveFrame = true;
        // The loop runs until the live frame has been queued, and keeps running while history is
        // being decoded. History frames never set liveFrameDone, so during backward stepping this
        // can iterate many times for one live frame.
        while (!liveFrameDone || videoDecoder.isDecodingHistory()) {
            // If we are decoding history step one by one whenever possible
            if (videoDecoder.isDecodingHistory()) {
                // A flush forces a fresh history frame to be taken instead of retrying the pending
                // one.
                if (videoDecoder.flushIfNeeded()) {
                    processNewFrame = true;
                }
                isLiveFrame = false;
                if (processNewFrame) {
                    mediaFrame = videoDecoder.popNextInHistory();
                    if (mediaFrame == null) {
                        // The loop condition is then re-evaluated; if history decoding is still
                        // active, another pop is tried.
                        continue;
                    }
                }
            } else if (processNewFrame) {
                mediaFrame = liveFrame;
                isLiveFrame = true;
            }
            if (useNextInputBuffer) {
                try {
                    inputBufferIndex = videoDecoder.getDecoder().dequeueInputBuffer(TIMEOUT_DEQUEUE_INPUT_MICROS);
                } catch (IllegalStateException ise) {
                    videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                    AxisLog.d(TAG, "Video decoder crashed. Illegal state.");
                    return;
                }
            }
            // With no free input buffer the same frame is retried on the next pass, unless a stop
            // is in progress, in which case the extractor is cancelled and the frame dropped.
            if (inputBufferIndex == NO_BUFFER_CURRENTLY_AVAILABLE) {
                if (!videoController.isStopping()) {
                    if (!isStreamPaused) {
                        AxisLog.v(TAG, "Failed to dequeue input buffer");
                    }
                    // Retry the same frame with a new input buffer
                    processNewFrame = false;
                } else {
                    mediaExtractor.cancel();
                    return;
                }
            } else {
                // The index from dequeueInputBuffer selects from the array fetched once in
                // clientSetup.
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                if (!videoController.isStopping()) {
                    int flagStatus = mediaFrame.getMediaStatus();
                    // The EOF frame still reaches decodeFrame, where eof turns the queued buffer
                    // into an end-of-stream marker; eof also ends the play loop.
                    if (flagStatus == MediaFrame.MEDIASTATUS_STREAM_EOF) {
                        AxisLog.d(TAG, "EOF reached.");
                        inputBuffer.clear();
                        eof = true;
                    } else if (flagStatus < MediaFrame.MEDIASTATUS_MEDIASTATE_OK) {
                        videoController.error(VideoController.Error.READING_STREAM);
                        AxisLog.d(TAG, "Error in stream:" + flagStatus);
                        return;
                    }

                    if (mediaFrame.getMediaType() == MediaFrame.MEDIATYPE_VIDEO) {
                        AxisLog.v(TAG, "VIDEO_FRAME:ts: " + mediaFrame.getTimeStamp());
                    }
                    byte[] frameData = mediaFrame.getFrameData();
                    long presentationTimeInUs = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);

                    // With null frame data nothing is copied, and sampleSize keeps its previous
                    // value for the queue call.
                    if (frameData != null) {
                        if (isConfigDataSet) {
                            try {
                                inputBuffer.put(frameData);
                            } catch (BufferOverflowException e) {
                                AxisLog.d(TAG, "Too large buffer read:" + frameData.length);
                                videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                                return;
                            }
                            // Recorded after a successful put so that decodeFrame queues exactly
                            // the copied length.
                            sampleSize = frameData.length;
                        } else {
                            // Until an I-frame has been submitted, any frame whose status is not 1
                            // is dropped. useNextInputBuffer stays false so the dequeued input
                            // buffer is kept for the next frame, and liveFrameDone ends the loop
                            // so a new live frame is polled.
                            if (flagStatus != 1) {
                                videoController.sendWarning(VideoController.Warning.FIRST_I_FRAME_LOST);
                                // Ignore P frames before first I frame.
                                AxisLog.d(TAG, "P-FRAME BEFORE I-FRAME, FLAG: " + flagStatus);
                                useNextInputBuffer = false;
                                resetDecodingTimeoutTask();
                                liveFrameDone = true;
                                processNewFrame = true;
                                continue;
                            } else {
                                // Add SPS and PPS to the first I frame.
                                AxisLog.d(TAG, "FIRST I-FRAME.");
                                MediaCodecConfigurator mediaCodecConfigurator = new MediaCodecConfigurator();
                                byte[] spsPpsConfigurationParam = mediaExtractor.getVideoCodecConfigurationParameters();
                                // The extractor's configuration bytes are combined with the frame
                                // data by MediaCodecConfigurator before the copy, so the stored
                                // sampleSize includes them.
                                frameData = mediaCodecConfigurator.addH264ParametersToFrameData(frameData, spsPpsConfigurationParam);
                                isConfigDataSet = true;
                                try {
                                    inputBuffer.put(frameData);
                                } catch (BufferOverflowException e) {
                                    AxisLog.d(TAG, "Too large buffer read:" + frameData.length);
                                    videoController.error(VideoController.Error.CONFIGURING_MEDIA_CODEC);
                                    return;
                                }
                                sampleSize = frameData.length;
                            }
                        }
                    }
                    AxisLog.v(TAG, "Decoding, flags:" + flagStatus);
                    // Passing -1 on eof makes decodeFrame queue zero bytes with END_OF_STREAM;
                    // otherwise the copied length and the frame's status flags are used.
                    decodeFrame(inputBufferIndex, eof ? -1 : sampleSize, flagStatus, presentationTimeInUs);
                    useNextInputBuffer = true;
                    if (isLiveFrame) {
                        // Only live frames are counted and added to history, so history frames
                        // replayed during backward stepping are never added again.
                        videoDecoder.increaseDecodedFrameCount();
                        if (videoDecoder.isKeepingDecodedHistory()) {
                            videoDecoder.addMediaFrameToHistory(
                                    new MediaFrameInfo(mediaFrame, videoDecoder.getDecodedFrameCount(), flagStatus == 1));
                        }
                        liveFrameDone = true;
                    }
                    processNewFrame = true;
                } else {
                    // A stop detected after dequeueing cancels the extractor and drops the frame
                    // without queueing the buffer.
                    mediaExtractor.cancel();
                    return;
                }
            }
        }
    }

    /**
     * Producer side of the queue; returns false when the queue stays full for 40 ms or the wait is
     * interrupted.
     */
    public boolean addMediaFrame(MediaFrame mediaFrame) {
        try {
            long timeStamp = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);
            if (!firstFrameSubmitted) {
                // Frames with a zero timestamp are not reported as the first frame, so a later
                // nonzero one is reported instead.
                if (timeStamp != 0) {
                    AudioSyncHelper.getFirstFrameListener().onGotFirstVideoFrame(timeStamp);
                    firstFrameSubmitted = true;
                }
            }
            if (isStreamPaused) {
                // While paused, frames are still queued, but the audio-wait flag is left
                // unchanged.
                return mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
            } else {
                AxisLog.v(TAG, "Before offer() video submitter queue size: " + mediaFrameQueue.size());
                boolean result = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
                // Size is checked after the offer, so the offered frame counts toward the 200
                // margin.
                if (mediaFrameQueue.size() > VIDEO_QUEUE_SIZE_MARGIN) {
                    AxisLog.v(TAG, "Video frame queue is nearly full, size: " + mediaFrameQueue.size());
                    AxisLog.v(TAG, "Video should no longer wait for Audio.");
                    AudioSyncHelper.setWaitForAudio(false);
                }
                return result;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Method to put frame for decoding.
     *
     * @param inputBufferIndex index of the decoder input buffer
     * @param sampleSize size of buffer, or -1 for the end of stream
     * @param status flag status
     * @param presentationTimeUs time stamp for current frame
     */
    private void decodeFrame(int inputBufferIndex, int sampleSize, int status, long presentationTimeUs) {
        // For example, sampleSize 5000 queues 5000 bytes at the given time with status as flags,
        // while -1 queues 0 bytes at time 0 with END_OF_STREAM.
        boolean isEof = sampleSize == -1;
        if (isEof) {
            AxisLog.d("Got the EOF frame.");
        }
        if (!videoController.isStopping()) {
            try {
                videoDecoder.getDecoder().queueInputBuffer(inputBufferIndex, 0, isEof ? 0 : sampleSize, isEof ? 0 : presentationTimeUs,
                        isEof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : status);
            } catch (IllegalStateException e) {
                AxisLog.e(TAG, "Mediacodec was closed in render thread.");
                // An IllegalStateException while queueing stops the whole controller rather than
                // only this client.
                videoController.stop();
            }

            AxisLog.v(TAG, "FRAME_INSERT_INTO_MEDIACODEC TS :" + presentationTimeUs);
        } else {
            AxisLog.e(TAG, "Not in play state.");
        }
    }
}
