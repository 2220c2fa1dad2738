/*
 * attemptConvertVideoExtraData checks the version byte and then chooses a parser by codec name.
 * convertAvcC and convertHvcC walk the record to each list of NAL units and pass it to copyNalus,
 * which writes every unit behind a start code into one buffer. A read past the end throws
 * IndexOutOfBoundsException, which the entry point catches so it can return the bytes unchanged.
 */
package com.dortedex.lib.streaming.http;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayOutputStream;

/**
 * Converts codec extra data delivered in MP4 form (avcC for H.264, hvcC for H.265), as HTTP
 * streams carry it, into Annex-B parameter sets with start codes.
 */
public class HttpStreamConverter {
    private static final String CODEC_H264 = "h264";
    private static final String CODEC_H265 = "hevc";
    private static final int CONFIGURATION_VERSION = 1;
    private static final int HVCC_HEADER_LENGTH = 22;

    /**
     * Returns the converted data, or the data unchanged when it is not in avcC/hvcC form.
     */
    public static byte[] attemptConvertVideoExtraData(String codecName, byte[] extraData) {
        // Annex-B data begins with a zero byte of a start code, while avcC and hvcC begin with
        // configurationVersion 1, so this one byte tells the two forms apart.
        if (extraData == null || extraData.length == 0 || extraData[0] != CONFIGURATION_VERSION) {
            return extraData;
        }
        try {
            if (CODEC_H264.equals(codecName)) {
                return convertAvcC(extraData);
            } else if (CODEC_H265.equals(codecName)) {
                return convertHvcC(extraData);
            }
        } catch (IndexOutOfBoundsException e) {
            AxisLog.w("Malformed " + codecName + " extra data, using it as is");
        }
        return extraData;
    }

    private static byte[] convertAvcC(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes 0 to 4 of avcC hold the version, profile, compatibility, level and NAL length
        // size. Byte 5 holds the SPS count in its low five bits.
        int position = 5;
        int spsCount = data[position++] & 0x1F;
        position = copyNalus(data, position, spsCount, out);
        int ppsCount = data[position++] & 0xFF;
        copyNalus(data, position, ppsCount, out);
        return out.toByteArray();
    }

    private static byte[] convertHvcC(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int position = HVCC_HEADER_LENGTH;
        // After the fixed header comes the number of NAL unit arrays, each with its own count.
        int arrayCount = data[position++] & 0xFF;
        for (int i = 0; i < arrayCount; i++) {
            position++; // array_completeness and NAL unit type
            int naluCount = HttpStreamHelper.parseUnsignedInt16(data, position);
            position = copyNalus(data, position + 2, naluCount, out);
        }
        return out.toByteArray();
    }

    /**
     * Copies count NAL units, each preceded by a 16-bit length, behind start codes.
     */
    private static int copyNalus(byte[] data, int position, int count, ByteArrayOutputStream out) {
        for (int i = 0; i < count; i++) {
            int length = HttpStreamHelper.parseUnsignedInt16(data, position);
            position += 2;
            // Checking the whole unit before writing means a cut-off record throws before a
            // partial unit is copied.
            if (position + length > data.length) {
                throw new IndexOutOfBoundsException();
            }
            out.write(HttpStreamHelper.NALU_START_CODE, 0, HttpStreamHelper.NALU_START_CODE.length);
            out.write(data, position, length);
            position += length;
        }
        // Returns the position after the last unit, so the caller can read the next field. For
        // example, one unit of length 4 moves the position by 6.
        return position;
    }
}
