/*
 * Keeps two counters, how far playback has got and how far the timeline has already moved, plus
 * whether a frame chain is running and when its last frame ran. The caller feeds update(), calls
 * shouldStart() to begin a chain, and on each frame takes getDelta() and getDelay() while
 * hasMillis() stays true. The state is in plain fields and is not synchronized.
 */
package com.dortedex.lib.timeline;

import android.os.SystemClock;

/**
 * Lets the timeline follow playback. update() receives how far the stream has played (ms since
 * its first frame); each animation frame moves the center by getDelta() towards that point, one
 * step at a time, and the next frame is posted after getDelay().
 */
class PlayAnimationState {

    private static final long MIN_DELAY_MILLIS = 16;
    private static final long MAX_DELAY_MILLIS = 100;
    /** A running animation with no frame for this long was stopped from outside. */
    private static final long STALE_MILLIS = 2 * MAX_DELAY_MILLIS;
    /** When the timeline lags the stream by more than this, it catches up at once. */
    private static final long MAX_LAG_MILLIS = 1000;

    private long playedMillis;
    private long animatedMillis;
    private boolean running;
    private long lastFrameUptimeMillis;

    /** A timestamp below the previous one is a new stream, so both counters restart there. */
    void update(long playedMillis) {
        // Example: after 5000, an update of 200 sets the animated counter to 200, so there is
        // nothing left to move and the timeline does not run backwards.
        if (playedMillis < this.playedMillis) {
            animatedMillis = playedMillis;
        }
        this.playedMillis = playedMillis;
    }

    /** True when there is time to animate and no frame chain is running; marks it running. */
    boolean shouldStart() {
        // A chain still marked running but without a frame for over 200 ms is treated as dead, so
        // a new one may start.
        boolean stale = SystemClock.uptimeMillis() - lastFrameUptimeMillis > STALE_MILLIS;
        if (playedMillis > animatedMillis && (!running || stale)) {
            running = true;
            lastFrameUptimeMillis = SystemClock.uptimeMillis();
            return true;
        }
        return false;
    }

    /** Whether another frame is needed; the animation counts as stopped when not. */
    boolean hasMillis() {
        running = playedMillis > animatedMillis;
        return running;
    }

    /**
     * Milliseconds to move the center in this frame: one step (stepMillis, at least 1 ms) or what
     * is left, or everything left when the timeline lags too far behind.
     */
    long getDelta(float stepMillis) {
        long remaining = playedMillis - animatedMillis;
        long step = Math.max(1, Math.round(stepMillis));
        // Example: 1500 ms remaining is over the 1000 ms limit, so all 1500 are moved at once;
        // with 30 remaining and stepMillis 16.4 the step is 16; with 10 remaining it is 10.
        long delta = remaining > MAX_LAG_MILLIS ? remaining : Math.min(step, remaining);
        animatedMillis += delta;
        lastFrameUptimeMillis = SystemClock.uptimeMillis();
        return delta;
    }

    /** Delay before the next frame: the stream needs about as long to play the moved millis. */
    long getDelay(long movedMillis) {
        // Examples: moving 5 ms waits 16, moving 40 waits 40, moving 1500 waits 100.
        return Math.max(MIN_DELAY_MILLIS, Math.min(MAX_DELAY_MILLIS, movedMillis));
    }
}
