/*
 * Registers itself as its own SurfaceTextureListener and passes on the texture's life cycle: a new
 * Surface when the texture becomes available, and a release call when it is destroyed. It holds
 * only one listener, so setting another replaces the first.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * TextureView that hands its surface straight to a SurfaceListener, for video without dewarping.
 */
public class GenericTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private SurfaceListener surfaceListener;

    public GenericTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GenericTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setOnSurfaceAvailableListener(SurfaceListener listener) {
        surfaceListener = listener;
    }

    /**
     * The decoder draws straight onto the surface, so only the view itself is redrawn.
     */
    public void redraw() {
        invalidate();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A texture that becomes available before a listener is set is not passed on afterwards.
        if (surfaceListener != null) {
            surfaceListener.surfaceAvailable(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.releaseSurface();
        }
        // Returning true lets TextureView release the SurfaceTexture itself once this call
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
