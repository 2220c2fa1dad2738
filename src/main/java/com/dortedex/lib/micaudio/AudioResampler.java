/*
 * Both overloads read only the first length entries and size the result by the rate ratio. Each
 * output value is a straight-line blend of the two nearest inputs, and the last input is repeated
 * at the end. Equal rates or an empty block return a plain copy of length entries.
 */
package com.dortedex.lib.micaudio;

import java.util.Arrays;

/**
 * Changes the sample rate of a block of samples by linear interpolation.
 */
public class AudioResampler {

    public static short[] resample(short[] data, int length, int sourceRate, int targetRate) {
        if (sourceRate == targetRate || length == 0) {
            return Arrays.copyOf(data, length);
        }
        // The long cast keeps length × targetRate from overflowing, and the division truncates.
        // For example, 5 samples from 16000 to 8000 Hz give 2.
        short[] result = new short[(int) ((long) length * targetRate / sourceRate)];
        double step = (double) sourceRate / targetRate;
        for (int i = 0; i < result.length; i++) {
            // With 4 samples from 8000 to 16000 Hz the step is 0.5, so i=1 gives position 0.5,
            // halfway between samples 0 and 1.
            double position = i * step;
            int index = (int) position;
            // The clamp keeps the end in range: at i=7, position 3.5 has index 3 and next 3, which
            // repeats the last sample.
            int next = Math.min(index + 1, length - 1);
            double fraction = position - index;
            result[i] = (short) Math.round(data[index] + (data[next] - data[index]) * fraction);
        }
        return result;
    }

    public static byte[] resample(byte[] data, int length, int sourceRate, int targetRate) {
        if (sourceRate == targetRate || length == 0) {
            return Arrays.copyOf(data, length);
        }
        byte[] result = new byte[(int) ((long) length * targetRate / sourceRate)];
        double step = (double) sourceRate / targetRate;
        for (int i = 0; i < result.length; i++) {
            double position = i * step;
            int index = (int) position;
            int next = Math.min(index + 1, length - 1);
            double fraction = position - index;
            result[i] = (byte) Math.round(data[index] + (data[next] - data[index]) * fraction);
        }
        return result;
    }
}
