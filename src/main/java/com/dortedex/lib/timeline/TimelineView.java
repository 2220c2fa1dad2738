/*
 * Draws a horizontally scrollable and pinch-zoomable timeline around a center time kept by
 * TimeDefinition, and reports time changes, taps, scrolls, zooms and timebox status to registered
 * listeners. Touch events go to a ScaleGestureDetector, a GestureDetector and a drag path; drags
 * turn pixel deltas into millis through millisPerPixel, which onDraw recomputes from the visible
 * interval and canvas width. After a drag the DecelerationHandler keeps the fling going through
 * decelerationCallback, whose stopped() fires the scroll and zoom callbacks. Two runnables move
 * the center over time: playback synced to external timestamps, and an animated jump to a target
 * time. onSizeChanged builds the drawing components that onDraw uses, so it has to run before the
 * first draw. Center time, visible interval and the scrubbing flag are static, so they are shared
 * across instances.
 */
package com.dortedex.lib.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.log.LogFormat;
import com.dortedex.lib.timeline.content.Border;
import com.dortedex.lib.timeline.content.CenterMarker;
import com.dortedex.lib.timeline.content.ContentArea;
import com.dortedex.lib.timeline.content.MetricsHelper;
import com.dortedex.lib.timeline.content.OutOfBoundsArea;
import com.dortedex.lib.timeline.content.PunchInOutArea;
import com.dortedex.lib.timeline.content.TimeIntervalMarkers;
import com.dortedex.lib.timeline.content.UiTimebox;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.util.DecelerationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Timeline View
 *
 */
public class TimelineView extends View implements TimeboxStatusChangedListener {

  /**
   * Fallback for the scrubbing attribute when the layout does not set it.
   */
  private static final boolean DEFAULT_SCRUBBING_ENABLED = false;

  private static final String TAG = "TimelineView";
  /**
   * Marks that no pointer is being tracked. Android pointer ids are never negative, so -1 cannot
   * collide with a real one.
   */
  private static final int INVALID_POINTER_ID = -1;
  private static final int DEFAULT_TIMELINE_LENGTH_DAYS = 7;
  private static final float DEFAULT_BORDER_WIDTH = 2;
  private static final int DEFAULT_SPACE_BOTTOM = 0;
  /**
   * 300000 ms is five minutes. This and the next two values are fallbacks for layout attributes
   * and are passed to TimeDefinition in the constructor.
   */
  private static final int DEFAULT_EXPORT_INTERVAL_MILLIS = 300000;
  private static final int DEFAULT_MAX_EXPORT_INTERVAL_MILLIS = 300000;
  /**
   * 30000 ms is thirty seconds.
   */
  private static final int DEFAULT_MIN_VISIBLE_INTERVAL_MILLIS = 30000;

  /**
   * Four hours, which is 14,400,000 ms. The visible end time is taken modulo this value to detect
   * when scrolling or playback crosses a four-hour boundary counted from the epoch.
   */
  private static final long TIMEBOX_INTERVAL_MILLIS = 4 * 60 * 60 * 1000;

  /** Keep track of the centerTime between instances. */
  private static long savedCenterTime;
  /** Keep track of the visibleTimeInterval between instances. */
  private static int savedWidth;

  /**
   * Static, so every TimelineView shares it. Both setupCustomAttributes and enableScrubbing
   * overwrite it, so the last view inflated or the last call made decides the value for all
   * instances.
   */
  static boolean scrubbingEnabled;

  /**
   * Holds six colors in priority order, prio1 first. The constructor hands the list to
   * UiTimebox.setEventColors, so the list index is the priority index.
   */
  private ArrayList<Integer> prioColors = new ArrayList<Integer>();

  /**
   * Holds the latest jump animation. Each step reposts whatever this field holds at that moment,
   * not necessarily the runnable that is running.
   */
  private AnimateCenterTimeRunnable animateCenterTimeRunnable;

  private int minVisibleIntervalMillis;
  private int defaultExportIntervalMillis;
  private int maxExportIntervalMillis;
  
  private int backgroundColor;
  private float borderWidth;
  private int borderColor;
  private int foregroundColor;
  private int outOfBoundsColor;
  private int punchInOutColor;
  private int centerTimeBackgroundColor;
  private int centerTimeForegroundColor;
  private int centerLineColor;
  private int intervalLineColor;
  private int intervalTextColor;
  private int loadingTimeboxStripeColor;
  private int loadingTimeboxBackgroundColor;
  private int errorTimeboxColor;

  private int spaceBottom;
  private int timelineLengthDays;

  /**
   * Last non-zero canvas width in pixels. It is the divisor for millisPerPixel.
   */
  private int canvasWidth;
  /**
   * Id of the pointer whose x drives dragging, or INVALID_POINTER_ID when none is tracked.
   */
  private int activePointerId;
  /**
   * X position of the last handled event. Each move scrolls by the difference from this value.
   */
  private float lastTouchX;

  /**
   * Set by onSizeChanged when the new size is non-zero. onDraw clears it after rebuilding the
   * UiTimebox loading bitmap at the canvas size, so the bitmap is rebuilt once per size change.
   */
  private boolean shouldCreateLoadingBitmap;

