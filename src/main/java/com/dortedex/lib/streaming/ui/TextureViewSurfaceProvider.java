/*
 * Gives the video decoder a Surface built on a TextureView's SurfaceTexture, and letterboxes the
 * picture by setting the view's transform matrix. The Surface is made in the constructor if the
 * texture already exists, and otherwise when the listener reports it; it is released and cleared
 * when the texture is destroyed. A runnable set beforehand runs once, on the next time the texture
 * becomes available. The transform is recomputed whenever the media size, the texture size or its
 * availability changes.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.dortedex.lib.streaming.data.DewarpInfo;

/**
 * SurfaceProvider over a plain TextureView; dewarping is not supported, and the video is fitted
 * inside the view keeping its aspect ratio.
 */
public class TextureViewSurfaceProvider implements SurfaceProvider, TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    /**
     * Volatile, so a thread other than the one running the listener callbacks sees the latest
     * Surface, or null after destruction.
     */
    private volatile Surface surface;
    private Runnable surfaceAvailableRunnable;
    private int mediaWidth, mediaHeight;

    public TextureViewSurfaceProvider(TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(this);
        // If the texture was made before the listener was set, its available callback has already
        // passed, so the Surface is built here instead.
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable) {
        this.surfaceAvailableRunnable = surfaceAvailableRunnable;
    }

    @Override
    public boolean exchangeTexture(DewarpInfo dewarpInfo) {
        return false;
    }

    @Override
    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
        updateTransform();
    }

    private void updateTransform() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Without a known media size or a laid-out view the current transform is kept; the next
        // size or availability callback, or setMediaSize, tries again.
        if (mediaWidth <= 0 || mediaHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float mediaRatio = (float) mediaWidth / mediaHeight;
        Matrix matrix = new Matrix();
        // Shrinks one axis about the view center. Example: a 1000x500 view (ratio 2) with 16:9
        // media (1.78) takes the else branch, and x is scaled by 1.78 / 2 = 0.89, giving an 889 px
        // wide picture; 4:1 media scales y by 2 / 4 = 0.5, giving a 250 px tall band.
        if (mediaRatio > viewRatio) {
            matrix.setScale(1f, viewRatio / mediaRatio, viewWidth / 2f, viewHeight / 2f);
        } else {
            matrix.setScale(mediaRatio / viewRatio, 1f, viewWidth / 2f, viewHeight / 2f);
        }
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        updateTransform();
        // The field is cleared before the runnable runs, so it fires only once, even if it sets a
        // new runnable itself.
        Runnable runnable = surfaceAvailableRunnable;
        if (runnable != null) {
            surfaceAvailableRunnable = null;
            runnable.run();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once the Surface
        // is gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
