package com.dortedex.lib.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dortedex.lib.ptz.communication.PtzCommunicator;

/**
 * Hosts the PTZ touch layer and forwards configuration to it.
 */
public class PtzView extends FrameLayout {

    private final PtzControlView ptzControlView;

    public PtzView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ptzControlView = new PtzControlView(context);
        addView(ptzControlView);
    }

    /**
     * Set this view's PTZ communicator to your own implementation of PtzCommunicator. This view will
     * then send PTZ commands through your PTZ implementation.
     */
    public void setPtzCommunicator(PtzCommunicator ptzCommunicator) {
        // Each call wraps the communicator in a new coordinator, replacing the previous one.
        ptzControlView.setPtzCoordinator(new PtzCoordinator(ptzCommunicator));
    }

    /**
     * The PTZ commands a sent relative the given size of its view. If your view is being parented
     * to, e g, an image that is smaller than the view, this adjusted to the actual size of the
     * image so that the PTZ commands are sent relative to the correct size.
     */
    public void resizeControlView(int left, int top, int right, int bottom) {
        ptzControlView.setSize(left, top, right, bottom);
    }

    /**
     * Set if it should be possible to interact with the PTZ view or not.
     */
    public void setControlViewActive(final boolean enableControlView) {
        // Posted so it can be called from any thread; GONE also stops touch input.
        post(new Runnable() {
            @Override
            public void run() {
                ptzControlView.setVisibility(enableControlView ? VISIBLE : GONE);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes all touches so they do not pass to views beneath while the control layer is
        // hidden.
        return true;
    }
}
