/*
 * Receives a Surface when one is ready, and a call to release it.
 */
package com.dortedex.lib.streaming.ui;

import android.view.Surface;

public interface SurfaceListener {
    void surfaceAvailable(Surface surface);

    void releaseSurface();
}
