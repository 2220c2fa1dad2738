package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.streaming.R;
import com.dortedex.lib.streaming.data.DewarpInfo;

/**
 * View to render video in.
 */
public class VideoView extends FrameLayout implements SurfaceProvider, SurfaceListener {
    /**
     * Value used for determine scaling of snapshot after resizing texture view.
     */
    private static final float DOWN_SCALE_VALUE = 0.7f;

    /**
     * Maximum value of the bitmap dimensions in the snapshot.
     */
    private static final float MAX_DIMENSION_VALUE = 512f;

    protected static final int HANDLER_UPDATE_MEDIA_SIZE = 1;

    private Runnable surfaceAvailableRunnable;
    private GenericTextureView textureView;
    private ScaleAndTranslationHandler scaleAndTranslationHandler;
    private GestureDetector gestureDetector;
    private ZoomDetectionListener zoomDetectionListener;
    private View.OnLayoutChangeListener onLayoutChangeListener;
    private MotionActionListener motionActionListener;

    private boolean isUsingCustomGestureDetector;

    private Animation snapshotAnimation;
    private final View animationView;
    private OnTapListener onTapListener;
    private FrameLayout.LayoutParams params;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // The tap counts as consumed only when a listener exists.
            if (onTapListener != null) {
                onTapListener.onTap();
                return true;
            }

