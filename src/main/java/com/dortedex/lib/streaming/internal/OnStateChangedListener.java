/*
 * Receives VideoController events; only onStateChanged must be implemented, and every other hook
 * does nothing unless overridden.
 */
package com.dortedex.lib.streaming.internal;

public abstract class OnStateChangedListener {

    public abstract void onStateChanged(VideoState newState);

    public void onWarning(VideoController.Warning warning) {

    }

    public void onError(VideoController.Error error) {
    }

    public void onRenderingStarted() {
    }

    public void onNeedStreamForBackwardStep(long time) {
    }
}
