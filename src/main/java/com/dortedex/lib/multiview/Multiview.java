/*
 * Sets up a RecyclerView with its own layout manager, item decoration, recycled view pool size and
 * arrow-key handling, and builds item colours from XML attributes that it hands to a
 * MultiviewAdapter when one is set. The arrow keys scroll one item at a time, and updateStreams
 * tells each on-screen view holder whether it is now attached or detached. enableRearrangeCameras
 * adds drag rearranging and a lifecycle observer that clears the adapter's listeners on destroy,
 * so the adapter must be set first or the call throws.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.rearrange.MultiviewRearrangeCallback;
import com.dortedex.lib.multiview.rearrange.RearrangeListener;
import com.dortedex.lib.multiview.stream.StreamViewColors;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

/**
 * Multiview is a class extending RecyclerView, to handle Multiview specific tasks and configurations.
 */

public class Multiview extends RecyclerView {
    /**
     * Passed to GravitySnapHelper in activateGravitySnapHelper; a smaller value makes the snap
     * scroll faster.
     */
    private static final float SCROLL_SPEED = 50f; // Ms per inch.
    /**
     * Applied only to view type 0 in setup.
     */
    private static final int POOL_MAX_SIZE = 16; // Max number of recycled views.

    /**
     * Stays null with the one-argument constructor, since only the attribute constructors call
     * setupCustomAttributes.
     */
    private StreamViewColors streamViewColors;

    /**
     * Maps a snap direction to the Gravity value GravitySnapHelper needs: START for horizontal,
     * TOP for vertical.
     */
    public enum GravitySnap {
        HORIZONTALLY(Gravity.START),
        VERTICALLY(Gravity.TOP);

        private int gravity;

        GravitySnap(int gravity) {
            this.gravity = gravity;
        }

        private int getValue() {
            return gravity;
        }
    }

    public Multiview(Context context) {
        super(context);
        setup();
    }

