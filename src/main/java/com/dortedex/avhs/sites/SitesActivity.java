package com.dortedex.avhs.sites;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.databinding.ActivitySitesBinding;

/**
 * Lists the sites of the logged-in account; picking one opens its camera overview.
 */
public class SitesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SitesViewModel viewModel = ViewModelProviders.of(this).get(SitesViewModel.class);

        ActivitySitesBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_sites);
        binding.setViewModel(viewModel);
        binding.sitesListView.setLayoutManager(new LinearLayoutManager(this));
        binding.sitesListView.setAdapter(viewModel.getSiteAdapter());

        viewModel.getNavigationData().observe(this, navigationObserver);
        viewModel.getDialogLiveData().observe(this, dialogObserver);

        setTitle(R.string.site_list_activity_title);
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.SITES;
    }
}
