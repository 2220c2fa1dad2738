/*
 * Holds streaming defaults and two static utilities: a render timeout derived from the frame rate,
 * and masking of credentials and of three query parameter values in a URL string.
 */
package com.dortedex.lib.streaming;

public class StreamingHelper {

    public static final long STREAM_START_TIME = 0;

    public static final int DEFAULT_FRAME_RATE = 15;
    public static final int[] DEFAULT_RESOLUTION = new int[]{640, 400};

    private static int DEFAULT_RENDER_TIMEOUT_MILLIS = 5000;

    /**
     * The timeout is the ceiling of 32 over frameRate plus 15 divided by frameRate, in seconds,
     * with a floor of 5000 ms. For example, 4 fps gives (8 + 3) × 1000 = 11000 ms, while 15 fps
     * gives 4000 ms, which is raised to 5000. Zero returns early, avoiding division by zero.
     */
    public static int calculateRenderingTimeoutInMillis(final int frameRate) {
        if (frameRate == 0) {
            return DEFAULT_RENDER_TIMEOUT_MILLIS;
        }
        final int RTP_RECOMMEND_MAX_NALS_IN_ACCESS_UNIT = 32;
        final int RTP_MAX_FPS = 15;

        final int gopLengthInSeconds = (RTP_RECOMMEND_MAX_NALS_IN_ACCESS_UNIT + frameRate - 1) / frameRate;
        final int fastForwardTimeInSeconds = RTP_MAX_FPS / frameRate;

        // Calculate timeout in millis and make sure it is not lower than default rendering timeout.
        final int newTimeout = (gopLengthInSeconds + fastForwardTimeInSeconds) * 1000;
        return (newTimeout < DEFAULT_RENDER_TIMEOUT_MILLIS) ? DEFAULT_RENDER_TIMEOUT_MILLIS : newTimeout;
    }

    /**
     * Replaces user and password before the @ with fixed placeholders, and swaps each of three
     * named query parameters, value up to the next &, for a placeholder; a null url throws.
     */
    public static String hideCredentials(String url){
        return url.replaceAll(":\\/\\/.*?:.*?\\@", "://XXXX:XXX@")
                .replaceAll("Axis-Orig-Sw=[^&]*", "Y1=XXXX")
                .replaceAll("X_AXIS_DEVICE_SECRET=[^&]*", "Y2=XXXX")
                .replaceAll("sid=[^&]*", "Y3=XXXX");
    }

}
