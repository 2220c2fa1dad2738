/*
 * Shows sites in sorted order, each wrapped in a SiteListItemViewModel and bound into an inflated
 * data-binding row. Stable ids come from site names: each name not seen before gets the next
 * integer, and the map is never cleared, so a name keeps its id across updateSites calls. The
 * click listener is handed to each item view model rather than attached to rows here.
 */
package com.dortedex.avhs.sites;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.databinding.ListElementSitesBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteListRecyclerViewAdapter extends RecyclerView.Adapter<SiteListRecyclerViewAdapter.ViewHolder> {
    private final List<SiteListItemViewModel> viewModels = new ArrayList<>();
    private final OnItemClickListener listener;
    /**
     * Ids follow first-seen order, numbered by map size, so names "A" then "B" get 0 and 1.
     */
    private final Map<String, Integer> stableSiteAdapterIds = new HashMap<>();

    interface OnItemClickListener {
        void onItemClicked();
    }

    SiteListRecyclerViewAdapter(List<Site> sites, OnItemClickListener listener) {
        this.listener = listener;
        // Must be set before items are observed, and makes RecyclerView use getItemId to track
        // rows.
        setHasStableIds(true);
        updateSites(sites);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ListElementSitesBinding binding = DataBindingUtil.inflate(inflater, R.layout.list_element_sites, parent, false);

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.binding.setViewModel(viewModels.get(position));
    }

    @Override
    public int getItemCount() {
        return viewModels.size();
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the stored id, which updateSites registered for every current name. Two sites
        // with the same name share one id.
        return stableSiteAdapterIds.get(viewModels.get(position).getSite().getName());
    }

    boolean isEmpty() {
        return viewModels.isEmpty();
    }

    private void updateSites(List<Site> sites) {
        viewModels.clear();

        // Sorts the caller's list in place by Site's natural ordering, and the view models are
        // built in that order.
        Collections.sort(sites);

        for (Site site : sites) {
            viewModels.add(new SiteListItemViewModel(site, listener));

            if (!stableSiteAdapterIds.containsKey(site.getName())) {
                stableSiteAdapterIds.put(site.getName(), stableSiteAdapterIds.size());
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ListElementSitesBinding binding;

        private ViewHolder(ListElementSitesBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
