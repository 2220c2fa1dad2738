/*
 * Callback telling which kind of pinch or double-tap zoom gesture was detected.
 */
package com.dortedex.lib.streaming.ui;

public interface ZoomDetectionListener {
    enum GestureType {
        PINCH_IN,
        PINCH_OUT,
        DOUBLE_TAP_IN,
        DOUBLE_TAP_OUT
    }

    void zoomDetected(GestureType gestureType);
}
