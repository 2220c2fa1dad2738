/*
 * Shows the streams from a MultiviewStreamProvider in a RecyclerView. It keeps its own list of the
 * streams that match a name query, and every position, item count and stable id comes from that
 * list. The list is rebuilt from the provider when the query changes. While the adapter is
 * attached, a data observer also rebuilds it whenever a full data-set change is notified.
 * StreamViews are inflated and set up with the current colors, retry mode and connection info,
 * then bound to list entries; attach, detach and recycle events reach them through the view
 * holder. Drag moves reorder the list in place and are passed on to rearrange listeners.
 */
package com.dortedex.lib.multiview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.lib.multiview.rearrange.RearrangeListener;
import com.dortedex.lib.multiview.stream.ConnectionInfo;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.multiview.stream.StreamViewColors;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.ui.recyclerView.RearrangeCellCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Bridge the data in {@link MultiviewStreamProvider} to be displayed in a RecyclerView.
 */
public class MultiviewAdapter extends RecyclerView.Adapter<MultiviewViewHolder> implements
        RearrangeCellCallback.CellActionListener {

    public interface MultiviewItemClickListener {
        void onItemClicked(StreamInfo streamInfo, StreamView streamView);
    }

    private final MultiviewStreamProvider multiviewStreamProvider;
    private final MultiviewItemClickListener listener;
    private ConnectionInfo connectionInfo;
    /**
     * Streams currently shown, in display order. filterCameras and clearFilter replace the whole
     * list, and onCellMoved reorders it in place.
     */
    private List<StreamViewResource> filteredCameras;
    private List<RearrangeListener> rearrangeListeners = new ArrayList<RearrangeListener>();
    /**
     * Last query given to filterCameras, kept so the observer can reapply it after the provider's
     * data changes; null or empty means no filtering.
     */
    private String nameQuery;
    /**
     * Rebuilds the list on a full data-set change so that added or removed streams appear with the
     * current query still applied. Only onChanged is handled, so item-range notifications leave
     * the list as it is.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView
            .AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            filterCameras(nameQuery);
        }
    };
    /**
     * Like connectionInfo and streamViewColors, this is read only in onCreateViewHolder, so
     * changing it affects views created afterwards, not ones already built.
     */
    private boolean useQuickRetry = false;
    private StreamViewColors streamViewColors;

    public MultiviewAdapter(MultiviewStreamProvider multiviewStreamProvider,
            MultiviewItemClickListener listener, Resources resources) {
        this.multiviewStreamProvider = multiviewStreamProvider;
        this.listener = listener;
        // Must follow the provider assignment, since clearFilter reads from it; the list starts
        // with every stream in provider order.
        clearFilter();
        TypedValue snapshotOpacity = new TypedValue();
        // Resolves any reference and reads the dimming value as a float, which becomes the
        // snapshot opacity below.
        resources.getValue(R.dimen.default_item_snapshot_dimming, snapshotOpacity, true);
        this.streamViewColors = new StreamViewColors(
                resources.getColor(R.color.item_background),
                resources.getColor(R.color.item_error_icon),
                resources.getColor(R.color.item_text),
                resources.getColor(R.color.item_progress),
                resources.getColor(R.color.background),
                snapshotOpacity.getFloat());
        // Stable ids come from the stream id in getItemId, so each stream's id must be unique
        // within the list.
        setHasStableIds(true);
    }

    public void setUseQuickRetry(boolean quickRetry) {
        this.useQuickRetry = quickRetry;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setStreamColors(StreamViewColors streamViewColors) {
        this.streamViewColors = streamViewColors;
    }

    @Override
    public MultiviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The stream layout's root must be a StreamView, as the cast below and the view holder's
        // casts assume.
        View view = inflater.inflate(R.layout.stream, parent, false);
        StreamView streamView = (StreamView) view;
        streamView.init(streamViewColors, false);
        streamView.setUseQuickRetry(useQuickRetry);
        streamView.setConnectionInfo(connectionInfo);
        return new MultiviewViewHolder(streamView, listener);
    }

    @Override
    public void onBindViewHolder(MultiviewViewHolder holder, int position) {
        holder.configure(filteredCameras.get(position));
        StreamView streamView = (StreamView) holder.itemView;
        View image = streamView.getSnapshotImageView(false);
        // The stream id serves as the transition name, so each snapshot image gets a distinct name
        // tied to its stream; for example, stream 42 gets "42".
        ViewCompat.setTransitionName(image,
                String.valueOf(filteredCameras.get(position).getStreamInfo().getId()));
    }

    @Override
    public int getItemCount() {
        return filteredCameras.size();
    }

    @Override
    public long getItemId(int position) {
        return filteredCameras.get(position).getStreamInfo().getId();
    }

    @Override
    public void onViewAttachedToWindow(MultiviewViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.attached();
    }

    @Override
    public void onViewDetachedFromWindow(MultiviewViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.detached();
    }

    @Override
    public void onViewRecycled(MultiviewViewHolder holder) {
        super.onViewRecycled(holder);
        // Lets the StreamView release what configure set up before the holder is bound to another
        // stream.
        holder.deConfigure();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The observer is added on attach and removed on detach, so the list only refreshes itself
        // while a RecyclerView uses this adapter.
        registerAdapterDataObserver(dataObserver);
    }

    @Override
    public void onCellSelected(RecyclerView.ViewHolder selected) {

    }

    @Override
    public void onCellClear(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onCellMoved(int fromPosition, int toPosition) {
        // Moves one entry by swapping it step by step toward its target, which shifts the entries
        // in between by one. Example: [A,B,C,D] from 0 to 2 swaps 0/1 then 1/2, giving [B,C,A,D];
        // from 2 to 0 swaps 2/1 then 1/0, giving [C,A,B,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(filteredCameras, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(filteredCameras, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        // Listeners get a read-only view of the live list, not a copy, so later moves show through
        // it. Only this list is reordered; the provider keeps its own order, and the next refilter
        // rebuilds the list in provider order.
        for (RearrangeListener listener : rearrangeListeners) {
            listener.onStreamsRearranged(Collections.unmodifiableList(filteredCameras));
        }
    }

    /**
     * Matches are case-insensitive substrings using the default locale; for example, "door"
     * matches "Front Door". Null or empty shows every stream. The RecyclerView is not notified
     * here.
     */
    public void filterCameras(String name) {
        nameQuery = name;
        if (TextUtils.isEmpty(name)) {
            clearFilter();
        } else {
            filteredCameras = new ArrayList<StreamViewResource>();
            for (int i = 0; i < multiviewStreamProvider.size(); i++) {
                String streamName = multiviewStreamProvider.getStreamViewResource(i)
                        .getStreamInfo().getName().toLowerCase(Locale.getDefault());
                if (streamName.contains(name.toLowerCase(Locale.getDefault()))) {
                    filteredCameras.add(multiviewStreamProvider.getStreamViewResource(i));
                }
            }
        }
    }

    void addRearrangeListener(RearrangeListener listener) {
        rearrangeListeners.add(listener);
    }

    void clearListeners() {
        rearrangeListeners.clear();
    }

    private void clearFilter() {
        filteredCameras = new ArrayList<StreamViewResource>();
        for (int i = 0; i < multiviewStreamProvider.size(); i++) {
            filteredCameras.add(multiviewStreamProvider.getStreamViewResource(i));
        }
    }

}
