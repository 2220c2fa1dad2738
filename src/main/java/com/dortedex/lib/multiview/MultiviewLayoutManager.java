/*
 * A GridLayoutManager with 2 spans for any non-landscape orientation and 3 for landscape. The span
 * is taken from the configuration at construction, and updateSpan changes it after a configuration
 * change. checkLayoutParams sizes each tile's length along the scroll axis to keep 16:9, from the
 * space left after padding divided by the span count.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of 16:9 tiles with two columns in portrait and three in landscape (rows when the
 * orientation is set to horizontal).
 */
public class MultiviewLayoutManager extends GridLayoutManager {
    private static final int PORTRAIT_SPAN = 2;
    private static final int LANDSCAPE_SPAN = 3;
    private static final float ASPECT_RATIO = 16f / 9f;

    public MultiviewLayoutManager(Context context) {
        super(context, spanFor(context.getResources().getConfiguration()));
    }

    /**
     * setSpanCount requests a new layout, so the grid redraws with the new count.
     */
    public void updateSpan(Configuration configuration) {
        setSpanCount(spanFor(configuration));
    }

    /**
     * Called for every view the RecyclerView hands out, so the tile's length along the scroll
     * direction is set from the span size before it is measured.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        if (getOrientation() == VERTICAL) {
            // For example, 1080 px width with no padding and 2 spans gives 540 px columns, so the
            // height is round(540 / 1.777…) = 304. Before the manager has a size, getWidth is 0
            // and the height is 0.
            int columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / getSpanCount();
            lp.height = Math.round(columnWidth / ASPECT_RATIO);
        } else {
            // For example, 900 px height with 3 spans gives 300 px rows, so the width is round(300
            // × 1.777…) = 533.
            int rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / getSpanCount();
            lp.width = Math.round(rowHeight * ASPECT_RATIO);
        }
        // The layout params are changed in place before the superclass check, so the new size
        // applies even when that check fails.
        return super.checkLayoutParams(lp);
    }

    private static int spanFor(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_SPAN : PORTRAIT_SPAN;
    }
}
