/*
 * Converts each 16-bit sample to one byte, so the output has half the bytes of the PCM input. A
 * sample is turned to magnitude and clipped, then the bias is added. The position of its highest
 * set bit picks a 3-bit exponent, and the next four bits form the mantissa. The sign, exponent and
 * mantissa are packed and then inverted.
 */
package com.dortedex.lib.micaudio.transcoder;

import com.dortedex.lib.micaudio.ArrayData;

/**
 * Encodes 16-bit linear PCM to G.711 mu-law, one byte per sample.
 */
public class PCMToMuLawEncoder implements AudioTranscoder {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    @Override
    public AudioEncoding getPreEncoding() {
        return AudioEncoding.PCM;
    }

    @Override
    public AudioEncoding getPostEncoding() {
        return AudioEncoding.MU_LAW;
    }

    @Override
    public ArrayData transcode(ArrayData data) {
        short[] samples = data.getShorts();
        byte[] encoded = new byte[samples.length];
        for (int i = 0; i < samples.length; i++) {
            encoded[i] = encode(samples[i]);
        }
        return new ArrayData(encoded);
    }

    static byte encode(short sample) {
        int value = sample;
        // For a negative sample, the arithmetic shift leaves bit 7 set, so sign is 0x80; for zero
        // or a positive sample it is 0.
        int sign = (value >> 8) & 0x80;
        if (sign != 0) {
            value = -value;
        }
        // The clip keeps value + BIAS within 15 bits (32635 + 132 = 32767). It also catches
        // -32768, whose negation is 32768.
        if (value > CLIP) {
            value = CLIP;
        }
        value += BIAS;
        int exponent = 7;
        // The exponent counts down from bit 14 until a set bit is found. With 1000, value is 1132
        // and the exponent stops at 3 on bit 10; with 0, value is 132 and the exponent reaches 0.
        for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (value >> (exponent + 3)) & 0x0F;
        // For 1000, the mantissa is (1132 >> 6) & 15 = 1, so the byte is ~0x31 = 0xCE. For 0 the
        // byte is ~0 = 0xFF.
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
