/*
 * Groups the colour ints and the one alpha value that a tile uses to draw its background, name,
 * name shadow, error text and progress indicator. These are colour values, not resource ids.
 * Nothing checks them, and they are passed on as given.
 */
package com.dortedex.lib.multiview.stream;

/**
 * Colours of a StreamView tile, and the alpha of a snapshot shown under a loading stream.
 */
public class StreamViewColors {
    private final int itemBackgroundColor;
    private final int itemErrorTextColor;
    private final int itemNameTextColor;
    private final int itemProgressColor;
    private final int itemNameTextShadowColor;
    private final float snapshotAlpha;

    /**
     * All values must be given here. There are no setters, so changing a colour means building a
     * new instance.
     */
    public StreamViewColors(int itemBackgroundColor, int itemErrorTextColor, int itemNameTextColor,
            int itemProgressColor, int itemNameTextShadowColor, float snapshotAlpha) {
        this.itemBackgroundColor = itemBackgroundColor;
        this.itemErrorTextColor = itemErrorTextColor;
        this.itemNameTextColor = itemNameTextColor;
        this.itemProgressColor = itemProgressColor;
        this.itemNameTextShadowColor = itemNameTextShadowColor;
        this.snapshotAlpha = snapshotAlpha;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    public int getItemErrorTextColor() {
        return itemErrorTextColor;
    }

    public int getItemNameTextColor() {
        return itemNameTextColor;
    }

    public int getItemProgressColor() {
        return itemProgressColor;
    }

    public int getItemNameTextShadowColor() {
        return itemNameTextShadowColor;
    }

    public float getSnapshotAlpha() {
        return snapshotAlpha;
    }
}
