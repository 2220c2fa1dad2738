/*
 * Two callbacks: the center time in milliseconds as it moves, and a separate signal with no
 * argument for reaching the end.
 */
package com.dortedex.lib.timeline.listeners;

/**
 * Told about the timeline's center time: after scrolling, play animation and animated jumps.
 */
public interface TimeChangedListener {

    void onTimeChanged(long timeMillis);

    /** The play animation reached the end boundary (the current time). */
    void onEndTimeReached();
}
