package com.dortedex.avhs.sites;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.storage.SessionPrefsHelper;

/**
 * One row of the sites list. A tap stores the site as the selected one before telling the
 * listener.
 */
public class SiteListItemViewModel extends BaseObservable {

    private final Site site;
    private final SiteListRecyclerViewAdapter.OnItemClickListener listener;

    SiteListItemViewModel(Site site, SiteListRecyclerViewAdapter.OnItemClickListener listener) {
        this.site = site;
        this.listener = listener;
    }

    Site getSite() {
        return site;
    }

    @Bindable
    public String getTitle() {
        return site.getName();
    }

    @Bindable
    public String getNumberOfVideoSources() {
        return String.valueOf(site.getNumberOfVideoSources());
    }

    @Bindable
    public String getInfoText() {
        return GuardianApplication.getContext().getString(R.string.site_list_disconnected_cameras,
                site.getNumberOfDisconnectedVideoSources());
    }

    @Bindable
    public int getInfoTextVisibility() {
        return site.getNumberOfDisconnectedVideoSources() > 0 ? View.VISIBLE : View.GONE;
    }

    public void onClick(View view) {
        SessionPrefsHelper.getInstance().setSelectedSiteId(site.getSiteId());
        listener.onItemClicked();
    }
}
