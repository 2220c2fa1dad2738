/*
 * A callback that receives a playback time in microseconds.
 */
package com.dortedex.lib.streaming.internal;

public interface OnTimeChangedListener {
    void onTimeChanged(long timeInMicros);
}
