/*
 * Static float helpers for stream geometry and angles.
 */
package com.dortedex.lib.streaming;

import android.renderscript.Float2;

public class StreamingMathUtils {

    /**
     * Maps value linearly from [inMin, inMax] onto [outMin, outMax], without clamping.
     */
    public static float normalize(float value, float inMin, float inMax, float outMin, float outMax) {
        // For example, 5 mapped from [0,10] onto [100,200] gives 150. If inMin equals inMax, the
        // float division gives infinity or NaN.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * Wraps an angle in degrees into [-180, 180).
     */
    public static float wrap360Degrees(float degrees) {
        // Java's % keeps the sign of the dividend, so adding 360 before the second % makes the
        // result non-negative. For example, 190 gives 370 % 360 = 10, then -170.
        return ((degrees + 180f) % 360f + 360f) % 360f - 180f;
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /**
     * Width and height divided by the shorter side, e.g. 1920x1080 gives (1.78, 1).
     */
    public static Float2 calculateAspectRatio(double width, double height) {
        double shortSide = Math.min(width, height);
        // A zero or negative side would divide by zero or flip signs, so a square ratio is
        // returned instead.
        if (shortSide <= 0) {
            return new Float2(1f, 1f);
        }
        return new Float2((float) (width / shortSide), (float) (height / shortSide));
    }
}
