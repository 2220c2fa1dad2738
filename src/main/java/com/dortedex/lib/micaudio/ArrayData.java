/*
 * Whichever form is missing is built on the first request and cached. Later calls return that same
 * array, so changing it changes what both getters return.
 */
package com.dortedex.lib.micaudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio data held as bytes or 16-bit samples and converted on demand; samples are little-endian
 * in byte form, as Android PCM is.
 */
public class ArrayData {
    private byte[] bytes;
    private short[] shorts;

    public ArrayData(byte[] bytes) {
        this.bytes = bytes;
    }

    public ArrayData(short[] shorts) {
        this.shorts = shorts;
    }

    public byte[] getBytes() {
        if (bytes == null) {
            // Two bytes per sample; for example, the sample 0x0102 becomes 0x02 then 0x01.
            bytes = new byte[shorts.length * 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        }
        return bytes;
    }

    /**
     * A trailing odd byte is dropped.
     */
    public short[] getShorts() {
        if (shorts == null) {
            // Integer division: 5 bytes give 2 samples.
            shorts = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        }
        return shorts;
    }
}
