/*
 * Draws vertical time markers with centered time labels across a timeline canvas. On each draw,
 * getTimeIntervalBetweenMarkers picks a spacing from a fixed list of round intervals. The first
 * marker is aligned to a multiple of that spacing in the device's local time, and further markers
 * step across the width. Line extents and the label baseline come from the shared MetricsHelper,
 * which must already hold updated metrics. Labels fade near the CenterMarker text at the canvas
 * center, and the text of each drawn label is recorded for getLabels.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dortedex.lib.timeline.DateTimeUtil;
import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.TimelineMath;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeIntervalMarkers {
    private TimeDefinition timeDefinition;
    private MetricsHelper metricsHelper;
    private final int labelTextMargin;

    //Sorted large -> small with value in millis.
    private int[] timeResolutionArrayInMillis = new int[]{
            21_600_000,
            14_400_000,
             7_200_000,
             3_600_000,
             1_800_000,
               900_000,
               600_000,
               300_000,
               120_000,
                60_000,
                30_000,
                20_000,
                10_000,
                 5_000
    };
 
    private Paint labelPaint;
    private Paint linePaint;

    private List<String> labels = new ArrayList<>();

    public TimeIntervalMarkers(TimeDefinition timeDefinition, int timeMarkersColor, int timeLineColor, MetricsHelper metricsHelper) {
        this.timeDefinition = timeDefinition;
        this.metricsHelper = metricsHelper;
        // Label baseline sits two label heights below the content top, inside the space
        // MetricsHelper reserves above the child band.
        labelTextMargin = metricsHelper.getContentTop() + metricsHelper.TIME_LABEL_TEXT_HEIGHT * 2;

        setupPaints(timeMarkersColor, timeLineColor);
    }

    public void draw(Canvas canvas, float millisPerPixel) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        labels.clear();

        int timeIntervalInMillis = getTimeIntervalBetweenMarkers(canvasWidth, millisPerPixel);
        long startTime = timeDefinition.getVisibleStartTimeMillis();

        // Distance from the visible start to the next local-time multiple of the interval. For
        // hourly markers and a local start at 10:15, this is 3_600_000 - 900_000 = 2_700_000,
        // putting the first marker at 11:00. A start that is already aligned gives a full
        // interval, not zero.
        int startValue = (int) (timeIntervalInMillis -
                (startTime + TimeZone.getDefault().getOffset(startTime)) % (timeIntervalInMillis));
        float startX = startValue / millisPerPixel;

        float xStep = timeIntervalInMillis / millisPerPixel;
        long markerValue = startTime + startValue;

        String timeReference = DateTimeUtil.convertToTime(markerValue, timeIntervalInMillis);
        float textWidthPx = labelPaint.measureText(timeReference);
        float textWidthPxHalf = textWidthPx / 2;
        // Half the first label's width, turned into time. It is applied to every marker so that a
        // label is drawn only when neither of its edges is out of timeDefinition's bounds.
        int textWidthMillisHalf = (int) (millisPerPixel * textWidthPxHalf);

        int centerX = canvasWidth / 2;
        // Each fade range lies between a half and a full CenterMarker text width from the center.
        // It is widened by half a label so that it follows the label's edge rather than its
        // middle.
        float fadeInLabelStart = centerX - CenterMarker.textWidthPx - textWidthPxHalf;
        float fadeInLabelEnd = centerX - CenterMarker.textWidthPx / 2 - textWidthPxHalf;
        float fadeOutLabelStart = centerX + CenterMarker.textWidthPx / 2 + textWidthPxHalf;
        float fadeOutLabelEnd = centerX + CenterMarker.textWidthPx + textWidthPxHalf;

        // A do-while visits at least one marker even when the first position is already past the
        // width.
        do {
            if (!timeDefinition.isOutOfBounds(markerValue + textWidthMillisHalf) &&
                    !timeDefinition.isOutOfBounds(markerValue - textWidthMillisHalf)) {
                canvas.drawLine(startX, metricsHelper.getChildContentTop(), startX, metricsHelper.getChildContentBottom(), linePaint);

                int alpha;

                if (startX < centerX) {
                    // Left of center the interpolated value is inverted, so the two sides mirror
                    // each other around the center. The result is scaled to an alpha from 0 to
                    // 255.
                    alpha = (int)((1f - TimelineMath.clamp(TimelineMath.interpolate(startX, fadeInLabelStart, fadeInLabelEnd), 1f, 0f) ) * 0xFF);
                }  else {
                    alpha = (int) (TimelineMath.clamp(TimelineMath.interpolate(startX, fadeOutLabelStart, fadeOutLabelEnd), 1f, 0f) * 0xFF);
                }

                labelPaint.setAlpha(alpha);

                String label = DateTimeUtil.convertToTime(markerValue, timeIntervalInMillis);
                labels.add(label);
                canvas.drawText(label, startX, labelTextMargin, labelPaint);
            }
            startX += xStep;
            markerValue += timeIntervalInMillis;
        } while (startX < canvasWidth);
    }

    /**
     * Returns the live list, which the next draw clears and refills.
     */
    public List<String> getLabels() {
        return labels;
    }

    //Calculates the ideal time interval for our time markers.
    private int getTimeIntervalBetweenMarkers(int canvasWidth, float millisPerPixel) {
        int totalTime = timeDefinition.getVisibleTimeIntervalMillis();
        // This is integer division before the conversion to float, e.g. 1080 / 200 = 5.
        float maxNumMarkers = (canvasWidth / metricsHelper.MIN_PIXEL_MARKER_INTERVAL);

        int lastTimeResolution = timeResolutionArrayInMillis[0];
        // Walks from the largest resolution down and stops at the first one that fits at least
        // maxNumMarkers whole intervals into the visible time. If that spacing is narrower than
        // the minimum pixel interval, the previous, larger resolution is returned instead. For one
        // visible hour on 1080 px, 600_000 fits 6 intervals but spans only 180 px, so 900_000 is
        // returned.
        for (final int TIME_RESOLUTION : timeResolutionArrayInMillis) {
            float pxPerTimeResolution = TIME_RESOLUTION / millisPerPixel;
            int numTimeMarkers = (int) (totalTime / TIME_RESOLUTION);

            if (maxNumMarkers <= numTimeMarkers) {
                if (pxPerTimeResolution < metricsHelper.MIN_PIXEL_MARKER_INTERVAL) {
                    return lastTimeResolution;
                } else {
                    return TIME_RESOLUTION;
                }
            }
            lastTimeResolution = TIME_RESOLUTION;
        }

        // Reached only when even 5_000 ms fits fewer than maxNumMarkers intervals; the spacing
        // then gives about three markers across the visible time.
        return totalTime / 3;
    }

    private void setupPaints(int timeMarkersColor, int timeLineColor) {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        // Center alignment makes the x passed to drawText the label's midpoint, which matches the
        // marker line.
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(metricsHelper.TIME_LABEL_TEXT_SIZE);
        labelPaint.setColor(timeMarkersColor);

        linePaint = new Paint();
        linePaint.setColor(timeLineColor);
    }
}
