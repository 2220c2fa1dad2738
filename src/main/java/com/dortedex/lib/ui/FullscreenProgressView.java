/*
 * Built in code from an Activity. The constructor makes a full-size dimmed frame and centers a
 * vertical column in it, holding a progress bar above a button labelled with the cancel string.
 * The view attaches no click action to the button; callers wire it through getButton and add the
 * view to a parent themselves.
 */
package com.dortedex.lib.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Dimmed overlay filling its parent, with a spinning progress bar and a button below it; it
 * swallows touches so the screen beneath cannot be used while it shows.
 */
public class FullscreenProgressView extends FrameLayout {
    private static final int DIM_COLOR = 0x99000000;
    private static final float ELEVATION_DP = 16f;

    private final Button button;

    public FullscreenProgressView(Activity activity) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(DIM_COLOR);
        // Being clickable makes the frame consume the touches that reach it, so they do not fall
        // through to views beneath.
        setClickable(true);
        // Converted from dp to pixels using the display density. The elevation lifts the overlay
        // above sibling views with lower elevation.
        setElevation(ELEVATION_DP * getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(activity));
        button = new Button(activity);
        button.setText(R.string.app_cancel);
        content.addView(button);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Button getButton() {
        return button;
    }
}
