/*
 * Opens an RTSP stream through a native client, caches the stream's video codec name, codec
 * configuration bytes, optional audio configuration and time-base info, and then feeds frames into
 * a bounded queue that a decoder drains. openDataSource must succeed before the getters return
 * useful data. It starts reading frames either at once or through a later call to
 * startReadingFramesFromStream. A background "FrameProducer" thread calls
 * readFrameFromStreamIntoFrameBuffer in a loop, and consumers poll with readNextFrame. The
 * isCancelled flag is shared by both threads: cancel and closeStream set it, and it stops an open
 * in progress, the producer loop and the error callback.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationHelper;
import com.dortedex.lib.streaming.http.HttpStreamConverter;
import com.dortedex.lib.streaming.http.HttpStreamHelper;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;
import com.dortedex.mobileapps.rtspclient.lib.RtspStreamTimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class FFmpegMediaExtractor {

    private static final String TAG = FFmpegMediaExtractor.class.getSimpleName();
    /**
     * Callback the producer uses when a frame reports an unknown error; it is suppressed once the
     * extractor is cancelled.
     */
    protected interface MediaExtractorErrorListener {
        void onMediaExtractionError();
    }

    private static final long MILLIS_PER_SECOND = 1000;
    public static final int EMPTY_FRAME = 0;
    private static final int RETRY_TIMEOUT_IN_MILLIS = 4000;
    private static final int POLL_TIMEOUT_IN_MILLIS = 40; // Around one frame in 25 fps streams
    public static final int NO_TIMESTAMP = -1;
    /**
     * Capacity of frameBuffer; when it is full, the producer's put blocks until a consumer polls,
     * which throttles native reads to the consumer's pace.
     */
    private static final int FRAME_BUFFER_SIZE = 300;

    private boolean isOpened = false;
    /**
     * Set to true by cancel and by closeStream and never reset, so after a close or cancel this
     * instance refuses further opens and reading.
     */
    private boolean isCancelled;

    private Runnable frameProducer;
    private BlockingQueue<MediaFrame> frameBuffer = new ArrayBlockingQueue<>(FRAME_BUFFER_SIZE);
    private NativeRtspClient rtspClient;
    private final MediaExtractorErrorListener errorListener;
    private int[] resolution;
    private String videoCodecName;
    private byte[] extraAudioConfigData;
    private byte[] videoCodecConfigurationParameters;
    private RtspStreamTimeInfo videoStreamTimeInfo;
    private RtspStreamTimeInfo audioStreamTimeInfo;
    /**
     * Counts frames handed out by readNextFrame; it is used only in log output.
     */
    private int readCount;

    FFmpegMediaExtractor(MediaExtractorErrorListener errorListener) {
        this.rtspClient = new NativeRtspClient();
        this.errorListener = errorListener;
    }

    public NativeRtspClient getRtspClient() {
        return rtspClient;
    }

    /**
     * Returns true only if the stream opened and a codec name, non-empty video configuration and
     * video time info were all obtained without a cancel. A failed open sleeps 4 s and tries once
     * more with retrying disabled, so there are at most two attempts.
     */
    public boolean openDataSource(StreamRequest streamRequest,
                                  boolean startReading, boolean allowRetrying) {
        String hostUrl = streamRequest.getUrl();
        // Integer division drops the fraction, so a target of 2500 ms seeks to 2 s.
        long seekToInSeconds = streamRequest.getTargetTimeInMillis() / MILLIS_PER_SECOND;

        StreamAuthenticationHelper streamAuthenticationHelper =
                new StreamAuthenticationHelper(streamRequest.getStreamingMethod(), streamRequest.getStreamAuthenticationMethod());
        boolean preventFallbackToDigestAuth = streamAuthenticationHelper.shouldOnlyUseRtspAuthentication();
        boolean didOpenStream = rtspClient.openStream(hostUrl,
                streamRequest.getStreamingMethod().toString(),
                streamRequest.getAdditionalHeaders(),
                seekToInSeconds,
                preventFallbackToDigestAuth,
                streamRequest.getCertFilepath(),
                streamRequest.getKeyFilepath(),
                streamRequest.getCaFilepath(), streamRequest.verifyTLS());

        if (!didOpenStream) {
            // Cancel is checked before and after the retry sleep, so a cancel during the wait
            // prevents the second attempt.
            if (isCancelled) return false;
            if (!allowRetrying) return false;
            AxisLog.d(TAG, "Retrying");
            try {
                Thread.sleep(RETRY_TIMEOUT_IN_MILLIS);
            } catch (java.lang.InterruptedException e) {
                AxisLog.d(TAG, "Thread sleep was interrupted.");
            }
            if (isCancelled) return false;
            return openDataSource(streamRequest, startReading, false);
        }

        isOpened = true;

        if (isCancelled) return false;

        videoCodecName = rtspClient.getVideoCodecName();
        if (videoCodecName == null) {
            AxisLog.d(TAG, "No codec information was found in rtsp stream.");
            return false;
        }
        AxisLog.d(TAG, "Native call - Getting extra config data.");
        // Must run after videoCodecName is set, because the conversion inside depends on the codec
        // name.
        loadVideoCodecConfigurationData();

        if(videoCodecConfigurationParameters == null ||
           videoCodecConfigurationParameters.length == 0 ){
            AxisLog.d(TAG, "Failed to get video configuration data from stream.");
            return false;
        }

        // Audio is optional; without it extraAudioConfigData stays null and the open still
        // succeeds.
        loadAudioCodecConfigurationData();

        if (isCancelled) return false;

        AxisLog.d(TAG, "Native call - Getting stream time info.");
        videoStreamTimeInfo = rtspClient.getVideoTimeBaseInfo();
        // Only the video time info is required; audio time info may be null when the stream has no
        // audio.
        audioStreamTimeInfo = rtspClient.getAudioTimeBaseInfo();
        if (videoStreamTimeInfo == null) {
            AxisLog.d(TAG, "Failed to get time info data from stream.");
            return false;
        }

        if (isCancelled) return false;

        if (startReading) {
            startReadingFramesFromStream();
        }

        // isOpened can be false here only if closeStream ran on another thread during the open.
        return isOpened;
    }

    public byte[] getVideoCodecConfigurationParameters() {
        return videoCodecConfigurationParameters;
    }

    public byte[] getExtraAudioConfigurationParameters() {
        return extraAudioConfigData;
    }

    /**
     * Converts the frame's pts to microseconds using its stream's time base, for example pts
     * 180000 with time base 1/90000 gives 2.0 s, that is 2,000,000 µs; a null frame gives 0.
     */
    public long getSampleTimeInMicroseconds(MediaFrame frame) {
        if(frame == null){
            return 0;
        }
        long pts = frame.getTimeStamp();
        // Audio frames use the audio time base and every other media type uses the video one.
        RtspStreamTimeInfo timeInfo = frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? audioStreamTimeInfo : videoStreamTimeInfo;
        return (long) ((double) (pts * timeInfo.getTimebaseNumerator()) / timeInfo.getTimebaseDenominator() * 1000 * 1000);
    }

    public MediaFrame readNextFrame() {
        try {
            // Waits at most 40 ms and returns null if no frame arrived, so callers treat null as
            // "try again", not as end of stream.
            MediaFrame frame = frameBuffer.poll(POLL_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS);
            if (frame != null) {
                AxisLog.v(TAG, "READ_FRAME_FROM_QUEUE:" + readCount +
                         ", TS:" + (getSampleTimeInMicroseconds(frame)) + ", TYPE:" + (frame.getMediaType() == MediaFrame.MEDIATYPE_AUDIO ? "AUDIO" : "VIDEO"));
                readCount++;
            }
            return frame;
        } catch (InterruptedException e) {
            AxisLog.logStackTrace();
            AxisLog.e(TAG, "No new frames for one second");
            return null;
        }
    }

    /**
     * Synchronized with readFrameFromStream on this instance, so the native close waits for a read
     * in progress to finish.
     */
    public synchronized void closeStream() {
        AxisLog.d(TAG, "Closing stream.");
        isCancelled = true;
        isOpened = false;
        rtspClient.closeStream();
        AxisLog.d(TAG, "Closed stream.");
    }

    /**
     * Cancels any open and/or playback of this stream.
     */
    public void cancel() {
        AxisLog.d(TAG, "Cancelling.");
        isCancelled = true;
        // Unlike closeStream, this takes no lock and leaves isOpened unchanged, so it can run
        // while the producer is inside a native read.
        rtspClient.cancel();
    }

    public boolean isCancelled(){
        return isCancelled;
    }

    public RtspStreamTimeInfo getStreamTimeInfo(){
        return videoStreamTimeInfo;
    }

    /**
     * Returns whether the producer should keep reading. A null frame is skipped with true, while
     * EOF and error frames are queued first and then return false, so the consumer still receives
     * the status frame.
     */
    public boolean readFrameFromStreamIntoFrameBuffer() {
        MediaFrame frame = readFrameFromStream();
        if (frame == null) {
            AxisLog.v(TAG, "Non-video frame when read from stream. Ignoring.");
            return true; // continue reading frames delivered.
        }

        try {
            frameBuffer.put(frame);
        } catch (java.lang.InterruptedException e) {
            // Do nothing but log.
            AxisLog.e(TAG, "Failed to add frame to frame buffer. Dropping it.");
        }

        if (frame.getMediaStatus() == MediaFrame.MEDIASTATUS_STREAM_EOF) {
            AxisLog.d(TAG, "EOF reached.");
            return false;
        }

        if (frame.getMediaStatus() == MediaFrame.MEDIASTATUS_UNKNOWN_ERROR) {
            AxisLog.e(TAG, "Unknown error occurred while streaming.");
            // When cancelled, an error frame only ends the loop and does not trigger the listener.
            if (errorListener != null && !isCancelled) {
                errorListener.onMediaExtractionError();
            }
            return false;
        }
        return true;
    }

    public void release() {
        // Drops frames still queued; the native stream is not closed here.
        frameBuffer.clear();
    }

    public void enableNativeDebug() {
        NativeRtspClient.nativeEnableDebug();
    }

    public void disableNativeDebug() {
        NativeRtspClient.nativeDisableDebug();
    }

    public int[] getStreamResolution() {
        // Resolution is fetched once and cached, and later calls return the same two-element
        // width/height array.
        if (resolution == null) {
            resolution = rtspClient.getVideoResolution();
            AxisLog.d(TAG, "Stream resolution:" + resolution[0] + "," + resolution[1]);
        }
        return resolution;
    }

    public int getFramebufferSize() {
        return frameBuffer.size();
    }

    public String getVideoCodecName() {
        return videoCodecName;
    }

    /**
     * Returns the video stream's creation time as UTC epoch milliseconds, or -1 when the stream
     * gives none or it cannot be parsed.
     */
    long getCreationTime() {
        String creationTime = videoStreamTimeInfo.getCreationTime();

        if (creationTime != null) {
            // Six fractional digits (microseconds) follow the seconds; only the first three, the
            // milliseconds, are parsed, since SimpleDateFormat reads all digits as a count.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            SimpleTimeZone timeZone = new SimpleTimeZone(0, "UTC");
            simpleDateFormat.setTimeZone(timeZone);

            try {
                // The first 23 characters cover "yyyy-MM-ddTHH:mm:ss.SSS", exactly the pattern's
                // length.
                Date parsedDate = simpleDateFormat.parse(creationTime.substring(0, 23));
                return parsedDate.getTime();

            } catch (ParseException e) {
                AxisLog.d("Could not parse creation time: " + creationTime, e);
            }
        }

        return -1;
    }

    /**
     * Reads a frame from the native client, converting HTTP streaming NAL units in place.
     *
     * @return A frame read from the connected media source, or null if none was read
     */
    private synchronized MediaFrame readFrameFromStream() {
        MediaFrame frame = rtspClient.readFrame();
        byte[] frameData = frame != null? frame.getFrameData(): null;
        if (frameData != null && HttpStreamHelper.isHttpStreamingFrame(frameData)) {
            // The conversion rewrites the frame's own byte array, so the returned frame already
            // carries the converted data.
            HttpStreamHelper.convertHttpNaluToRtspNalu(frameData);
        }
        return frame;
    }

    private void loadVideoCodecConfigurationData() {
        this.videoCodecConfigurationParameters = rtspClient.getVideoConfigurationData();
        // The converter's result replaces the raw native bytes, and it may be a different array
        // for the named codec.
        videoCodecConfigurationParameters =
                HttpStreamConverter.attemptConvertVideoExtraData(videoCodecName, this.videoCodecConfigurationParameters);

    }

    private void loadAudioCodecConfigurationData() {
        if(rtspClient.streamHasAudio()){
            AxisLog.d(TAG, "stream has audio");
            this.extraAudioConfigData = rtspClient.getAudioConfigurationData();
        } else {
            AxisLog.d(TAG, "stream has no audio");
        }
    }

    /**
     * Runs the read loop on a new thread until a read returns false or the extractor is cancelled.
     * It then closes the stream, which also marks this instance cancelled for good.
     */
    void startReadingFramesFromStream() {
        frameProducer = new Runnable() {
            @Override
            public void run() {
                AxisLog.d(TAG, "PLAY started");
                int count = 0;
                boolean isReadingFrames = true;
                while (isReadingFrames && !isCancelled) {
                    isReadingFrames = readFrameFromStreamIntoFrameBuffer();
                    AxisLog.v(TAG, "FRAME_QUEUED_FFMPEG: " + count);
                    count++;
                    // Lets the algorithm alter assignments of threads, possibly
                    // giving the consumers of the data at the source of this thread to process more
                    // data.
                    Thread.yield();
                }
                closeStream();
                AxisLog.d(TAG, "Read " + count + " frames");
            }
        };

        Thread frameProducerThread = new Thread(frameProducer);
        frameProducerThread.setName("FrameProducer");
        frameProducerThread.start();
    }
}
