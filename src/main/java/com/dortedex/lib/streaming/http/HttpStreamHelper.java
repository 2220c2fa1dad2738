package com.dortedex.lib.streaming.http;

/**
 * Helper to parse and convert HTTP streamed NALU:s to standard RTSP/RTP NALU:s.
 */
public class HttpStreamHelper {

    private static final int  NALU_START_CODE_LENGTH = 4;

    static final byte[] NALU_START_CODE = new byte[]{0, 0, 0, 1};

    /**
     * Try to parse the supplied data and determine if it is an HTTP streamed frame.
     *
     * @param data the data to check
     * @return true if the data looks to be a complete and probably valid HTTP streamed frame.
     */
    public static boolean isHttpStreamingFrame(byte[] data) {
        // Frames with fewer than four bytes cannot hold even one length prefix.
        if (data.length < NALU_START_CODE_LENGTH) return false;
        ByteReader byteReader = new ByteReader(data);
        boolean isHttpStreamingFrame = false;
        try {
            // Each NALU is a 4-byte big-endian length followed by that many payload bytes, and the
            // walk must land exactly on the end of the data.
            while (byteReader.hasMoreData()) {
                // A negative or oversized length makes setPosition throw, and the frame is
                // rejected.
                byteReader.skipBytes(byteReader.readUnsignedWord());
            }
            // Always true after the loop, because hasMoreData stops at limit and setPosition never
            // goes past it.
            isHttpStreamingFrame = data.length == byteReader.getPosition();
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignore) {
        }
        return isHttpStreamingFrame;
    }

    /**
     * Replaces the length code at the beginning of each NAL-unit with a start code.
     *
     * @param data the frame data to modify
     */
    public static void convertHttpNaluToRtspNalu(byte[] data) {
        ByteReader byteReader = new ByteReader(data);
        while (byteReader.hasMoreData()) {
            final int position = byteReader.getPosition();
            final int naluLength = byteReader.readUnsignedWord();
            // Copy the nalu start code to the beginning of this nalu.
            System.arraycopy(NALU_START_CODE, 0, data, position, NALU_START_CODE_LENGTH);
            byteReader.skipBytes(naluLength);
        }
    }

    static int parseUnsignedInt16(byte[] data, int position) {
        return ((data[position] & 255) << 8) + (data[position + 1] & 255);
    }
}
