/*
 * Measures itself tall enough to lay out every item instead of scrolling, leaving scrolling to its
 * parent. It also lets the caller switch the multiview view holders of the currently visible items
 * between attached and detached.
 */
package com.dortedex.avhs.cameraoverview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.MultiviewViewHolder;

public class NonScrollableRecyclerView extends RecyclerView {
    public NonScrollableRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to fit
     * the remaining bits while staying effectively unbounded.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Measure with an effectively unbounded height so all items are laid out
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        // Copies the measured height into the layout params so the parent sizes this view to its
        // full content; layout params must already be set.
        getLayoutParams().height = getMeasuredHeight();
    }

    /**
     * Visits each position from the first to the last visible one and calls attached or detached
     * on holders that are MultiviewViewHolder. Other holders are skipped, and nothing happens
     * without a layout manager, which is cast to LinearLayoutManager.
     */
    void updateStreams(boolean attached) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        if (layoutManager == null) {
            return;
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // With no visible items both positions are NO_POSITION and the loop is skipped.
        if (firstVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem != RecyclerView.NO_POSITION) {
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                View child = layoutManager.findViewByPosition(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = findContainingViewHolder(child);
                    if (holder instanceof MultiviewViewHolder) {
                        MultiviewViewHolder multiviewViewHolder = (MultiviewViewHolder) holder;
                        if (attached) {
                            multiviewViewHolder.attached();
                        } else {
                            multiviewViewHolder.detached();
                        }
                    }
                }
            }
        }
    }
}
