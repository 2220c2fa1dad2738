/*
 * Creates and owns the MediaCodec video decoder and keeps the bookkeeping for stepping backward
 * through recently decoded frames. startAndWaitForDecoder blocks on surfaceLock until setSurface,
 * called directly or through the SurfaceProvider callback, supplies an output surface; it then
 * configures the codec on that surface and starts it. While history is kept,
 * addMediaFrameToHistory stores submitted frames newest-first. stepBackward flags a flush,
 * flushIfNeeded flushes the codec and picks the I-frame to restart from, and popNextInHistory
 * hands those frames back oldest to newest. The rendering side reads the index counters to decide
 * which decoded frames to show.
 */
package com.dortedex.lib.streaming.internal.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.data.MediaFrameInfo;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaFormatFactory;
import com.dortedex.lib.streaming.internal.ffmpeg.InvalidCodecException;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;

import java.io.IOException;
import java.util.ArrayList;

public class VideoDecoder {
    /**
     * Sentinel meaning no frame: the history cursor holds it when nothing is left to replay.
     */
    private static final int NO_FRAME_INDEX = -1;
    private static final int VIDEO_SUBMIT_HISTORY_QUEUE_SIZE = 100;

    private MediaCodec mediaCodec;
    private Resolution resolution;
    private Surface surface;
    private final Object surfaceLock = new Object();

    private int decodedFrameCount;
    /**
     * Index of the frame a backward step should show; stepBackward sets it one below the frame
     * currently shown.
     */
    private int targetRenderFrameIndex;
    /**
     * Counts frames released by the rendering side; a flush rewinds it to one below the chosen
     * I-frame, so counting resumes at that frame.
     */
    private int currentRenderingIndex;
    /**
     * Set by stepBackward and cleared by flushIfNeeded; while it is true, the rendering loop
     * dequeues nothing.
     */
    private boolean flushIsNeeded;
    private boolean isDecodingHistory;
    private boolean keepDecodedHistory;
    /**
     * Queue position of the next frame popNextInHistory returns; it counts down toward position 0,
     * the newest frame.
     */
    private int currentHistoryIndex = NO_FRAME_INDEX;

    private final Object mediaFrameHistoryQueueLock = new Object();
    private ArrayList<MediaFrameInfo> mediaFrameHistoryQueue = new ArrayList<>(VIDEO_SUBMIT_HISTORY_QUEUE_SIZE);


    public VideoDecoder(Resolution resolution) {
        this(resolution, null);
    }

    public VideoDecoder(Resolution resolution, Surface surface) {
        this.resolution = resolution;
        this.surface = surface;
    }

    public MediaCodec getDecoder() {
        return mediaCodec;
    }

    public void release() {
        AxisLog.d("Releasing video decoder.");
        if (mediaCodec != null) {
            AxisLog.d("Releasing media codec.");
            mediaCodec.release();
        }
    }

    /**
     * If the provider already has a surface, it is applied now and any pending callback is
     * cleared; otherwise the callback applies it later, which wakes a thread blocked in
     * startAndWaitForDecoder.
     */
    public void setSurfaceProvider(final SurfaceProvider surfaceProvider) {
        if (surfaceProvider.getSurface() != null) {
            // Set the surface straight away
            AxisLog.v("Surface was not null, setting it to the video decoder.");
            setSurface(surfaceProvider.getSurface());
            surfaceProvider.setSurfaceAvailableRunnable(null);
        } else {
            // Wait for the surface to be available
            AxisLog.v("Surface was null, setting it after its ready.");
            surfaceProvider.setSurfaceAvailableRunnable(new Runnable() {
                public void run() {
                    AxisLog.v("Surface is ready, setting it to the video decoder.");
                    setSurface(surfaceProvider.getSurface());
                }
            });
        }
    }

    /**
     * May block until setSurface runs, so it must not be called on the thread that delivers the
     * surface.
     */
    public void startAndWaitForDecoder(FFmpegMediaExtractor mediaExtractor) throws InvalidCodecException,
            IllegalArgumentException, IllegalStateException, InterruptedException, IOException {

        synchronized (surfaceLock) {
            // There is only one wait: after a notify, or any other wake-up, a still-null surface
            // ends the start with IllegalStateException.
            if (surface == null) {
                surfaceLock.wait();
            }

            if (surface == null) {
                AxisLog.e("The long awaited surface was null. Cancelling the stream");
                throw new IllegalStateException();
            }
        }

        // A codec left over from an earlier start is released before a new decoder replaces the
        // field. Only the newest instance is kept, so only that one is released later.
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }

        AxisLog.d("Creating decoder for " + mediaExtractor.getVideoCodecName());
        MediaFormat mediaFormat = new FFmpegMediaFormatFactory().createMediaFormat(mediaExtractor, resolution);
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

        AxisLog.d("Create decoder for " + mime);
        MediaCodec decoder = MediaCodec.createDecoderByType(mime);

        decoder.configure(mediaFormat, surface, null, 0);


        AxisLog.d("Using decoder: " + decoder.getCodecInfo().getName());
        AxisLog.d("Which supports types: ");
        String[] supportedTypes = decoder.getCodecInfo().getSupportedTypes();
        for (String type : supportedTypes) {
            AxisLog.d(type);
        }

        // The field is set before start(), so release() can still reach this codec if start()
        // throws.
        mediaCodec = decoder;

