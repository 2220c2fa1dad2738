/*
 * Works out where the start and end boundaries fall on screen and shades everything outside them.
 * Each time is taken relative to the visible start and divided by millisPerPixel to get an x
 * position. Up to two areas are painted, one on each side. Each area is split at the child content
 * top taken from MetricsHelper.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * Covers the parts of the visible range that lie before the start boundary or after the end
 * boundary (the current time): background over the label row, the out-of-bounds colour below it.
 */
public class OutOfBoundsArea {

    private final Paint paint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final MetricsHelper metricsHelper;

    public OutOfBoundsArea(int color, int backgroundColor, MetricsHelper metricsHelper) {
        paint.setColor(color);
        backgroundPaint.setColor(backgroundColor);
        this.metricsHelper = metricsHelper;
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel) {
        long visibleStart = timeDefinition.getVisibleStartTimeMillis();
        // Example: a start boundary 10 000 ms after the visible start, at 100 ms per pixel, gives
        // x = 100, so pixels 0 to 100 are shaded.
        float startX = (timeDefinition.getStartTimeBoundaryMillis() - visibleStart) / millisPerPixel;
        float endX = (timeDefinition.getEndTimeBoundaryMillis() - visibleStart) / millisPerPixel;
        if (startX > 0) {
            drawArea(canvas, 0, startX);
        }
        if (endX < canvas.getWidth()) {
            // The left edge is clamped at 0 when the end boundary lies before the visible start;
            // the whole width is then shaded.
            drawArea(canvas, Math.max(endX, 0), canvas.getWidth());
        }
    }

    private void drawArea(Canvas canvas, float left, float right) {
        int childTop = metricsHelper.getChildContentTop();
        canvas.drawRect(left, metricsHelper.getContentTop(), right, childTop, backgroundPaint);
        canvas.drawRect(left, childTop, right, metricsHelper.getContentBottom(), paint);
    }
}