    public Multiview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
        setupCustomAttributes(attrs);
    }

    public Multiview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
        setupCustomAttributes(attrs);
    }

    /**
     * Walks every position from first to last visible, inclusive, calling attached() when visible
     * is true and detached() otherwise; views outside that range are not touched. The layout
     * manager must be a LinearLayoutManager or the cast throws.
     */
    public void updateStreams(boolean visible) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // With no visible item both ends are NO_POSITION, and returning avoids a loop over invalid
        // positions.
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }

        View view;
        for (int position = firstVisible; position <= lastVisible; position++) {
            view = layoutManager.findViewByPosition(position);
            // A position can have no laid-out view, so null is skipped rather than passed on.
            if (view != null) {
                MultiviewViewHolder viewHolder = (MultiviewViewHolder) findContainingViewHolder(view);
                if (viewHolder != null) {
                    if (visible) {
                        viewHolder.attached();
                    } else {
                        viewHolder.detached();
                    }
                }
            }
        }
    }

    /**
     * Keeps the same first item in view across a change: with item 5 first visible before
     * rotation, updateSpan applies the new span and scrollToPosition(5) brings that item back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MultiviewLayoutManager layoutManager = (MultiviewLayoutManager) getLayoutManager();
        int currentPosition = layoutManager.findFirstVisibleItemPosition();
        layoutManager.updateSpan(newConfig);
        layoutManager.scrollToPosition(currentPosition);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        // Colours are only passed on to MultiviewAdapter; with the one-argument constructor they
        // are null and the adapter keeps its own.
        if (adapter instanceof MultiviewAdapter && streamViewColors != null) {
            ((MultiviewAdapter) adapter).setStreamColors(streamViewColors);
        }
    }

    /**
     * Has no effect unless the adapter is a MultiviewAdapter; after filtering, the whole list is
     * redrawn.
     */
    public void nameFilter(String term) {
        if (getAdapter() instanceof MultiviewAdapter) {
            ((MultiviewAdapter) getAdapter()).filterCameras(term);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requires an adapter to be set, since getAdapter() returns null otherwise.
     */
    public int getAdapterSize() {
        return getAdapter().getItemCount();
    }

    /**
     * Attaches an ItemTouchHelper driven by MultiviewRearrangeCallback and registers the listener;
     * the observer is added before the adapter check.
     */
    public void enableRearrangeCameras(RearrangeListener rearrangeListener, Lifecycle lifecycle) throws IllegalStateException {
        lifecycle.addObserver(lifecycleObserver);

        Adapter adapter = getAdapter();
        if (adapter instanceof MultiviewAdapter) {
            MultiviewAdapter multiviewAdapter = (MultiviewAdapter) adapter;
            setItemTouchHelper(multiviewAdapter, lifecycle);
            multiviewAdapter.addRearrangeListener(rearrangeListener);
        } else {
            throw new IllegalStateException("The adapter must be set before enabling rearrange!");
        }
    }

    public void activateGravitySnapHelper(GravitySnap gravitySnap) {
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(gravitySnap.getValue());
        // A fraction of 1.0 lets one fling travel up to the full size of the list.
        gravitySnapHelper.setMaxFlingSizeFraction(1.0f);
        gravitySnapHelper.setScrollMsPerInch(SCROLL_SPEED);
        gravitySnapHelper.attachToRecyclerView(this);
    }

    /**
     * The layout manager must be in place before any call that casts or reads it, such as
     * onDelegatedKey and updateStreams.
     */
    private void setup() {
        setLayoutManager(new MultiviewLayoutManager(getContext()));
        addItemDecoration(new MultiviewItemDecoration());
        setHasFixedSize(true);

        getRecycledViewPool().setMaxRecycledViews(0, POOL_MAX_SIZE);

        configureDpadNavigation();
    }

    private void setupCustomAttributes(AttributeSet attrs) {
        // The TypedArray is recycled once the colours are read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Multiview);
        TypedValue alpha = new TypedValue();
        // Resolves the default snapshot alpha, used when the XML sets no itemSnapshotAlpha.
        getResources().getValue(R.dimen.default_item_snapshot_dimming, alpha, true);

        // Each colour falls back to a resource colour when its attribute is absent.
        streamViewColors = new StreamViewColors(
                typedArray.getColor(R.styleable.Multiview_axis_itemBackgroundColor, getResources().getColor(R.color.item_background)),
                typedArray.getColor(R.styleable.Multiview_axis_itemErrorTextColor, getResources().getColor(R.color.item_error_icon)),
                typedArray.getColor(R.styleable.Multiview_axis_itemNameTextColor, getResources().getColor(R.color.item_text)),
                typedArray.getColor(R.styleable.Multiview_axis_itemProgressColor, getResources().getColor(R.color.item_progress)),
                typedArray.getColor(R.styleable.Multiview_axis_itemNameTextShadowColor, getResources().getColor(R.color.background)),
                typedArray.getFloat(R.styleable.Multiview_axis_itemSnapshotAlpha, alpha.getFloat()));

        typedArray.recycle();
    }

    /**
     * Handles key-down events only. With 10 items where items 3 to 5 are fully visible, left
     * scrolls to item 2, and right, since 5 < 9, scrolls by the width of item 3. Returns true when
     * the key scrolled the list and false otherwise.
     */
    public boolean onDelegatedKey(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            MultiviewLayoutManager layoutManager = (MultiviewLayoutManager) getLayoutManager();
            int currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

            // No item is fully visible, for instance when a single item is wider than the list, so
            // the key is left unhandled.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentPosition > 0) {
                smoothScrollToPosition(currentPosition - 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && layoutManager.findLastCompletelyVisibleItemPosition() < getAdapter().getItemCount() - 1) {
                View currentView = layoutManager.findViewByPosition(currentPosition);
                if (currentView != null) {
                    smoothScrollBy(layoutManager.getDecoratedMeasuredWidth(currentView), 0);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Routes the view's own key events through onDelegatedKey, so direct focus and forwarded keys
     * behave the same.
     */
    private void configureDpadNavigation() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return onDelegatedKey(i, keyEvent);
            }
        });
    }

    private void setItemTouchHelper(MultiviewAdapter multiviewAdapter, Lifecycle lifecycle) {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MultiviewRearrangeCallback(lifecycle, multiviewAdapter));
        itemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * On ON_DESTROY it clears the MultiviewAdapter's listeners, including those added by
     * enableRearrangeCameras; any other adapter type is left alone.
     */
    private LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onLifecycleDestroyed() {
            if (getAdapter() instanceof MultiviewAdapter) {
                MultiviewAdapter adapter = (MultiviewAdapter) getAdapter();
                adapter.clearListeners();
            }
        }
    };
}
