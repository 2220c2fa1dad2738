/*
 * Callback with the current zoom scale factor and its lower limit.
 */
package com.dortedex.lib.streaming.ui;

public interface ZoomListener {
    void onZoom(float scaleFactor, float minScaleFactor);
}
