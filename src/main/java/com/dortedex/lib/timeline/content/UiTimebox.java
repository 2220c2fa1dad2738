/*
 * Draws one timebox over the child content rows according to its status. While loading it shows
 * the shared stripe bitmap, or a plain loading colour until that bitmap exists. On error it shows
 * a solid error colour, and once done it draws its events as coloured bars. Colours and the bitmap
 * are static, so every timebox shares them, and they must be set before drawing. Status and events
 * are volatile, and the event list is replaced whole, so a drawing thread sees either the old
 * sorted list or the new one.
 */
package com.dortedex.lib.timeline.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dortedex.lib.timeline.TimeDefinition;
import com.dortedex.lib.timeline.Timebox;
import com.dortedex.lib.timeline.TimeboxStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A timebox on screen: striped while loading, the error colour when loading failed, and its
 * events when done. Status and events are set from a loading thread and read when drawing.
 */
public class UiTimebox extends Timebox {

    /** Lower priorities (higher ordinals) are drawn first, so higher ones end up on top. */
    private static final Comparator<UiEvent> DRAW_ORDER = new Comparator<UiEvent>() {
        @Override
        public int compare(UiEvent e1, UiEvent e2) {
            // Reversed comparison of enum ordinals. Example: an event at ordinal 2 sorts before
            // one at ordinal 0. It is therefore painted first, and the ordinal 0 event covers it
            // where they overlap.
            return e2.type.compareTo(e1.type);
        }
    };

    /**
     * Indexed by the event type's ordinal. Types whose ordinal lies past the end of this list are
     * skipped when drawing.
     */
    private static List<Integer> eventColors = new ArrayList<>();
    private static final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint loadingBackgroundPaint = new Paint();
    private static final Paint errorPaint = new Paint();
    /**
     * Stays null until createLoadingIndicatorBitmap runs; loading timeboxes are drawn as a plain
     * rectangle until then.
     */
    private static Bitmap loadingIndicatorBitmap;

    /**
     * Kept per instance because its colour is changed for every event drawn.
     */
    private final Paint eventPaint = new Paint();
    private volatile TimeboxStatus status = TimeboxStatus.LOADING;
    private volatile List<UiEvent> events = Collections.emptyList();

    public UiTimebox(long start, long end, boolean partial) {
        super(start, end, partial);
    }

    /** Colours by priority: index 0 for PRIO_1 and so on. */
    public static void setEventColors(List<Integer> colors) {
        // The list is stored as given, not copied, so later changes to it by the caller appear in
        // the next draw.
        eventColors = colors;
    }

    public static void setTimeboxColors(int loadingStripeColor, int loadingBackgroundColor, int errorColor) {
        stripePaint.setColor(loadingStripeColor);
        loadingBackgroundPaint.setColor(loadingBackgroundColor);
        errorPaint.setColor(errorColor);
    }

    /** Draws the diagonal loading stripes once, for a canvas of the given size. */
    public static void createLoadingIndicatorBitmap(int width, int height, MetricsHelper metricsHelper) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, width, height, loadingBackgroundPaint);
        float stripe = metricsHelper.dp(8);
        Path path = new Path();
        // Each pass adds one parallelogram, one stripe wide, whose top edge is shifted right by
        // the bitmap height. The loop then steps two stripe widths, leaving a gap of equal width.
        // Starting at -height lets the first stripes reach the bottom-left corner. Example: height
        // 40 and stripe 8 start stripes at x = -40, -24, -8 and so on.
        for (float x = -height; x < width; x += 2 * stripe) {
            path.moveTo(x, height);
            path.lineTo(x + stripe, height);
            path.lineTo(x + stripe + height, 0);
            path.lineTo(x + height, 0);
            path.close();
        }
        // All stripes are in the single path, so one draw call fills them.
        canvas.drawPath(path, stripePaint);
        loadingIndicatorBitmap = bitmap;
    }

    public TimeboxStatus getStatus() {
        return status;
    }

    public void setStatus(TimeboxStatus status) {
        this.status = status;
    }

    public boolean isDone() {
        return status == TimeboxStatus.DONE;
    }

    /**
     * Sorted into a new list, so the caller's list is left untouched and the volatile field only
     * ever receives a finished, sorted list.
     */
    public void setEvents(List<UiEvent> events) {
        List<UiEvent> sorted = new ArrayList<>(events);
        Collections.sort(sorted, DRAW_ORDER);
        this.events = sorted;
    }

    public List<UiEvent> getEvents() {
        return events;
    }

    public void draw(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel, MetricsHelper metricsHelper) {
        // A timebox wholly outside the visible range draws nothing.
        if (!timeDefinition.isVisible(start, end)) {
            return;
        }
        long visibleStart = timeDefinition.getVisibleStartTimeMillis();
        float left = toX(timeDefinition.getVisibleBoundedStart(start), visibleStart, millisPerPixel);
        float right = toX(timeDefinition.getVisibleBoundedEnd(end), visibleStart, millisPerPixel);
        int top = metricsHelper.getChildContentTop();
        int bottom = metricsHelper.getChildContentBottom();
        switch (status) {
            case LOADING:
                if (loadingIndicatorBitmap != null) {
                    canvas.save();
                    // The bitmap is always placed at the canvas origin and clipped to this
                    // timebox. Neighbouring loading timeboxes therefore line up as one continuous
                    // stripe pattern rather than each starting its own.
                    canvas.clipRect(left, top, right, bottom);
                    canvas.drawBitmap(loadingIndicatorBitmap, 0, 0, null);
                    // Restoring removes the clip, so later drawing is not confined to this
                    // timebox.
                    canvas.restore();
                } else {
                    canvas.drawRect(left, top, right, bottom, loadingBackgroundPaint);
                }
                break;
            case ERROR:
                canvas.drawRect(left, top, right, bottom, errorPaint);
                break;
            case DONE:
                drawEvents(canvas, timeDefinition, millisPerPixel, metricsHelper);
                break;
            default:
                break;
        }
    }

    private void drawEvents(Canvas canvas, TimeDefinition timeDefinition, float millisPerPixel,
                            MetricsHelper metricsHelper) {
        long visibleStart = timeDefinition.getVisibleStartTimeMillis();
        // Events use the golden child-content top and bottom rather than the child rows used for
        // the loading and error states.
        int top = metricsHelper.getGoldenChildContentTop();
        int bottom = metricsHelper.getGoldenChildContentBottom();
        for (UiEvent event : events) {
            int index = event.type.ordinal();
            // This check also keeps eventColors.get below from going out of range, including while
            // no colours have been set yet.
            if (index >= eventColors.size() || !timeDefinition.isVisible(event.start, event.end)) {
                continue;
            }
            float left = toX(timeDefinition.getVisibleBoundedStart(event.start), visibleStart, millisPerPixel);
            // Example: a 200 ms event at 1000 ms per pixel spans 0.2 px; the next step widens it
            // to 1 px.
            float right = toX(timeDefinition.getVisibleBoundedEnd(event.end), visibleStart, millisPerPixel);
            // Short events still get one pixel.
            right = Math.max(right, left + 1);
            eventPaint.setColor(eventColors.get(index));
            canvas.drawRect(left, top, right, bottom, eventPaint);
        }
    }

    private static float toX(long timeMillis, long visibleStartMillis, float millisPerPixel) {
        // Example: a time 5000 ms after the visible start, at 50 ms per pixel, lies at x = 100.
        return (timeMillis - visibleStartMillis) / millisPerPixel;
    }
}
