/*
 * Queues control messages for a render thread and dispatches them in handleMessage on the looper
 * this handler is bound to. Each send method posts one message code; navigate and viewport changes
 * are followed by, or carry, the work the render thread must do. The thread is held only through a
 * weak reference, so messages that arrive after it has been collected are logged and dropped.
 */
package com.dortedex.lib.streaming.ui.openGL;

import android.os.Handler;
import android.os.Message;

import com.dortedex.lib.log.AxisLog;

import java.lang.ref.WeakReference;

/**
 * Handler that manages messages used to control the GL-thread
 */
public class RenderHandler extends Handler {

    private static final int MSG_NAVIGATE = 1;
    private static final int MSG_SURFACE_DESTROYED = 2;
    private static final int MSG_SHUTDOWN = 3;
    private static final int MSG_FRAME_AVAILABLE = 4;
    private static final int MSG_REDRAW = 5;
    private static final int MSG_VIEWPORT_CHANGED = 6;
    /**
     * Weak, so queued messages do not keep the render thread reachable.
     */
    private WeakReference<RenderThread> mWeakRenderThread;

    /**
     * Constructs a new RenderHandler
     *
     * @param rt Render thread to send messages to.
     */
    RenderHandler(RenderThread rt) {
        mWeakRenderThread = new WeakReference<>(rt);
    }

    void sendNavigate() {
        sendMessage(obtainMessage(MSG_NAVIGATE));
    }

    /**
     * Sends a Surface-Destroyed message.
     */
    void sendSurfaceDestroyed() {
        sendMessage(obtainMessage(MSG_SURFACE_DESTROYED));
    }

    /**
     * Sends a shutdown message.
     */
    void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }

    /**
     * Sends a Frame-Available message.
     */
    void sendFrameAvailable() {
        sendMessage(obtainMessage(MSG_FRAME_AVAILABLE));
    }

    void sendRedraw() {
        sendMessage(obtainMessage(MSG_REDRAW));
    }

    void sendViewportChanged(int width, int height) {
        // Width and height travel in the message's arg1 and arg2, which handleMessage reads back.
        sendMessage(obtainMessage(MSG_VIEWPORT_CHANGED, width, height));
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        RenderThread renderThread = mWeakRenderThread.get();
        // The render thread may have been collected while messages were still queued; such
        // messages are ignored.
        if (renderThread == null) {
            AxisLog.w("RenderHandler.handleMessage: weak ref is null");
            return;
        }
        switch (what) {
            case MSG_NAVIGATE:
                // Navigation state is applied first, then the scene is redrawn with false, which
                // draws the current frame again without waiting for a new one.
                renderThread.navigate();
                renderThread.redraw(false);
                break;
            case MSG_SURFACE_DESTROYED:
                renderThread.finishGL();
                break;
            case MSG_SHUTDOWN:
                renderThread.shutdown();
                break;
            case MSG_FRAME_AVAILABLE:
                renderThread.drawNewFrame();
                break;
            case MSG_REDRAW:
                renderThread.redraw(false);
                break;
            case MSG_VIEWPORT_CHANGED:
                renderThread.setViewportSize(msg.arg1, msg.arg2);
                break;
            default:
                // Unknown codes are logged as errors and otherwise ignored.
                AxisLog.e("RenderHandler message: " + what + " not handled!");
                break;
        }
    }
}
