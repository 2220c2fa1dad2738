/*
 * Runs OpenGL ES 2 rendering for a SurfaceTexture on its own thread. run sets up the EGL display,
 * config, context and window surface, then hands the listener a Surface built from the renderer's
 * texture. It then prepares a Looper, creates the handler and loops; after the loop quits it tears
 * down EGL and releases the surface and the renderer. Public request methods may be called from
 * other threads and only forward to the handler once it exists, while setScale and the delta
 * updates store state that navigate later consumes. Draws after the first go through Choreographer
 * frame callbacks, and isWaitingForRendering keeps repeated requests from piling up callbacks.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Surface;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.ui.SurfaceListener;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RenderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
    private EGL10 egl;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    private EGLConfig eglConfig;
    private EGLSurface eglSurface;
    private float scaleFactor;
    private float scaleFactorWhenTextureFillsScreen;
    private float deltaRotation;
    private float deltaX;
    private float deltaY;
    /**
     * The first draw renders at once, bypassing Choreographer.
     */
    private boolean isFirstFrame = true;
    private Choreographer.FrameCallback renderNewFrameCallback;
    private Choreographer.FrameCallback redrawFrameCallback;
    /**
     * Set when a frame callback is posted and cleared only after a successful buffer swap in
     * render; while it is set, non-forced redraws are dropped and new-frame requests replace the
     * pending callback.
     */
    private AtomicBoolean isWaitingForRendering = new AtomicBoolean(false);

    private final SurfaceTexture mSurface;
    private SurfaceListener onSurfaceAvailableListener;
    /**
     * Volatile because run writes it on this thread while request methods read it from other
     * threads; it stays null until run creates it, so earlier requests are ignored.
     */
    private volatile RenderHandler handler;
    private GLRenderer renderer;
    private int viewportWidth;
    private int viewportHeight;

    /**
     * Attribute key for the requested client API version, used with the value 2 in createContext.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public RenderThread(SurfaceTexture surface, SurfaceListener onSurfaceAvailableListener, GLRenderer renderer,  int width, int height) {
        mSurface = surface;
        this.onSurfaceAvailableListener = onSurfaceAvailableListener;
        this.renderer = renderer;
        this.viewportWidth = width;
        this.viewportHeight = height;

        // Created once so that draw can remove exactly these instances from Choreographer before
        // posting again.
        renderNewFrameCallback = createRenderCallback(true);
        redrawFrameCallback = createRenderCallback(false);
    }

    @Override
    public void run() {
        initGL();
        // Runs after initGL on this thread, so the EGL context has already been made current when
        // the renderer builds its texture.
        onSurfaceAvailableListener.surfaceAvailable(new Surface(renderer.createSurfaceTexture(this, viewportWidth, viewportHeight)));

        // The Looper must exist before the handler is created here and before draw calls
        // Choreographer.getInstance, which needs a looper thread.
        Looper.prepare();
        handler = new RenderHandler(this);
        // If the context cannot be made current, the loop is skipped and the thread goes straight
        // to teardown.
        if(checkCurrentContext()) {
          Looper.loop();
        }
        // Reached once shutdown has quit the looper.
        finishGL();
        mSurface.release();
        renderer.release();
    }

    public void finish() {
        if(handler != null) {
            // Shutdown is queued ahead of the surface-destroyed message.
            handler.sendShutdown();
            handler.sendSurfaceDestroyed();
        }
    }

    /**
     * Stored only; the values are passed to the renderer on the next navigate.
     */
    public void setScale(float scaleFactor, float scaleFactorWhenTextureFillsScreen) {
        this.scaleFactor = scaleFactor;
        this.scaleFactorWhenTextureFillsScreen = scaleFactorWhenTextureFillsScreen;
    }

    public void updateDeltaRotation(float deltaRotation) {
        // Deltas add up until navigate consumes them, so rotations of 5 and then 3 reach the
        // renderer as a single 8.
        this.deltaRotation += deltaRotation;
    }

    public void updateDeltaXY(float deltaX, float deltaY) {
        this.deltaX += deltaX;
        this.deltaY += deltaY;
    }

    /**
     * Forces a redraw so the new size is drawn even while another callback is pending.
     */
    void setViewportSize(int width, int height) {
        this.viewportWidth = width;
        this.viewportHeight = height;
        renderer.setViewportSize(width, height);
        redraw(true);
    }

    public void requestNavigation() {
        if(handler != null) {
        handler.sendNavigate();
        }
    }

    public void requestUpdateViewportSize(int width, int height) {
        if(handler != null) {
        handler.sendViewportChanged(width, height);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(handler != null) {
        handler.sendFrameAvailable();
        }
    }

    public void requestRedraw() {
        if(handler != null) {
        handler.sendRedraw();
        }
    }

    void drawNewFrame() {
        draw(true, false);
    }

    void redraw(boolean forced) {
        draw(false, forced);
    }

    void navigate() {
        // Consume the accumulated deltas and pass the consumed amounts on
        float deltaX = this.deltaX;
        // Subtracting the value just read, rather than assigning zero, keeps any amount added
        // after the read: if 10 is read and 2 arrives before this line, 2 is left for the next
        // navigate.
        this.deltaX -= deltaX;
        float deltaY = this.deltaY;
        this.deltaY -= deltaY;
        float deltaRotation = this.deltaRotation;
        this.deltaRotation -= deltaRotation;

        renderer.navigate(deltaX, deltaY, deltaRotation, scaleFactor, scaleFactorWhenTextureFillsScreen);
        // Not forced, so it is dropped while a callback is already pending.
        redraw(false);
    }

    void finishGL() {
        // Skipped when initGL never obtained a display.
        if(egl != null && eglDisplay != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
            egl.eglDestroySurface(eglDisplay, eglSurface);
        }
    }

    void shutdown() {
        // Uses the calling thread's Looper, so this has to run on the render thread for run to
        // continue into teardown.
        Looper looper = Looper.myLooper();
        if(looper != null) {
            looper.quit();
        }
    }

    /**
     * With a callback pending and no force, a redraw request is dropped, and a new-frame request
     * removes both callbacks and re-posts the new-frame one, so a pending redraw becomes a
     * new-frame render and only one callback stays queued. Otherwise, or when forced, the flag is
     * set and the matching callback is posted.
     */
    private void draw(boolean fetchNewFrame, boolean forceRedraw) {
        if(isFirstFrame) {
            render(true);
            isFirstFrame = false;
        } else {
            if (isWaitingForRendering.get() && !forceRedraw) {
                if(fetchNewFrame) {
                    Choreographer.getInstance().removeFrameCallback(redrawFrameCallback);
                    Choreographer.getInstance().removeFrameCallback(renderNewFrameCallback);
                    Choreographer.getInstance().postFrameCallback(renderNewFrameCallback);
                }
            } else {
                isWaitingForRendering.set(true);
                Choreographer.getInstance().postFrameCallback(fetchNewFrame ? renderNewFrameCallback : redrawFrameCallback);
            }
        }
    }

    /**
     * The result is the result of makeCurrentContext; context creation itself is not checked here.
     */
    private boolean initGL() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        eglConfig = chooseEglConfig();

        eglContext = createContext(egl, eglDisplay, eglConfig);

        if (!createSurface()) {
            AxisLog.e("Creating surface failed, cannot initiate OpenGL rendering");
            return false;
        }

        return makeCurrentContext();
    }

    private EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // Requests an ES 2 context; EGL_NONE ends the attribute list.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }

    private boolean checkCurrentContext() {
        // Calls eglMakeCurrent only when the current context or draw surface differs from this
        // thread's own.
        if (!eglContext.equals(egl.eglGetCurrentContext())
                || !eglSurface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
            boolean success = makeCurrentContext();
            checkEglError();
            return success;
        } else {
            return true;
        }
    }

    private boolean makeCurrentContext() {
        boolean success = egl.eglMakeCurrent(eglDisplay, eglSurface,
                eglSurface, eglContext);
        if (!success) {
            AxisLog.e("eglMakeCurrent failed " +
                    GLUtils.getEGLErrorString(egl.eglGetError()));
        }
        return success;
    }

    private void checkEglError() {
        final int error = egl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            AxisLog.e("RenderThread error", "EGL error = 0x"
                    + Integer.toHexString(error));
        }
    }

    private EGLConfig chooseEglConfig() {
        int[] configsCount = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // RGB with 8 bits per channel and no alpha, depth or stencil; at most one config is asked
        // for, and null is returned if none matches, which makes createSurface fail.
        int[] configSpec = {
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };
        if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, configsCount)) {
            AxisLog.e("Choosing EGL configs failed");
            return null;
        } else {
            return configsCount[0] > 0 ? configs[0] : null;
        }
    }

    private Choreographer.FrameCallback createRenderCallback(Boolean updateFrame) {
        return new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long l) {
                // The boxed Boolean captured here is unboxed for render.
                render(updateFrame);
            }
        };
    }

    private void render(boolean updateFrame) {
        if(renderer != null) {
            // The context is made current before every frame, and the flag is cleared only if the
            // swap succeeds; a failed swap throws OpenGLException.
            makeCurrentContext();
            renderer.onDrawFrame(updateFrame);
            if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                throw new OpenGLException("Cannot swap OpenGL buffers");
            }
            isWaitingForRendering.set(false);
        }
    }

    private boolean createSurface() {
        if (egl == null) {
            AxisLog.e("EGL was not initialized");
            return false;
        }

        if (eglDisplay == null) {
            AxisLog.e("eglDisplay was not initialized");
            return false;
        }

        if (eglConfig == null) {
            AxisLog.e("eglConfig was not initialized");
            return false;
        }

        // Any earlier window surface is destroyed before a new one is created.
        destroySurface();
        try {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, mSurface, null);
        } catch(IllegalArgumentException e) {
            return false;
        }
        // Only EGL_BAD_NATIVE_WINDOW counts as failure; with any other error the method still
        // returns true.
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            final int error = egl.eglGetError();
            if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                AxisLog.e("createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
                return false;
            }
        }
        return true;
    }

    private void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            // Made current first so that the surface belongs to the current context when it is
            // destroyed.
            makeCurrentContext();
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }


}
