/*
 * Paints two rectangles over the child content rows: one from the left edge to the punch-in
 * position, and one from the punch-out position to the right edge. Both positions come from the
 * visible start and millisPerPixel, and are clamped to the canvas width.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.TimeDefinition;

/**
 * In export mode, shades what lies outside the punch-in/punch-out range.
 */
public class PunchInOutArea {

    private final Paint paint = new Paint();

    public PunchInOutArea(int color) {
        paint.setColor(color);
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
        long visibleStart = timeDefinition.getVisibleStartTimeMillis();
        int width = canvas.getWidth();
        // Example: a punch-in before the visible start gives a negative x, which is clamped to 0,
        // so the left rectangle has no width. A punch-out past the right edge gives an empty right
        // rectangle.
        float inX = Math.max(0, Math.min(width, (timeDefinition.getPunchInTimeMillis() - visibleStart) / millisPerPixel));
        float outX = Math.max(0, Math.min(width, (timeDefinition.getPunchOutTimeMillis() - visibleStart) / millisPerPixel));
        int top = metricsHelper.getChildContentTop();
        int bottom = metricsHelper.getChildContentBottom();
        canvas.drawRect(0, top, inX, bottom, paint);
        canvas.drawRect(outX, top, width, bottom, paint);
    }
}
