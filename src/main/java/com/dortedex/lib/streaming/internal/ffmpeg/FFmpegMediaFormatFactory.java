/*
 * Builds an Android MediaFormat for a hardware decoder from an opened FFmpegMediaExtractor. Width
 * and height come from the stream, or from the fallback when the stream's values are unusable. The
 * codec name picks H.265 or H.264 setup, and any other name throws InvalidCodecException. Each
 * path may set a max input size estimated from the resolution, and stores the codec configuration
 * as "csd-0". H.264 configuration is first checked for two start codes and has its level
 * rewritten.
 */
package com.dortedex.lib.streaming.internal.ffmpeg;

import android.media.MediaFormat;
import android.os.Build;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.streaming.MediaCodecConfigurator;

import java.nio.ByteBuffer;

public class FFmpegMediaFormatFactory {
    public static final String H264_DECODER_NAME = "h264";
    public static final String H265_DECODER_NAME = "hevc";
    private static final String H264_MIME = "video/avc";
    private static final String H265_MIME = "video/hevc";
    private static final int H264_MIN_COMPRESSION_RATE = 2;
    private static final int H265_MIN_COMPRESSION_RATE = 4;
    private static final int NO_VALUE = -1;
    private static final String SONY_BRAVIA_MODEL = "BRAVIA 4K 2015";
    private static final String AMAZON = "Amazon";
    private static final String KINDLE_SOHO_MODEL = "KFSOWI";

    /**
     * The extractor must already be opened, since codec name, resolution and configuration bytes
     * are read from it.
     */
    public MediaFormat createMediaFormat( FFmpegMediaExtractor networkMediaExtractor, Resolution fallbackResolution) throws InvalidCodecException {
        MediaFormat mediaFormat = new MediaFormat();
        int[] streamResolution = networkMediaExtractor.getStreamResolution();
        // The fallback applies only to the width and height keys; the max input size below still
        // uses the stream resolution, so invalid values leave that key unset.
        if(streamResolution.length != 2 || streamResolution[0] <= 0 || streamResolution[1] <= 0){
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, fallbackResolution.getWidth());
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, fallbackResolution.getHeight());
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_WIDTH, streamResolution[0]);
            mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, streamResolution[1]);
        }
        if (H265_DECODER_NAME.equals(networkMediaExtractor.getVideoCodecName())) {
            return configureH265MediaFormat(networkMediaExtractor, mediaFormat);
        } else if(H264_DECODER_NAME.equals(networkMediaExtractor.getVideoCodecName())){
            return configureH264MediaFormat(mediaFormat, networkMediaExtractor);
        } else {
            AxisLog.d("Invalid codec: " + networkMediaExtractor.getVideoCodecName());
            throw new InvalidCodecException("Unknown Codec:" + networkMediaExtractor.getVideoCodecName());
        }
    }

    private MediaFormat configureH265MediaFormat(FFmpegMediaExtractor networkMediaExtractor, MediaFormat mediaFormat) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H265_MIME);
        int[] resolution = networkMediaExtractor.getStreamResolution();
        if (resolution.length == 2) {
            int maxInputSize = getCodecMaxInputSize(H265_MIME, resolution[0], resolution[1]);
            if (maxInputSize != NO_VALUE) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            }
        }
        // H.265 configuration bytes are wrapped as they are, with no validation.
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(networkMediaExtractor.getVideoCodecConfigurationParameters()));
        return mediaFormat;
    }

    private MediaFormat configureH264MediaFormat(MediaFormat mediaFormat, FFmpegMediaExtractor networkMediaExtractor) {
        mediaFormat.setString(MediaFormat.KEY_MIME, H264_MIME);
        int[] resolution = networkMediaExtractor.getStreamResolution();
        if (resolution.length == 2) {
            int maxInputSize = getCodecMaxInputSize(H264_MIME, resolution[0], resolution[1]);
            if (maxInputSize != NO_VALUE) {
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            }
        }

        byte[] configurationData = networkMediaExtractor.getVideoCodecConfigurationParameters();
        validateH264Parameters(configurationData);
        MediaCodecConfigurator mediaCodecConfigurator = new MediaCodecConfigurator();
        // Runs before wrapping, so csd-0 holds the array as it stands after the level rewrite.
        mediaCodecConfigurator.rewriteH264Level(configurationData);
        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(configurationData));

        return mediaFormat;
    }
    /**
     * Estimates the largest compressed frame. For example, H.264 at 1920x1080 rounds to 120x68
     * macroblocks, giving 2,088,960 pixels and 2,088,960 * 3 / 4 = 1,566,720 bytes. H.265 at
     * 1920x1080 gives 2,073,600 * 3 / 8 = 777,600 bytes.
     */
    private static int getCodecMaxInputSize(String mime, int videoStreamWidth, int videoStreamHeight){
        int maxInputSize;
        if (videoStreamWidth < 1 || videoStreamHeight < 1) {
            return NO_VALUE;
        }
        // YUV 4:2:0 takes 3/2 bytes per pixel, hence "* 3 / (rate * 2)".
        switch(mime){
            case H264_MIME:
                // No max-input-size is set on these devices.
                if (SONY_BRAVIA_MODEL.equals(Build.MODEL) || AMAZON.equals(Build.MANUFACTURER) && KINDLE_SOHO_MODEL.equals(Build.MODEL)) {
                    return NO_VALUE;
                }
                // H.264 dimensions are rounded up to whole 16x16 macroblocks before counting
                // pixels.
                maxInputSize = (int)(Math.ceil(videoStreamWidth / 16.0) * Math.ceil(videoStreamHeight / 16.0) * 16 * 16);
                return maxInputSize * 3 / (H264_MIN_COMPRESSION_RATE * 2);
            case H265_MIME:
                // H.265 uses the exact pixel count with no block rounding and a higher assumed
                // compression rate.
                maxInputSize = videoStreamWidth * videoStreamHeight;
                return maxInputSize * 3 / (H265_MIN_COMPRESSION_RATE * 2);
        }
        return NO_VALUE;
    }

    /**
     * Requires at least two 00 00 00 01 start codes with data after them. "00000001aa00000001bb"
     * splits into three parts and passes, while a single start code gives two parts and throws
     * IllegalArgumentException.
     */
    private void validateH264Parameters(byte[] configurationData)
    {
        String hexConfigurationData = bytesToHexString(configurationData);
        AxisLog.d("H264 configuration data is "+ hexConfigurationData);

        if(hexConfigurationData.split("00000001").length >2){
            return;
        }
        throw new IllegalArgumentException("Could not find header prefix in configuration data");
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff keeps negative bytes from sign-extending, so each byte prints as
            // exactly two hex digits.
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
