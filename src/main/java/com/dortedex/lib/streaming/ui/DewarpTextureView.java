package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.data.DewarpInfo;
import com.dortedex.lib.streaming.ui.openGL.DewarpVideoGLRenderer;
import com.dortedex.lib.streaming.ui.openGL.RenderThread;

/**
 * TextureView that renders dewarped video on its own RenderThread, created when the surface
 * appears and joined when it is destroyed.
 */
public class DewarpTextureView extends GenericTextureView implements TextureView.SurfaceTextureListener {

  private RenderThread glThread;
  private SurfaceListener onSurfaceAvailableListener;
  private DewarpVideoGLRenderer renderer;

  /**
   * Only the DewarpInfo constructor creates a renderer; with the XML constructors setDewarpInfo
   * creates it, and the render thread starts once both it and the surface are there.
   */
  public DewarpTextureView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    setSurfaceTextureListener(this);
  }

  public DewarpTextureView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setSurfaceTextureListener(this);
  }

  public DewarpTextureView(Context context, DewarpInfo dewarpInfo) {
    super(context);
    setSurfaceTextureListener(this);
    renderer = new DewarpVideoGLRenderer(context, dewarpInfo);
  }

  @Override public void setOnSurfaceAvailableListener(SurfaceListener l) {
    onSurfaceAvailableListener = l;
  }

  @Override public void redraw() {
    if (glThread != null) {
      glThread.requestRedraw();
    }
  }

  @Override public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
    // Without a renderer yet, setDewarpInfo starts the thread once it has created one.
    if (renderer == null) {
      return;
    }
    glThread = new RenderThread(surfaceTexture, onSurfaceAvailableListener, renderer, w, h);
    glThread.start();
  }

  @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
    if (glThread != null) {
      glThread.requestUpdateViewportSize(w, h);
    }
  }

  @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (glThread != null) {
      glThread.finish();
      // Called while the render thread may still be finishing; a listener must have been set
      // before the surface was created.
      onSurfaceAvailableListener.releaseSurface();

      try {
        glThread.join();
      } catch (InterruptedException e) {
        AxisLog.exception(e);
      }

      glThread = null;
      // Returning true tells TextureView the SurfaceTexture may be released now that rendering has
      // stopped.
      return true;
    }
    return false;
  }

  @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

  }

  /**
   * Change the current view
   * @param deltaX the change in width of the view
   * @param deltaY the change in height of the view
   * @param deltaRotation rotation of the view
   * @param scaleFactor zoom level normalised to 0..1
   * @param scaleFactorWhenTextureFillsScreen zoom level, on the same scale, at which the texture
   *                                          fills the view
   */
  public void navigate(float deltaX, float deltaY, float deltaRotation, float scaleFactor, float scaleFactorWhenTextureFillsScreen) {
    if (glThread != null) {
      glThread.updateDeltaXY(deltaX, deltaY);
      glThread.updateDeltaRotation(deltaRotation);
      glThread.setScale(scaleFactor, scaleFactorWhenTextureFillsScreen);
      // Deltas and scale are set first so the navigation request sees all of them together.
      glThread.requestNavigation();
    }
  }

  public void setDewarpInfo(DewarpInfo info) {
    if (renderer == null) {
      renderer = new DewarpVideoGLRenderer(getContext(), info);
      if (isAvailable()) {
        onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
      }
    } else {
      renderer.setDewarpInfo(info);
    }
  }
}
