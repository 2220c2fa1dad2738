/*
 * Turns touches on a parent view into panning, pinch zoom, double-tap zoom and drag rotation of a
 * child view that shows media. onTouch feeds every event to both gesture detectors, then follows
 * one active pointer to add to the pan offset (x, y), and for a DewarpTextureView child also to
 * size-relative drag deltas and a rotation. Pinch and double tap change the zoom through scale(),
 * which keeps the touched point still. update() clamps the offset and then either passes the
 * pending deltas and a 0..1 zoom to DewarpTextureView.navigate, or resizes, scales and translates
 * the child. After ACTION_UP a fling continues through DecelerationHandler, whose callback calls
 * translate() and update() again.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamingMathUtils;
import com.dortedex.lib.util.DecelerationHandler;

public class ScaleAndTranslationHandler implements View.OnTouchListener {

	private static String TAG = "ScaleAndTranslationHandler";

	/**
	 * Passed to VelocityTracker.computeCurrentVelocity, so the fling velocities are in pixels per
	 * millisecond.
	 */
	private static final int TIME_UNIT_MILLIS = 1;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * onScale raises each detector step to this power, so a step of 1.1 becomes 1.21.
	 */
	private static final int ZOOM_SPEED_FACTOR = 2;
	private static final float MAX_SCALE_FACTOR = 10f;

	/**
	 * Width divided by height, replaced whenever setMediaSize gets a new size.
	 */
	private float mediaRatio = 1.7777778f; // 16:9

	private ZoomListener zoomListener;

	private View child;
	private View parent;

	private int mediaWidth = 0, mediaHeight = 0;

	private int textureViewWidth, textureViewHeight;

	/**
	 * Pixel offset of the scaled media's top-left corner inside the parent; adjustX and adjustY
	 * clamp it after each change.
	 */
	private float x = 0.0f, y = 0.0f;
	/**
	 * Drag since the last navigate call, as fractions of the view size; update() subtracts only
	 * the amounts it has sent.
	 */
	private float deltaX = 0.0f, deltaY = 0.0f;
	private float deltaRotation = 0.0f;

	private float scaledWidth = 0.0f, scaledHeight = 0.0f;
	/**
	 * Media size at the scale before the latest setScaleFactor call; scale() needs it to find how
	 * far the focus point moved.
	 */
	private float oldScaledWidth = 0.0f, oldScaledHeight = 0.0f;

	/**
	 * Set by a pinch or double tap and cleared on ACTION_UP after the zoom callback fires.
	 */
	private boolean hasZoomed = false;
	private boolean keepMinumumScaleFactorWhenRotating = false;

	/**
	 * Zoom after the first pinch step of a gesture; later steps compare against it to choose
	 * PINCH_IN or PINCH_OUT.
	 */
	private float zoomStartScaleFactor = 1;

	private float lastTouchX, lastTouchY;
	private int activePointerId = INVALID_POINTER_ID;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private DecelerationHandler decelerationHandler;

	private VelocityTracker velocityTracker;

	private float scaleFactor = 1f;

	private float minScaleFactor = 1f;
	private ZoomDetectionListener.GestureType gestureType;

	private ZoomDetectionListener zoomDetectionListener;

	private MotionActionListener motionActionListener;

	DecelerationHandler.DecelerationCallback decelerationCallbacks = new DecelerationHandler.DecelerationCallback() {
		@Override
		public void translate(float velocityX, float velocityY) {
			ScaleAndTranslationHandler.this.translate(velocityX, velocityY, parent.getWidth(),
					parent.getHeight());
			ScaleAndTranslationHandler.this.update();
		}

		@Override
		public void stopped() {
		}
	};

	public ScaleAndTranslationHandler(Context context, View parent, View child) {
		this.parent = parent;
		this.child = child;

		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new GestureListener());

		decelerationHandler = new DecelerationHandler(decelerationCallbacks);

	}

	public void disableGestureDetector() {
		gestureDetector = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Both detectors see each event before the switch, so isInProgress and the double-tap
		// state already include this event.
		scaleDetector.onTouchEvent(event);
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			activePointerId = event.getPointerId(0);
			final float x, y;

			if (scaleDetector.isInProgress()) {
				x = scaleDetector.getFocusX();
				y = scaleDetector.getFocusY();
			} else {
				x = event.getX();
				y = event.getY();
			}
			lastTouchX = x;
			lastTouchY = y;
			deltaRotation = 0.0f;
			// A new touch stops any fling left from the previous ACTION_UP.
			decelerationHandler.stopAnimation();
			// A tracker is obtained on each ACTION_DOWN and recycled on ACTION_UP.
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);

			// While zoomed in, the parent may not intercept, so it can't take the drag away from
			// panning.
			if (isScaled()) {
				stopParentInterceptTouch();
			}

			break;
		}

		case MotionEvent.ACTION_MOVE:
			// Returns -1 when the tracked pointer is not part of this event, which the bounds
			// check below rejects.
			final int pointerIndex = event.findPointerIndex(activePointerId);
            int count = event.getPointerCount();

			if (pointerIndex >= 0 && pointerIndex < count) {
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                final float xDelta = x - lastTouchX;
                final float yDelta = y - lastTouchY;

                // Rotation builds up only while no pinch is running: it is the angle the touch
                // swept around the view centre since the last event.
                if (!scaleDetector.isInProgress()) {
                    final float centerX = (float) view.getWidth() / 2;
                    final float centerY = (float) view.getHeight() / 2;
                    deltaRotation += angleBetweenTouches(lastTouchX - centerX, lastTouchY - centerY, x - centerX, y - centerY);
                }

                // Deltas are divided by the view's size here, but by the parent's size in the
                // fling callback.
                translate(xDelta, yDelta, view.getWidth(), view.getHeight());

                lastTouchX = x;
                lastTouchY = y;

                velocityTracker.addMovement(event);

                if (isScaled()) {
                    stopParentInterceptTouch();
                } else {
                    letParentInterceptTouch();
                }

                update();
            } else {
                AxisLog.e("Pointer index " + pointerIndex + " out of bounds. Count: " + count);
            }

			break;

		case MotionEvent.ACTION_UP:
			// Runs before the pointer state is cleared so the finished gesture is reported once.
			triggerZoomCallbackIfApplicable();

			activePointerId = INVALID_POINTER_ID;
			velocityTracker.addMovement(event);

			// trigger deceleration yay
			velocityTracker.computeCurrentVelocity(TIME_UNIT_MILLIS);

			// DecelerationHandler calls translate() back with these velocities until it stops.
			decelerationHandler.startAnimation(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());

			velocityTracker.recycle();

			letParentInterceptTouch();
			if (motionActionListener != null) {
				motionActionListener.motionUp();
			}

			break;

		// Cancel only drops the pointer and notifies the listener; no fling starts.
		case MotionEvent.ACTION_CANCEL:
			activePointerId = INVALID_POINTER_ID;
			if (motionActionListener != null) {
				motionActionListener.motionCancel();
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Example: if the tracked finger at index 0 lifts, tracking moves to index 1 and
			// lastTouch takes its position, so the next move does not jump.
			final int pointerIndexUp = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndexUp);
			if (pointerId == activePointerId) {
				final int newPointerIndex = (pointerIndexUp == 0) ? 1 : 0;
				lastTouchX = event.getX(newPointerIndex);
				lastTouchY = event.getY(newPointerIndex);
				activePointerId = event.getPointerId(newPointerIndex);
			}
			break;
		}

		return false;
	}

	public void setMediaSize(int newMediaWidth, int newMediaHeight) {
		AxisLog.d(TAG, "newMediaWidth=" + newMediaWidth + ", newMediaHeight=" + newMediaHeight);

		// A repeated size changes nothing; 1920 by 1080, for example, gives a ratio of 1.7777778.
		if (mediaWidth != newMediaWidth || mediaHeight != newMediaHeight) {
			mediaRatio = (float) newMediaWidth / (float) newMediaHeight;

			mediaWidth = newMediaWidth;
			mediaHeight = newMediaHeight;

			// A DewarpTextureView child keeps its own layout, so only the size and ratio are
			// stored.
			if (child instanceof DewarpTextureView) {
				return;
			}

			adjustMinScaleFactor();
			reset();
			update();
		}
	}


	public void setDisplaySize(int width, int height, int oldWidth, int oldHeight) {
		AxisLog.d(TAG, "width=" + width + ", height=" + height + ", oldWidth=" + oldWidth + ", oldHeight=" + oldHeight);

		decelerationHandler.setHandler(parent.getHandler());

		if (parent.getWidth() == 0 || parent.getHeight() == 0 || mediaWidth == 0 || mediaHeight == 0) {
			return;
		}

		// At the minimum zoom the view resets to the new fit after resizing; otherwise x and y
		// move by half the size change, e.g. width 1080 to 1920 adds 420 to x.
		if (scaleFactor == minScaleFactor) {
			keepMinumumScaleFactorWhenRotating = true;
		} else {
			x += (width - oldWidth) / 2.0f;
			y += (height - oldHeight) / 2.0f;
		}

		adjustMinScaleFactor();

		if (keepMinumumScaleFactorWhenRotating) {
			keepMinumumScaleFactorWhenRotating = false;
			reset();
		}

		update();
	}

	public int getMediaWidth() {
		return mediaWidth;
	}

	public int getMediaHeight() {
		return mediaHeight;
	}


	@Deprecated
	public void setZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	public float getMinScaleFactor() {
		return minScaleFactor;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	private void setScaleFactor(float scaleFactor) {
		// Old sizes come from the previous factor before it is replaced; scale() reads both old
		// and new sizes.
		oldScaledWidth = mediaWidth * this.scaleFactor;
		oldScaledHeight = mediaHeight * this.scaleFactor;

		// adjustScaleFactor then clamps the value between minScaleFactor and MAX_SCALE_FACTOR
		// before listeners and scaled sizes see it.
		this.scaleFactor = scaleFactor;

		adjustScaleFactor();

		if (zoomListener != null) {
			zoomListener.onZoom(this.scaleFactor, minScaleFactor);
		}

		scaledWidth = mediaWidth * this.scaleFactor;
		scaledHeight = mediaHeight * this.scaleFactor;
	}

	public void resetZoomLevel() {
		reset();
		update();
	}

	public void setZoomDetectionListener(ZoomDetectionListener zoomDetectionListener) {
		this.zoomDetectionListener = zoomDetectionListener;
	}

	public void removeZoomDetectionListener() {
		this.zoomDetectionListener = null;
	}

	public void setMotionActionListener(MotionActionListener motionActionListener) {
		this.motionActionListener = motionActionListener;
	}

	public void removeMotionActionListener() {
		this.motionActionListener = null;
	}


	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = (float)Math.pow(detector.getScaleFactor(), ZOOM_SPEED_FACTOR);
			scale(scaleFactor, detector.getFocusX(), detector.getFocusY());

			if (!hasZoomed) {
				zoomStartScaleFactor = ScaleAndTranslationHandler.this.scaleFactor;
				hasZoomed = true;
			}
			gestureType = zoomStartScaleFactor < ScaleAndTranslationHandler.this.scaleFactor ?
					ZoomDetectionListener.GestureType.PINCH_IN : ZoomDetectionListener.GestureType.PINCH_OUT;
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			hasZoomed = true;
			if (isScaled()) {
				gestureType = ZoomDetectionListener.GestureType.DOUBLE_TAP_OUT;
				reset();
			} else {
				// Since the zoom is at its minimum here, the result is min times 10 / (2 * min) =
				// 5, e.g. min 0.5 gives a step of 10 and a zoom of 5.
				float scale = MAX_SCALE_FACTOR / (minScaleFactor * 2);

				AxisLog.d(TAG, "double tap, scale=" + scale +
						", minScaleFactor=" + minScaleFactor +
						", MAX_SCALE_FACTOR=" + MAX_SCALE_FACTOR
						);

				scale(scale, motionEvent.getX(), motionEvent.getY());
				gestureType = ZoomDetectionListener.GestureType.DOUBLE_TAP_IN;
			}

			ScaleAndTranslationHandler.this.update();

			return super.onDoubleTap(motionEvent);
		}
	}


	private void adjustMinScaleFactor() {
		if (child instanceof DewarpTextureView) {
			return;
		}

		// Fits the media inside the parent, scaling to full width when the parent is relatively
		// narrower than the media and to full height otherwise.
		final float parentRatio = safeDivision(parent.getWidth(), parent.getHeight());

		if (parentRatio < mediaRatio) {
			// Example: a 1080 by 1920 parent (ratio 0.5625) with 1920 by 1080 media gives min
			// 0.5625 and a 1080 by 607 texture.
			minScaleFactor = (float) parent.getWidth() / mediaWidth;

			textureViewWidth = parent.getWidth();
			textureViewHeight = (int) (textureViewWidth / mediaRatio);
		} else {
			minScaleFactor = (float) parent.getHeight() / mediaHeight;

			textureViewHeight = parent.getHeight();
			textureViewWidth = (int) (textureViewHeight * mediaRatio);
		}

		AxisLog.d(TAG, "minScaleFactor=" + minScaleFactor);

		// Applies the current zoom again so it is clamped against the new minimum.
		setScaleFactor(scaleFactor);
	}


	private float safeDivision(float dividend, float divisor) {
		// Returns 1 for a zero divisor, e.g. a parent not yet measured.
		return divisor != 0 ? dividend / divisor : 1;
	}


	private void translate(float deltaX, float deltaY, float width, float height) {
		x += deltaX;
		y += deltaY;

		// During a pinch, focus movement shifts x and y but is not sent as navigation drag.
		if (!scaleDetector.isInProgress()) {
			this.deltaX += deltaX / width;
			this.deltaY += deltaY / height;
		}
	}


	private void scale(float scale, float focusX, float focusY) {
		setScaleFactor(scaleFactor * scale);

		// Moves the offset so the focus point stays under the fingers. Example: x 0, focus 100,
		// width 1000 growing to 2000 gives xd 100, so x becomes -100 and the point 10% across
		// stays at 100.
		float xd = (-x + focusX) / oldScaledWidth * (scaledWidth - oldScaledWidth);
		float yd = (-y + focusY) / oldScaledHeight * (scaledHeight - oldScaledHeight);

		x -= xd;
		y -= yd;
	}

	private void reset() {
		setScaleFactor(minScaleFactor);
	}

	private void update() {
		adjustY();
		adjustX();

		if (child instanceof DewarpTextureView) {
			// Copies the pending values so the values subtracted afterwards match exactly what was
			// sent.
			float deltaRotation = this.deltaRotation;
			float deltaX = this.deltaX;
			float deltaY = this.deltaY;

			((DewarpTextureView) child).navigate(
					deltaX, deltaY, deltaRotation,
					(scaleFactor - minScaleFactor) / (MAX_SCALE_FACTOR - minScaleFactor),
					scaleFactorWhenTextureFillsScreen(parent.getWidth(), parent.getHeight(), mediaWidth, mediaHeight));

			this.deltaX -= deltaX;
			this.deltaY -= deltaY;
			this.deltaRotation -= deltaRotation;

			return;
		}

		// The child must use MarginLayoutParams, and it is sized to the fit at minimum zoom.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

		layoutParams.width = textureViewWidth;
		layoutParams.height = textureViewHeight;
		child.setLayoutParams(layoutParams);

		// A 0/0 ratio falls back to a minimum of 1 and clamps the zoom again.
		if (Float.isNaN(scaleFactor / minScaleFactor)) {
			minScaleFactor = 1;
			adjustScaleFactor();
		}
		// The child is already sized to the minimum zoom, so its view scale is the zoom relative
		// to that minimum.
		child.setScaleX(scaleFactor / minScaleFactor);
		child.setScaleY(scaleFactor / minScaleFactor);

		child.setTranslationX(x + (scaledWidth - parent.getWidth()) / 2);
		child.setTranslationY(y + (scaledHeight - parent.getHeight()) / 2);
	}

	private void adjustScaleFactor() {
		scaleFactor = Math.max(minScaleFactor, Math.min(scaleFactor, MAX_SCALE_FACTOR));
	}

	private void adjustY() {
		// Media smaller than the parent is centred; larger media is kept between -(scaled minus
		// parent) and 0 so no gap shows, e.g. 3000 in 1920 gives -1080 to 0.
		if (scaledHeight < parent.getHeight()) {
			y = (parent.getHeight() - scaledHeight) / 2;
		} else {
			float difference = scaledHeight - parent.getHeight();
			y = Math.max(Math.min(y, 0), -difference);
		}
	}


	private void adjustX() {
		if (scaledWidth < parent.getWidth()) {
			x = (parent.getWidth() - scaledWidth) / 2;
		} else {
			float difference = scaledWidth - parent.getWidth();
			x = Math.max(Math.min(x, 0), -difference);
		}
	}

	private boolean isScaled() {
		return minScaleFactor < scaleFactor;
	}


	private void stopParentInterceptTouch() {
		child.getParent().requestDisallowInterceptTouchEvent(true);
	}


	private void letParentInterceptTouch() {
		child.getParent().requestDisallowInterceptTouchEvent(false);
	}

	private void triggerZoomCallbackIfApplicable() {
		if (hasZoomed) {
			if (zoomDetectionListener != null) {
				zoomDetectionListener.zoomDetected(gestureType);
			}

			// The parent must be a VideoView; the helper does nothing unless its test property is
			// set.
			TestDebugSupport.getInstance().updateViewTag((VideoView) parent, this);

			hasZoomed = false;
		}
	}


	private float scaleFactorWhenTextureFillsScreen(float viewWidth, float viewHeight,
													float mediaWidth, float mediaHeight) {
		// Returns 0 unless the view is relatively narrower than the media; otherwise the ratio of
		// ratios (e.g. 1.7778 / 0.5625, about 3.16) is passed to normalize with the min..MAX range
		// and 0..1.
		float viewRatio = viewWidth / viewHeight;
		float desiredRatio = mediaWidth / mediaHeight;

		if (viewRatio < desiredRatio) {
			return StreamingMathUtils.normalize(desiredRatio / viewRatio, minScaleFactor, MAX_SCALE_FACTOR, 0f,
					1f);
		}

		return 0f;
	}

	private float angleBetweenTouches(float x1, float y1, float x2, float y2) {
		// Subtracts the angle of the second centre-relative point from that of the first, converts
		// to degrees, takes the remainder by 360, then wraps it.
		return StreamingMathUtils.wrap360Degrees((float) (Math.toDegrees(((float) Math.atan2(y1, x1) - (float) Math.atan2(y2, x2))) % 360));
	}
}
