/*
 * Connects a video screen's data-bound views to a video player, stream client, player controller,
 * timeline, two-way audio transmitter and door client. The constructor registers listeners on each
 * collaborator, and cleanup removes the same set. Those listeners update a little shared state
 * (the error text resource and the manual-pause flag) and then call notifyChange, so every
 * @Bindable getter is read again and recomputes visibility, colour, icon or text from the video
 * mode, the player state and that state. User actions such as play/pause, retry, jump, mic, PTZ,
 * door unlock, mode switch and deep links are passed to the controller or clients, while dialogs
 * and PTZ setup are posted as LiveData values. PTZ mode and the PTZ-dialog-seen flag are static,
 * so they carry across instances within one process.
 */
package com.dortedex.avhs.video;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.databinding.Bindable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import bolts.Capture;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.URIType;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.doorstation.DoorStationDoorClient;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.helpers.PermissionHelper;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.SingleLiveEvent;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.avhs.video.player.VideoPlayerController;
import com.dortedex.avhs.video.ptz.DirectPtzCommunicator;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.util.NetworkConnectivityHelper;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class VideoViewModel extends GuardianViewModel implements InfoViewViewModel {

    /**
     * 24*60*60 is 86,400 as an int, and multiplying by 1000L gives 86,400,000 as a long.
     * validateTimestamp multiplies this by an int day count, so the product is computed in long.
     */
    private static final long MS_PER_DAY = 24 * 60 * 60 * 1000L;

    /**
     * This is the permission checked by shouldRequestMicPermission and
     * shouldShowMicPermissionRationaleDialog.
     */
    static final String MIC_PERMISSION = Manifest.permission.RECORD_AUDIO;
    static final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Collaborators are set once in the constructor. Each one gets a listener there that must be
     * removed again in cleanup.
     */
    private final VideoPlayer videoPlayer;
    private final VideoClient videoClient;
    private final VideoSource videoSource;
    private final TimelineView timeline;
    private final VideoPlayerController videoController;
    private final LiveViewAudioTransmitter audioTransmitter;
    private final DoorStationDoorClient doorClient;

    /**
     * Being static, the user's PTZ toggle outlives this instance for the whole process. It starts
     * true, is changed by setPtzModeEnabled, and is forced to false when handlePtz finds no PTZ
     * device.
     */
    private static boolean isUserInPtzMode = true;
    /**
     * Static, so the PTZ info dialog is posted at most once per process, on top of the persisted
     * never-show-again setting.
     */
    private static boolean hasSeenPtzDialogThisSession = false;

    /**
     * String resource id of the current error, with 0 meaning none. isInfoViewVisible treats any
     * positive value as an error, and getInfoViewText falls back to the connection-lost text when
     * it is 0.
     */
    private int errorTextResId;
    /**
     * True after the user paused with the play button. Outside live mode it keeps the cover view
     * hidden so the paused frame stays visible. It is cleared on PLAYING, on player errors and
     * when the user touches the timeline.
     */
    private boolean hasPausedManually;
    /**
     * Starts from the mode stored in session preferences. EXPORT is never written back there (see
     * setVideoMode).
     */
    private VideoMode videoMode;

    //region Listeners, Observers

    /*
    * Listens to the state changes from VideoPlayer, clearing the error text on STARTING and the
    * manual pause flag on PLAYING, then refreshing the bindings.
    */
    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            switch (state) {
                case PLAYING:
                    hasPausedManually = false;
                    break;

                case STARTING:
                    errorTextResId = 0;
                    break;
            }
            // Runs for every state, not only the two handled above, because getters such as
            // isCoverViewVisible and isProgressWheelVisible read the player state directly.
            notifyChange();
        }
    };


    /**
     * Turns audio transmission failures into dialogs; postValue lets a dialog be posted from
     * whichever thread reports the error. onMicButtonPressed also calls this directly with
     * NOT_CONNECTED when the device has no speakers.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmitterErrorListener = new LiveViewAudioTransmitter.ErrorListener() {
        @Override
        public void onLiveViewAudioTransmissionError(Reason reason) {
            switch (reason) {
                case NOT_AUTHENTICATED:
                    triggerNotAuthenticatedDialog(reason);
                    break;

                case NOT_CONNECTED:
                    dialogLiveData.postValue(new DialogManager.OKDialogData(R.string.app_d_no_connection_title, R.string.live_d_speaker_disconnected_error_message));
                    break;

                case PIPE_ERROR:
                    dialogLiveData.postValue(new DialogManager.OKDialogData(R.string.app_default_error_title, R.string.live_d_two_way_audio_error_message));
                    break;
            }
        }
    };


    /*
    * Listens to the error events from VideoPlayer and shows a matching error message to the end-user.
    */
    private final VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {
        @Override
        public void onError(VideoPlayerError error) {
            // An error ends any manual pause, so isCoverViewVisible shows the cover and info view
            // instead of a frozen frame.
            hasPausedManually = false;
            errorTextResId = getMessageId(error);
            notifyChange();
        }
    };

    /*
    * listens to the events from VideoClient and when getting the event STREAMING_INFO_FETCH_SUCCESS handles
    * discovering if the PTZ control needs to be created.
    */
    private final Observer videoClientObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The cast expects every VideoClient notification to carry a VideoClientEvent. Events
            // not listed below still refresh the bindings.
            VideoClient.VideoClientEvent event = (VideoClient.VideoClientEvent) arg;
            switch (event) {
                case NOT_AUTHENTICATED:
                    triggerNotAuthenticatedDialog(event);
                    break;
                case STREAMING_INFO_FETCH_FAILED:
                    errorTextResId = R.string.live_view_start_stream_no_contact;
                    break;
                case STREAMING_INFO_FETCH_SUCCESS:
                    // Streaming info is now available, so handlePtz can look up the PTZ device.
                    handlePtz();
                    break;
            }
            notifyChange();
        }
    };

    /*
    * listens to the events from TimelineView playback state and when the playback of a timebox reports an error
    * set the errorTextResId and notify it's observers.
    */
    private final CurrentTimeboxStatusChangedListener currentTimeboxStatusChangedListener = new CurrentTimeboxStatusChangedListener() {
        @Override
        public void onCurrentTimeboxStatusChanged(TimeboxStatus timeboxStatus) {
            // Only ERROR sets a message. Other statuses leave an existing error in place until
            // STARTING or a timeline interaction clears it.
            if (timeboxStatus == TimeboxStatus.ERROR) {
                errorTextResId = R.string.playback_unable_to_fetch_recordings;
                notifyChange();
            }
        }
    };

    /*
     * Listens to the User interaction events from TimelineView and posts an event for resetting the error text
     */
    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onTimelineClick(long startTimeMillis, long endTimeMillis) {

        }

        @Override
        public void onUserInteractionStarted() {
            // Any touch on the timeline clears the shown error and the manual pause, so the cover
            // and progress wheel follow the new position.
            errorTextResId = 0;
            hasPausedManually = false;
            notifyChange();
        }

        @Override
        public void onTimelineStopped() {
            // onUserInteractionStarted cleared the error. If the timebox where the timeline came
            // to rest still has an error, the message is shown again.
            if (timeline.getCurrentTimeboxStatus() == TimeboxStatus.ERROR) {
                errorTextResId = R.string.playback_unable_to_fetch_recordings;
                notifyChange();
            }
        }

        @Override
        public void onTimelineZoomed() {
            AnalyticsAPI.INSTANCE.logTimelineZoom();
        }

        @Override
        public void onTimelineScrolled(int scrollDistance) {
            AnalyticsAPI.INSTANCE.logTimelineScroll(scrollDistance);
        }
    };

    /*
     * listens to the events from VideoController and refreshes the bindings on every change.
     */
    private final Observer controllerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Many getters read controller state (playing, jump availability, selected profile),
            // so any controller change refreshes all bindings.
            notifyChange();
        }
    };

    private final Observer audioTransmitterObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Keeps the player's incoming audio in step with the mic. When the transmitter is
            // IDLE, audio is on. When it is ACTIVE, audio stays on only if the device supports
            // two-way audio. Other states, such as STARTING, leave audio as it is.
            switch (audioTransmitter.getState()) {
                case IDLE:
                    AxisLog.d("Enabling audio");
                    videoPlayer.setAudioOn(true);
                    break;
                case ACTIVE:
                    boolean deviceSupportsTwoWay = videoSource.getParentDevice().supportsTwoWayAudio();
                    AxisLog.d(deviceSupportsTwoWay ? "Device supports two-way audio. Keeping audio on" : "Disabling audio");
                    videoPlayer.setAudioOn(deviceSupportsTwoWay);
                    break;
            }
            notifyChange();
        }
    };

    /**
     * Receives the PtzCommunicator built in handlePtz and is exposed read-only through
     * getPreparePtzData.
     */
    private final MutableLiveData<PtzCommunicator> preparePtzData = new SingleLiveEvent<>();
    //endregion

    VideoViewModel(VideoPlayer player,
                   VideoClient videoClient,
                   VideoSource videoSource,
                   VideoPlayerController playerController,
                   TimelineView timeline,
                   LiveViewAudioTransmitter audioTransmitter,
                   DoorStationDoorClient doorClient) {
        this.videoPlayer = player;
        this.videoClient = videoClient;
        this.videoSource = videoSource;
        this.timeline = timeline;
        this.videoController = playerController;
        this.audioTransmitter = audioTransmitter;
        this.doorClient = doorClient;

        // Every registration here has a matching removal in cleanup; if cleanup is skipped, the
        // collaborators keep referring to this instance.
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.addErrorListener(errorListener);
        timeline.addCurrentTimeboxStatusChangedListener(currentTimeboxStatusChangedListener);
        timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        videoClient.addObserver(videoClientObserver);
        playerController.addObserver(controllerObserver);
        audioTransmitter.addObserver(audioTransmitterObserver);

        // Only the mode is restored. errorTextResId and hasPausedManually start at their defaults
        // of 0 and false.
        videoMode = SessionPrefsHelper.getInstance().getLatestVideoMode();
    }

    @Bindable
    public int getProgressWheelVisibility() {
        // getVisibility maps false to GONE, so hidden views also give up their layout space.
        return getVisibility(isProgressWheelVisible());
    }

    @Bindable
    public int getCoverViewVisibility() {
        return getVisibility(isCoverViewVisible());
    }

    @Bindable
    @Override
    public int getInfoViewVisibility() {
        return getVisibility(isInfoViewVisible());
    }

    @Bindable
    @Override
    public int getInfoViewIconVisibility() {
        // The icon shows only for live setup errors, which means a disconnected device or no
        // selected live stream profile.
        return getVisibility(isLiveSetupError());
    }

    @Bindable
    @Override
    public int getInfoViewRetryButtonVisibility() {
        // Retry is offered in live mode except for setup errors, and in playback only when the
        // controller allows play/pause.
        return getVisibility((isLive() && !isLiveSetupError()) || (!isLive() && isPlayButtonEnabled()));
    }

    @Bindable
    @Override
    public int getInfoViewTintColor() {
        // The tint is the same whatever the state.
        return GuardianApplication.getContext().getColor(R.color.video_background_label);
    }

    @Bindable
    @Override
    public String getInfoViewText() {
        // show specific live setup error messages first, later overwritten by more generic errors
        int resId = 0;

        // Specific live errors win: in live mode with a disconnected device, the disconnected text
        // is shown even if errorTextResId is set. In playback with errorTextResId 0, the
        // connection-lost text is shown.
        if (isLive()) {
            if (!videoSource.isConnected()) {
                resId = R.string.live_view_device_disconnected;
            } else if (videoController.getSelectedLiveStreamProfile() == null) {
                resId = R.string.live_view_no_valid_stream_profile;
            }
        }

        // in case of no specific error in the list above use the generic controller error message
        if (resId == 0) {
            resId = errorTextResId > 0 ? errorTextResId : R.string.video_connection_lost_message;
        }

        return GuardianApplication.getContext().getResources().getString(resId);
    }

    @Override
    public void onRetryButtonClicked(View view) {
        // When offline, the dialog is shown and the controller is left untouched.
        if (!NetworkConnectivityHelper
                .isConnectedToNetwork(GuardianApplication.getContext())) {
            dialogLiveData.postValue(new DialogManager.OKDialogData(R.string.app_d_no_connection_title,
                    R.string.app_d_no_connection_message));
            return;
        }

        videoController.start();
    }

    @Bindable
    public int getPtzViewVisibility() {
        // All three must hold: the source supports PTZ, the static user toggle is on, and the mode
        // is live.
        return getVisibility(videoSource.supportsPtz() && isUserInPtzMode && isLive());
    }

    @Bindable
    public int getPlayButtonIcon() {
        return videoController.isPlaying() ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
    }

    @Bindable
    public boolean isPlayButtonEnabled() {
        return videoController.canPressPlayPause();
    }

    @Bindable
    public int getPlayButtonColor() {
        return getToolbarIconColor(isPlayButtonEnabled());
    }

    @Bindable
    public int getPlayButtonVisibility() {
        // Hidden in live mode, while loading, or while the info view shows. INVISIBLE keeps its
        // space, unlike getVisibility's GONE.
        return (isLive() || isProgressWheelVisible() || isInfoViewVisible()) ? View.INVISIBLE : View.VISIBLE;
    }

    public void onPlayButtonClicked(View view) {
        AnalyticsAPI.INSTANCE.logClickPlayPause();

        // isPlaying is read before stopping. If playing, this click is a pause, so the flag
        // becomes true; otherwise it becomes false and the stream is invalidated and restarted.
        hasPausedManually = videoController.isPlaying();
        if (videoController.isPlaying()) {
            // stopAll stops the controller and also cancels the stream fetch and audio
            // transmission.
            stopAll();
        } else {
            videoController.invalidateAndStart();
        }
    }

    @Bindable
    public boolean isJumpToPreviousButtonEnabled() {
        return videoController.isJumpToPreviousEventButtonEnabled();
    }

    @Bindable
    public int getJumpToPreviousButtonColor() {
        return getToolbarIconColor(isJumpToPreviousButtonEnabled());
    }

    @Bindable
    public int getJumpButtonsVisibility() {
        // The jump buttons appear only in playback, and not while the info view covers the video.
        return getVisibility(!isLive() && !isInfoViewVisible());
    }

    public void onJumpToPreviousButtonClicked(View view) {
        AnalyticsAPI.INSTANCE.logClickJumpToPrevious();
        videoController.jumpToPreviousEvent();
    }

    @Bindable
    public boolean isJumpToNextButtonEnabled() {
        return videoController.isJumpToNextEventButtonEnabled();
    }

    @Bindable
    public int getJumpToNextButtonColor() {
        return getToolbarIconColor(isJumpToNextButtonEnabled());
    }

    public void onJumpToNextButtonClicked(View view) {
        AnalyticsAPI.INSTANCE.logClickJumpToNext();
        videoController.jumpToNextEvent();
    }

    @Bindable
    public String getPlayButtonTitle() {
        return GuardianApplication.getContext().getString(videoController.isPlaying() ? R.string.playback_action_pause : R.string.playback_action_play);
    }

    boolean isUserInPtzMode() {
        return isUserInPtzMode;
    }

    boolean isVideoViewVisible() {
        // Exactly the complement of the cover view.
        return !isCoverViewVisible();
    }

    /**
     * Only undoes the constructor's registrations and does not stop playback; stopAll does that.
     */
    void cleanup() {
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.removeErrorListener(errorListener);
        timeline.removeCurrentTimeboxStatusChangedListener(currentTimeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        videoClient.deleteObserver(videoClientObserver);
        videoController.deleteObserver(controllerObserver);
        audioTransmitter.deleteObserver(audioTransmitterObserver);
    }

    // region package-private methods
    void stopAll() {
        videoController.stop();
        stopTasks();
    }

    boolean isLive() {
        return videoMode == VideoMode.LIVE;
    }

    boolean isExport() {
        return videoMode == VideoMode.EXPORT;
    }

    VideoMode getVideoMode() {
        return this.videoMode;
    }

    void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
        // EXPORT is not persisted, so a new instance starts in the last live or playback mode. The
        // stale error is cleared before the controller switches mode.
        if (videoMode != VideoMode.EXPORT) SessionPrefsHelper.getInstance().setLatestVideoMode(videoMode);
        this.errorTextResId = 0;
        videoController.setVideoMode(videoMode);
        notifyChange();
    }

    boolean isPtzButtonVisible() {
        return videoSource.supportsPtz();
    }

    int getPtzButtonColor() {
        int colorResourceId;

        if (isPtzButtonEnabled()) {
            // Disabled takes precedence. When enabled, the active colour marks PTZ mode as on.
            colorResourceId = isUserInPtzMode ?
                    R.color.video_toolbar_menu_item_active :
                    R.color.video_toolbar_menu_item;
        } else {
            colorResourceId = R.color.video_toolbar_menu_item_disabled;
        }
        return getColor(colorResourceId);
    }

    boolean isPtzButtonEnabled() {
        // Enabled only while playing and once the client has found a PTZ device.
        return videoPlayer.getState() == VideoPlayerState.PLAYING && videoClient.getLatestPtzVapixDevice() != null;
    }

    void setPtzModeEnabled(boolean checked) {
        isUserInPtzMode = checked;
        notifyChange();
    }

    boolean isUnlockDoorButtonVisible() {
        return videoSource.getParentDevice().canUnlockDoor();
    }

    boolean isUnlockDoorButtonEnabled() {
        // Disabled while the door client reports the door as unlocked.
        return !doorClient.isDoorUnlocked();
    }

    int getUnlockDoorButtonColor() {
        return getToolbarIconColor(isUnlockDoorButtonEnabled());
    }

    void unlockDoor() {
        doorClient.unlockDoorAsync(videoSource.getParentDevice(), new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Refreshes again when the async unlock completes, so the button reflects the door
                // client's new state.
                notifyChange();
                return null;
            }
        });
        // Immediate refresh, so the button state updates as soon as the request starts.
        notifyChange();
    }

    int getToggleButtonIcon() {
        return isLive() ? R.drawable.ic_action_playback : R.drawable.ic_action_live_view;
    }

    int getToggleButtonTitle() {
        return isLive() ? R.string.live_view_action_playback : R.string.playback_action_live;
    }

    int getToolbarIconColor(boolean enabled) {
        return getColor(enabled ? R.color.video_toolbar_menu_item
                : R.color.video_toolbar_menu_item_disabled);
    }

    int getMicButtonColor() {
        // An active transmission gets the highlight colour whether or not the button is enabled.
        // Otherwise the normal or disabled colour is used.
        return audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.ACTIVE ?
                getColor(R.color.video_toolbar_menu_item_active) :
                getToolbarIconColor(isMicButtonEnabled());
    }

    boolean isMicButtonEnabled() {
        // Disabled unless the player is PLAYING, and also while the transmitter is still STARTING.
        return videoPlayer.getState() == VideoPlayerState.PLAYING &&
                audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.STARTING;
    }

    int getMicIcon() {
        return isMicButtonChecked() ? R.drawable.ic_action_mic_on : R.drawable.ic_action_mic_off;
    }

    boolean isMicButtonChecked() {
        // Checked in every non-IDLE state, STARTING included, so the mic-on icon appears as soon
        // as a start begins.
        return audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE;
    }

    boolean isMicButtonVisible() {
        return videoSource.getParentDevice().hasAssociatedSpeakers();
    }

    boolean isResolutionButtonEnabled() {
        return !isLiveSetupError();
    }

    boolean shouldRequestMicPermission(Activity activity) {
        // Requests when the permission is missing and either no decision is recorded yet or a
        // rationale should be shown. For example, on first use with no recorded decision, this
        // returns true.
        return !PermissionHelper.hasPermission(activity, MIC_PERMISSION) &&
               (!MicPermissionPreferences.isPermissionDecisionMade() ||
                PermissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION));
    }

    boolean shouldShowMicPermissionRationaleDialog(Activity activity) {
        // While the permission is missing, this is exactly the opposite of
        // shouldRequestMicPermission: a decision is recorded and no rationale is to be shown.
        return !PermissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                MicPermissionPreferences.isPermissionDecisionMade() &&
                !PermissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION);
    }

    void onMicButtonPressed() {
        LiveViewAudioTransmitter.LiveViewAudioTransmitterState state = audioTransmitter.getState();
        Device device = videoSource.getParentDevice();
        // Any non-IDLE state, STARTING or ACTIVE, makes this press a stop.
        if (state != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE) {
            audioTransmitter.stop();

        } else if (device.hasAssociatedSpeakers()) {
            // The direct path needs native speaker support and a verified direct connection.
            // Otherwise audio goes remotely to the first associated speaker id.
            if (device.hasNativeSpeakerSupport() && videoClient.directConnectionVerified()) {
                audioTransmitter.startDirectAsync(videoClient.getLatestVapixDevice(), audioTransmitterErrorListener);
            } else {
                String speakerId = device.getAssociatedSpeakerIds().get(0);
                audioTransmitter.startRemoteAsync(speakerId, audioTransmitterErrorListener);
            }
        } else {
            // A device without speakers reports NOT_CONNECTED through the same listener, which
            // produces the speaker-disconnected dialog.
            audioTransmitterErrorListener.onLiveViewAudioTransmissionError(
                    LiveViewAudioTransmitter.ErrorListener.Reason.NOT_CONNECTED);
        }
    }

    List<StreamProfile> getSupportedLiveStreamProfiles() {
        List<StreamProfile> streamProfiles = videoSource.getLiveStreamProfiles();
        // Sorted in place by width, widest first: widths 640, 1920 and 1280 come back as 1920,
        // 1280, 640.
        Collections.sort(streamProfiles, new Comparator<StreamProfile>() {
            @Override
            public int compare(StreamProfile left, StreamProfile right) {
                return Integer.compare(right.getResolutionWidth(), left.getResolutionWidth());
            }
        });
        return streamProfiles;
    }

    LiveData<PtzCommunicator> getPreparePtzData() {
        return preparePtzData;
    }

    void handleDeepLinkBehaviour() {
        LinkSessionHandler handler = LinkSessionHandler.currentInstance();
        // With no handler there is no pending link, and nothing changes.
        if (handler != null) {
            URIType type = handler.getType();
            if (type == URIType.PLAYBACK) {
                // The mode is set before the timestamp check, so a playback link with a bad
                // timestamp still leaves the screen in playback mode.
                setVideoMode(VideoMode.PLAYBACK);
                long ts = handler.getTimestamp();
                if (validateTimestamp(ts)) {
                    videoController.setAutoPlay(ts);
                } else {
                    // An invalid timestamp discards the link session and shows an error instead of
                    // auto-playing.
                    LinkSessionHandler.destroy(false);
                    dialogLiveData.postValue(new DialogManager.OKDialogData(R.string.app_default_error_title,
                            R.string.deep_link_timestamp_invalid));
                }

            } else if (type == URIType.LIVEVIEW) {
                setVideoMode(VideoMode.LIVE);
            }
        }
    }

    private boolean validateTimestamp(long ts) {
        // check valid time period by comparing with timelineLengthInDays
        int timelineLengthInDays = GuardianApplication.getContext().getResources().getInteger(R.integer.timelineLengthInDays);
        long now = System.currentTimeMillis();

        // Both bounds are inclusive: a timestamp exactly at the window start or exactly now is
        // accepted.
        return ts >= now - (timelineLengthInDays * MS_PER_DAY) &&  // not older than timeline length
               ts <= now;                                          // not in future
    }
    // endregion

    // region private methods
    private void stopTasks() {
        // Stopping the controller is left to stopAll. This cancels the stream fetch, stops
        // transmission and refreshes the bindings.
        videoClient.cancel();
        audioTransmitter.stop();
        notifyChange();
    }

    private boolean isProgressWheelVisible() {
        // The wheel shows if any of the three loading conditions holds: the player is starting,
        // the client is loading, or the controller is preparing a request.
        return videoPlayer.getState() == VideoPlayerState.STARTING || videoClient.isLoadingStream() || videoController.isPreparingStreamRequest();
    }

    private boolean isCoverViewVisible() {
        // Live mode shows the cover whenever the player is not PLAYING. In playback, a manual
        // pause hides it so the last frame stays visible.
        return (isLive() || !hasPausedManually) && videoPlayer.getState() != VideoPlayerState.PLAYING;
    }

    private boolean isInfoViewVisible() {
        // Needs the cover shown, no loading in progress, and either a stored error or a live setup
        // error.
        return isCoverViewVisible() && !isProgressWheelVisible() && (errorTextResId > 0 || isLiveSetupError());
    }

    private int getMessageId(VideoPlayerError error) {
        // UNSUPPORTED_MEDIA maps to the resolution message, a setup timeout or stream open failure
        // maps to no-contact, and every other error maps to connection-lost.
        switch (error) {
            case UNSUPPORTED_MEDIA:
                return R.string.video_unsupported_video_resolution;

            case STREAM_SETUP_TIMEOUT:
            case FFMPEG_STREAM_OPEN:
                return R.string.live_view_start_stream_no_contact;

            default:
                return R.string.video_connection_lost_message;
        }
    }

    private boolean isLiveSetupError() {
        // Only live mode can have a setup error: a disconnected source or no selected live stream
        // profile.
        return isLive() && (!videoSource.isConnected() || videoController.getSelectedLiveStreamProfile() == null);
    }

    private int getColor(@ColorRes int colorId) {
        return GuardianApplication.getContext().getColor(colorId);
    }

    private int getVisibility(boolean value) {
        return value ? View.VISIBLE : View.GONE;
    }

    private void handlePtz() {
        // Does nothing outside live mode or for sources without PTZ.
        if (videoSource.supportsPtz() && isLive()) {
            VapixDevice ptzVapixDevice = videoClient.getLatestPtzVapixDevice();
            if (ptzVapixDevice != null) {
                DirectPtzCommunicator directPtzCommunicator = new DirectPtzCommunicator(videoSource, ptzVapixDevice);
                // The communicator is posted first, and the info dialog may follow.
                preparePtzData.postValue(directPtzCommunicator);
                triggerPtzInfoDialogIfApplicable();
            } else {
                dialogLiveData.postValue(new DialogManager.OKDialogData(R.string.app_default_error_title, R.string.live_view_ptz_error_dialog_message));
                // Because the flag is static, turning PTZ mode off here hides the PTZ view for
                // every instance until the user turns it back on.
                isUserInPtzMode = false;
            }
        }
    }

    private void triggerPtzInfoDialogIfApplicable() {
        // Skipped if already shown in this process or if the user opted out permanently.
        if (hasSeenPtzDialogThisSession || SettingsPrefsHelper.Companion.getInstance().getNeverShowPtzDialogAgain()) {
            return;
        }

        // Anonymous classes can only capture final locals, so this mutable holder carries the
        // checkbox state from the checkbox callback to the OK callback.
        final Capture<Boolean> neverShowAgainCapture = new Capture<>(false);
        dialogLiveData.postValue(new DialogManager.OkCheckboxDialogData(
                    R.string.live_view_ptz_dialog_information_title, // title
                    R.string.live_view_ptz_dialog_message,           // message
                    null,
                    R.string.live_view_ptz_dialog_checkbox_do_not_show_again,
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // Persists whatever the checkbox held when the OK callback runs.
                            SettingsPrefsHelper.Companion.getInstance()
                                    .setNeverShowPtzDialogAgain(neverShowAgainCapture.get());
                            return null;
                        }
                    },
                    new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean newState) {
                            neverShowAgainCapture.set(newState);
                            return null;
                        }
                    }
        ));
        // Set when the dialog is posted, not when it is confirmed, so it will not be posted again
        // in this process either way.
        hasSeenPtzDialogThisSession = true; // never show again in this app session
    }

    public AnalyticsAPI.ScreenName getAnalyticsVideoModeScreenName() {
        // The default makes any other mode report as the LIVE screen.
        switch (videoMode) {
            case LIVE: return AnalyticsAPI.ScreenName.LIVE;
            case PLAYBACK: return AnalyticsAPI.ScreenName.PLAYBACK;
            case EXPORT: return AnalyticsAPI.ScreenName.EXPORT;
            default: return AnalyticsAPI.ScreenName.LIVE;
        }
    }

    // endregion
}
