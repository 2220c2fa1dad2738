/*
 * Backs the camera overview screen for one site by connecting a SiteProvider and an
 * AlarmZonesUpdater to the list adapter and to the screen's bindable state. It observes both
 * objects: their events become error dialogs or navigation, and notifyChange then refreshes every
 * bindable getter. Which of the list, the progress wheel or the no-cameras info view appears
 * depends on whether the site is completely populated, whether it has video sources and whether a
 * refresh is running. Tapping a stream cancels running work, stops all streams and opens the video
 * screen. Instances come from getFactory, and onCleared removes every observer and cancels the
 * work.
 */
package com.dortedex.avhs.cameraoverview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.URIType;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.MultiviewAdapter;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamView;

import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CameraOverviewViewModel extends GuardianViewModel implements InfoViewViewModel {

    private final Site site;
    private final SiteProvider siteProvider;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final CameraOverviewListViewAdapter listViewAdapter;

    /**
     * The cast requires every StreamInfo given to this listener to be a GuardianStreamInfo; any
     * other type throws ClassCastException.
     */
    private final MultiviewAdapter.MultiviewItemClickListener itemClickListener = new MultiviewAdapter.MultiviewItemClickListener() {
        @Override
        public void onItemClicked(StreamInfo streamInfo, StreamView streamView) {
            VideoSource videoSource = ((GuardianStreamInfo) streamInfo).getVideoSource();
            // Cancels the site refresh and the zone updates, and stops all grid streams, before
            // leaving for the video screen.
            cancelAllTasks();
            videoSource.getParentDevice().setTryDirectConnection(true);
            navigationData.setValue(createVideoNavigationBundle(videoSource));
        }
    };

    private final Observer providerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            if (arg == SiteProvider.ProviderEvent.SITE_REFRESH_SUCCESS) {
                // Reset failed alarm zones after a successful site refresh.
                alarmZonesUpdater.resetFailedAlarmZones();
            }

            // The cast requires the provider to notify with a ProviderEvent. SITE_REFRESH_SUCCESS
            // matches no case in handleSiteProviderEvent, so for that event only the failed-zone
            // reset and notifyChange take effect.
            handleSiteProviderEvent((SiteProvider.ProviderEvent) arg);
            // Re-reads all bindable getters, so visibility and enabled states follow the new
            // refresh state.
            notifyChange();
        }
    };

    private final Observer updateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            // The cast requires the updater to notify with an ErrorEvent.
            handleAlarmZoneUpdaterErrorEvent((AlarmZonesUpdater.ErrorEvent) arg);
            notifyChange();
        }
    };

    /**
     * Package-private constructor.
     *
     * @param site            the site which this view model displays.
     * @param siteProvider    to use for refreshing the site.
     * @param alarmZonesUpdater to use for updating the alarm zone states.
     */
    CameraOverviewViewModel(Site site, SiteProvider siteProvider,
                                    AlarmZonesUpdater alarmZonesUpdater) {
        this.site = site;
        this.siteProvider = siteProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;
        // Field initializers run before this constructor body, so itemClickListener is already set
        // when it is passed on. The adapter shares this view model's provider and updater and
        // registers its own observer on the provider.
        listViewAdapter = new CameraOverviewListViewAdapter(site, siteProvider, alarmZonesUpdater, itemClickListener);
        this.siteProvider.addObserver(providerObserver);
        this.alarmZonesUpdater.addObserver(updateObserver);
    }

    private CameraOverviewViewModel(Site site) {
        // Used by getFactory, so each created view model gets its own SiteProvider and
        // AlarmZonesUpdater.
        this(site, new SiteProvider(), new AlarmZonesUpdater());
    }

    @Bindable
    public int getListViewVisibility() {
        return getVisibility(isListViewVisible());
    }

    @Bindable
    public int getProgressWheelVisibility() {
        return getVisibility(isProgressWheelVisible());
    }

    /**
     * @return the visibility of the no cameras info view.
     */
    @Override
    @Bindable
    public int getInfoViewVisibility() {
        return getVisibility(isNoCamerasInfoViewVisible());
    }

    /**
     * @return the text to use in the info view.
     */
    @Override
    @Bindable
    public String getInfoViewText() {
        return GuardianApplication.getContext().getResources().getString(R.string.camera_overview_no_cameras);
    }

    @Override
    @Bindable
    public int getInfoViewIconVisibility() {
        return View.VISIBLE;
    }

    @Override
    @Bindable
    public int getInfoViewRetryButtonVisibility() {
        // The no-cameras state shows only the icon and text and offers no retry button.
        return View.GONE;
    }

    @Override
    public void onRetryButtonClicked(View view) {

    }

    /**
     * @return the tint color to use in the icon in the info view.
     */
    @Override
    @Bindable
    public int getInfoViewTintColor() {
        return GuardianApplication.getContext().getColor(R.color.theme_background_label);
    }

    @Bindable
    public String getCameraGridContentDescription() {
        // The returned text changes with the refresh state, so anything reading the grid's content
        // description can tell whether a refresh is running.
        return siteProvider.isRefreshing() ? "test_camera_overview_refresh_ongoing" : "test_camera_overview_refresh_completed";
    }

    @Bindable
    public boolean isSwipeRefreshLayoutEnabled() {
        // Pull to refresh is disabled while any alarm zone update is running.
        return !alarmZonesUpdater.isAnyAlarmZoneUpdating();
    }

    @Bindable
    public boolean isSwipeRefreshLayoutVisible() {
        // True only while a refresh runs and the list is already showing; before the site is
        // populated, the progress wheel shows instead.
        return isListViewVisible() && siteProvider.isRefreshing();
    }

    /**
     * Refreshes the site from the server.
     */
    public void refreshSiteAsync() {
        siteProvider.refreshSiteAsync(site);
    }

    /**
     * @return the site which this CameraOverviewViewModel is displaying.
     */
    Site getSite() {
        return site;
    }

    /**
     * Refreshes the site arm setting of this site from the server.
     */
    void refreshAlarmZoneStatusAsync() {
        alarmZonesUpdater.refreshSiteArmSettingAsync(site);
    }

    /**
     * @return <code>true</code> if the arm disarm site button should be enabled.
     */
    boolean isArmDisarmSiteButtonEnabled() {
        // Disabled while either a zone update or a site refresh is running.
        return !alarmZonesUpdater.isAnyAlarmZoneUpdating() && !siteProvider.isRefreshing();
    }

    /**
     * @return the alpha that should be used for the arm disarm site button.
     */
    int getArmDisarmSiteButtonAlpha() {
        // Full opacity (255) when enabled, about half (127 of 255) when disabled.
        return isArmDisarmSiteButtonEnabled() ? 255 : 127;
    }

    /**
     * @return <code>true</code> if the arm disarm site button should be visible.
     */
    boolean isArmDisarmSiteButtonVisible() {
        boolean siteHasAlarmZones = !site.getAlarmZones().isEmpty();
        boolean userHasUpdateAlarmZoneRights = SessionPrefsHelper.getInstance().userHasUpdateAlarmZoneRights();
        // Both conditions are needed: a site with no zones hides the button even from a user who
        // has update rights.
        return siteHasAlarmZones && userHasUpdateAlarmZoneRights;
    }

    CameraOverviewListViewAdapter getAdapter() {
        return listViewAdapter;
    }

    /**
     * Starts the streams in the list view.
     */
    void startStreams() {
        listViewAdapter.updateStreams(true);
    }

    /**
     * Stops the streams in the list view.
     */
    void stopStreams() {
        listViewAdapter.updateStreams(false);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // deleteObservers removes every observer of these objects, including the adapter's
        // observer on the same SiteProvider, so no further callbacks reach this view model or its
        // adapter.
        siteProvider.deleteObservers();
        alarmZonesUpdater.deleteObservers();
        // Cancels work still running and stops all streams.
        cancelAllTasks();
    }

    /**
     * Opens the bottom menu letting the user arm or disarm the site.
     *
     * @param fragmentManager the fragment manager to show the menu fragment.
     */
    void openBottomMenu(FragmentManager fragmentManager) {
        // One listener per arm setting; each starts updateSiteArmSettingAsync for this site, and
        // any failure comes back through updateObserver.
        CameraOverviewBottomMenuFragment.show(fragmentManager,
                createArmSettingOnClickListener(AlarmZone.ArmSetting.SCHEDULE),
                createArmSettingOnClickListener(AlarmZone.ArmSetting.ARMED),
                createArmSettingOnClickListener(AlarmZone.ArmSetting.DISARMED));
    }

    /**
     * Determines if and what to do when a deep link session is active.
     */
    void handleDeepLinkBehaviour() {
        LinkSessionHandler sessionHandler = LinkSessionHandler.currentInstance();
        if (sessionHandler == null) {
            // No deep link session is active, so there is nothing to do.
            return;
        }

        // Only live view and playback links point to a video source; other link types are ignored
        // here.
        if (sessionHandler.getType() == URIType.LIVEVIEW || sessionHandler.getType() == URIType.PLAYBACK) {
            String deviceId = sessionHandler.getDeviceId();
            int videoSourceId = sessionHandler.getVideoSourceId();

            Device device = site.getDevice(deviceId);
            VideoSource videoSource = null;
            if (device != null) {
                videoSource = device.getVideoSource(videoSourceId);
            }

            // Navigates only when both the device and its video source exist in this site;
            // otherwise the session is ended and a not-found dialog is shown.
            if (device != null && videoSource != null) {
                navigationData.postValue(createVideoNavigationBundle(videoSource));
            } else {
                LinkSessionHandler.destroy(false);
                DialogManager.OKDialogData dialogData =
                        new DialogManager.OKDialogData(R.string.app_default_error_title, R.string.deep_link_video_source_not_found);
                dialogLiveData.postValue(dialogData);
            }
        }
    }

    private NavigationBundle createVideoNavigationBundle(VideoSource videoSource) {
        // Carries the chosen video source to VideoActivity as a serializable extra under the key
        // "video_source".
        return new NavigationBundle.Builder()
                .setClass(VideoActivity.class)
                .addSerializableExtra("video_source", videoSource)
                .build();
    }

    private void cancelAllTasks() {
        // Stops both sources of events and all streams; used before navigating away and when the
        // view model is cleared.
        siteProvider.cancel();
        alarmZonesUpdater.cancel();
        stopStreams();
    }

    private boolean isNoCamerasInfoViewVisible() {
        // Example: a populated site with no video sources shows this view when no refresh is
        // running; during a refresh it stays hidden.
        return !siteProvider.isRefreshing() && site.isCompletelyPopulated() && !site.hasVideoSources();
    }

    private boolean isListViewVisible() {
        // The list needs a completely populated site with at least one video source.
        return site.isCompletelyPopulated() && site.hasVideoSources();
    }

    private boolean isProgressWheelVisible() {
        // Example: on first load the site is not yet populated and a refresh is running, so the
        // wheel shows; once the list is visible, the wheel stays hidden even during later
        // refreshes.
        return !isListViewVisible() && siteProvider.isRefreshing();
    }

    /**
     * @param armSetting the arm setting.
     * @return the on click listener which will be used for the camera overview bottom menu fragment.
     */
    private View.OnClickListener createArmSettingOnClickListener(@NonNull final AlarmZone.ArmSetting armSetting) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmZonesUpdater.updateSiteArmSettingAsync(site, armSetting);
            }
        };
    }

    private void handleSiteProviderEvent(SiteProvider.ProviderEvent event) {
        // Logs every event, including SITE_REFRESH_SUCCESS, before the switch.
        AxisLog.d("SiteProvider.ProviderErrorEvent: " + event);
        // Posts the sites route with clear-top and removes the stored selected site id.
        Function0<Unit> clearSitesAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                navigationData.postValue(NavigationHelper.ROUTE_SITES_CLEAR_TOP);
                SessionPrefsHelper.getInstance().removeSelectedSiteId();
                return null;
            }
        };

        // The connectivity and refresh-failure dialogs carry clearSitesAction only when the site
        // is not completely populated. For a populated site the action is null, and the final flag
        // passed with it is true.
        Function0<Unit> action = site.isCompletelyPopulated() ? null : clearSitesAction;

        switch (event) {
            case NOT_AUTHENTICATED:
                triggerNotAuthenticatedDialog(event);
                break;
            case CONNECTIVITY_ERROR:
                DialogManager.OKDialogData connectivityErrorData =
                        new DialogManager.OKDialogData(R.string.app_d_no_connection_title,
                                R.string.app_d_no_connection_message, event, action, action == null);
                dialogLiveData.postValue(connectivityErrorData);
                break;
            case SITE_REMOVED:
                // A removed site always carries clearSitesAction with the flag false, whether or
                // not the site was populated.
                DialogManager.OKDialogData siteDeletedDialogData =
                        new DialogManager.OKDialogData(null, R.string.camera_overview_refresh_site_do_not_exist, event, clearSitesAction, false);
                dialogLiveData.postValue(siteDeletedDialogData);
                break;
            case REFRESH_FAILED:
                DialogManager.OKDialogData refreshErrorData =
                        new DialogManager.OKDialogData(null, R.string.camera_overview_refresh_error, event, action, action == null);
                dialogLiveData.postValue(refreshErrorData);
                break;
            default:
                break;
        }
    }

    private void handleAlarmZoneUpdaterErrorEvent(AlarmZonesUpdater.ErrorEvent event) {
        AxisLog.d("AlarmZonesUpdater.ErrorEvent: " + event);

        switch (event) {
            case NOT_AUTHENTICATED:
                triggerNotAuthenticatedDialog(event);
                break;
            case CONNECTIVITY_ERROR:
                // Updater error dialogs use the three-argument form and carry no follow-up action.
                DialogManager.OKDialogData connectivityErrorData =
                        new DialogManager.OKDialogData(R.string.app_d_no_connection_title,
                                R.string.app_d_no_connection_message, event);
                dialogLiveData.postValue(connectivityErrorData);
                break;
            case UPDATE_FAILED:
                DialogManager.OKDialogData updateErrorData =
                        new DialogManager.OKDialogData(null, R.string.camera_overview_update_zones_error, event);
                dialogLiveData.postValue(updateErrorData);
                break;
            default:
                break;
        }
    }

    /**
     * create ignores modelClass and always returns a CameraOverviewViewModel, so asking this
     * factory for another class fails with ClassCastException where the result is used.
     */
    static ViewModelProvider.NewInstanceFactory getFactory(Site site) {
        return new ViewModelProvider.NewInstanceFactory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new CameraOverviewViewModel(site);
            }
        };
    }

    private int getVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        return isVisible ? View.VISIBLE : View.GONE;
    }

}
