/*
 * Shows a site as a vertical list with one row per alarm zone, where each row holds a grid of
 * camera streams, plus an optional trailing row for cameras that belong to no zone. The list stays
 * empty until updateAlarmZones runs, either when called directly or when the observed SiteProvider
 * reports SITE_REFRESH_SUCCESS; each run rebuilds every row view model and redraws the list. Row
 * ids come from the alarmZoneIds map, which survives each rebuild, so a zone keeps its id across
 * refreshes. Streams start and stop per row as rows attach to or detach from the window, or for
 * all rows at once through updateStreams.
 */
package com.dortedex.avhs.cameraoverview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.databinding.ListElementCameraOverviewBinding;
import com.dortedex.lib.multiview.MultiviewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

class CameraOverviewListViewAdapter extends RecyclerView.Adapter<CameraOverviewListViewAdapter.ViewHolder> {

    /**
     * Rows with an alarm zone keep the header container; the no-zone row gets the other type and
     * hides it in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_WITH_HEADER = 1;
    private static final int VIEW_TYPE_WITHOUT_HEADER = 2;
    /**
     * Reserved item id for the no-zone row; zone ids count up from 0, so they could only reach
     * this value after Long.MAX_VALUE zones.
     */
    private static final Long NO_ALARM_ZONE_MODEL_ID = Long.MAX_VALUE;

    private final Site site;
    private final SiteProvider siteProvider;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final MultiviewAdapter.MultiviewItemClickListener itemClickListener;
    private final List<AlarmZoneListItemViewModel> listViewModels = new ArrayList<>();

    private final Observer providerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (arg == SiteProvider.ProviderEvent.SITE_REFRESH_SUCCESS) {
                updateAlarmZones();
            }
        }
    };

    /**
     * Maps each alarm zone id to a long assigned in order of first appearance. Entries are never
     * removed, so a zone that disappears and later returns gets its old id back.
     */
    private final Map<String, Long> alarmZoneIds = new HashMap<>();

    CameraOverviewListViewAdapter(
            Site site,
            SiteProvider siteProvider,
            AlarmZonesUpdater alarmZonesUpdater,
            MultiviewAdapter.MultiviewItemClickListener itemClickListener) {

        this.site = site;
        // Stable ids let the RecyclerView match rows by getItemId across notifyDataSetChanged.
        // This relies on every shown zone already having an entry in alarmZoneIds.
        setHasStableIds(true);

        this.itemClickListener = itemClickListener;
        this.siteProvider = siteProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;
        // Registering here rebuilds the rows on each successful site refresh.
        this.siteProvider.addObserver(providerObserver);
    }

    @Override
    public int getItemViewType(int position) {
        return listViewModels.get(position).getAlarmZone() == null ? VIEW_TYPE_WITHOUT_HEADER : VIEW_TYPE_WITH_HEADER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListElementCameraOverviewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.list_element_camera_overview, parent, false);

        if (viewType == VIEW_TYPE_WITHOUT_HEADER) {
            binding.cameraOverviewListViewHeaderContainer.setVisibility(View.GONE);
        }

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.getBinding().setViewModel(listViewModels.get(position));
        // The grid adapter belongs to the row view model, so each rebuild of the view models also
        // brings new grid adapters.
        holder.getBinding().alarmZoneCameraGridView.setAdapter(listViewModels.get(position).getGridAdapter());
        StreamViewGridLayoutManager streamViewGridLayoutManager = new StreamViewGridLayoutManager(GuardianApplication.getContext());
        holder.getBinding().alarmZoneCameraGridView.setLayoutManager(streamViewGridLayoutManager);
        listViewModels.get(position).setGrid(holder.getBinding().alarmZoneCameraGridView);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the adapter unhooks the recycled grid from its previous row before the holder
        // is bound to another position.
        holder.binding.alarmZoneCameraGridView.setAdapter(null);
    }

    @Override
    public int getItemCount() {
        return listViewModels.size();
    }

    @Override
    public long getItemId(int position) {
        // The row without an alarm zone has a null zone and gets the reserved id.
        if (listViewModels.get(position).getAlarmZone() == null) {
            return NO_ALARM_ZONE_MODEL_ID;
        }
        return alarmZoneIds.get(listViewModels.get(position).getAlarmZone().getAlarmZoneId());
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a row's streams once it leaves the window, so only rows on screen keep streaming.
        holder.getBinding().alarmZoneCameraGridView.updateStreams(false);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Starts the row's streams again when it comes back into view.
        holder.getBinding().alarmZoneCameraGridView.updateStreams(true);
    }

    /**
     * Starts or stops the streams of all alarm zone items.
     */
    void updateStreams(boolean shouldStart) {
        // Reaches every row view model, whether attached or not, unlike the per-row attach and
        // detach callbacks.
        for (AlarmZoneListItemViewModel alarmZoneListItemViewModel : listViewModels) {
            alarmZoneListItemViewModel.updateStreams(shouldStart);
        }
    }

    /**
     * Rebuilds the list view model data from the site's sorted alarm zones and calls
     * notifyDataSetChanged. Also called whenever the site has been refreshed successfully.
     */
    void updateAlarmZones() {
        // Every view model is replaced on each call; only the id map carries state over.
        listViewModels.clear();

        List<AlarmZone> alarmZones = site.getAlarmZones();
        // Sorts the list returned by the site in place, so row order follows AlarmZone's natural
        // ordering.
        Collections.sort(alarmZones);

        for (int i = 0; i < alarmZones.size(); i++) {
            AlarmZone alarmZone = alarmZones.get(i);

            if (!alarmZoneIds.containsKey(alarmZone.getAlarmZoneId())) {
                // A new id takes the current map size. Example: a first refresh with zones A and B
                // gives A 0 and B 1; a later refresh with C and A gives C 2 and leaves A at 0.
                alarmZoneIds.put(alarmZone.getAlarmZoneId(), (long) alarmZoneIds.size());
            }

            listViewModels.add(new AlarmZoneListItemViewModel(alarmZone, site, siteProvider, alarmZonesUpdater, itemClickListener));
        }

        if (site.hasVideoSourcesWithoutAlarmZones()) {
            // The null alarm zone marks this as the trailing row for cameras that belong to no
            // zone. getItemViewType and getItemId check for the null zone.
            listViewModels.add(new AlarmZoneListItemViewModel(null, site, siteProvider, alarmZonesUpdater, itemClickListener));
        }

        // A full refresh is needed because the list is rebuilt wholesale rather than item by item.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ListElementCameraOverviewBinding binding;

        private ViewHolder(ListElementCameraOverviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            // Flushes pending binding work as soon as the holder is created.
            binding.executePendingBindings();
        }

        private ListElementCameraOverviewBinding getBinding() {
            return binding;
        }
    }
}
