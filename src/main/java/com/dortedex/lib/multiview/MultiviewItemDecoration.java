/*
 * Adds the same inset on all four sides of every item, whatever its position or the layout state.
 */
package com.dortedex.lib.multiview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a one-density-pixel gap on every side of each tile, so neighbouring tiles are two apart.
 */
public class MultiviewItemDecoration extends RecyclerView.ItemDecoration {
    private static final float GAP_DP = 1f;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is rounded to whole pixels; at density 2.75 it is 3 px, and at 1.0 it is 1 px.
        int gap = Math.round(GAP_DP * parent.getResources().getDisplayMetrics().density);
        outRect.set(gap, gap, gap, gap);
    }
}
