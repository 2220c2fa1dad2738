/*
 * Feeds AAC audio frames from the stream reader into an Android MediaCodec decoder on its own
 * client thread. The reader thread calls addMediaFrame, which puts frames on a bounded queue, and
 * clientPlay takes them off with a short timeout and copies each one into a decoder input buffer
 * along with its presentation time. Setup reads the stream's audio parameters from the native RTSP
 * client, builds the AAC codec-specific data, starts the decoder, and starts an
 * AudioRenderingClient that is given the same decoder. The audio on/off state is kept here until
 * that renderer exists and is then delegated to it; pause, resume, reset and stop are also passed
 * on to it.
 */
package com.dortedex.lib.streaming.internal.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.data.FrameStepInfo;
import com.dortedex.lib.streaming.internal.AbstractStreamClient;
import com.dortedex.lib.streaming.internal.VideoController;
import com.dortedex.lib.streaming.internal.ffmpeg.FFmpegMediaExtractor;
import com.dortedex.mobileapps.rtspclient.lib.AudioParameters;
import com.dortedex.mobileapps.rtspclient.lib.MediaFrame;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioSubmitterClient extends AbstractStreamClient {

    private static final String TAG = AudioSubmitterClient.class.getSimpleName();

    /**
     * Capacity of the frame queue; when the reader cannot add a frame within TIMEOUT_QUEUE_MILLIS,
     * addMediaFrame returns false.
     */
    private static final int AUDIO_SUBMIT_QUEUE_SIZE = 400;
    /**
     * Once more than this many frames are queued (for example 201 of the 400 slots), addMediaFrame
     * tells AudioSyncHelper that video should stop waiting for audio.
     */
    private static final int AUDIO_QUEUE_SIZE_MARGIN = 200;
    /**
     * Wait used for both offer and poll; it also limits how long clientPlay goes without
     * rechecking whether the controller is stopping.
     */
    private static final int TIMEOUT_QUEUE_MILLIS = 40;

    private static final String AUDIO_MP4A_LATM = "audio/mp4a-latm";
    /**
     * checkAudioCodec accepts only audio whose codecId equals this value.
     */
    private static final int AV_CODEC_ID_AAC = 0x15002;
    /**
     * Length of the AAC codec-specific data: two bytes holding the object type, the sampling
     * frequency index and the channel configuration.
     */
    private static final int AUDIO_PARAMS_EXTRA_DATA_SIZE = 2;
    /**
     * A rate's position in this table is the AAC sampling frequency index written into csd-0; for
     * example, 44100 is index 4 and 48000 is index 3.
     */
    private static final int[] SAMPLING_FREQUENCIES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000
    };

    private final NativeRtspClient rtspClient;
    /**
     * Created in setupAudioDecoder and shared with the renderer thread; clientStop stops and
     * releases it only after that thread has ended.
     */
    private MediaCodec audioDecoder;
    private boolean hasSupportedAudioCodec;
    /**
     * Set by whichever of addMediaFrame or decodeAudio sees a frame first, so the
     * first-audio-frame listener fires once per reset; clientReset clears it.
     */
    private boolean firstFrameSubmitted;
    private int frameCount;
    private AudioRenderingClient audioRenderingClient;
    /**
     * Holds the requested audio state until audioRenderingClient exists; after that, the
     * renderer's own state is reported.
     */
    private boolean isAudioOn;
    /**
     * Input buffers of the started decoder, indexed by the value that dequeueInputBuffer returns.
     */
    private ByteBuffer[] audioCodecInputBuffers;
    private BlockingQueue<MediaFrame> mediaFrameQueue =
            new ArrayBlockingQueue<>(AUDIO_SUBMIT_QUEUE_SIZE);
    /**
     * True only when setupAudioDecoder got as far as starting the decoder and the renderer; it
     * gates both clientPlay and addMediaFrame.
     */
    private boolean audioDecoderStarted;
    private FFmpegMediaExtractor mediaExtractor;

    public AudioSubmitterClient(VideoController videoController, StreamRequest request,
                                FFmpegMediaExtractor mediaExtractor) {
        super(videoController, request, VideoController.ThreadClient.AUDIO_SUBMITTER_CLIENT);
        frameCount = 0;
        isAudioOn = true;
        this.mediaExtractor = mediaExtractor;
        // The RTSP client comes from the extractor, so the audio parameters describe the same
        // stream that the reader pulls frames from.
        this.rtspClient = mediaExtractor.getRtspClient();
    }

    public void setAudioOn(boolean shouldBeAudioOn) {
        isAudioOn = shouldBeAudioOn;
        if (audioRenderingClient != null) {
            audioRenderingClient.setAudioOn(shouldBeAudioOn);
        }
    }

    public boolean isAudioOn() {
        if (audioRenderingClient == null) {
            return isAudioOn;
        }
        return audioRenderingClient.isAudioOn();
    }

    @Override
    public void pauseStream() {
        isStreamPaused = true;
        if (audioRenderingClient != null) {
            audioRenderingClient.pauseStream();
        }
    }

    @Override
    public void resumeStream() {
        continueExecution(true);
        if (audioRenderingClient != null) {
            audioRenderingClient.resumeStream();
        }
    }

    @Override
    public void frameStepWithInfo(FrameStepInfo frameStepInfo) {
    }

    @Override
    protected void clientSetup() {
        AxisLog.d(TAG, "Setting up audio submitter :)");

        // Stopping is checked before the decoder work and again after it, so a stop requested
        // during decoder setup still cancels the extractor.
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }

        // The codec check has to come first, because setupAudioDecoder returns false when
        // hasSupportedAudioCodec is false.
        hasSupportedAudioCodec = checkAudioCodec();
        audioDecoderStarted = setupAudioDecoder();
        if (videoController.isStopping()) {
            AxisLog.d(TAG, "Not playing, cancelling stream.");
            mediaExtractor.cancel();
            return;
        }
        // Only a started decoder marks the stream as having audio; clientStop clears the flag
        // again.
        if (audioDecoderStarted) {
            AudioSyncHelper.setHasAudioStream(true);
        }
    }

    @Override
    protected void clientPlay() {
        boolean continueProcessing;
        do {
            // With no started decoder the loop ends at once, and addMediaFrame then drops frames
            // instead of queueing them.
            continueProcessing = !videoController.isStopping() && audioDecoderStarted;
            if (!continueProcessing) {
                break;
            }
            MediaFrame mediaFrame;
            try {
                AxisLog.v(TAG, "Before poll() audio submitter queue size: " + mediaFrameQueue.size());
                // After the timeout a null result just loops, so the stopping check runs again; an
                // interrupt is handled the same way.
                mediaFrame = mediaFrameQueue.poll(TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                mediaFrame = null;
            }

            if (mediaFrame != null) {
                // If sleepIfPaused returns false, the loop ends without decoding the frame it
                // already took.
                continueProcessing = sleepIfPaused();
                if (continueProcessing) {
                    AxisLog.v(TAG, "Decoding audio frame.");
                    decodeAudio(mediaFrame);
                }
            }
        } while (continueProcessing);
        AxisLog.d(TAG, "Submitted " + frameCount + " audio frames.");
    }

    @Override
    protected void clientStop() {
        AxisLog.d(TAG, "Waiting for AudioRenderClient to finish.");
        // The renderer thread is joined before the decoder is stopped and released, because it was
        // handed the same decoder in setupAudioDecoder.
        continueExecution(false);
        if (audioRenderingClient != null) {
            try {
                audioRenderingClient.join();
            } catch (InterruptedException e) {
                AxisLog.e(TAG, "Unable to wait for AudioRenderClient.");
            }
        }

        if (audioDecoder != null) {
            AxisLog.d(TAG, "Stopping audio decoder.");
            audioDecoder.stop();
            AxisLog.d(TAG, "Releasing audio decoder.");
            audioDecoder.release();
            audioDecoder = null;
        }

        AudioSyncHelper.setHasAudioStream(false);
    }

    @Override
    public void clientReset() {
        continueExecution(false);
        // Clearing the queue and flushing the track discards audio already buffered; resetting
        // firstFrameSubmitted makes the next frame notify the first-frame listener again.
        mediaFrameQueue.clear();

        if (audioRenderingClient != null)
            audioRenderingClient.flushAudioTrack();

        firstFrameSubmitted = false;
    }

    /**
     * Returns true only after both the decoder and the renderer are started. Returns false when
     * the stream has no audio, the codec is not AAC, the configuration data is shorter than two
     * bytes, or the sample rate is not in SAMPLING_FREQUENCIES.
     */
    private boolean setupAudioDecoder() {
        if (!rtspClient.streamHasAudio()) {
            return false;
        }
        if (!hasSupportedAudioCodec) {
            return false;
        }

        AudioParameters audioParameters = rtspClient.getAudioParameters();
        byte[] audioConfigurationData = rtspClient.getAudioConfigurationData();
        if (audioConfigurationData.length < AUDIO_PARAMS_EXTRA_DATA_SIZE) {
            AxisLog.w("Not enough data to resolve AAC format");
            return false;
        }

        ByteBuffer bb = ByteBuffer.wrap(audioConfigurationData);
        bb.order(ByteOrder.BIG_ENDIAN);
        // Bits 3 to 6 of the first two configuration bytes hold the channel configuration. For
        // example, bytes 0x12 0x10 give 0x1210 >> 3 = 0x242, and & 0x0F leaves 2 channels; this
        // value replaces a differing channel count from the parameters.
        int fixChannels = (bb.getShort(0) >> 3) & 0x0F;
        if (audioParameters.channels != fixChannels) {
            AxisLog.w("Channels mismatch: " + audioParameters.channels + " vs " + fixChannels);
            audioParameters = new AudioParameters(new int[]{
                    audioParameters.sampleRate,
                    audioParameters.bitRate,
                    fixChannels,
                    audioParameters.codecId
            });
        }

        try {
            audioDecoder = MediaCodec.createDecoderByType(AUDIO_MP4A_LATM);
        } catch (Exception e) {
            AxisLog.logStackTrace();
        }

        MediaFormat aacFormat = MediaFormat.createAudioFormat(AUDIO_MP4A_LATM,
                audioParameters.sampleRate,
                audioParameters.channels);

        int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        // -1 marks a sample rate that is not in the table; the search stops at the first match.
        int samplingFrequencyIndex = -1;
        for (int i = 0; i < SAMPLING_FREQUENCIES.length; ++i) {
            if (SAMPLING_FREQUENCIES[i] == audioParameters.sampleRate) {
                samplingFrequencyIndex = i;
                break;
            }
        }
        int chanConfig = audioParameters.channels;

        if (samplingFrequencyIndex == -1) {
            AxisLog.e("Couldn't find sample rate index for sample rate: " +
                    audioParameters.sampleRate + ", can't start audio.");
            return false;
        }

        ByteBuffer csd0 = ByteBuffer.allocate(AUDIO_PARAMS_EXTRA_DATA_SIZE);
        // csd-0 packs 5 bits of object type, 4 bits of frequency index and 4 bits of channel
        // configuration. With LC (2), 44100 Hz (index 4) and 2 channels, byte 0 = 2<<3 | 4>>1 =
        // 0x12 and byte 1 = (4<<7)&0x80 | 2<<3 = 0x10.
        csd0.put(0, (byte) (profile << 3 | (samplingFrequencyIndex >> 1)));
        // The low bit of the frequency index goes into the top bit of byte 1; for 48000 Hz (index
        // 3) and 2 channels, byte 1 is 0x80 | 0x10 = 0x90.
        csd0.put(1, (byte) ((samplingFrequencyIndex << 7) & 0x80 | (chanConfig << 3)));
        aacFormat.setByteBuffer("csd-0", csd0);

        aacFormat.setString(MediaFormat.KEY_MIME, AUDIO_MP4A_LATM);
        aacFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, chanConfig);
        aacFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioParameters.sampleRate);
        aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioParameters.bitRate);
        aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        // Frames are fed without ADTS headers, so the decoder takes the stream layout from csd-0.
        aacFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);

        audioDecoder.configure(aacFormat, null, null, 0);

        // The decoder is started before the renderer is built around it and before its input
        // buffers are fetched, since MediaCodec hands out input buffers only after start.
        audioDecoder.start();

        audioRenderingClient = new AudioRenderingClient(videoController,
                audioDecoder, request, audioParameters);
        // The on/off state requested before setup is applied to the renderer before its thread
        // starts.
        audioRenderingClient.setAudioOn(isAudioOn);
        audioRenderingClient.start();

        audioCodecInputBuffers = audioDecoder.getInputBuffers();
        return true;
    }

    /**
     * Blocks until one input buffer has been dequeued and filled with the whole frame, or until
     * the controller is stopping, in which case the frame is dropped. Each dequeue waits at most
     * TIMEOUT_DEQUEUE_INPUT_MICROS, and a missing buffer or any other negative index just loops
     * again.
     */
    private void decodeAudio(MediaFrame mediaFrame) {
        boolean putInCodec = false;
        while (!putInCodec && !videoController.isStopping()) {
            int inputBufIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_DEQUEUE_INPUT_MICROS);
            if (inputBufIndex == NO_BUFFER_CURRENTLY_AVAILABLE) {
                AxisLog.v(TAG, "Failed to dequeue audio input buffer");
            } else if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = audioCodecInputBuffers[inputBufIndex];
                inputBuffer.clear();
                inputBuffer.put(mediaFrame.getFrameData());
                // The extractor converts the frame's timestamp to microseconds, which is the unit
                // queueInputBuffer expects.
                long currentPresentationTs = mediaExtractor.getSampleTimeInMicroseconds(mediaFrame);
                int sampleSize;

                if (!firstFrameSubmitted) {
                    AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(currentPresentationTs);
                    firstFrameSubmitted = true;
                }

                boolean eof = false;
                sampleSize = mediaFrame.getFrameData().length;
                if (sampleSize < 0) {
                    sampleSize = 0;
                    eof = true;
                    currentPresentationTs = 0;
                }

                AxisLog.v(TAG, "PUT AUDIO IN DECODER, SIZE:" +
                        sampleSize + " time:" + currentPresentationTs);
                audioDecoder.queueInputBuffer(inputBufIndex, 0,
                        sampleSize, currentPresentationTs,
                        eof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // frameCount counts the frames queued into the decoder and is only logged when
                // clientPlay ends.
                frameCount++;
                putInCodec = true;
            }
        }
    }

    /**
     * Called from the reader thread. A false return, from an offer that timed out or was
     * interrupted, makes FFmpegClient.sendAudioFrame try again.
     */
    public boolean addMediaFrame(MediaFrame mediaFrame) {
        boolean added;
        // Without a supported codec or a started decoder, frames are dropped but reported as
        // added, so the reader does not retry them forever.
        if (!hasSupportedAudioCodec || !audioDecoderStarted) {
            return true;
        }
        try {
            if (!firstFrameSubmitted) {
                AudioSyncHelper.getFirstFrameListener().onGotFirstAudioFrame(
                        mediaExtractor.getSampleTimeInMicroseconds(mediaFrame));
                firstFrameSubmitted = true;
            }
            AxisLog.v(TAG, "Before offer() audio submitter queue size: " + mediaFrameQueue.size());
            added = mediaFrameQueue.offer(mediaFrame, TIMEOUT_QUEUE_MILLIS, TimeUnit.MILLISECONDS);
            int queueSize = mediaFrameQueue.size();
            // More queued frames than the margin means frames are piling up, so video is released
            // from waiting for audio; the flag is not set back to true here.
            if (queueSize > AUDIO_QUEUE_SIZE_MARGIN) {
                AxisLog.v("Audio frame queue is nearly full, size: " + queueSize);
                AxisLog.v("Video should no longer wait for Audio.");
                AudioSyncHelper.setWaitForAudio(false);
            }
        } catch (InterruptedException e) {
            added = false;
        }

        return added;
    }

    /**
     * A null parameter object counts as unsupported; for any other failure, the codec id is logged
     * in hex.
     */
    private boolean checkAudioCodec() {
        AudioParameters audioParameters = rtspClient.getAudioParameters();
        boolean isSupported = audioParameters != null && audioParameters.codecId == AV_CODEC_ID_AAC;
        if (!isSupported) {
            String error = "Invalid AudioParameters: " + (audioParameters == null ? "null" :
                    "codecId: " + Integer.toHexString(audioParameters.codecId));
            AxisLog.e(error);
        }
        return isSupported;
    }
}