        decoder.start();
    }

    public void setKeepDecodedHistory(boolean keepDecodedHistory) {
        this.keepDecodedHistory = keepDecodedHistory;
    }

    boolean isKeepingDecodedHistory() {
        return keepDecodedHistory;
    }

    /**
     * Refuses when index 1 or lower is shown, since there is no earlier frame to target. Otherwise
     * it only records the request; the restart point is found later, in flushIfNeeded.
     */
    boolean stepBackward() {
        if (currentRenderingIndex <= 1) {
            AxisLog.d("No more frames to back to, ignoring back step.");
            return false;
        }
        flushIsNeeded = true;
        isDecodingHistory = true;
        targetRenderFrameIndex = currentRenderingIndex - 1;
        currentRenderingIndex = NO_FRAME_INDEX;
        return true;
    }

    /**
     * Example: with frames 10, 9 and 8 at queue positions 0, 1 and 2 and the cursor at 2,
     * successive calls return 8, 9 and 10, and the third call also clears isDecodingHistory.
     */
    MediaFrame popNextInHistory() {
        synchronized (mediaFrameHistoryQueueLock) {
            if (currentHistoryIndex == NO_FRAME_INDEX) {
                isDecodingHistory = false;
                return null;
            }
            MediaFrameInfo frameInfo = mediaFrameHistoryQueue.get(currentHistoryIndex);
            currentHistoryIndex--;

            if (currentHistoryIndex <= NO_FRAME_INDEX) {
                isDecodingHistory = false;
            }

            return frameInfo.getMediaFrame();
        }
    }

    boolean isFlushNeeded() {
        return flushIsNeeded;
    }

    /**
     * A flush discards everything queued in the codec, so decoding must restart at an I-frame;
     * that frame is chosen before the flag clears, so the rendering loop resumes only once the
     * indices are set.
     */
    boolean flushIfNeeded() {
        if (flushIsNeeded) {
            mediaCodec.flush();
            findHistoryTargetFrameIndex();
            flushIsNeeded = false;
            return true;
        }
        return false;
    }

    boolean isDecodingHistory() {
        return isDecodingHistory;
    }

    void increaseDecodedFrameCount() {
        decodedFrameCount++;
    }

    int getDecodedFrameCount() {
        return decodedFrameCount;
    }

    void increaseRenderedFrameCount() {
        currentRenderingIndex++;
    }

    /**
     * Called before increaseRenderedFrameCount, so the +1 counts the frame about to be released.
     * Example: a step to target 9 that restarts at I-frame 8 leaves the index at 7; frame 8 gives
     * 8 >= 9, false, and is skipped, while frame 9 gives 9 >= 9 and is shown.
     */
    boolean isFrameRenderTargetReached() {
        return (currentRenderingIndex + 1) >= targetRenderFrameIndex;
    }

    boolean hasFrameRenderTargetBeenRendered() {
        return currentRenderingIndex >= targetRenderFrameIndex;
    }

    void addMediaFrameToHistory(MediaFrameInfo mediaFrameInfo) {
        if (!keepDecodedHistory) {
            return;
        }

        synchronized (mediaFrameHistoryQueueLock) {
            mediaFrameHistoryQueue.add(0, mediaFrameInfo);
            if (mediaFrameHistoryQueue.size() > VIDEO_SUBMIT_HISTORY_QUEUE_SIZE) {
                mediaFrameHistoryQueue.remove(mediaFrameHistoryQueue.size() - 1);
            }
        }
    }

    /**
     * Returns the timestamp of the second-newest frame minus that of the newest, or zero when
     * fewer than two frames are stored.
     */
    long getTimestampDiffBetweenHistoryFrames() {
        if (mediaFrameHistoryQueue.size() >= 2) {
            long firstTimestamp = mediaFrameHistoryQueue.get(0).getMediaFrame().getTimeStamp();
            long secondTimestamp = mediaFrameHistoryQueue.get(1).getMediaFrame().getTimeStamp();
            return (secondTimestamp - firstTimestamp);
        }
        return 0;
    }

    private void setSurface(Surface surface) {
        synchronized (surfaceLock) {
            this.surface = surface;
            surfaceLock.notify();
        }
    }

    /**
     * Scans newest to oldest and stops at the first I-frame at or below the target, which is the
     * latest such I-frame. If none is found, the cursor stays empty and the render index becomes
     * -2.
     */
    private void findHistoryTargetFrameIndex() {
        synchronized (mediaFrameHistoryQueueLock) {
            int queueIndex = -1;
            int targetFrameIndex = -1;
            for (int index = 0; index < mediaFrameHistoryQueue.size(); index++) {
                MediaFrameInfo frameInfo = mediaFrameHistoryQueue.get(index);
                if (frameInfo == null) {
                    continue;
                }
                int frameIndex = frameInfo.getFrameIndex();
                if (frameIndex <= targetRenderFrameIndex) {
                    if (frameInfo.isIFrame()) {
                        queueIndex = index;
                        targetFrameIndex = frameIndex;
                        AxisLog.d("Found first I-frame for back step on index: " + frameIndex + " for target index: " + targetRenderFrameIndex);
                        break;
                    }
                }
            }
            currentHistoryIndex = queueIndex;
            currentRenderingIndex = targetFrameIndex - 1;
        }
    }
}
