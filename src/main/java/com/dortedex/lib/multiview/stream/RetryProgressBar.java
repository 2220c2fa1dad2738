/*
 * Shows a countdown before a retry: an ObjectAnimator fills the progress bar linearly over the
 * given duration while a java.util.Timer ticks once per second. Each tick is posted to the main
 * thread through a Handler, where it lowers the countdown and refreshes the whole-seconds text.
 * When the countdown reaches zero or below, the timer is cancelled and the listener, if one is
 * set, gets onTimeToRetry. startRetryTimer cancels any earlier timer before scheduling a new one,
 * but stopTimer leaves the animator running.
 */
package com.dortedex.lib.multiview.stream;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.lib.multiview.R;

import java.util.Timer;
import java.util.TimerTask;

public class RetryProgressBar extends RelativeLayout {

    interface RetryListener {
        void onTimeToRetry();
    }

    private static final int PROGRESS_MIN = 0;
    private static final String PROGRESS_PROPERTY = "progress";

    private static final int COUNTDOWN_PERIOD_MILLIS = 1000;

    /**
     * Bound to the main looper so that countdown and the TextView are only touched on the UI
     * thread, never on the Timer's own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int countdown = 0;
    private Timer timer;

    private final ObjectAnimator progressAnimator;
    private final ProgressBar progressBar;
    private final TextView counterText;

    private RetryListener retryListener;

    public RetryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.retry_progress_bar, this, true);

        progressBar = (ProgressBar) layout.findViewById(R.id.the_retry_progress_bar);
        counterText = (TextView) layout.findViewById(R.id.retry_progress_counter_text);

        // The end value is the bar's maximum as read here in the constructor, so the bar fills
        // from 0 to that maximum over the duration set in startRetryTimer.
        progressAnimator = ObjectAnimator.ofInt(progressBar, PROGRESS_PROPERTY, PROGRESS_MIN, progressBar.getMax());
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setAutoCancel(true);
    }

    void startRetryTimer(final int countdownMillis) {
        progressAnimator.setDuration(countdownMillis);
        // With 3500 ms the text starts at "3", then shows "2", "1" and "0" on the first three
        // ticks; the fourth tick brings countdown to -500 and fires the retry at about 4000 ms,
        // after the bar is already full.
        countdown = countdownMillis;
        counterText.setText(stringifyMillisToSeconds(countdownMillis));
        stopTimer();
        progressAnimator.start();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Tick on the main thread so the counter text can be updated
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdown -= COUNTDOWN_PERIOD_MILLIS;
                        if (countdown <= 0) {
                            stopTimer();
                            if (retryListener != null) {
                                retryListener.onTimeToRetry();
                            }
                        } else {
                            counterText.setText(stringifyMillisToSeconds(countdown));
                        }
                    }
                });
            }
        };
        // The first tick comes one period after scheduling, at a fixed rate, so the initial text
        // stays up for a full second.
        timer.scheduleAtFixedRate(task, COUNTDOWN_PERIOD_MILLIS, COUNTDOWN_PERIOD_MILLIS);
    }

    void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, which is why startRetryTimer creates a new
            // one each time; purge drops the cancelled tasks from its queue.
            timer.cancel();
            timer.purge();
        }
    }

    void setColors(int progressColor, int backgroundColor) {
        // SRC_IN keeps each drawable's shape and replaces its colour with the given one.
        progressBar.getProgressDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
        progressBar.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    private String stringifyMillisToSeconds(int millis) {
        // Integer division truncates, so 2500 ms shows "2".
        return String.valueOf(millis / 1000);
    }
}
