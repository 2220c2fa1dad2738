/*
 * An immutable integer pair. PtzCenterCommand sends it with a PtzSize so the point can be read
 * relative to the view.
 */
package com.dortedex.lib.ptz.communication;

/**
 * A point in pixels of the PTZ view.
 */
public class PtzPoint {
    private final int x;
    private final int y;

    public PtzPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
