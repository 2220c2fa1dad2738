/*
 * Contract for an OpenGL ES video renderer: it creates the texture the decoder writes into, draws
 * frames, applies pan, rotation and zoom deltas, tracks the viewport size, and frees its GL
 * objects.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.graphics.SurfaceTexture;

/**
 * Draws video frames with OpenGL ES on a RenderThread; every method runs on that thread.
 */
public interface GLRenderer {
    void onDrawFrame(Boolean updateSurface);

    /**
     * Builds the GL program and the texture the video is decoded into.
     *
     * @return the SurfaceTexture of that texture, or null if the program could not be built.
     */
    SurfaceTexture createSurfaceTexture(SurfaceTexture.OnFrameAvailableListener listener, int width, int height);

    void navigate(float deltaX, float deltaY, float deltaRotation, float scaleFactor, float overviewScaleFactor);

    void setViewportSize(int width, int height);

    void release();
}
