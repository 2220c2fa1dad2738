/*
 * ItemTouchHelper first calls getMovementFlags to allow dragging. It then calls onSelectedChanged
 * when a drag starts, onMove for each slot the dragged cell passes, and clearView when the cell is
 * released. Each of these is forwarded to the CellActionListener. After removeListener, moves are
 * refused and nothing is reported.
 */
package com.dortedex.lib.ui.recyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-rearrange callback for a RecyclerView in any layout: drags move in all four directions
 * and each step is reported to the listener, which must move its own data. Swiping is left to
 * subclasses.
 */
public abstract class RearrangeCellCallback extends ItemTouchHelper.Callback {

    public interface CellActionListener {
        void onCellSelected(RecyclerView.ViewHolder selected);

        void onCellClear(RecyclerView.ViewHolder viewHolder);

        void onCellMoved(int fromPosition, int toPosition);
    }

    /**
     * Not final, so removeListener can clear it; every callback checks it for null before use.
     */
    private CellActionListener listener;

    public RearrangeCellCallback(CellActionListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are zero, so no swipe gesture is recognised.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (listener == null) {
            // Returning false tells ItemTouchHelper the move did not happen, so the cell stays
            // where it is.
            return false;
        }
        // Positions are read at the moment of each move, so every report is a single step from the
        // dragged cell's current slot to the target's.
        listener.onCellMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A null holder means the drag ended; clearView reports that.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG && listener != null) {
            listener.onCellSelected(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass call resets the cell's drag state before the listener is told.
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onCellClear(viewHolder);
        }
    }
}
