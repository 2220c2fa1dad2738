package com.dortedex.lib.micaudio.transcoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dortedex.lib.micaudio.ArrayData;

import org.junit.Test;

public class PCMToMuLawEncoderTest {

    @Test
    public void encodesLittleEndianPcmToG711MuLawCodes() {
        short[] samples = {0, -1, 1000, -1000, 32767, -32768};
        byte[] pcm = new ArrayData(samples).getBytes();
        assertEquals((byte) 0xE8, pcm[4]); // 1000 travels little-endian, as AudioRecord delivers it

        byte[] codes = new PCMToMuLawEncoder().transcode(new ArrayData(pcm)).getBytes();

        assertArrayEquals(new byte[]{(byte) 0xFF, 0x7F, (byte) 0xCE, 0x4E, (byte) 0x80, 0x00}, codes);
        // Every code's G.711 decision level encodes back to that code (0x7F, "negative zero", decodes to 0).
        short[] levels = new short[256];
        for (int code = 0; code < 256; code++) levels[code] = decode(code);
        byte[] again = new PCMToMuLawEncoder().transcode(new ArrayData(levels)).getBytes();
        for (int code = 0; code < 256; code++) {
            assertEquals("code " + code, code == 0x7F ? 0xFF : code, again[code] & 0xFF);
        }
    }

    /** ITU-T G.711 mu-law expansion. */
    private static short decode(int code) {
        int u = ~code & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }
}
