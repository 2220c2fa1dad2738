/*
 * Shows the cameras and alarm zones of the site whose id is stored as selected in the session
 * preferences. onCreate looks the site up, builds a view model for it, binds the layout and list
 * adapter and subscribes to navigation and dialog events. If no site is found, it restarts the app
 * in a new task instead. onResume and onPause start and stop the streams, and the options menu is
 * rebuilt whenever a property of the view model changes. finish clears the stored site selection
 * except on the restart path.
 */
package com.dortedex.avhs.cameraoverview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.databinding.ActivityCameraOverviewBinding;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;

public class CameraOverviewActivity extends BaseActivity {

    private CameraOverviewViewModel viewModel;
    private MenuItem armDisarmMenuItem;

    /**
     * True if this app is recovering from being terminated by Android. The app is then restarted,
     * and the selected site id in the session preferences mustn't be removed.
     */
    private boolean isRecoveringFromBeingTerminatedByAndroid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity doesn't support non-existing sites as input.
        int siteId = SessionPrefsHelper.getInstance().getSelectedSiteId();
        // findSite may return null, and the branch below handles that before any view model
        // exists.
        Site site = SiteRepository.findSite(siteId);
        AxisLog.d("siteId=" + siteId + ", site=" + site);
        if (site == null) {
            // No site to show; restart the app in a new task and close this activity.
            isRecoveringFromBeingTerminatedByAndroid = true;

            // The flag must already be set when finish() runs, because finish reads it to decide
            // whether to keep the selected site id.
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
            finish();
            // Returning here leaves viewModel null, which onDestroy checks. Android skips onResume
            // and onPause when finish is called in onCreate.
            return;
        }

        // The factory hands the site to the view model. ViewModelProviders returns the existing
        // instance across configuration changes, so the site is used only when the view model is
        // first created.
        viewModel = ViewModelProviders.of(this, CameraOverviewViewModel.getFactory(site)).get(CameraOverviewViewModel.class);

        ActivityCameraOverviewBinding binding = DataBindingUtil.setContentView(this,
                R.layout.activity_camera_overview);

        binding.swipeRefreshLayout.setColorSchemeColors(getColor(R.color.theme_progress_bar));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.cameraOverviewListView.setLayoutManager(layoutManager);

        CameraOverviewListViewAdapter adapter = viewModel.getAdapter();
        // Zones are loaded into the adapter before it is attached to the list.
        adapter.updateAlarmZones();
        binding.cameraOverviewListView.setAdapter(adapter);

        binding.setViewModel(viewModel);

        // Both observers are bound to this activity's lifecycle and stop receiving events once it
        // is destroyed.
        viewModel.getNavigationData().observe(this, navigationObserver);
        viewModel.getDialogLiveData().observe(this, dialogObserver);

        viewModel.handleDeepLinkBehaviour();
        // An incomplete site gets a full refresh here. onResume refreshes only the zone status,
        // and only when the site is already complete.
        if (!site.isCompletelyPopulated()) {
            viewModel.refreshSiteAsync();
        }

        setTitle(site.getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // An incomplete site is left to the full refresh started in onCreate.
        if (viewModel.getSite().isCompletelyPopulated()) {
            // Refresh the arm state, which may have changed while the activity was paused.
            viewModel.refreshAlarmZoneStatusAsync();
        }

        viewModel.startStreams();
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.CAMERA_OVERVIEW;
    }

    @Override
    public void onPause() {
        // Streams stop before the superclass pause, matching their start in onResume.
        viewModel.stopStreams();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // viewModel stays null when onCreate returned early because no site was found.
        if (viewModel != null) {
            viewModel.removeOnPropertyChangedCallback(updateMenuCallback);
        }
        super.onDestroy();
    }

    // region Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_overview, menu);
        armDisarmMenuItem = menu.findItem(R.id.menu_arm_disarm);

        // After this, any property change invalidates the menu, which runs onPrepareOptionsMenu to
        // refresh the arm/disarm item. The callback is removed in onDestroy.
        viewModel.addOnPropertyChangedCallback(updateMenuCallback);
        return true;
    }

    // Menu items are updated from the view model each time the menu is prepared.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateBoundMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home is treated like Back, which also opens the site list.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_account_details) {
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_ACCOUNT_DETAILS);
        } else if (id == R.id.menu_arm_disarm) {
            viewModel.openBottomMenu(getSupportFragmentManager());
        }
        // Account details and arm/disarm still fall through to the superclass after their own
        // action.
        return super.onOptionsItemSelected(item);
    }

    // endregion

    @Override
    public void onBackPressed() {
        // Opens the site list through the clear-top route before the inherited back handling runs.
        NavigationHelper.startActivity(this, NavigationHelper.ROUTE_SITES_CLEAR_TOP);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        AxisLog.d("finish()");

        // On a normal exit the selected site id is removed. On the restart path it is kept for the
        // new task, and the flag is then reset.
        if (!isRecoveringFromBeingTerminatedByAndroid) {
            SessionPrefsHelper.getInstance().removeSelectedSiteId();
        }

        isRecoveringFromBeingTerminatedByAndroid = false;
        super.finish();
    }

    private void updateBoundMenuItems() {
        // armDisarmMenuItem is set in onCreateOptionsMenu, which runs before onPrepareOptionsMenu
        // calls this.
        armDisarmMenuItem.setVisible(viewModel.isArmDisarmSiteButtonVisible());
        armDisarmMenuItem.setEnabled(viewModel.isArmDisarmSiteButtonEnabled());
        armDisarmMenuItem.getIcon().setAlpha(viewModel.getArmDisarmSiteButtonAlpha());
    }

    /**
     * Invalidating the menu makes the system call onPrepareOptionsMenu again, which reapplies the
     * view model's visibility, enabled state and alpha.
     */
    private final Observable.OnPropertyChangedCallback updateMenuCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            invalidateOptionsMenu();
        }
    };

}
