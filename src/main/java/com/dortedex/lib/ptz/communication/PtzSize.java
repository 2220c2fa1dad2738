/*
 * Holds an immutable width and height. Together with a PtzPoint it turns pixels into fractions: x
 * 540 of width 1080 is the horizontal middle.
 */
package com.dortedex.lib.ptz.communication;

/**
 * The size in pixels of the PTZ view that a point is relative to.
 */
public class PtzSize {
    private final int width;
    private final int height;

    public PtzSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
