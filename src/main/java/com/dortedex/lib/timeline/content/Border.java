/*
 * Paints two filled bands of the given thickness across the full canvas width, one just inside the
 * top and one just inside the bottom of the child content area.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Lines along the top and the bottom of the content area.
 */
public class Border {

    private final Paint paint = new Paint();
    private final float width;

    public Border(int color, float width) {
        this.width = width;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas, MetricsHelper metricsHelper) {
        int canvasWidth = canvas.getWidth();
        int top = metricsHelper.getChildContentTop();
        int bottom = metricsHelper.getChildContentBottom();
        // Both bands lie inside the top and bottom bounds, so they cover the edge of the content
        // instead of extending past it.
        canvas.drawRect(0, top, canvasWidth, top + width, paint);
        canvas.drawRect(0, bottom - width, canvasWidth, bottom, paint);
    }
}
