/*
 * A touch layer that turns gestures into PTZ commands sent through a PtzCoordinator. A confirmed
 * single tap sends a center command with the tap point and the view's size, and flashes a ring
 * there for 800 ms. A pinch draws a circle sized to the finger span while it lasts. On release it
 * sends a center command at the last focus point, then a zoom command with the summed scale
 * change. Every touch throws until setPtzCoordinator has been called.
 */
package com.dortedex.lib.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

import java.util.Timer;
import java.util.TimerTask;

class PtzControlView extends View {

    /**
     * Semi-transparent white in ARGB, shared by every indicator drawn.
     */
    private static final int CENTER_INDICATOR_COLOR = 0x55FFFFFF;
    private static final int CENTER_INDICATOR_RADIUS = 25;
    /**
     * A 50 px stroke centred on radius 25 spans 0 to 50 px from the centre, so the small indicator
     * renders as a filled disc of radius 50.
     */
    private static final int CENTER_INDICATOR_STROKE_WIDTH = 50;
    private static final int CENTER_INDICATOR_TIME_MILLIS = 800;

    private final GestureDetector tapDetector;
    private final ScaleGestureDetector zoomDetector;
    private final Paint indicatorPaint = new Paint();
    /**
     * A single timer thread runs all hide tasks, off the UI thread.
     */
    private final Timer timer;
    private PtzCoordinator ptzCoordinator;
    private float centerIndicatorX;
    private float centerIndicatorY;
    private boolean shouldShowCenterIndicator;
    private float zoomIndicatorX;
    private float zoomIndicatorY;
    private float zoomSpan;
    private float zoomScaleFactor;
    private boolean shouldShowZoomIndicator;
    private TimerTask hideCenterIndicatorTask;

    public PtzControlView(Context context) {
        super(context);

        indicatorPaint.setColor(CENTER_INDICATOR_COLOR);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStrokeWidth(CENTER_INDICATOR_STROKE_WIDTH);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        timer = new Timer();

        tapDetector = new GestureDetector(context, new GestureTap());
        zoomDetector = new ScaleGestureDetector(context, new GestureZoom());
    }

    /**
     * Both detectors see every event, the scale detector first. Returning true consumes
     * ACTION_DOWN, which Android requires for the later events of the gesture to arrive.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (ptzCoordinator == null) {
            throw new IllegalStateException("Must use setPtzCommunicator with your own PTZ client" +
                    " to able to send PTZ commands.");
        }

        zoomDetector.onTouchEvent(motionEvent);
        tapDetector.onTouchEvent(motionEvent);

        return true;
    }

    /**
     * Takes edges in parent coordinates. Margins place the view and the size is derived: left 10
     * and right 310 give width 300. The params must be MarginLayoutParams or the cast throws. The
     * layout request is posted to run later on the view's thread.
     */
    void setSize(int left, int top, int right, int bottom) {
        final ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) getLayoutParams();

        params.leftMargin = left;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        params.topMargin = top;
        params.height = bottom - top;
        params.width = right - left;

        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    void setPtzCoordinator(PtzCoordinator ptzCoordinator) {
        this.ptzCoordinator = ptzCoordinator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldShowCenterIndicator) {
            canvas.drawCircle(centerIndicatorX, centerIndicatorY, CENTER_INDICATOR_RADIUS,
                    indicatorPaint);
        }

        if (shouldShowZoomIndicator) {
            // The outer radius is half the current finger span, so it matches the distance between
            // fingers. Example: span 400 gives radius 200.
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, zoomSpan / 2, indicatorPaint);
            canvas.drawCircle(zoomIndicatorX, zoomIndicatorY, CENTER_INDICATOR_RADIUS,
                    indicatorPaint);
        }
    }

    private void placeCenterIndicator(float x, float y) {
        centerIndicatorX = x;
        centerIndicatorY = y;
        shouldShowCenterIndicator = true;

        // Cancelling the pending hide keeps the ring for a full 800 ms after the latest tap. A new
        // TimerTask is needed because java.util.Timer refuses to schedule a task twice.
        if (hideCenterIndicatorTask != null) {
            hideCenterIndicatorTask.cancel();
        }
        hideCenterIndicatorTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so postInvalidate is used instead of invalidate.
                shouldShowCenterIndicator = false;
                postInvalidate();
            }
        };
        timer.schedule(hideCenterIndicatorTask, CENTER_INDICATOR_TIME_MILLIS);

        invalidate();
    }

    private boolean placeZoomIndicator(ScaleGestureDetector detector) {
        zoomIndicatorX = detector.getFocusX();
        zoomIndicatorY = detector.getFocusY();
        zoomSpan = detector.getCurrentSpan();
        invalidate();

        // Returning true marks the event handled. ScaleGestureDetector then measures the next
        // scale factor from this event, which is why the changes are summed per event.
        return true;
    }

    private PtzPoint getPoint(MotionEvent motionEvent) {
        // Coordinates are relative to this view and rounded to whole pixels.
        return new PtzPoint(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
    }

    private class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A double tap does not trigger this, so it sends no command.
            AxisLog.d("PTZ onTouchEvent " + e.getX() + " " + e.getY());
            ptzCoordinator.executeCommand(
                    new PtzCenterCommand(getPoint(e), new PtzSize(getWidth(), getHeight())));

            placeCenterIndicator(e.getX(), e.getY());

            return true;
        }
    }

    private class GestureZoom extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = true;
            zoomScaleFactor = getZoomScaleFactorDifference(detector);
            return placeZoomIndicator(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Per-event changes are added, not multiplied. Factors 1.1 then 1.2 give 0.3, where
            // compounding would give 0.32.
            zoomScaleFactor += getZoomScaleFactorDifference(detector);
            return placeZoomIndicator(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            shouldShowZoomIndicator = false;

            AxisLog.d("PTZ onScaleEnd " + zoomIndicatorX + " " + zoomIndicatorY +
                    " zoomScaleFactor: " + zoomScaleFactor);

            // The focus is truncated here, while tap points are rounded.
            PtzPoint zoomCenter = new PtzPoint((int) zoomIndicatorX, (int) zoomIndicatorY);
            ptzCoordinator.executeCommand(
                    new PtzCenterCommand(zoomCenter, new PtzSize(getWidth(), getHeight())));
            // The center command is sent before the zoom, at the last focus point.
            ptzCoordinator.executeCommand(new PtzZoomCommand(zoomScaleFactor));

            // Redraws so the zoom circles disappear now that the flag is false.
            invalidate();
        }

        private float getZoomScaleFactorDifference(ScaleGestureDetector detector) {
            // A factor of 1 means no change and gives 0. Pinching in gives a negative value,
            // spreading the fingers a positive one.
            return detector.getScaleFactor() - 1;
        }
    }
}
