/*
 * Fills one rectangle with the background colour, across the full canvas width, from the content
 * top down to the canvas bottom.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * Background of the whole timeline, drawn first.
 */
public class ContentArea {

    private final Paint paint = new Paint();

    public ContentArea(int backgroundColor) {
        paint.setColor(backgroundColor);
    }

    public void draw(Canvas canvas, MetricsHelper metricsHelper, TimeDefinition timeDefinition, float millisPerPixel) {
        canvas.drawRect(0, metricsHelper.getContentTop(), canvas.getWidth(), canvas.getHeight(), paint);
    }
}
