package com.dortedex.avhs.sites;

import android.view.View;

import androidx.databinding.Bindable;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.repositories.SiteRepository;

import java.util.ArrayList;

/**
 * Shows the sites that the login put in SiteRepository. With none, the info view offers a retry,
 * which restarts the app flow and so logs in and fetches the sites again.
 */
public class SitesViewModel extends GuardianViewModel implements InfoViewViewModel {

    // The adapter sorts the list it gets, so it gets a copy of the repository's list.
    private final SiteListRecyclerViewAdapter siteAdapter = new SiteListRecyclerViewAdapter(
            new ArrayList<>(SiteRepository.getSites()),
            () -> navigationData.setValue(NavigationHelper.ROUTE_CAMERA_OVERVIEW));

    SiteListRecyclerViewAdapter getSiteAdapter() {
        return siteAdapter;
    }

    @Bindable
    public int getListVisibility() {
        return siteAdapter.isEmpty() ? View.GONE : View.VISIBLE;
    }

    @Override
    @Bindable
    public int getInfoViewVisibility() {
        return siteAdapter.isEmpty() ? View.VISIBLE : View.GONE;
    }

    @Override
    @Bindable
    public String getInfoViewText() {
        return GuardianApplication.getContext().getString(R.string.site_list_no_sites);
    }

    @Override
    @Bindable
    public int getInfoViewIconVisibility() {
        return View.VISIBLE;
    }

    @Override
    @Bindable
    public int getInfoViewRetryButtonVisibility() {
        return View.VISIBLE;
    }

    @Override
    @Bindable
    public int getInfoViewTintColor() {
        return GuardianApplication.getContext().getColor(R.color.theme_background_label);
    }

    @Override
    public void onRetryButtonClicked(View view) {
        navigationData.setValue(NavigationHelper.ROUTE_RESTART_NEW_TASK);
    }
}
