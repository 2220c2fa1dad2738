package com.dortedex.avhs.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import bolts.Task;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.ActivityVideoBinding;
import com.dortedex.avhs.doorstation.DoorStationDoorClient;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.helpers.PermissionHelper;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.notifications.GuardianNotificationChannel;
import com.dortedex.avhs.timeline.FetchTimeboxGuardian;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.avhs.video.datetimepicker.DateTimePicker;
import com.dortedex.avhs.video.export.ExportClipsActivity;
import com.dortedex.avhs.video.player.VideoPlayerController;
import com.dortedex.avhs.video.ptz.PtzAdapter;
import com.dortedex.avhs.video.streamprofilepicker.StreamProfileBottomMenuFragment;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzModeCommunicator;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.OnTapListener;
import com.dortedex.lib.streaming.ui.SaveVideoSnapshotTask;
import com.dortedex.lib.streaming.ui.ZoomDetectionListener;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.ui.NotificationHelper;
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogSupportFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class VideoActivity extends BaseActivity implements OnTapListener {
    /**
     * Delay before the overlays fade out automatically; scheduleDelayedOverlayFadeout uses it only
     * while playback mode is playing.
     */
    private static final long OVERLAY_ANIMATION_DELAY_MILLIS = 3000;
    /**
     * Request codes let onRequestPermissionsResult tell the three requests apart; the two storage
     * codes must differ because the same WRITE_EXTERNAL_STORAGE permission leads to either a clip
     * export or a snapshot.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT = 2;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    /**
     * Every snapshot notification is posted with this same id.
     */
    private static final int SNAPSHOT_NOTIFICATION_ID = 0;
    private static final String IMAGE_EXTENSION_PNG = ".png";

    /**
     * Public because it names the shared media directory; it is also passed to the MediaHelper
     * below.
     */
    public static final String GUARDIAN_MEDIA_DIRECTORY_NAME = Theme.getAppName();

    /**
     * Created with the activity and handed to the view model in onCreate, which owns its use.
     */
    private final LiveViewAudioTransmitter audioTransmitter = new LiveViewAudioTransmitter();
    private Toolbar topToolbar;
    private DynamicToolbar bottomToolbar;
    /**
     * Starts true and is flipped only by showOverlays and hideOverlays; OverlayRunnable compares
     * against it so that a show or hide matching the current state does nothing.
     */
    private boolean isOverlayVisible = true;
    private TimelineView timeline;
    private VideoPlayer videoPlayer;
    private VideoSource videoSource;
    private ActivityVideoBinding binding;
    private VideoPlayerController videoController;
    private VideoViewModel videoViewModel;
    private PtzPresetsFragment ptzFragment;
    private PtzAdapter ptzAdapter;
    /**
     * The file provider authority is the application package name plus ".fileprovider"; this
     * helper writes snapshots and later builds the gallery URI for the notification.
     */
    private MediaHelper mediaHelper = new MediaHelper(GuardianApplication.getContext()
            .getPackageName() + ".fileprovider", GUARDIAN_MEDIA_DIRECTORY_NAME);
    /**
     * Captured when the calendar opens, because opening it stops playback and cancelling it should
     * resume only what was running before.
     */
    private boolean wasPlayingWhenOpeningCalendar;
    /**
     * Every overlay runnable goes through this handler, and cancelOngoingOverlayAnimations clears
     * all of its pending messages, so anything else posted here would be dropped along with them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Mode the bottom menu was last inflated for; it starts null, so the first invalidateToolbars
     * always clears the menu inflated in onCreate and inflates the one for the current mode.
     */
    private VideoMode storedToolbarState;

    /**
     * Passed to bottomToolbar.show each time the bottom menu is set up or refreshed.
     */
    private static final int MAX_TOOLBAR_ITEMS = 5;

    /**
     * Bails out before any view exists when the intent has no previous activity name or no
     * VideoSource. In that case it restarts navigation in a new task and finishes, and Android
     * then goes straight to onDestroy, which is why onDestroy null-checks its fields. Otherwise it
     * builds the player, timeline, controller and view model in dependency order and registers the
     * observers last, once everything they touch exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the "video_source" Serializable extra; null when there is no intent or no such
        // extra.
        videoSource = getVideoSourceFromIntent();
        if (getPreviousActivityName() == null || videoSource == null) {
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
            finish();
            return;
        }

        // The video view reports taps to onTap and gesture zooms to zoomDetectionListener, which
        // only logs them.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video);
        binding.videoView.setOnTapListener(this);
        binding.videoView.attachZoomDetectionListener(zoomDetectionListener);

        topToolbar = findViewById(R.id.top_toolbar);
        topToolbar.setNavigationIcon(R.drawable.ic_back);
        topToolbar.setTitle(videoSource.getDisplayName());
        topToolbar.inflateMenu(R.menu.menu_video);
        topToolbar.setOnMenuItemClickListener(toolbarClickListener);
        topToolbar.setNavigationOnClickListener(navigationOnClickListener);

        bottomToolbar = findViewById(R.id.bottom_toolbar);
        bottomToolbar.inflateMenu(R.menu.menu_bottom_live);
        bottomToolbar.show(MAX_TOOLBAR_ITEMS);
        bottomToolbar.setOnMenuItemClickListener(toolbarClickListener);

        // The state listener added here drives overlay timing: on each player state change it
        // cancels and reschedules overlay runnables.
        videoPlayer = new VideoPlayer(binding.videoView);
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);

        // A single client instance is shared by the controller and the view model.
        VideoClient videoClient = new VideoClient(videoSource);

        timeline = findViewById(R.id.video_timeline);
        timeline.setFetchTimeboxFromServer(new FetchTimeboxGuardian(videoSource));
        timeline.setWeekDayModeEnabled(true);

        videoController = new VideoPlayerController(videoSource, videoPlayer, timeline,
                videoClient);

        videoViewModel = new VideoViewModel(videoPlayer, videoClient, videoSource,
                videoController, timeline, audioTransmitter, new DoorStationDoorClient());
        binding.setViewModel(videoViewModel);

        ptzAdapter = new PtzAdapter(videoPlayer, binding.videoView, binding.ptzView);

        // Runs before the isLive check below, so whatever mode the deep link handling leaves
        // decides whether the playback views are set up now.
        videoViewModel.handleDeepLinkBehaviour();

        // Live mode hides the timeline and controls, so playback sizing and timeboxes are prepared
        // only when the screen opens outside live mode.
        if(!videoViewModel.isLive()) {
            initPlaybackViews();
        }

        LinkSessionHandler.destroy(true);

        // Any property change on the view model rebuilds the toolbars; the PTZ observer builds the
        // presets fragment when a communicator arrives.
        videoViewModel.addOnPropertyChangedCallback(viewModelCallback);
        videoViewModel.getPreparePtzData().observe(this, ptzCommunicatorObserver);
        videoViewModel.getDialogLiveData().observe(this, dialogObserver);
    }

    /**
     * Refreshes the toolbars on each resume; only live view restarts streaming here, while
     * playback stays stopped until the user starts it.
     */
    @Override
    public void onResume() {
        super.onResume();
        invalidateToolbars();

        if (videoViewModel.isLive()) {
            videoController.start();
        }
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return videoViewModel.getAnalyticsVideoModeScreenName();
    }

    /**
     * Stops all streams and stores the timeline center and width before the superclass pause.
     */
    @Override
    protected void onPause() {
        videoViewModel.stopAll();
        timeline.saveCenterTimeAndWidth();
        super.onPause();
    }

    /**
     * Each release is guarded because onCreate may have returned before creating these objects.
     * The player listener is removed so a later state change cannot call into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (binding != null && binding.videoView != null) {
            binding.videoView.detachZoomDetectionListener();
        }
        if (videoViewModel != null) {
            videoViewModel.cleanup();
            videoViewModel.removeOnPropertyChangedCallback(viewModelCallback);
        }
        if (ptzAdapter != null) {
            ptzAdapter.cleanup();
        }
        if (videoPlayer != null) {
            videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        }
        invalidateNewTimeBoxesAsync();
        super.onDestroy();
    }

    /**
     * Logs the orientation from the is_landscape boolean resource, then reapplies toolbar and
     * timeline heights, which come from dimension resources that can differ per configuration, and
     * restarts the fade-out timer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxisLog.d("Configuration Changed");
        AnalyticsAPI.INSTANCE.logOrientationChange(videoViewModel.getVideoMode(),
                getResources().getBoolean(R.bool.is_landscape));

        if (videoViewModel != null) {
            setupOverlayViews();
        }
    }

    /**
     * In export mode, back leaves export and returns to playback without finishing; in any other
     * mode it stops all streams and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (videoViewModel.isExport()) {
            closeExportView();
        } else {
            videoViewModel.stopAll();
            finish();
        }
    }

    /**
     * Toggles the overlays on each tap outside export mode, then reschedules the fade-out. For
     * example, a tap while playback plays with the overlays visible hides them; the fade-out
     * runnable scheduled afterwards then finds them already hidden and does nothing.
     */
    @Override
    public void onTap() {
        cancelOngoingOverlayAnimations();
        if (!videoViewModel.isExport()) {
            postOverlayRunnableAnimated(!isOverlayVisible);
        }
        scheduleDelayedOverlayFadeout();
    }

    /**
     * Resumes the action that triggered each permission request. A denied storage request shows an
     * explanatory dialog; a denied microphone request shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP:
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    exportClip();
                } else {
                    showOkDialog(getString(R.string.error_clip_permission_denied));
                }

                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT:
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    saveSnapshotToFile();
                } else {
                    showOkDialog(getString(R.string.error_snapshot_permission_denied));
                }
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // Recorded before the grant check, so the decision counts as made whether the user
                // allowed or denied.
                MicPermissionPreferences.setPermissionDecisionMade(true);
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    videoViewModel.onMicButtonPressed();
                }
                break;
        }
    }

    /**
     * Shared by the top and bottom toolbars and dispatched by item id; it returns true for every
     * item, including unknown ids, so clicks never propagate further.
     */
    @NonNull
    private final Toolbar.OnMenuItemClickListener toolbarClickListener = new Toolbar
            .OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.video_toggle_mode_action_button) {
                toggleLiveViewPlayback();
            } else if (id == R.id.video_mic_button) {
                tryStartMicTransmission();
            } else if (id == R.id.video_calendar_button) {
                // Must be read before stopAll, which would otherwise always make it false.
                wasPlayingWhenOpeningCalendar = videoController.isPlaying();
                videoViewModel.stopAll();
                showDateTimePicker();
            } else if (id == R.id.video_high_resolution_action_button) {
                showStreamProfilePicker();
            } else if (id == R.id.video_snapshot_action_button) {
                AnalyticsAPI.INSTANCE.logClickSnapshot(videoViewModel.getVideoMode());
                trySaveSnapshot();
            } else if (id == R.id.video_ptz_action_button) {
                showPtzFragment();
            } else if (id == R.id.video_export_clip_action_button) {
                // Entering export: streams stop, the timeline switches to punch-in/out editing,
                // and the mode changes before invalidateToolbars so that the export menu is
                // inflated. The event search for the punched range then feeds the download
                // button's enabled state.
                videoViewModel.stopAll();
                timeline.enablePunchInOutMode();
                videoViewModel.setVideoMode(VideoMode.EXPORT);
                invalidateToolbars();
                videoController.findEventsToExportAsync();
                setCurrentScreenForAnalytics();
            } else if (id == R.id.export_clip_download_image_button) {
                // The export starts only once the player reports STOPPED. If it is not stopped
                // yet, a one-shot listener waits for that state; it is added before stopAll so
                // that a STOPPED report raised during that call is not missed.
                if (videoPlayer.getState() != VideoPlayerState.STOPPED) {
                    // The listener removes itself through its own reference once it fires, on
                    // whatever thread the player reports STOPPED from.
                    videoPlayer.addStateChangedListener(new VideoPlayer.StateChangedListener() {
                        @Override
                        public void onStateChanged(VideoPlayerState state) {
                            if (state == VideoPlayerState.STOPPED) {
                                videoPlayer.removeStateChangedListener(this);
                                tryExportClip();
                            }
                        }
                    });
                    // Triggers the STOPPED transition the listener above is waiting for.
                    videoViewModel.stopAll();
                } else {
                    tryExportClip();
                }
            } else if (id == R.id.export_clip_start_time_image_button) {
                // Moving either punch point starts a new event search, because the download button
                // is enabled only when the controller holds at least one export event.
                timeline.setPunchInTime();
                videoController.findEventsToExportAsync();
            } else if (id == R.id.export_clip_end_time_image_button) {
                timeline.setPunchOutTime();
                videoController.findEventsToExportAsync();
            } else if (id == R.id.video_unlock_door_button) {
                videoViewModel.unlockDoor();
            }
            return true;
        }
    };

    /**
     * Reloads the stream only when the picked profile differs from the current one by equals, so
     * choosing the already-selected profile neither restarts the video nor logs a selection.
     */
    private final AdapterView.OnItemClickListener onStreamProfileSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StreamProfile newStreamProfile = (StreamProfile) parent.getAdapter().getItem(position);
            StreamProfile oldStreamProfile = videoController.getSelectedLiveStreamProfile();
            if (!newStreamProfile.equals(oldStreamProfile)) {
                videoController.setSelectedLiveStreamProfile(newStreamProfile);
                videoController.reload();
                AnalyticsAPI.INSTANCE.logQualitySelected(newStreamProfile);
            }
        }
    };

    private final View.OnClickListener navigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private final ZoomDetectionListener zoomDetectionListener = new ZoomDetectionListener() {
        @Override
        public void zoomDetected(GestureType gestureType) {
            AnalyticsAPI.INSTANCE.logDigitalZoom(videoViewModel.getVideoMode(), gestureType);
        }
    };

    /**
     * In live mode the controls are always hidden, whatever is requested. Otherwise the fade
     * animation plays only when shouldFade is set, but the visibility change applies either way.
     */
    private void showVideoController(final boolean visible, boolean shouldFade) {
        if (videoViewModel.isLive()) {
            binding.videoControllerContainer.setVisibility(View.GONE);
            return;
        }

        if (shouldFade) {
            binding.videoControllerContainer
                    .startAnimation(AnimationUtils.loadAnimation(this, visible
                            ? R.anim.fade_in
                            : R.anim.fade_out));
        }
        binding.videoControllerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Undoes the export entry steps and always returns to PLAYBACK, since export can only be
     * entered from the playback menu's state.
     */
    private void closeExportView() {
        videoViewModel.stopAll();
        videoViewModel.setVideoMode(VideoMode.PLAYBACK);
        timeline.disablePunchInOutMode();
        setCurrentScreenForAnalytics();
        invalidateToolbars();
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; on the UI thread the block
     * runs immediately. The menu is picked first so the findItem calls below see the current
     * mode's items; items absent from that menu come back null, which every update helper
     * tolerates.
     */
    private void invalidateToolbars() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pickMenuFromState();

                MenuItem videoToggleModeActionButton =
                        topToolbar.getMenu().findItem(R.id.video_toggle_mode_action_button);
                updateToggleModeButton(videoToggleModeActionButton);

                // In export the navigation icon becomes a cancel icon, which still routes to
                // onBackPressed and so closes export.
                Drawable icon = ContextCompat.getDrawable(VideoActivity.this, videoViewModel
                        .isExport() ? R.drawable.ic_action_cancel : R.drawable.ic_back);
                // mutate gives this drawable its own state so the tint does not spill onto other
                // users of the same resource.
                icon = icon.mutate();
                icon.setColorFilter(ContextCompat.getColor(VideoActivity.this, R.color
                        .video_toolbar_menu_item), PorterDuff.Mode.SRC_IN);
                topToolbar.setNavigationIcon(icon);

                Menu menu = bottomToolbar.getMenu();

                MenuItem micActionButton = menu.findItem(R.id.video_mic_button);
                updateMicActionButton(micActionButton);

                MenuItem resolutionActionButton = menu
                        .findItem(R.id.video_high_resolution_action_button);
                updateResolutionActionButton(resolutionActionButton);

                MenuItem snapshotActionButton = menu.findItem(R.id.video_snapshot_action_button);
                updateSnapshotActionButton(snapshotActionButton);

                MenuItem exportDownloadButton = menu
                        .findItem(R.id.export_clip_download_image_button);
                updateExportDownloadButton(exportDownloadButton);

                MenuItem ptzActionButton = menu.findItem(R.id.video_ptz_action_button);
                updatePtzButton(ptzActionButton);

                MenuItem unlockDoorActionButton = menu.findItem(R.id.video_unlock_door_button);
                updateUnlockDoorButton(unlockDoorActionButton);

                // Called again because the menu may have just been re-inflated and its item states
                // changed.
                bottomToolbar.show(MAX_TOOLBAR_ITEMS);
            }
        });
    }

    /**
     * Load the correct menu, based on current {@link VideoMode}.
     */
    private void pickMenuFromState() {
        // Clearing and re-inflating only on a mode change keeps item state stable across the many
        // property-change refreshes. For example, PLAYBACK to EXPORT inflates menu_bottom_export,
        // and a later refresh still in EXPORT leaves it untouched.
        VideoMode currentMode = videoViewModel.getVideoMode();
        if (currentMode != storedToolbarState) {
            bottomToolbar.getMenu().clear();

            int menuResource;
            if (videoViewModel.isExport()) {
                menuResource = R.menu.menu_bottom_export;
            } else if (videoViewModel.isLive()) {
                menuResource = R.menu.menu_bottom_live;
            } else {
                menuResource = R.menu.menu_bottom_playback;
            }

            bottomToolbar.inflateMenu(menuResource);
        }
        // Stored even when unchanged, which keeps it equal to the mode of the menu now shown.
        storedToolbarState = currentMode;
    }

    /**
     * Update the {@link MenuItem} for toggling between playback and liveview.
     * @param videoToggleModeActionButton
     * The {@link MenuItem} that switches between live mode and playback mode.
     */
    private void updateToggleModeButton(MenuItem videoToggleModeActionButton) {
        // Hidden in export mode; its icon and title come from the view model so they show the mode
        // the button switches to.
        if (videoToggleModeActionButton == null) {
            return;
        }
        videoToggleModeActionButton.setVisible(!videoViewModel.isExport());
        videoToggleModeActionButton.setIcon(videoViewModel.getToggleButtonIcon());
        videoToggleModeActionButton.setTitle(videoViewModel.getToggleButtonTitle());
    }

    /**
     * The tint follows the same enabled flag, so a disabled button also looks disabled.
     */
    private void updateResolutionActionButton(MenuItem resolutionActionButton) {
        if (resolutionActionButton == null) {
            return;
        }
        resolutionActionButton.setEnabled(videoViewModel.isResolutionButtonEnabled());
        setMenuItemColor(resolutionActionButton, videoViewModel
                .getToolbarIconColor(videoViewModel.isResolutionButtonEnabled()));
    }

    private void updateSnapshotActionButton(MenuItem snapshotActionButton) {
        if (snapshotActionButton == null) {
            return;
        }
        boolean canTakeSnapshot = canTakeSnapshot();
        snapshotActionButton.setEnabled(canTakeSnapshot);
        setMenuItemColor(snapshotActionButton, videoViewModel.getToolbarIconColor(
                canTakeSnapshot));
    }

    private void updateMicActionButton(MenuItem micActionButton) {
        if (micActionButton == null) {
            return;
        }
        micActionButton.setVisible(videoViewModel.isMicButtonVisible());
        micActionButton.setEnabled(videoViewModel.isMicButtonEnabled());
        micActionButton.setIcon(videoViewModel.getMicIcon());
        micActionButton.setChecked(videoViewModel.isMicButtonChecked());
        setMenuItemColor(micActionButton, videoViewModel.getMicButtonColor());
    }

    private void updateExportDownloadButton(MenuItem exportDownloadButton) {
        if (exportDownloadButton == null) {
            return;
        }
        // Enabled only when the last event search for the punched interval found at least one
        // event.
        boolean canExportClip = !videoController.getExportEvents().isEmpty();
        exportDownloadButton.setEnabled(canExportClip);
        setMenuItemColor(exportDownloadButton, videoViewModel.getToolbarIconColor(canExportClip));
    }

    /**
     * Visibility, enabled state and color all come from the view model, so PTZ availability rules
     * live there.
     */
    private void updatePtzButton(MenuItem ptzActionButton) {
        if (ptzActionButton != null) {
            ptzActionButton.setVisible(videoViewModel.isPtzButtonVisible());
            ptzActionButton.setEnabled(videoViewModel.isPtzButtonEnabled());
            setMenuItemColor(ptzActionButton, videoViewModel.getPtzButtonColor());
        }
    }

    private void updateUnlockDoorButton(MenuItem unlockDoorActionButton) {
        if(unlockDoorActionButton != null) {
            unlockDoorActionButton.setVisible(videoViewModel.isUnlockDoorButtonVisible());
            unlockDoorActionButton.setEnabled(videoViewModel.isUnlockDoorButtonEnabled());
            setMenuItemColor(unlockDoorActionButton, videoViewModel.getUnlockDoorButtonColor());
        }
    }

    /**
     * Tint the icon of a {@link MenuItem}.
     * @param menuItem
     * The {@link MenuItem} to be tinted.
     * @param color
     * The color that should be applied.
     */
    private void setMenuItemColor(MenuItem menuItem, @ColorInt int color) {
        // SRC_IN keeps only the icon's shape and replaces its colors with the given color; the
        // item must have an icon.
        menuItem.getIcon().setColorFilter(color,PorterDuff.Mode.SRC_IN);
    }

    /**
     * Heights are reassigned from resources so that a configuration change picks up that
     * configuration's sizes; the timeline keeps its height in live mode, where it is hidden.
     */
    private void setupOverlayViews() {
        Resources resources = getResources();
        bottomToolbar.getLayoutParams().height = resources.getDimensionPixelSize(R.dimen
                .bottom_toolbar_height);

        if (!videoViewModel.isLive()) {
            timeline.getLayoutParams().height = resources.getDimensionPixelSize(R.dimen
                    .timeline_height);
        }

        // Any pending runnable is dropped first so that only one fade-out is queued afterwards.
        cancelOngoingOverlayAnimations();
        scheduleDelayedOverlayFadeout();
    }

    /**
     * The top toolbar animates only on request, while the bottom container always animates. The
     * timeline is made visible only outside live mode because live mode keeps it hidden.
     */
    private void showOverlays(boolean fadeTopToolbar, boolean fadeVideoControllers) {
        if (fadeTopToolbar) {
            topToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                    .fade_and_slide_in_top));
        }
        topToolbar.setVisibility(View.VISIBLE);
        binding.bottomContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                .fade_and_slide_in_bottom));
        binding.bottomContainer.setVisibility(View.VISIBLE);
        if (!videoViewModel.isLive()) {
            timeline.setVisibility(View.VISIBLE);
        }
        showVideoController(true, fadeVideoControllers);
        isOverlayVisible = true;
    }

    /**
     * The bottom animation's listener brings the overlays back at its end when the PTZ view is
     * visible, so PTZ controls stay reachable even after a fade-out.
     */
    private void hideOverlays(boolean fadeVideoControllers) {
        topToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim
                .fade_and_slide_out_top));
        topToolbar.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim
                .fade_and_slide_out_bottom);
        animation.setAnimationListener(showOverLaysAtEndIfPTZModeListener);
        binding.bottomContainer.startAnimation(animation);
        binding.bottomContainer.setVisibility(View.GONE);
        showVideoController(false, fadeVideoControllers);
        isOverlayVisible = false;
    }

    /**
     * Streams stop before the mode flips, and the controller reloads afterwards so it starts in
     * the new mode. Going live cancels timeboxes, clears stored timebox data in the background,
     * and hides the timeline and controls.
     */
    private void toggleLiveViewPlayback() {
        videoViewModel.stopAll();
        // Each switch tells the parent device to attempt a direct connection again.
        videoSource.getParentDevice().setTryDirectConnection(true);

        if (videoViewModel.isLive()) {
            AxisLog.d("Switching to Playback.");
            videoViewModel.setVideoMode(VideoMode.PLAYBACK);
            initPlaybackViews();
        } else {
            AxisLog.d("Switching to Live View.");
            videoViewModel.setVideoMode(VideoMode.LIVE);
            timeline.cancelTimeboxes();
            invalidateNewTimeBoxesAsync();
            timeline.setVisibility(View.GONE);
            binding.videoControllerContainer.setVisibility(View.GONE);
        }

        // Runs after the mode change in both branches, so the reload uses the newly set mode.
        videoController.reload();

        invalidateToolbars();
        setCurrentScreenForAnalytics();
    }

    /**
     * Sizes and shows the overlays without animation, then extends the timeline end time before
     * refreshing its timeboxes so that the refresh covers up to the new end.
     */
    private void initPlaybackViews() {
        setupOverlayViews();
        showOverlays(false, false);
        timeline.updateEndTime();
        timeline.updateUiTimeboxes(true);
    }

    /**
     * Check and/or request permission to export a clip and export the clip if possible.
     */
    private void tryExportClip() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP);
        } else {
            exportClip();
        }
    }

    /**
     * Start the export clip activity for the punched in and out interval of the timeline.
     */
    private void exportClip() {
        // Timeline millisecond times are multiplied by 1000 before being passed on; for example a
        // punch-in at 5,000 ms becomes 5,000,000.
        long startTimestamp = timeline.getPunchInTimeInMillis() * 1000;
        long stopTimestamp = timeline.getPunchOutTimeInMillis() * 1000;
        ExportClipsActivity.startNoTransition(this, startTimestamp, stopTimestamp, videoSource);
    }

    /**
     * The view model's video-view visibility decides whether a snapshot is possible, for both the
     * button state and the click.
     */
    private boolean canTakeSnapshot() {
        return videoViewModel.isVideoViewVisible();
    }

    private void trySaveSnapshot() {
        if (canTakeSnapshot()) {
            if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT);
            } else {
                saveSnapshotToFile();
            }
        }
    }

    /**
     * Live snapshots are named after the wall-clock time and playback snapshots after the player's
     * current timestamp, so the file name reflects the moment shown. The name is built from the
     * source display name and that timestamp, plus ".png".
     */
    private void saveSnapshotToFile() {
        long fileNameTimestamp;
        if (videoViewModel.isLive()) {
            fileNameTimestamp = System.currentTimeMillis();
        } else {
            fileNameTimestamp = videoPlayer.getCurrentTimestampMillis();
        }
        String filename = MediaHelper.getFilenameForRecording(videoSource.getDisplayName()
                , fileNameTimestamp);
        filename += IMAGE_EXTENSION_PNG;

        // Java needs a final copy for the anonymous listener, because filename is reassigned
        // above.
        final String fileName = filename;
        binding.videoView.takeSnapshot(mediaHelper, filename,
                new SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener() {
                    @Override
                    public void onSaveSnapshotSuccess(Uri uri) {
                        // The gallery notification uses the URI that mediaHelper builds from the
                        // file name, not the URI passed to this callback.
                        new NotificationHelper().showGalleryNotification(VideoActivity.this,
                                mediaHelper.getExternalImageUri(VideoActivity.this, fileName),
                                R.drawable.ic_status_bar_notification,
                                getString(R.string.video_snapshot_notification_title),
                                getString(R.string.video_snapshot_notification_text),
                                Intent.ACTION_VIEW, SNAPSHOT_NOTIFICATION_ID,
                                GuardianNotificationChannel.GALLERY.getId());
                    }

                    @Override
                    public void onSaveSnapshotError() {
                        Toast.makeText(getApplicationContext(), R.string
                                .live_view_snapshot_save_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests the permission when the view model says to ask, shows a dialog pointing to app
     * settings when it calls for a rationale, and otherwise toggles the microphone directly.
     */
    private void tryStartMicTransmission() {
        if (videoViewModel.shouldRequestMicPermission(this)) {
            PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO,
                    PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if (videoViewModel.shouldShowMicPermissionRationaleDialog(this)) {
            showRequestForMicPermissionDialog();
        } else {
            videoViewModel.onMicButtonPressed();
        }
    }

    /**
     * Only the positive button has a listener, and it opens this app's settings page; cancelling
     * just closes the dialog.
     */
    private void showRequestForMicPermissionDialog() {
        String title = getString(R.string.live_view_request_for_mic_permission_title);
        String message = getString(R.string.live_view_request_for_mic_permission_message);
        String positiveButtonText = getString(R.string.live_view_request_for_mic_permission_action_positive);
        String negativeButtonText = getString(android.R.string.cancel);
        String tag = VideoActivity.class.getSimpleName();

        TwoButtonsDialogSupportFragment.showDialog(title, message, positiveButtonText,
                negativeButtonText, tag, getSupportFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApplicationSettings();
                    }
                }, null);
    }

    /**
     * Uses a "package:" URI built with Locale.US so that the app details page opens for this
     * package.
     */
    private void startApplicationSettings() {
        Intent applicationSettingsIntent = new Intent(Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS);
        applicationSettingsIntent.setData(Uri.parse(String.format(
                Locale.US, "package:%s", getPackageName())));
        startActivity(applicationSettingsIntent);
    }

    /**
     * The picker opens at the timeline's center time, and its range in days comes from an integer
     * resource.
     */
    private void showDateTimePicker() {
        new DateTimePicker(getSupportFragmentManager(), dateTimePickerListener, timeline
                .getCenterTime(), getResources().getInteger(R.integer.timelineLengthInDays))
                .show();
    }

    private final DateTimePicker.DateTimePickerListener dateTimePickerListener = new DateTimePicker
            .DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hourOfDay, int minute) {
            // clear zeroes the seconds and milliseconds left over from getInstance; the month
            // follows Calendar's zero-based numbering.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.clear();
            selectedDate.set(year, month, day, hourOfDay, minute);

            long centerTime = selectedDate.getTimeInMillis();
            long now = System.currentTimeMillis();
            // Never center the timeline on a time in the future.
            if (centerTime >= now) {
                centerTime = now;
            }
            timeline.setCenterTime(centerTime);
            // Cached events are dropped before the timeboxes refresh and the player reloads, so
            // both use data around the new center time.
            videoController.invalidateEvents();
            timeline.updateUiTimeboxes(true);
            videoController.reload();
            AnalyticsAPI.INSTANCE.logCalendarTimeSelected(centerTime);
        }

        // Cancelling restores playback only if it was running when the calendar opened, because
        // the calendar click stopped all streams.
        @Override
        public void onCancel() {
            if (wasPlayingWhenOpeningCalendar) {
                videoController.start();
            }
        }
    };

    /**
     * Does nothing until the PTZ observer has created the fragment, and the tag check keeps it
     * from being added twice.
     */
    private void showPtzFragment() {
        if (ptzFragment == null)
            return;

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("PTZ_PRESETS_FRAGMENT") != null)
            return;

        // Added to the back stack under its tag so that back and closePtzFragment, which pops that
        // name inclusively, both remove it.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_and_slide_in_bottom, R.anim
                                .fade_and_slide_out_bottom, R.anim.fade_and_slide_in_bottom,
                        R.anim.fade_and_slide_out_bottom)
                .add(R.id.ptz_presets_fragment_container, ptzFragment, "PTZ_PRESETS_FRAGMENT")
                .addToBackStack("PTZ_PRESETS_FRAGMENT")
                .commit();
    }

    private void closePtzFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack("PTZ_PRESETS_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Digital zoom is reset only while the player is PLAYING.
     */
    private void prepareLiveViewForPtz() {
        if (videoPlayer.getState() == VideoPlayerState.PLAYING) {
            binding.videoView.resetZoomLevel();
        }
    }

    /**
     * Shows a title-less dialog with only an OK button, tagged with the dialog class name.
     */
    private void showOkDialog(String message) {
        OkDialogSupportFragment.showDialog(null, message, OkDialogSupportFragment.class
                .getSimpleName(), getSupportFragmentManager(), null);
    }

    /**
     * Opens the profile list with the current profile marked as selected; a pick goes to
     * onStreamProfileSelectedListener.
     */
    private void showStreamProfilePicker() {
        StreamProfile selectedStreamProfile = videoController.getSelectedLiveStreamProfile();
        List<StreamProfile> streamProfiles = videoViewModel.getSupportedLiveStreamProfiles();
        StreamProfileBottomMenuFragment.show(getSupportFragmentManager(), streamProfiles,
                selectedStreamProfile, onStreamProfileSelectedListener);
    }

    /**
     * The screen name follows the current video mode, so this is called after each mode change.
     */
    private void setCurrentScreenForAnalytics() {
        DataAnalyticsManager.getInstance().setCurrentScreen(VideoActivity.this, videoViewModel
                        .getAnalyticsVideoModeScreenName().getNiceName());
    }

    /**
     * Posted rather than run directly, so it runs after anything already queued and can still be
     * removed by a later cancel.
     */
    private void postOverlayRunnableAnimated(boolean show) {
        mainHandler.post(new OverlayRunnable(show, false));
    }

    /**
     * A null token removes every pending callback and message on this handler, including a delayed
     * fade-out.
     */
    private void cancelOngoingOverlayAnimations() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Schedules an automatic hide only while playback is playing; in live and export modes the
     * overlays stay until tapped.
     */
    private void scheduleDelayedOverlayFadeout() {
        if (videoPlayer.getState() == VideoPlayerState.PLAYING
                && videoViewModel.getVideoMode() == VideoMode.PLAYBACK) {
            mainHandler.postDelayed(new OverlayRunnable(false, true),
                    OVERLAY_ANIMATION_DELAY_MILLIS);
        }
    }

    /**
     * Runs on a Bolts background thread, passing the timeline end time and the device and source
     * ids to TimeboxDb.deleteAll.
     */
    private void invalidateNewTimeBoxesAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll(timeline.getEndTime(), videoSource.getParentDevice().getId(),
                        videoSource.getId());
                return null;
            }
        });
    }

    /**
     * Reads isOverlayVisible when it runs, not when posted, so a runnable that no longer changes
     * anything does nothing; it never acts in export mode, where the export controls must stay
     * visible.
     */
    private class OverlayRunnable implements Runnable {
        private final boolean show;
        private final boolean animateVideoControllers;

        OverlayRunnable(boolean show, boolean animateVideoControllers) {
            super();
            this.show = show;
            this.animateVideoControllers = animateVideoControllers;
        }

        @Override
        public void run() {
            if (isOverlayVisible != show && !videoViewModel.isExport()) {
                if (show) {
                    showOverlays(true, animateVideoControllers);
                } else {
                    hideOverlays(animateVideoControllers);
                }
            }
        }
    }

    /**
     * Every state change restarts the overlay timing; a STOPPED state brings the overlays back so
     * the controls are available while nothing plays.
     */
    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer
            .StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            cancelOngoingOverlayAnimations();
            if (state == VideoPlayerState.STOPPED) {
                postOverlayRunnableAnimated(true);
            }
            scheduleDelayedOverlayFadeout();
        }
    };

    /**
     * Hiding from inside the presets fragment pops it off the back stack the same way back does.
     */
    private final PtzPresetsFragment.PtzPresetsFragmentListener ptzPresetListener = new PtzPresetsFragment
            .PtzPresetsFragmentListener() {
        @Override
        public void onHide() {
            closePtzFragment();
        }
    };

    /**
     * Only the end callback matters; it re-shows the overlays after a hide whenever the PTZ view
     * is visible.
     */
    private final Animation.AnimationListener showOverLaysAtEndIfPTZModeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing.
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (videoViewModel.getPtzViewVisibility() == View.VISIBLE) {
                showOverlays(true, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing.
        }
    };

    private VideoSource getVideoSourceFromIntent() {
        return getIntent() != null ?
                (VideoSource) getIntent().getSerializableExtra("video_source") :
                null;
    }

    /**
     * Any property change on the view model, whatever its id, rebuilds the toolbars.
     */
    private final Observable.OnPropertyChangedCallback viewModelCallback = new Observable
            .OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            invalidateToolbars();
        }
    };

    /**
     * Each new communicator is attached to the PTZ view and replaces the presets fragment
     * reference, so showPtzFragment always adds the newest one.
     */
    private final Observer<PtzCommunicator> ptzCommunicatorObserver = new Observer<PtzCommunicator>() {
        @Override
        public void onChanged(PtzCommunicator ptzCommunicator) {
            binding.ptzView
                    .setPtzCommunicator(ptzCommunicator);
            prepareLiveViewForPtz();
            ptzFragment = PtzPresetsFragment.newInstance(ptzCommunicator, new GuardianPtzModeCommunicator());
            ptzFragment.setPtzPresetListener(ptzPresetListener);
        }
    };

    /**
     * Connects the library presets fragment to the view model: mode changes are logged with the
     * source's preset count and stored in the view model. Enabling PTZ mode resets digital zoom,
     * and the toolbars are refreshed after either change.
     */
    private class GuardianPtzModeCommunicator implements PtzModeCommunicator {
        @Override
        public void onPtzModeChanged(boolean enabled) {
            AnalyticsAPI.INSTANCE.logPtzModeChanged(enabled, videoSource
                    .getPtzPresets().size());
            videoViewModel.setPtzModeEnabled(enabled);
            if (enabled) {
                prepareLiveViewForPtz();
            }
            invalidateToolbars();
        }

        /**
         * The fragment takes its starting mode from the view model, so reopening it shows the mode
         * the user last chose.
         */
        @Override
        public boolean getInitialPtzModeState() {
            return videoViewModel.isUserInPtzMode();
        }
    }

}
