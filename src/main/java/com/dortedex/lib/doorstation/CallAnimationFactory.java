/*
 * Both animations run for 250 ms on the view's own ViewPropertyAnimator. Implode accelerates to
 * scale 0, and explode overshoots past scale 1 before settling. The returned animator is already
 * configured, and the framework starts it on the next frame unless start() is called earlier.
 * Explode only shows a change on a view that is scaled below 1, such as one that has just
 * imploded.
 */
package com.dortedex.lib.doorstation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Scale animations for the call buttons: implode shrinks a view to nothing, explode grows it to
 * full size. The listener replaces any earlier one on the view's animator, so null clears it.
 */
class CallAnimationFactory {
    private static final long DURATION_MILLIS = 250;

    /**
     * Passes a null listener, so any listener left on this view's animator from an earlier call is
     * removed.
     */
    static ViewPropertyAnimator getImplodeAnimator(View view) {
        return getImplodeAnimator(view, null);
    }

    static ViewPropertyAnimator getImplodeAnimator(View view, Animator.AnimatorListener listener) {
        // view.animate() returns the same animator each time for a view, so a new call retargets a
        // scale that is still running rather than starting a second one.
        return view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(DURATION_MILLIS)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(listener);
    }

    static ViewPropertyAnimator getExplodeAnimator(View view, Animator.AnimatorListener listener) {
        return view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(DURATION_MILLIS)
                .setInterpolator(new OvershootInterpolator())
                .setListener(listener);
    }
}
