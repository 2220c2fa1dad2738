/*
 * Draws a rounded label with the center time and, below it, a vertical line through the child
 * content area at a fixed x. The label is measured again on every draw, because its text and
 * therefore its width change. The width is kept in the static textWidthPx; the constructor
 * measures it once, so the value exists before the first draw.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;

/**
 * The line at the center of the timeline with the center time above it, on the row where the
 * interval labels are (those fade out near it, see TimeIntervalMarkers).
 */
public class CenterMarker {

    /** Width of the center time label including its padding, in pixels. */
    public static float textWidthPx;

    private final MetricsHelper metricsHelper;
    private final int centerX;
    private final int padding;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final RectF labelRect = new RectF();

    public CenterMarker(TimeDefinition timeDefinition, int foregroundColor, int backgroundColor, int lineColor,
                        MetricsHelper metricsHelper, int centerX) {
        this.metricsHelper = metricsHelper;
        this.centerX = centerX;
        padding = metricsHelper.dp(6);
        textPaint.setColor(foregroundColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
        backgroundPaint.setColor(backgroundColor);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(metricsHelper.dp(2));
        updateTextWidth(DateTimeUtil.convertToCenterTime(timeDefinition.getCenterTimeMillis()));
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition) {
        String label = DateTimeUtil.convertToCenterTime(timeDefinition.getCenterTimeMillis());
        float halfWidth = updateTextWidth(label) / 2;
        // The baseline sits two text heights below the content top.
        int baseline = metricsHelper.getContentTop() + metricsHelper.TIME_LABEL_TEXT_HEIGHT * 2;
        // The rect runs from one text height plus half the padding above the baseline down to the
        // child content top, where the line starts. Example: with content top 0, text height 20
        // and padding 12, the baseline is 40 and the rect top is 14.
        labelRect.set(centerX - halfWidth, baseline - metricsHelper.TIME_LABEL_TEXT_HEIGHT - padding / 2f,
                centerX + halfWidth, metricsHelper.getChildContentTop());
        canvas.drawRoundRect(labelRect, padding, padding, backgroundPaint);
        canvas.drawText(label, centerX, baseline, textPaint);
        canvas.drawLine(centerX, metricsHelper.getChildContentTop(), centerX,
                metricsHelper.getChildContentBottom(), linePaint);
    }

    private float updateTextWidth(String label) {
        // Padding is added on both sides: an 80 px text with 12 px padding gives 104.
        textWidthPx = textPaint.measureText(label) + 2 * padding;
        return textWidthPx;
    }
}
