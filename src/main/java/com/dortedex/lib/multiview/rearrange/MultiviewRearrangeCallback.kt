/*
 * Sets up the multiview cell callback so cells move only by long-press drag, never by swipe, and
 * calls removeListener on the base callback when the given lifecycle reaches ON_DESTROY.
 */
package com.dortedex.lib.multiview.rearrange

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback

class MultiviewRearrangeCallback(lifeCycle: Lifecycle, cellActionListener: RearrangeCellCallback.CellActionListener) : RearrangeCellCallback(cellActionListener) {

    init {
        lifeCycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onLifecycleDestroyed() {
                removeListener()
            }
        })
    }

    /**
     * Long-press drag is the only way to start moving a cell, because swiping is turned off below.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // no need to implement swipe dismiss
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }
}