  /**
   * These six drawing components stay null until the first onSizeChanged, and they are rebuilt on
   * every size change.
   */
  private ContentArea contentArea;
  private Border border;
  private OutOfBoundsArea outOfBoundsArea;
  private PunchInOutArea punchInOutArea;
  private CenterMarker centerMarker;
  private TimeIntervalMarkers timeIntervalMarkers;

  /**
   * True from the first scroll or scale of a gesture until timelineStopped. It keeps
   * onUserInteractionStarted from being sent more than once per interaction.
   */
  private boolean userInteractionStarted;

  private ScaleGestureDetector scaleDetector = null;
  private GestureDetector gestureDetector = null;
  private VelocityTracker velocityTracker = null;

  /**
   * Created in onAttachedToWindow, because it needs the view's Handler. It is null before the
   * first attach.
   */
  private DecelerationHandler decelerationHandler;
  private MetricsHelper metricsHelper;
  private TimeDefinition timeDefinition;

  /**
   * Visible interval captured at ACTION_DOWN. When the fling stops, it is compared with the
   * current interval to decide whether onTimelineZoomed fires.
   */
  private int zoomStartVisibleTimeline;
  /**
   * Set by ScaleListener.onScale and cleared by triggerTimelineZoomCallbackIfApplicable. While it
   * is set, the scroll callback is suppressed.
   */
  private boolean hasZoomedInTimeline = false;

  private boolean punchInOutMode;

  private PlayAnimationState playAnimationState = new PlayAnimationState();

  /**
   * The manager is given this view, which implements TimeboxStatusChangedListener.
   */
  private TimeboxManager timeboxManager = new TimeboxManager(this);

  /**
   * Center time when a scroll began; 0 means none is recorded. It is reset only after a scroll
   * callback fires, so short drags under one second add up across gestures.
   */
  private long scrollStartTime = 0;

  /** Real time interval between two pixel columns */
  private float millisPerPixel;

  /**
   * Multiplier on the per-step advance of both the playback runnable and the jump runnable.
   */
  private float playbackSpeed = 1f;

  /**
   * CopyOnWriteArrayList lets a listener add or remove listeners during notification without a
   * ConcurrentModificationException. Each loop iterates over a snapshot.
   */
  private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<TimeChangedListener>();
  private final List<TimelineUserInteractionListener> userInteractionListeners= new CopyOnWriteArrayList<TimelineUserInteractionListener>();
  private final List<CurrentTimeboxStatusChangedListener> currentTimeboxStatusChangedListeners = new CopyOnWriteArrayList<CurrentTimeboxStatusChangedListener>();
  private final List<TimeboxStatusChangedListener> timeboxStatusChangedListeners = new CopyOnWriteArrayList<TimeboxStatusChangedListener>();

  /**
   * Visible end time modulo TIMEBOX_INTERVAL_MILLIS as of the last check. A smaller value on the
   * next check means a four-hour boundary was crossed.
   */
  private long millisSinceLastTimebox = 0;

  /**
   * Fling callback. translate feeds the horizontal offset through scrollTime, just like a drag,
   * and ignores dy.
   */
  DecelerationHandler.DecelerationCallback decelerationCallback = new DecelerationHandler.DecelerationCallback() {
    @Override public void translate(float dx, float dy) {
      scrollTime(dx);
    }

    @Override public void stopped() {
      if (userInteractionStarted) {
        timelineStopped();
      }
      // Order matters here. The scroll callback returns early while the zoom flag is set, and the
      // zoom callback clears that flag. Swapping the two calls would report a scroll after every
      // pinch.
      triggerScrollCallbackIfApplicable();
      triggerTimelineZoomCallbackIfApplicable();
    }
  };

  /**
   * Playback step. It advances the center by a delta from playAnimationState, then reposts itself
   * with a delay from the same state until that state runs out or the end boundary is reached.
   */
  private Runnable playAnimationRunnable = new Runnable() {

    @Override
    public void run() {
      // Timeboxes are refreshed only when the visible end has crossed a four-hour boundary since
      // the last check.
      if (isVisibleEndAtTimeboxStart()) {
        updateUiTimeboxes(false);
      }
      // The state receives the millis per pixel scaled by speed; for example, 100 ms/px at speed 2
      // passes 200.
      long millis = playAnimationState.getDelta(millisPerPixel * playbackSpeed);
      timeDefinition.updateVisibleTimeInterval(millis);
      invalidate();
      // At or past the end, the center is clamped to the boundary and onEndTimeReached is sent.
      // There is no repost, so playback stops and onTimeChanged is not sent for this step.
      if (timeDefinition.getCenterTimeMillis() >= timeDefinition.getEndTimeBoundaryMillis()) {
        AxisLog.v("Animation is at end of timeline. Report end time reached.");
        setCenterTime(timeDefinition.getEndTimeBoundaryMillis());
        for (TimeChangedListener listener : timeChangedListeners) {
          listener.onEndTimeReached();
        }
      } else {
        notifyOnTimeChanged();
        // A null Handler means the view is detached, and the chain then ends.
        if (playAnimationState.hasMillis() && getHandler() != null) {
          getHandler().postDelayed(playAnimationRunnable, playAnimationState.getDelay(millis));
        } else {
          AxisLog.v(TAG, "playAnimation stopped.");
        }
      }
    }
  };

