package com.dortedex.lib.micaudio;

import static org.junit.Assert.assertEquals;

import com.dortedex.lib.micaudio.transcoder.AudioEncoding;
import com.dortedex.lib.micaudio.transcoder.PCMToMuLawEncoder;

import org.junit.Test;

import java.io.PipedInputStream;

public class AudioPipedOutputStreamTest {

    @Test
    public void fallbackMicRateIsResampledToTheSinkRateBeforeMuLawCoding() throws Exception {
        // 0.1 s of a 1 kHz tone from a mic that fell back to 44.1 kHz
        short[] tone = new short[4410];
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 44100.0));
        AudioPipedOutputStream out = new AudioPipedOutputStream(AudioEncoding.PCM, 44100, 16000, new PCMToMuLawEncoder());
        PipedInputStream in = new PipedInputStream(out, 1 << 16);

        out.write(new ArrayData(tone).getBytes());

        byte[] codes = new byte[in.available()];
        in.read(codes);
        assertEquals(1600, codes.length);
        for (int i = 0; i < codes.length; i++) {
            double expected = 8000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0);
            assertEquals("sample " + i, expected, decode(codes[i]), 400); // within a mu-law step plus interpolation
        }
    }

    /** ITU-T G.711 mu-law expansion. */
    private static int decode(byte code) {
        int u = ~code & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }
}
