/*
 * Lets a decoder get a Surface without knowing the view behind it. If getSurface() returns null,
 * the caller can register a runnable and wait. exchangeTexture may swap the view and deliver a new
 * surface through that same runnable.
 */
package com.dortedex.lib.streaming.ui;

import android.view.Surface;

import com.dortedex.lib.streaming.data.DewarpInfo;

/**
 * Supplies the surface video is decoded onto.
 */
public interface SurfaceProvider {
    /**
     * @return the current surface, or null while none is available.
     */
    Surface getSurface();

    /**
     * Runs once when a surface becomes available; null clears it.
     */
    void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable);

    /**
     * Switches to a dewarping view when dewarpInfo is not null, or a plain one when it is null.
     *
     * @return true if a new surface will be delivered through the surface available runnable.
     */
    boolean exchangeTexture(DewarpInfo dewarpInfo);

    void setMediaSize(int width, int height);
}