            return false;
        }
    };

    /** Surface delivered by the texture view. */
    private volatile Surface surface;

    public Object tagLock = new Object();

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        animationView = new View(getContext());
        animationView.setVisibility(GONE);
        animationView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Add white view for snapshot animation.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(animationView, params);

        gestureDetector = new GestureDetector(context, gestureListener);

        setupSnapshotAnimation();
        // addOnLayoutChangeListener is overridden below, so this listener is not registered on
        // VideoView itself. It is stored and attached to each texture view as it is created. A
        // later call to addOnLayoutChangeListener replaces it.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // redraw the textureview when the layout changes.
                if (textureView != null) {
                    textureView.redraw();
                }
            }
        });
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurfaceAvailableRunnable(Runnable surfaceAvailableRunnable) {
        this.surfaceAvailableRunnable = surfaceAvailableRunnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the full gesture stream flowing to the detector,
        // even when no tap listener is set.
        super.onTouchEvent(event);

        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setDisplaySize(w, h, oldw, oldh);
        }

        // A Handler made with no looper binds to the calling thread, which is the UI thread here.
        // requestLayout is deferred until after the layout pass that reported the size change.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });

        TestDebugSupport.getInstance().updateViewTag(VideoView.this, scaleAndTranslationHandler);
    }

    @Override
    public void surfaceAvailable(Surface surface) {
        this.surface = surface;
        if (surfaceAvailableRunnable != null) {
            // The runnable fires once, for the first surface only, and is then cleared. Later
            // surfaces need a new runnable.
            surfaceAvailableRunnable.run();
            surfaceAvailableRunnable = null;
        }
    }

    @Override
    public void releaseSurface() {
        if (surface != null) {
            // Release happens here, and the field is nulled so that a second call does nothing.
            surface.release();
            surface = null;
        }
    }

    /*
    * Exchange view of texture view.
    * Only allow exchange to occur if needed, return true if so.
    *
    * value of dewarpInfo != null means a dewarp texture view is wanted,
    * null means a no-dewarp texture view is wanted.
     */
    @Override
    public boolean exchangeTexture(DewarpInfo dewarpInfo) {
        // no texture view yet, create one
        if (this.textureView == null) {
            // The swap is only posted here. When this returns true, textureView still refers to
            // the old view until the main looper runs the posted reset.
            triggerExchangeOfTexture(dewarpInfo);
            return true;
        }

        // if the current view is dewarp already, just update the data and no need to change view
        else if (dewarpInfo != null && this.textureView instanceof DewarpTextureView) {
            ((DewarpTextureView) this.textureView).setDewarpInfo(dewarpInfo);
            // Returns false because the existing dewarp view is reused with the new info, and no
            // new surface or handler is created.
            return false;
        }

        // need to exchange the texture view if null input
        else if (dewarpInfo == null && this.textureView instanceof DewarpTextureView) {
            triggerExchangeOfTexture(dewarpInfo);
            return true;
        }

        // current view is non-dewarp
        else if (dewarpInfo != null) {
            // change to dewarp texture view
            triggerExchangeOfTexture(dewarpInfo);
            return true;
        }

        // Covers the case where no dewarp is wanted and the current view is already non-dewarp, so
        // nothing changes.
        return false;
    }

    /**
     * Sets the zoom listener on the {@link ScaleAndTranslationHandler}. This method is deprecated, see {@link #attachZoomDetectionListener(ZoomDetectionListener)}
     * 
     * @param zoomListener the zoom listener
     */
    @Deprecated
    public void setZoomListener(ZoomListener zoomListener) {
        scaleAndTranslationHandler.setZoomListener(zoomListener);
    }

    /**
     * Enables or disables the zoom.
     *
     * @param b enable if true && false if not
     */
    public void setZoomEnabled(boolean b) {
        if (b) {
            // createTextureView always reinstalls the handler as the touch listener, so a new
            // texture view turns zoom back on.
            setOnTouchListener(scaleAndTranslationHandler);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Reset the zoom level.
     */
    public void resetZoomLevel() {
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.resetZoomLevel();
        }
    }

    @Override
    public synchronized void setMediaSize(final int width, final int height) {

        if (scaleAndTranslationHandler != null) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    scaleAndTranslationHandler.setMediaSize(width, height);
                    TestDebugSupport.getInstance().updateViewTag(VideoView.this, scaleAndTranslationHandler);
                }
            };

            // On the main thread the size is applied at once. From any other thread it is posted
            // to this view's handler.
            if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
                run.run();
            } else {
                // getHandler is null while the view is detached, and in that case the media size
                // update is dropped.
                Handler handler = getHandler();
                if(handler != null) {
                    handler.post(run);
                }
            }
        }
    }

    public void setCustomGestureDetector(GestureDetector customGestureDetector) {
        // This flag persists, so every texture view created later also has its handler's detector
        // disabled.
        this.isUsingCustomGestureDetector = true;
        this.gestureDetector = customGestureDetector;

        if (this.scaleAndTranslationHandler != null) {
            this.scaleAndTranslationHandler.disableGestureDetector();
        }
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    /**
     * Take a snapshot of the video and save it with a {@link SaveVideoSnapshotTask}.
     *
     * @param mediaHelper The media helper passed to the save task.
     * @param fileName The file name of the saved snapshot.
     * @param listener The callback for the result of the save.
     */
    public void takeSnapshot(MediaHelper mediaHelper, String fileName, SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener listener) {
        // The white flash runs on the UI thread while the save proceeds in the background.
        animationView.startAnimation(snapshotAnimation);

        SaveVideoSnapshotTask task = new SaveVideoSnapshotTask(getContext(), mediaHelper, fileName,
                textureView, scaleAndTranslationHandler, listener);
        // The thread pool executor lets the save run in parallel with other AsyncTasks instead of
        // queuing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the snapshot taken from the video. The size of the snapshot
     * will be MAX_DIMENSION_VALUE in size maximum.
     *
     * @return {@link Bitmap}
     */
    public Bitmap takeSnapshotFromLastFrame() {
        // With no resize, a 1000x800 texture view gives 700x560. The largest side is capped at
        // 512, giving a scale of 512/700, so about 512x409 after the int cast.
        float width = textureView.getWidth() * DOWN_SCALE_VALUE;
        float height = textureView.getHeight() * DOWN_SCALE_VALUE;

        // Resize rendered bitmap width and height to match the view size then scale it down.
        if (textureView.getWidth() > getWidth() || textureView.getHeight() > getHeight()) {
            float factor = calculateResizeFactor();

            // Calculate the new size.
            width /= factor;
            height /= factor;
        }

        // Worked example: if the texture view is 1000x800 and this view is 500x400, scaling by 0.7
        // gives 700x560. The resize factor max(1, 2, 2) = 2 brings that to 350x280, which is under
        // 512, so the scale stays 1.
        float scale = getDimensionScaleValue(Math.max(width, height));
        width *= scale;
        height *= scale;

        // Truncating to int can drop a pixel from each side.
        Bitmap bitmap = textureView.getBitmap((int) width, (int) height);
        if (bitmap != null) {
            // Convert from ARGB_8888 to RGB_565 to save some space.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        AxisLog.v("Snapshot taken with Width: " + width + " Height: " + height);
        return bitmap;
    }

    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener) {
        this.onLayoutChangeListener = onLayoutChangeListener;

        addCurrentOnLayoutChangeListenerToTextureView();
    }

    @Override
    public void removeOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener) {
        this.onLayoutChangeListener = null;

        if (textureView != null) {
            // Removes the passed listener from the current texture view. The stored field is
            // cleared whatever is passed.
            textureView.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    /**
     * Setup the snapshot animation.
     */
    private void setupSnapshotAnimation() {
        snapshotAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.video_snapshot);
        snapshotAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The white view is only visible while the animation runs.
                animationView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animationView.setVisibility(GONE);
            }
        });
    }

    /**
     * Recreate the {@link GenericTextureView} that gets rendered onto.
     */
    public void resetTexture() {
        removeView(this.textureView);

        // Cleared before createTextureView builds a replacement. The zoom and motion listeners are
        // kept in fields so they can be reapplied to it.
        this.scaleAndTranslationHandler = null;

        createTextureView(null);
    }

    /**
     * Recreate the texture view that gets rendered onto, a {@link DewarpTextureView} if dewarpInfo is not null.
     */
    public void resetTexture(DewarpInfo dewarpInfo) {
        // Same sequence as resetTexture(): the old view is removed, and the handler is rebuilt for
        // the new view.
        removeView(this.textureView);

        this.scaleAndTranslationHandler = null;

        createTextureView(dewarpInfo);
    }

    public void attachZoomDetectionListener(ZoomDetectionListener zoomListener) {
        zoomDetectionListener = zoomListener;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setZoomDetectionListener(zoomListener);
        }
    }

    public void detachZoomDetectionListener() {
        zoomDetectionListener = null;
        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.removeZoomDetectionListener();
        }
    }

    public void attachMotionActionListener(MotionActionListener motionListener) {
        motionActionListener = motionListener;

        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.setMotionActionListener(motionListener);
        }
    }

    public void detachMotionActionListener() {
        motionActionListener = null;

        if (scaleAndTranslationHandler != null) {
            scaleAndTranslationHandler.removeMotionActionListener();
        }
    }

    private void createTextureView(DewarpInfo dewarpInfo) {
        if (dewarpInfo != null) {
            textureView = new DewarpTextureView(getContext(), dewarpInfo);
            // The stored layout listener moves to the new view. The removed view keeps its own
            // registration.
            addCurrentOnLayoutChangeListenerToTextureView();
        }
        else {
            textureView = new GenericTextureView(getContext());
            addCurrentOnLayoutChangeListenerToTextureView();
        }

        textureView.setOnSurfaceAvailableListener(VideoView.this);

        scaleAndTranslationHandler = new ScaleAndTranslationHandler(getContext(), this, textureView);
        // Reapplies the listeners that were stored through attach/detach, which may be null, to
        // the new handler.
        scaleAndTranslationHandler.setZoomDetectionListener(zoomDetectionListener);
        scaleAndTranslationHandler.setMotionActionListener(motionActionListener);

        setOnTouchListener(scaleAndTranslationHandler);

        // A custom detector set earlier must be disabled again on every new handler, because each
        // handler is built fresh.
        if (isUsingCustomGestureDetector) {
            scaleAndTranslationHandler.disableGestureDetector();
        }

        // Shares the centred MATCH_PARENT params made in the constructor.
        addView(textureView, params);
    }

    /**
     * Calculates resize factor to resize textureView to match the view.
     * The factor will always be at least one.
     *
     * @return The resize factor.
     */
    private float calculateResizeFactor() {
        // The outer max keeps the factor at 1 or more, so the division above can only shrink the
        // size, never enlarge it.
        return Math.max(1, Math.max(textureView.getWidth() / (float) getWidth(),
                textureView.getHeight() / (float) getHeight()));
    }

    /**
     * Posts the texture exchange between dewarped and non-dewarped to the main thread.
     * @param dewarpInfo
     *        The new dewarpInfo, or null for a non-dewarped texture view.
     */
    private void triggerExchangeOfTexture(final DewarpInfo dewarpInfo) {
        // The reset touches views, so it is posted to the main looper whatever thread calls
        // exchangeTexture.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resetTexture(dewarpInfo);
            }
        });
    }

    /**
     * Adds onLayoutChangeListener to current TextureView if not null,
     * or adds it to next TextureView that is created.
     */
    private void addCurrentOnLayoutChangeListenerToTextureView() {
        if (textureView != null) {
            if (onLayoutChangeListener != null) {
                textureView.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        }
    }

    /**
     * Test if value is more than the maximum value, if it is then return the maximum value in proportional to the current value.
     * @param value the largest dimension of the snapshot
     * @return scale of value.
     */
    private float getDimensionScaleValue(float value) {
        float scale = 1f;
        // Values at or under 512 keep a scale of 1, so small snapshots are never enlarged.
        if (MAX_DIMENSION_VALUE < value) {
            scale = MAX_DIMENSION_VALUE / value;
        }
        return scale;
    }
}