  /**
   * Moves the center toward toTime by a fixed step per posted frame. Intermediate steps do not
   * notify listeners; only the final snap to the target does.
   */
  private class AnimateCenterTimeRunnable implements Runnable {

    // Provides visual feedback to the user that the timeline is indeed moving.
    private static final int ANIMATION_VELOCITY_FACTOR = 50;
    private long toTime;

    //Either -1 or 1 depending on direction.
    private long directionMultiplier;

    public AnimateCenterTimeRunnable(long toTime) {
      this.toTime = toTime;
      // The direction is fixed when the animation is created. A target equal to the current center
      // counts as forward.
      directionMultiplier = (toTime < timeDefinition.getCenterTimeMillis()) ? -1 : 1;
    }

    @Override
    public void run() {
      // Optimize by only doing this if it's needed
      if (isVisibleEndAtTimeboxStart()) {
        updateUiTimeboxes(false);
      }

      long time = timeDefinition.getCenterTimeMillis();
      // millisPerPixel times speed is truncated to a long before the multiplication. For example,
      // 120.7 ms/px at speed 1 gives 120 * 50 = 6000 ms per frame.
      long millis = ((long) (millisPerPixel * playbackSpeed)) * ANIMATION_VELOCITY_FACTOR * directionMultiplier;
      
      long newTime = time + millis;

      // Are we there yet?
      if (newTime * directionMultiplier <= toTime * directionMultiplier) {
        setCenterTime(newTime);
        if (getHandler() != null) {
          getHandler().post(animateCenterTimeRunnable);
        }
      } else {
        // Just go to the exact target position.
        setCenterTime(toTime);
        // Notify everything about the new time.
        notifyOnTimeChanged();
      }
    }
  }

  /**
   * Delegates with null attributes, so every setting comes from the defaults in
   * setupCustomAttributes.
   */
  public TimelineView(Context context) {
    this(context, null);
  }

