/*
 * start splits a velocity into a speed, each axis's share of it and each axis's sign. The caller
 * then calls calculateFreezeFrameData once per frame and moves by the delta distances times the
 * directions while isMoving is true. Frame times come from the uptime clock, so the first frame is
 * measured from start.
 */
package com.dortedex.lib.util;

import android.os.SystemClock;

/**
 * Slows a fling down at constant deceleration along its direction. Velocities are in px/ms;
 * calculateFreezeFrameData() works out the distance travelled since the previous frame.
 */
public class VelocityDecelerator {
    private static final float DECELERATION_PX_PER_MS2 = 0.004f;
    private static final float MIN_SPEED_PX_PER_MS = 0.01f;

    private float speed;
    private float ratioX, ratioY;
    private int directionX, directionY;
    private float deltaDistanceX, deltaDistanceY;
    private long lastFrameMillis;

    public VelocityDecelerator(float velocityX, float velocityY) {
        start(velocityX, velocityY);
    }

    public void start(float velocityX, float velocityY) {
        directionX = (int) Math.signum(velocityX);
        directionY = (int) Math.signum(velocityY);
        speed = (float) Math.hypot(velocityX, velocityY);
        // The shares stay 0 for a zero velocity, which avoids dividing by zero. Example: velocity
        // (3, -4) gives speed 5, ratios 0.6 and 0.8, and directions 1 and -1.
        ratioX = speed > 0 ? Math.abs(velocityX) / speed : 0;
        ratioY = speed > 0 ? Math.abs(velocityY) / speed : 0;
        deltaDistanceX = deltaDistanceY = 0;
        lastFrameMillis = SystemClock.uptimeMillis();
    }

    public void stop() {
        speed = 0;
        deltaDistanceX = deltaDistanceY = 0;
    }

    public boolean isMoving() {
        return speed > MIN_SPEED_PX_PER_MS;
    }

    public void calculateFreezeFrameData() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastFrameMillis;
        lastFrameMillis = now;
        // Example: speed 1 px/ms over 16 ms gives a new speed of 0.936 and a distance of 15.488
        // px. A speed of 0.02 stops within the frame after 5 ms, covering 0.05 px.
        float newSpeed = Math.max(0, speed - DECELERATION_PX_PER_MS2 * elapsed);
        // Distance at the mean speed over the frame, so the speed reaching zero mid-frame still counts.
        float distance = (speed + newSpeed) / 2 * (newSpeed > 0 ? elapsed : speed / DECELERATION_PX_PER_MS2);
        deltaDistanceX = distance * ratioX;
        deltaDistanceY = distance * ratioY;
        speed = newSpeed;
    }

    public int getDirectionX() {
        return directionX;
    }

    public int getDirectionY() {
        return directionY;
    }

    public float getDeltaDistanceX() {
        return deltaDistanceX;
    }

    public float getDeltaDistanceY() {
        return deltaDistanceY;
    }
}
