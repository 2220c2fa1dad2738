/*
 * Holds two byte-level helpers for H.264 data before it reaches a decoder. One raises the level
 * byte of each SPS in the codec configuration. The other puts the parameter sets in front of a
 * frame. Both work on raw bytes and do not parse NAL units beyond their header.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.log.AxisLog;

/**
 * Adjusts Annex-B H.264 codec data for MediaCodec.
 */
public class MediaCodecConfigurator {
    private static final int NAL_TYPE_SPS = 7;
    /**
     * Level 4.1. Some decoders size their buffers from the SPS level and reject streams whose
     * declared level is lower than their resolution needs.
     */
    private static final int MIN_H264_LEVEL = 41;

    /**
     * Raises level_idc of every SPS in the data to at least level 4.1, in place.
     */
    public void rewriteH264Level(byte[] configurationData) {
        if (configurationData == null) {
            return;
        }
        // The bound i + 6 < length keeps the level byte inside the array. The 00 00 01 match also
        // finds the last three bytes of a four-byte start code.
        for (int i = 0; i + 6 < configurationData.length; i++) {
            if (configurationData[i] == 0 && configurationData[i + 1] == 0 && configurationData[i + 2] == 1
                    && (configurationData[i + 3] & 0x1F) == NAL_TYPE_SPS) {
                // The NAL header is followed by profile_idc, the constraint flags and level_idc.
                int levelIndex = i + 6;
                // The & 0xFF reads the byte as unsigned. A level byte of 30 (level 3.0) is below
                // 41 and becomes 41, while 42 is left as it is.
                int level = configurationData[levelIndex] & 0xFF;
                if (level < MIN_H264_LEVEL) {
                    AxisLog.d("Rewriting H264 level " + level + " to " + MIN_H264_LEVEL);
                    configurationData[levelIndex] = (byte) MIN_H264_LEVEL;
                }
            }
        }
    }

    /**
     * Returns the frame with the parameter sets (SPS/PPS) put in front of it, unless it already
     * starts with them.
     */
    public byte[] addH264ParametersToFrameData(byte[] frameData, byte[] parameters) {
        // If the parameters are null or empty, the frame itself is returned, so the result can be
        // the same array as the input. With non-empty parameters, frameData must not be null.
        if (parameters == null || parameters.length == 0 || startsWith(frameData, parameters)) {
            return frameData;
        }
        // For example, 20 bytes of parameters and a 500-byte frame give a 520-byte array with the
        // parameters first.
        byte[] result = new byte[parameters.length + frameData.length];
        System.arraycopy(parameters, 0, result, 0, parameters.length);
        System.arraycopy(frameData, 0, result, parameters.length, frameData.length);
        return result;
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