  /**
   * @param context Main activity context
   * @param attrs   AttributeSet for current expansion
   */
  public TimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes must be read first, because the TimeDefinition arguments and the color fields
    // come from them.
    setupCustomAttributes(attrs);
    // Read saved settings
    if (savedCenterTime != 0 && savedWidth != 0) {
      // Restores the values stored by saveCenterTimeAndWidth, but only when both are non-zero.
      timeDefinition = new TimeDefinition(System.currentTimeMillis(),
          savedCenterTime,
          savedWidth,
          defaultExportIntervalMillis,
          maxExportIntervalMillis,
          minVisibleIntervalMillis,
          timelineLengthDays);
    } else {
      // Used when nothing has been saved, so TimeDefinition chooses the initial center and
      // interval itself.
      timeDefinition = new TimeDefinition(System.currentTimeMillis(),
          defaultExportIntervalMillis,
          maxExportIntervalMillis,
          minVisibleIntervalMillis,
          timelineLengthDays);
    }
    // Built from screen density and the bottom spacing. The height is added later in
    // onSizeChanged.
    metricsHelper = new MetricsHelper(getResources().getDisplayMetrics().density, spaceBottom);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    gestureDetector = new GestureDetector(context, new GestureListener());
    // These setters are called on the UiTimebox class rather than on an instance, and they run on
    // each construction.
    UiTimebox.setEventColors(prioColors);
    UiTimebox.setTimeboxColors(loadingTimeboxStripeColor,
        loadingTimeboxBackgroundColor,
        errorTimeboxColor);
  }

  /**
   * Enables scrubbing for all instances
   *
   * @param enabled Enabled true/false
   */
  public void enableScrubbing(boolean enabled) {
    // Writes the static flag, so the change applies to every instance.
    TimelineView.scrubbingEnabled = enabled;
  }

  /** Update end time, set it to the current time.
   */
  public void updateEndTime() {
    updateEndTime(false);
  }

  /** Update end time, set it to the current time. Rounds off end time down to nearest second
   * when roundOffByOneSecond == true.
   * @param roundOffByOneSecond Round end time down to whole seconds
   */
  public void updateEndTime(boolean roundOffByOneSecond) {
    long timestamp = System.currentTimeMillis();
    if (roundOffByOneSecond) {
      // Integer division truncates, so 12345 becomes 12000.
      timestamp = (timestamp / 1000) * 1000;
    }
    timeDefinition.updateEndTimeBoundary(timestamp);
    invalidate();
  }


  /**
   * Notify TimelineView that the size has changed.
   *
   * @param width  New width
   * @param height New height
   * @param oldWidth Old width
   * @param oldHeight Old height
   */
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);

    // Metrics are updated first, because several of the components built below take metricsHelper.
    metricsHelper.updateMetrics(height);

    contentArea = new ContentArea(backgroundColor);
    border = new Border(borderColor, borderWidth);
    // The center line is placed at half the view width.
    centerMarker  = new CenterMarker(timeDefinition,
        centerTimeForegroundColor,
        centerTimeBackgroundColor,
        centerLineColor,
        metricsHelper,
        width / 2);
    timeIntervalMarkers = new TimeIntervalMarkers(timeDefinition,
        intervalTextColor,
        intervalLineColor,
        metricsHelper);
    outOfBoundsArea = new OutOfBoundsArea(outOfBoundsColor, backgroundColor, metricsHelper);
    punchInOutArea = new PunchInOutArea(punchInOutColor);

    // The loading bitmap is only built for a non-zero size.
    if (width != 0 && height != 0) {
      shouldCreateLoadingBitmap = true;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // getHandler() is only meaningful once the view is attached. onTouchEvent calls
    // decelerationHandler without a null check, so touches depend on this having run.
    decelerationHandler = new DecelerationHandler(decelerationCallback, getHandler());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AxisLog.i(TAG, "Timeline detached.");
    // Pending timeboxes are dropped on detach. Saved center time and width are kept, because they
    // are static.
    timeboxManager.clearTimeboxes();
  }

  public void setFetchTimeboxFromServer(FetchTimeboxFromServer fetchTimeboxWorker) {
    timeboxManager.setFetchTimeboxFromServer(fetchTimeboxWorker);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Both detectors see every event before the drag handling below runs.
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN: {
        if (timeDefinition != null) {
          zoomStartVisibleTimeline = timeDefinition.getVisibleTimeIntervalMillis();
          // Recorded only when no start is pending, so the reference point survives across
          // gestures until a scroll callback fires.
          if (scrollStartTime == 0) {
            scrollStartTime = timeDefinition.getCenterTimeMillis();
          }
        }
        final float x = event.getX();
        lastTouchX = x;
        // Save the ID of this pointer
        activePointerId = event.getPointerId(0);
        // A new touch halts any fling in progress.
        decelerationHandler.stopAnimation();
        velocityTracker = VelocityTracker.obtain();
        // Start tracking the velocity so that we can fling when ACTION_UP
        velocityTracker.addMovement(event);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        // Find the index of the active pointer and fetch its position
        final int pointerIndex = event.findPointerIndex(activePointerId);
        // Uses the tracked pointer's index, because pointer indices can shift when other fingers
        // go down or up.
        final float x = event.getX(pointerIndex);
        float dx;
        dx = x - lastTouchX;
        // During a pinch the drag does not scroll. lastTouchX is still updated, so scrolling
        // resumes without a jump.
        if (!scaleDetector.isInProgress()) {
          scrollTime(dx);
          velocityTracker.addMovement(event);
        }
        lastTouchX = x;
        break;
      }

      case MotionEvent.ACTION_UP: {
        activePointerId = INVALID_POINTER_ID;
        velocityTracker.addMovement(event);
        // A units value of 1 gives velocity in pixels per millisecond.
        velocityTracker.computeCurrentVelocity(1);
        decelerationHandler.startAnimation(velocityTracker.getXVelocity(),
            velocityTracker.getYVelocity());
        velocityTracker.recycle();

        // If the fling produced no movement, the interaction ends here. Otherwise
        // decelerationCallback.stopped ends it when the fling stops.
        if (activePointerId == INVALID_POINTER_ID
            && userInteractionStarted && !decelerationHandler.isMoving()) {
          timelineStopped();
        }

        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        activePointerId = INVALID_POINTER_ID;
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        // Extracts the index of the pointer that lifted from the action bits.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new active pointer and adjust
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          lastTouchX = event.getX(newPointerIndex);
          activePointerId = event.getPointerId(newPointerIndex);
        }
        break;
      }
    }
    // Consumes every event so that the view keeps receiving the rest of the gesture.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    long start = System.currentTimeMillis();

    // Update canvas width if for some reason it changes. Should never happen.
    int newCanvasWidth = canvas.getWidth();
    // A zero width keeps the previous value instead of replacing it.
    if (newCanvasWidth == 0) {
      AxisLog.e(TAG, "newCanvasWidth == 0");
    } else {
      canvasWidth = newCanvasWidth;
    }

    // For example, 3,600,000 ms visible over 1200 px gives 3000 ms per pixel. Scrolling, taps and
    // both runnables read this value between draws.
    millisPerPixel = (float) timeDefinition.getVisibleTimeIntervalMillis() / (float) canvasWidth;
    // Layers are painted in this order, and later ones cover earlier ones: background, interval
    // markers, timeboxes, out-of-bounds area, punch area, center marker, border.
    contentArea.draw(canvas, metricsHelper, timeDefinition, millisPerPixel);
    timeIntervalMarkers.draw(canvas, millisPerPixel);
    // Runs before the timeboxes are drawn, so they can use the bitmap at the current canvas size.
    if (shouldCreateLoadingBitmap) {
      UiTimebox.createLoadingIndicatorBitmap(canvas.getWidth(), canvas.getHeight(), metricsHelper);
      shouldCreateLoadingBitmap = false;
    }

    for (UiTimebox timebox : timeboxManager.getTimeboxes()) {
      timebox.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
    }
    outOfBoundsArea.draw(canvas, timeDefinition, millisPerPixel);
    if (punchInOutMode) {
      punchInOutArea.draw(canvas, timeDefinition, millisPerPixel, metricsHelper);
    }

    centerMarker.draw(canvas, timeDefinition);
    border.draw(canvas, metricsHelper);

    AxisLog.v(TAG, "Time to draw timeline: " + (System.currentTimeMillis() - start));
    // Passes the state just drawn to TestDebugSupport on every frame.
    TestDebugSupport.getInstance()
        .updateViewTag(this, timeDefinition, timeIntervalMarkers,
            timeboxManager.getTimeboxes(), punchInOutMode);
  }

  @Override
  public void onTimeboxStatusChanged(final UiTimebox uiTimebox) {
    // Bundles the redraw and the listener calls so that one task can either run inline or be
    // posted to the UI thread.
    final Runnable statusChangedTask = new Runnable() {
      @Override
      public void run() {
        invalidate();
        // Current-timebox listeners hear only about timeboxes that overlap the center time.
        // General timebox listeners below hear about every change.
        if (timeboxManager.isTimeboxOverlapping(uiTimebox, timeDefinition.getCenterTimeMillis())) {
          for (CurrentTimeboxStatusChangedListener listener : currentTimeboxStatusChangedListeners) {
            listener.onCurrentTimeboxStatusChanged(uiTimebox.getStatus());
          }
        }
        for (TimeboxStatusChangedListener listener : timeboxStatusChangedListeners) {
          listener.onTimeboxStatusChanged(uiTimebox);
        }
      }
    };
    // Listeners and invalidate() must run on the UI thread. Calls from other threads are posted,
    // and kept until the view is attached if it has no Handler yet.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      // run immediately
      statusChangedTask.run();
    } else {
      // Make async
      post(statusChangedTask);
    }
  }

  /**
   * @param listener New listener
   */
  public void addTimeChangedListener(TimeChangedListener listener) {
    // The same listener can be added twice and is then called twice. List.remove removes only the
    // first occurrence.
    timeChangedListeners.add(listener);
  }

  /**
   * @param listener New listener
   */
  public void addTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
    userInteractionListeners.add(listener);
  }

  /**
   * @param listener New listener
   */
  public void addCurrentTimeboxStatusChangedListener(CurrentTimeboxStatusChangedListener listener) {
    currentTimeboxStatusChangedListeners.add(listener);
  }

  /**
   * @param listener Old listener
   */
  public void removeTimeChangedListener(TimeChangedListener listener) {
    timeChangedListeners.remove(listener);
  }

  /**
   * @param listener Old listener
   */
  public void removeTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
    userInteractionListeners.remove(listener);
  }

  /**
   * @param listener Old listener
   */
  public void removeCurrentTimeboxStatusChangedListener(CurrentTimeboxStatusChangedListener listener) {
    currentTimeboxStatusChangedListeners.remove(listener);
  }

  /**
   * @param listener New listener
   */
  public void setTimeChangedListener(TimeChangedListener listener) {
    // Despite the name, this adds a listener and does not replace earlier ones.
    addTimeChangedListener(listener);
  }

  /**
   * @param listener New listener
   */
  public void setTimelineUserInteractionListener(TimelineUserInteractionListener listener) {
    addTimelineUserInteractionListener(listener);
  }

  /**
   * @param listener New listener
   */
  public void setCurrentTimeboxStatusChangedListener(CurrentTimeboxStatusChangedListener listener) {
    addCurrentTimeboxStatusChangedListener(listener);
  }

  /**
   * Check is loading done
   *
   * @return Loading status
   */
  public boolean isLoadingUiEventsDone() {
    // Returns false as soon as any visible timebox is not done. With no timeboxes, or none
    // visible, it returns true.
    for (UiTimebox timebox : timeboxManager.getTimeboxes()) {
      if (timeDefinition.isVisible(timebox.start, timebox.end) && !timebox.isDone()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Get center time
   *
   * @return Center time
   */
  public long getCenterTime() {
    return timeDefinition.getCenterTimeMillis();
  }

  /**
   * Save center time & width values
   */
  public void saveCenterTimeAndWidth() {
    // Stores the visible interval in millis, not a pixel width. The next instance constructed uses
    // both values if both are non-zero.
    savedWidth = timeDefinition.getVisibleTimeIntervalMillis();
    savedCenterTime = timeDefinition.getCenterTimeMillis();
  }

  /**
   * Get visible end time of timeline
   *
   * @return Time in millis
   */
  public long getVisibleEndTime() {
    return timeDefinition.getVisibleEndTimeMillis();
  }

  /**
   * Get visible start time of timeline
   *
   * @return Time in millis
   */
  public long getVisibleStartTime() {
    return timeDefinition.getVisibleStartTimeMillis();
  }

  /**
   * Get end time boundary of timeline
   *
   * @return Time in millis
   */
  public long getEndTime() {
    return timeDefinition.getEndTimeBoundaryMillis();
  }

  /**
   * Get start time boundary of timeline
   *
   * @return Time in millis
   */
  public long getStartTime() {
    return timeDefinition.getStartTimeBoundaryMillis();
  }

  /**
   * Force center time to given time instantly
   *
   * @param toTime Center time
   */
  public void setCenterTime(long toTime) {
    AxisLog.v(TAG, "set center " + LogFormat.millisToString(toTime));
    // The new center is applied as a delta from the current center.
    timeDefinition.updateVisibleTimeInterval(toTime - timeDefinition.getCenterTimeMillis());
    invalidate();
  }

  public void setVisibleTimeInterval(long millis) {
    timeDefinition.setVisibleTimeIntervalMillis(millis);
    invalidate();
  }

  /**
   * playAnimationState decides whether playback starts. The first step runs on the caller's
   * thread; later steps are posted through the view's Handler.
   */
  public void setCenterTimeSyncronizedAnimation(long playAnimationTimestampMillis) {
    AxisLog.v(TAG, "set center animation timestampMillis=" + playAnimationTimestampMillis);
    playAnimationState.update(playAnimationTimestampMillis);
    if (playAnimationState.shouldStart()) {
      // Start animation by running event handler directly
      playAnimationRunnable.run();
    }
  }

  /**
   * Replaces any earlier target. A chain that is already running will repost this new runnable.
   */
  public void animateCenterTime(long toTime) {
    AxisLog.v(TAG, "animate center time timeMillis=" + LogFormat.millisToString(toTime));
    animateCenterTimeRunnable = new AnimateCenterTimeRunnable(toTime);
    //TODO Handler can be null?
    getHandler().post(animateCenterTimeRunnable);
  }

  public void stopPlayAnimation() {
    // Removes a queued playback step. Without a queued step, the playback chain does not continue.
    removeCallbacks(playAnimationRunnable);
  }

  /**
   * Get milli seconds per pixel
   *
   * @return Milli seconds per pixel
   */
  public float getMillisPerPixel() {
    return millisPerPixel;
  }

  /**
   * Clear (cancel) all timeboxes
   */
  public void cancelTimeboxes() {
    timeboxManager.clearTimeboxes();
  }

  /**
   * This public overload always forces a redraw. The internal calls updateUiTimeboxes(false)
   * resolve here, so scrolling, scaling and both runnables force a redraw without fetching from
   * the server.
   */
  public void updateUiTimeboxes(boolean fetchNewFromServer) {
    updateUiTimeboxes(true, fetchNewFromServer);
  }

  public boolean isInPunchInOutMode() {
    return punchInOutMode;
  }

  /**
   * Punches out
   */
  public void setPunchOutTime() {
    // The no-argument form lets TimeDefinition choose the punch-out time.
    timeDefinition.setPunchOutTimeMillis();
    invalidate();
  }

  /**
   * Punches in
   */
  public void setPunchInTime() {
    timeDefinition.setPunchInTimeMillis();
    invalidate();
  }

  /**
   * Punches out at a given time
   */
  public void setPunchOutTime(long timeMillis) {
    timeDefinition.setPunchOutTimeMillis(timeMillis);
    invalidate();
  }

  /**
   * Punches in at a given time
   */
  public void setPunchInTime(long timeMillis) {
    timeDefinition.setPunchInTimeMillis(timeMillis);
    invalidate();
  }

  /**
   * Turns on the punch area drawn in onDraw and resets the export interval to its default.
   */
  public void enablePunchInOutMode() {
    punchInOutMode = true;
    timeDefinition.setDefaultExportInterval();
    invalidate();
  }

  /**
   * Like enablePunchInOutMode, but lets TimeDefinition place the export interval around the center
   * marker.
   */
  public void enablePunchInOutModeMarkerCentered() {
    punchInOutMode = true;
    timeDefinition.setExportIntervalMarkerCentered();
    invalidate();
  }

  public void disablePunchInOutMode() {
    punchInOutMode = false;
    invalidate();
  }

  /**
   * Scales the step size of both the playback runnable and the jump runnable.
   */
  public void setPlaybackSpeed(float playbackSpeed) {
    this.playbackSpeed = playbackSpeed;
  }

  public long getPunchInTimeInMillis() {
    return timeDefinition.getPunchInTimeMillis();
  }

  public long getPunchOutTimeInMillis() {
    return timeDefinition.getPunchOutTimeMillis();
  }

  public boolean isUserInteractionOngoing() {
    return userInteractionStarted;
  }

  /**
   * Checks whether the center time has reached the end time boundary.
   *
   */
  public boolean isAtEndTime() {
    return timeDefinition.getCenterTimeMillis() >= timeDefinition.getEndTimeBoundaryMillis();
  }

  public TimeboxStatus getCurrentTimeboxStatus() {
    // Looks up the timebox at the center time; with none there, the status is UNKNOWN.
    UiTimebox timebox = timeboxManager.getTimebox(timeDefinition.getCenterTimeMillis());
    if (timebox == null) {
      return TimeboxStatus.UNKNOWN;
    }
    return timebox.getStatus();
  }

  public void setWeekDayModeEnabled(boolean weekDayModeEnabled) {
    // DateTimeUtil is called statically, so this setting is not limited to this view.
    DateTimeUtil.setWeekDayModeEnabled(weekDayModeEnabled);
  }

  /**
   * Package-private listener list. Entries are notified from onTimeboxStatusChanged for every
   * timebox change.
   */
  void addTimeboxStatusChangedListener(TimeboxStatusChangedListener timeboxStatusChangedListener) {
    timeboxStatusChangedListeners.add(timeboxStatusChangedListener);
  }

  void removeTimeboxStatusChangedListener(TimeboxStatusChangedListener timeboxStatusChangedListener) {
    timeboxStatusChangedListeners.remove(timeboxStatusChangedListener);
  }

  private void clickInTimeline(float x) {
    // Converts the tap x into a span one pixel column wide. With a visible start of 1,000,000, x =
    // 10.4 and 3000 ms/px, the span runs from 1,031,200 to 1,034,200.
    long startTimeMillis = timeDefinition.getVisibleStartTimeMillis() + (long) (x * millisPerPixel);
    long endTimeMillis = startTimeMillis + (long) (millisPerPixel);
    for (TimelineUserInteractionListener listener : userInteractionListeners) {
      listener.onTimelineClick(startTimeMillis, endTimeMillis);
    }
  }

  private void scrollTime(float dx) {
    // If the move would push the center out of bounds, the whole move is ignored and there is no
    // redraw.
    if (!timeDefinition.isCenterTimeOutOfBounds(dx)) {
      // The sign is flipped, so dragging right moves the center earlier. For example, 5 px at 3000
      // ms/px gives -15000 ms.
      int deltaTimeMillis = Math.round(-1f * dx * millisPerPixel);
      timeDefinition.updateVisibleTimeInterval(deltaTimeMillis);
      updateUiTimeboxes(false);
      // Resyncing here keeps the next runnable check from seeing a boundary crossing that this
      // scroll already handled.
      millisSinceLastTimebox = getTimeSinceLastTimebox();

      // Non zero direction?
      if (dx != 0) {
        if (!userInteractionStarted) {
          userInteractionStart();
        }
        notifyOnTimeChanged();
      }
      invalidate();
    }
  }

  private void updateUiTimeboxes(boolean forceRedraw, boolean fetchNewFromServer) {
    timeboxManager.updateUiTimeboxes(timeDefinition,
        millisPerPixel,
        forceRedraw,
        fetchNewFromServer);
  }

  private void userInteractionStart() {
    userInteractionStarted = true;
    for (TimelineUserInteractionListener listener : userInteractionListeners) {
      listener.onUserInteractionStarted();
    }
  }

  private void timelineStopped() {
    userInteractionStarted = false;
    for (TimelineUserInteractionListener listener : userInteractionListeners) {
      listener.onTimelineStopped();
    }
  }

  /**
   * Reads every layout attribute, falling back to the defaults above. The constructor calls it
   * before building TimeDefinition, which depends on these values.
   */
  private void setupCustomAttributes(AttributeSet attributeSet) {
    TypedArray ta =
        getContext().obtainStyledAttributes(attributeSet, R.styleable.TimelineView);
    defaultExportIntervalMillis = ta.getInt(R.styleable.TimelineView_axis_defaultExportIntervalMillis, DEFAULT_EXPORT_INTERVAL_MILLIS);
    maxExportIntervalMillis = ta.getInt(R.styleable.TimelineView_axis_maxExportIntervalMillis, DEFAULT_MAX_EXPORT_INTERVAL_MILLIS);
    minVisibleIntervalMillis = ta.getInt(R.styleable.TimelineView_axis_minVisibleTimeIntervalMillis,
        DEFAULT_MIN_VISIBLE_INTERVAL_MILLIS);
    timelineLengthDays =
        ta.getInt(R.styleable.TimelineView_axis_timelineLengthDays, DEFAULT_TIMELINE_LENGTH_DAYS);
    scrubbingEnabled =
        ta.getBoolean(R.styleable.TimelineView_axis_scrubbingEnabled, DEFAULT_SCRUBBING_ENABLED);

    backgroundColor =
        ta.getColor(R.styleable.TimelineView_axis_contentBackground, Color.WHITE);
    borderColor =
        ta.getColor(R.styleable.TimelineView_axis_borderColor, Color.DKGRAY);
    borderWidth =
        ta.getFloat(R.styleable.TimelineView_axis_borderWidth, DEFAULT_BORDER_WIDTH);
    spaceBottom =
        ta.getDimensionPixelSize(R.styleable.TimelineView_axis_spaceBottom, DEFAULT_SPACE_BOTTOM);
    foregroundColor =
        ta.getColor(R.styleable.TimelineView_axis_foreground, Color.BLACK);
    outOfBoundsColor = ta.getColor(R.styleable.TimelineView_axis_outOfBoundsColor, Color.GRAY);
    punchInOutColor = ta.getColor(R.styleable.TimelineView_axis_punchInOutColor,
        getResources().getColor(R.color.export_exclude));
    centerLineColor =
        ta.getColor(R.styleable.TimelineView_axis_centerLineColor, Color.BLACK);
    centerTimeBackgroundColor =
        ta.getColor(R.styleable.TimelineView_axis_centerTimeBackground, Color.LTGRAY);
    centerTimeForegroundColor =
        ta.getColor(R.styleable.TimelineView_axis_centerTimeForeground, Color.BLACK);
    intervalLineColor =
        ta.getColor(R.styleable.TimelineView_axis_intervalLineColor, Color.LTGRAY);
    intervalTextColor =
        ta.getColor(R.styleable.TimelineView_axis_intervalTextColor, foregroundColor);
    // The order of these additions sets the priority index in prioColors.
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio1EventColor,
            getResources().getColor(R.color.event_unknown))
    );
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio2EventColor, Color.RED)
    );
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio3EventColor, Color.BLUE)
    );
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio4EventColor, Color.DKGRAY)
    );
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio5EventColor, Color.TRANSPARENT)
    );
    prioColors.add(
            ta.getColor(R.styleable.TimelineView_axis_prio6EventColor, Color.TRANSPARENT)
    );
    loadingTimeboxStripeColor =
        ta.getColor(R.styleable.TimelineView_axis_loadingTimeboxStripeColor, Color.GRAY);
    loadingTimeboxBackgroundColor =
        ta.getColor(R.styleable.TimelineView_axis_loadingTimeboxBackgroundColor, Color.LTGRAY);

    errorTimeboxColor =
        ta.getColor(R.styleable.TimelineView_axis_errorTimeboxColor,
            getResources().getColor(R.color.timebox_error));

    // Returns the TypedArray so the framework can reuse it, and no attribute is read after this.
    ta.recycle();
  }

  private long getTimeSinceLastTimebox() {
    long visibleEndTimeInMillis = timeDefinition.getVisibleEndTimeMillis();
    // For example, a visible end of 18,000,000 ms gives 18,000,000 % 14,400,000 = 3,600,000.
    return visibleEndTimeInMillis % TIMEBOX_INTERVAL_MILLIS;
  }

  private boolean isVisibleEndAtTimeboxStart() {
    long timeSinceLastTimebox = getTimeSinceLastTimebox();
    // Also stores the new value, so a second call right after returns false. For example, a
    // previous value of 14,000,000 and a current one of 200,000 returns true.
    boolean result = millisSinceLastTimebox > timeSinceLastTimebox;
    millisSinceLastTimebox = timeSinceLastTimebox;
    return result;
  }

  /**
   * Notifies the time changed listeners of the current center time.
   */
  private void notifyOnTimeChanged() {
    for (TimeChangedListener listener : timeChangedListeners) {
      listener.onTimeChanged(timeDefinition.getCenterTimeMillis());
    }
  }

  /**
   * onTimelineZoomed fires only if the interval differs from the one at ACTION_DOWN, and the flag
   * is cleared either way.
   */
  private void triggerTimelineZoomCallbackIfApplicable() {
    if (hasZoomedInTimeline) {
      long currentVisibleTimeline = timeDefinition.getVisibleTimeIntervalMillis();
      if (zoomStartVisibleTimeline != currentVisibleTimeline) {
        for (TimelineUserInteractionListener listener : userInteractionListeners) {
          listener.onTimelineZoomed();
        }
      }
      hasZoomedInTimeline = false;
    }
  }

  private void triggerScrollCallbackIfApplicable() {
    if (hasZoomedInTimeline) {
      return;
    }

    long currentScrollTime = timeDefinition.getCenterTimeMillis();
    long positionDeltaInMillis = currentScrollTime - scrollStartTime;
    // Truncates toward zero, so 1999 ms gives 1 and -999 gives 0. Sub-second moves fire nothing
    // and keep scrollStartTime, so they add up.
    int positionDeltaInSeconds = (int) (positionDeltaInMillis / 1000);
    if (positionDeltaInSeconds != 0) {
      for (TimelineUserInteractionListener listener : userInteractionListeners) {
        listener.onTimelineScrolled(positionDeltaInSeconds);
      }
      // The reset lets the next ACTION_DOWN record a fresh starting point.
      scrollStartTime = 0;
    }
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * The fifth power speeds up zooming; a pinch factor of 1.1 becomes about 1.61.
     */
    private static final int POWER_ZOOM_FACTOR = 5;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      hasZoomedInTimeline = true;
      // Raise the scale factor to the power of POWER_ZOOM_FACTOR to make zooming faster.
      float powerScaleFactor = (float) Math.pow(detector.getScaleFactor(), POWER_ZOOM_FACTOR);
      // This is the float overload, which takes the scaled factor. It is separate from the long
      // overload that shifts the center by a delta.
      timeDefinition.updateVisibleTimeInterval(powerScaleFactor);

      if (!userInteractionStarted) {
        userInteractionStart();
      }
      updateUiTimeboxes(false);
      // Resyncs the boundary tracker after the zoom has moved the visible end.
      millisSinceLastTimebox = getTimeSinceLastTimebox();
      invalidate();

      return true;
    }
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
      AxisLog.v(TAG, "onSingleTapConfirmed()");
      // Confirmed single taps only. The detector waits to rule out a double tap, and a drag does
      // not count as a tap.
      clickInTimeline(event.getX());
      return super.onSingleTapConfirmed(event);
    }
  }
}
