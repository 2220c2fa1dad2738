/*
 * Float helpers for the timeline: limiting a value to a range and finding where a value lies
 * between two bounds.
 */
package com.dortedex.lib.timeline;

public final class TimelineMath {

    private TimelineMath() {
    }

    /** Limits value to [min, max]. Note the argument order: upper limit before lower limit. */
    public static float clamp(float value, float max, float min) {
        // Example: clamp(12, 10, 0) gives 10 and clamp(-3, 10, 0) gives 0.
        return Math.max(min, Math.min(max, value));
    }

    /** Where x lies between start (0) and end (1); not limited to that range. */
    public static float interpolate(float x, float start, float end) {
        // Examples: interpolate(15, 10, 20) gives 0.5 and interpolate(25, 10, 20) gives 1.5.
        return (x - start) / (end - start);
    }
}
