/*
 * Runs a deceleration animation by posting a runnable on a supplied Handler every 20 ms. Each tick
 * asks VelocityDecelerator for the next step and passes the signed displacement to the callback's
 * translate. When the decelerator stops moving, stopped is called once. A handler must be set
 * through the constructor or setHandler before startAnimation, or nothing is scheduled.
 * stopAnimation clears the run flag so the next tick does nothing, and stopped is not called.
 */
package com.dortedex.lib.util;

import android.os.Handler;

import com.dortedex.lib.log.AxisLog;

public class DecelerationHandler {
    private static final String TAG = "DecelerationHandler";

    public interface DecelerationCallback {
        void translate(float dx, float dy);
        void stopped();
    }

    /**
     * Checked on every tick; clearing it ends the chain of posts at the next run without removing
     * the pending callback.
     */
    private boolean runDecelerationAnimation;
    private VelocityDecelerator velocityDecelerator;
    private DecelerationCallback callback;

    private Handler handler;

    private static final int ANIMATION_DELAY_MILLIS = 20;

    private Runnable decelerationRunnable = new Runnable() {
        @Override
        public void run() {
            if (runDecelerationAnimation) {
                // Each pass posts the next one, so the chain continues only while the decelerator
                // reports movement.
                if (velocityDecelerator != null && velocityDecelerator.isMoving()) {
                    velocityDecelerator.calculateFreezeFrameData();
                    // The sign and size of each axis's step come from the decelerator's direction
                    // multiplied by its per-frame distance.
                    float dX = velocityDecelerator.getDirectionX() * velocityDecelerator.getDeltaDistanceX();
                    float dY = velocityDecelerator.getDirectionY() * velocityDecelerator.getDeltaDistanceY();

                    AxisLog.v(TAG, "callback translate: dx=" + dX + ", dy=" + dY);
                    callback.translate(dX, dY);

                    if (handler != null) {
                        handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
                    } else {
                        AxisLog.w(TAG, "handler is null");
                    }
                } else {
                    AxisLog.v(TAG, "Deceleration animation is done.");
                    // Cleared before stopped is called, so a startAnimation made from inside the
                    // callback sets it again and is not undone.
                    runDecelerationAnimation = false;
                    AxisLog.v(TAG, "callback stopped");
                    callback.stopped();
                }
            }
        }
    };

    public DecelerationHandler(DecelerationCallback callback) {
        this(callback, null);
    }

    public DecelerationHandler(DecelerationCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startAnimation(float velocityX, float velocityY) {
        AxisLog.v(TAG, "Start deceleration animation");

        // The decelerator is reused after the first start and restarted with the new velocity.
        if (velocityDecelerator == null) {
            velocityDecelerator = new VelocityDecelerator(velocityX, velocityY);
        } else {
            velocityDecelerator.start(velocityX, velocityY);
        }

        runDecelerationAnimation = true;
        if (handler != null) {
            // Removing any pending tick first means a restart during a running animation leaves
            // only one chain of posts.
            handler.removeCallbacks(decelerationRunnable);
            handler.postDelayed(decelerationRunnable, ANIMATION_DELAY_MILLIS);
        } else {
            AxisLog.w(TAG, "handler is null");
        }
    }

    public void stopAnimation() {
        AxisLog.v(TAG, "Stop deceleration animation");

        runDecelerationAnimation = false;
        if (velocityDecelerator != null) {
            velocityDecelerator.stop();
        }
    }

    public boolean isMoving() {
        // Needs a prior startAnimation, which creates the decelerator; before that call the field
        // is null.
        return velocityDecelerator.isMoving();
    }
}
