/*
 * Overlays debug text on a StreamView: a status label with the current state and retry count, a
 * Chronometer that times the current playing run, and a two-line history of earlier runs. The
 * static helpers do nothing when given a null overlay. create returns null when info is disabled
 * and no overlay exists yet. handleStateUpdate tracks whether the stream is playing. Entering
 * PLAYING restarts the timer. Leaving it stops the timer and, for runs over one minute, adds the
 * run length and its retries to the history. reset clears all of this state and text.
 */
package com.dortedex.lib.multiview.stream;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.lib.multiview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class StreamViewDebugOverlay {

    /**
     * Each entry pairs a finished run's length in milliseconds with the retries counted for it.
     * Only runs longer than 60 seconds are added.
     */
    private final List<Pair<Long, Integer>> streamingHistory = new ArrayList<>();
    /**
     * True from a transition into PLAYING until the next update with any other state. It decides
     * which branch of handleStateUpdate runs.
     */
    private boolean isStreaming;
    /**
     * Cleared only when a run over a minute is recorded, or on reset. Retries from short runs
     * therefore carry over into the next recorded run.
     */
    private int retryCount;
    private TextView statusText;
    private TextView historyText;
    private Chronometer timer;

    private StreamViewDebugOverlay(StreamView streamView) {
        initViews(streamView);
    }

    /**
     * An existing overlay is reused and reset even when enableInfo is false. A new one is built
     * only when enableInfo is true; otherwise the result is null. Example: create(view, false,
     * existing) returns existing, now reset.
     */
    static StreamViewDebugOverlay create(StreamView streamView, boolean enableInfo, StreamViewDebugOverlay overlay) {
        if (overlay != null) {
            overlay.reset();
            return overlay;
        } else {
            return enableInfo ? new StreamViewDebugOverlay(streamView) : null;
        }
    }

    static void updateState(StreamViewDebugOverlay overlay, StreamViewState state) {
        if (overlay != null) {
            overlay.handleStateUpdate(state);
        }
    }

    static void reset(StreamViewDebugOverlay overlay) {
        if (overlay != null) {
            overlay.reset();
        }
    }

    /**
     * Places the status label at the top start, the timer just after the label, and the history
     * below the label at full width.
     */
    private void initViews(StreamView streamView) {
        Context context = streamView.getContext();

        statusText = new TextView(context);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        statusText.setLayoutParams(statusParams);
        // The timer and history rules refer to the label by id through END_OF and BELOW, so the
        // label needs a generated id.
        statusText.setId(View.generateViewId());

        timer = new Chronometer(context);
        RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        timerParams.addRule(RelativeLayout.END_OF, statusText.getId());
        timer.setLayoutParams(timerParams);

        historyText = new TextView(context);
        // History longer than two lines is cut off by the TextView.
        historyText.setMaxLines(2);
        RelativeLayout.LayoutParams historyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        historyParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        historyParams.addRule(RelativeLayout.BELOW, statusText.getId());
        historyText.setLayoutParams(historyParams);

        applyStreamViewStyle(streamView.getContext(), timer, statusText, historyText);

        streamView.addView(timer);
        streamView.addView(statusText);
        streamView.addView(historyText);
        streamView.requestLayout();
    }

    private void applyStreamViewStyle(Context context, TextView... textViews) {
        Resources res = context.getResources();
        // Dimensions are cut to whole pixels because setPadding takes ints.
        int padding = (int) res.getDimension(R.dimen.item_text_horizontal_padding);
        int bottomPadding = (int) res.getDimension(R.dimen.item_text_bottom_padding);
        for (TextView textView : textViews) {
            textView.setPadding(padding, 0, padding, bottomPadding);
        }

        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX below and is not scaled a second time.
        float textSize = res.getDimensionPixelSize(R.dimen.item_text_size);
        int color, bgColor;

        // Context.getColor exists only from API 23 (M); older devices go through
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColor(R.color.item_text);
            bgColor = context.getColor(R.color.background);
        } else {
            //noinspection deprecation
            color = res.getColor(R.color.item_text);
            //noinspection deprecation
            bgColor = res.getColor(R.color.background);
        }

        for (TextView textView : textViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(color);
            // Draws a shadow in the background colour, offset 3 px right and down with radius 1,
            // to set the text off from the picture beneath.
            textView.setShadowLayer(1, 3, 3, bgColor);
        }
    }

    private void handleStateUpdate(StreamViewState state) {
        // A null state gives an empty label. The suffix uses the count from before this update.
        // Example: not streaming, retryCount 2, state RETRYING shows "RETRYING (2 retries)", and
        // the count then becomes 3.
        String stateText = state != null ? state.name() : "";
        if (retryCount > 0) {
            stateText += " (" + retryCount + " retries)";
        }
        statusText.setText(stateText);

        // Any non-PLAYING state ends a run, RETRYING included. A RETRYING that ends a run stops
        // the timer and is not counted as a retry.
        if (isStreaming && state != StreamViewState.PLAYING) {
            isStreaming = false;

            timer.stop();
            // The timer base was set when playing began, so this gives the run's elapsed
            // milliseconds.
            long runningTime = SystemClock.elapsedRealtime() - timer.getBase();
            // Runs of a minute or less are not recorded and do not clear the retry count.
            if (runningTime > 60_000) {
                streamingHistory.add(new Pair<>(runningTime, retryCount));
                retryCount = 0;
            }
            updateHistoryText();

        } else if (!isStreaming && state == StreamViewState.PLAYING) {
            isStreaming = true;
            // Setting the base to now makes the chronometer count from zero.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();

        } else if (state == StreamViewState.RETRYING) {
            retryCount += 1;
        }
    }

    /**
     * Entries are joined with ", ". Each is optionally prefixed by its retries and shows hours and
     * zero-padded minutes; seconds are dropped. Example: 3,725,000 ms with 2 retries gives "2
     * retries, 1h02m".
     */
    private void updateHistoryText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < streamingHistory.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }

            Pair<Long, Integer> item = streamingHistory.get(i);
            if (item.second > 0) {
                sb.append(item.second)
                        .append(' ')
                        .append(item.second == 1 ? "retry" : "retries")
                        .append(", ");
            }

            int hours = (int) TimeUnit.MILLISECONDS.toHours(item.first);
            // Minutes are taken from what is left after removing whole hours. For 3,725,000 ms,
            // 125,000 ms remain, which is 2 minutes.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(item.first - TimeUnit.HOURS.toMillis(hours));
            // Locale.US keeps the digits ASCII whatever the device locale.
            sb.append(String.format(Locale.US, "%dh%02dm", hours, minutes));
        }
        historyText.setText(sb.toString());
    }

    private void reset() {
        isStreaming = false;
        retryCount = 0;
        streamingHistory.clear();
        // The base is reset before stopping, so the timer shows no elapsed time.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.stop();
        statusText.setText("");
        historyText.setText("");
    }
}
