/*
 * Drives one video source's player from a timeline and an event provider, in either live viewing
 * or event playback depending on videoMode. A start request goes through play, which picks a live
 * or playback setup strategy. When the cached streamingInfo is missing or expired, the strategy
 * asks the VideoClient to fetch a new one, and the client's success notification re-enters play to
 * build a StreamRequest and start the player asynchronously. Player, timeline and event-provider
 * callbacks update the shared flags, measurements and analytics, and most state changes end in
 * notifyObservers so UI observers can re-read them.
 */
package com.dortedex.avhs.video.player;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.communication.NetworkHelper;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.helpers.URLHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.data.Resolution;
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo;
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.player.VideoPlayerWarning;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoPlayerController extends Observable {
    public static final int MEDIA_URL_TIMEOUT_SECONDS = 60;
    private static final long JUMP_START_DELAY_MILLIS = 200L;
    /**
     * Passed as the last argument of the EventProvider built by the public constructor; it is
     * filled once in the static block and never changed afterwards.
     */
    private static final HashSet<UiEventType> CONTINUOUS_FILTER = new HashSet<>();

    static {
        CONTINUOUS_FILTER.add(UiEventType.PRIO_3);
    }

    private final VideoSource videoSource;
    private final VideoPlayer videoPlayer;
    private final TimelineView timeline;
    private final VideoClient videoClient;
    private final EventProvider eventProvider;
    private final StreamingMethodHelper streamingMethodHelper;
    private final StreamTimeoutHelper streamTimeoutHelper;
    /**
     * Main-looper handler whose only queued work is invalidateStartRunnable;
     * removeCallbacksAndMessages(null) on it cancels any delayed start.
     */
    private final Handler jumpStartHandler = new Handler(Looper.getMainLooper());
    private final DirectConnectionHelper connectionHelper = new DirectConnectionHelper();
    private final NetworkHelper networkHelper = new NetworkHelper();
    private final StreamMeasurement streamMeasurement = new StreamMeasurement();

    /**
     * Read by onCurrentEventChanged to decide whether a newly selected event should start playing
     * or stay paused; play sets it to true only for non-live modes.
     */
    private boolean isPlaying;
    /**
     * True from a successful streaming-info fetch until the next player state change, covering the
     * gap between getting a URL and the player reacting to it.
     */
    private boolean isPreparingStreamRequest;
    /**
     * Sticky for one stream: the warning listener ORs it in, STARTING clears it, and logStream
     * reports it.
     */
    private boolean isFirstIFrameLost;
    /**
     * Set by setAutoPlay and cleared once the player reaches PLAYING; while true, every
     * current-event change forces isPlaying on.
     */
    private boolean linkAutoPlay;
    private StreamingInfo streamingInfo;
    /**
     * Starts from the last mode stored in session preferences, so a new controller resumes in the
     * same mode.
     */
    private VideoMode videoMode = SessionPrefsHelper.getInstance().getLatestVideoMode();
    /**
     * Marks a next/previous jump in progress: it delays invalidateAndStart and makes
     * onCurrentEventChanged animate the timeline to the new event's start.
     */
    private boolean isJumping = false;
    /**
     * The last request built by play; logStream reads its streaming method when the stream stops.
     */
    private StreamRequest streamRequest;

    public VideoPlayerController(VideoSource videoSource,
                                 VideoPlayer videoPlayer,
                                 TimelineView timeline,
                                 VideoClient videoClient) {
        // Builds the default collaborators for this source: an EventProvider keyed by the parent
        // device id and source id, plus streaming-method and timeout helpers.
        this(videoSource, videoPlayer, timeline, videoClient,
                new EventProvider(videoSource.getParentDevice().getId(), videoSource.getId(), timeline, null,
                        null, null, null, CONTINUOUS_FILTER),
                new StreamingMethodHelper(videoSource),
                new StreamTimeoutHelper()
        );
    }

    /**
     * Package-private so the event provider and helpers can be injected instead of created here.
     */
    VideoPlayerController(VideoSource videoSource,
                                 VideoPlayer videoPlayer,
                                 TimelineView timeline,
                                 VideoClient videoClient,
                                 EventProvider eventProvider,
                                 StreamingMethodHelper streamingMethodHelper,
                                 StreamTimeoutHelper streamTimeoutHelper) {
        this.videoSource = videoSource;
        this.videoPlayer = videoPlayer;
        this.timeline = timeline;
        this.videoClient = videoClient;
        this.eventProvider = eventProvider;
        this.streamingMethodHelper = streamingMethodHelper;
        this.streamTimeoutHelper = streamTimeoutHelper;

        // Field initializers, including the anonymous listener fields, run before this constructor
        // body, so every listener passed to the registrations is already non-null.
        registerObservers();
    }

    private void registerObservers() {
        eventProvider.addEventProviderListener(eventProviderListener);
        videoPlayer.addErrorListener(videoPlayerErrorListener);
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.addTimeChangedListener(videoPlayerTimeChangedListener);
        videoPlayer.addWarningListener(videoPlayerWarningListener);
        timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.addTimeChangedListener(timelineTimeChangedListener);
        videoClient.addObserver(videoClientObserver);
    }

    /**
     * Removes every listener added by registerObservers and cleans up the event provider; after
     * this the controller no longer reacts to player, timeline, client or event callbacks.
     */
    public void cleanup() {
        videoPlayer.removeTimeChangedListener(videoPlayerTimeChangedListener);
        videoPlayer.removeErrorListener(videoPlayerErrorListener);
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.removeWarningListener(videoPlayerWarningListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timelineTimeChangedListener);
        videoClient.deleteObserver(videoClientObserver);
        eventProvider.removeEventProviderListener(eventProviderListener);
        eventProvider.cleanup();
    }

    /**
     * Stops pending jump actions and starts video playback for the current event/timestamp.
     * Postpones playback start for a few milliseconds, if a jump to another event/timestamp
     * is already in progress.
     */
    public void invalidateAndStart() {
        // Cancels any delayed start queued by an earlier call, so only the latest request takes
        // effect.
        jumpStartHandler.removeCallbacksAndMessages(null);

        if (isJumping) {
            // During a jump the current event is about to change, so the start waits 200 ms;
            // onCurrentEventChanged clears isJumping, and the delayed run then plays the new event
            // with fresh streaming info.
            jumpStartHandler.postDelayed(invalidateStartRunnable, JUMP_START_DELAY_MILLIS);
        } else {
            start(true);
        }
    }

    /**
     * Starts video playback for the current event/timestamp.
     */
    public void start() {
        // Keeps the cached streamingInfo: if its URL is still within the 60 second validity check,
        // play reuses it without a new fetch.
        start(false);
    }

    public void jumpToNextEvent() {
        // The stream is stopped before the provider moves, and isJumping is set before the call so
        // onCurrentEventChanged sees it.
        pause();
        isJumping = true;
        eventProvider.jumpToNextEvent();
    }

    public void jumpToPreviousEvent() {
        pause();
        isJumping = true;
        eventProvider.jumpToPreviousEvent();
    }

    public void invalidateEvents() {
        eventProvider.invalidateEvents();
    }

    /**
     * Stops video playback, and sets playing state to {@code false}
     */
    public void stop() {
        // Cleared before pause so the observers notified inside pause already see the stopped
        // state.
        isPlaying = false;

        jumpStartHandler.removeCallbacksAndMessages(null);
        pause(); // triggers calling setChangedAndNotifyObservers()
    }

    public void reload() {
        pause();

        // Live restarts at once with a fresh URL; playback instead re-queries the provider, and
        // onCurrentEventChanged then resumes or pauses depending on isPlaying.
        if (videoMode == VideoMode.LIVE) {
            invalidateAndStart();
        } else {
            eventProvider.findNextEventAsync();
            eventProvider.updateJumpPlaylistsAsync();
        }
    }

    public void setSelectedLiveStreamProfile(StreamProfile streamProfile) {
        SessionPrefsHelper.getInstance().storeSelectedStreamProfileId(videoSource, streamProfile);
    }

    public StreamProfile getSelectedLiveStreamProfile() {
        // Falls back to the source's default profile when nothing is stored or the stored id no
        // longer matches a profile of this source.
        int profileId = SessionPrefsHelper.getInstance().getSelectedStreamProfileId(videoSource);
        StreamProfile streamProfile;

        if (profileId != SessionPrefsHelper.NO_STREAM_PROFILE) {
            streamProfile = videoSource.getStreamProfile(profileId);
            if (streamProfile != null) {
                return streamProfile;
            }
        }

        return videoSource.getDefaultLiveStreamProfile();
    }

    public void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
        setChangedAndNotifyObservers();
    }

    /**
     * Arms auto-play and moves the timeline; when the provider reports the event at that time,
     * onCurrentEventChanged ORs linkAutoPlay into isPlaying and starts playback.
     */
    public void setAutoPlay(long time) {
        linkAutoPlay = true;
        timeline.setCenterTime(time);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPreparingStreamRequest() {
        return isPreparingStreamRequest;
    }

    public boolean canPressPlayPause() {
        // Play/pause is offered only when the timeline is not at its end, the user is not dragging
        // or zooming it, and an event is selected.
        return !timeline.isAtEndTime() && !timeline.isUserInteractionOngoing()
                && eventProvider.getCurrentEvent() != null;
    }

    public boolean isJumpToNextEventButtonEnabled() {
        return eventProvider.forwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    public boolean isJumpToPreviousEventButtonEnabled() {
        return eventProvider.backwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    public void findEventsToExportAsync() {
        eventProvider.findEventsToExportAsync();
    }

    public List<EventDb> getExportEvents() {
        return eventProvider.getExportEvents();
    }

    /**
     * Every public start path ends here; observers are notified after play returns, even when play
     * only triggered an asynchronous URL fetch.
     */
    private void start(boolean invalidateStreamingInfo) {
        play(invalidateStreamingInfo);
        setChangedAndNotifyObservers();
    }

    private void pause() {
        // The stop is asynchronous; the player reports STOPPING and STOPPED later through
        // videoPlayerStateChangedListener.
        videoPlayer.stopStreamAsync();
        setChangedAndNotifyObservers();
    }

    /**
     * A new strategy is built on every call, so the live profile or current event it captures is
     * the one selected at this moment.
     */
    private synchronized void play(boolean invalidateStreamingInfo) {
        StreamSetupStrategy streamSetupStrategy = videoMode == VideoMode.LIVE ?
                new LiveStreamSetupStrategy() :
                new PlaybackStreamSetupStrategy();

        // With no connected source or profile (live), or no current event (playback), playback
        // cannot start and the playing flag is cleared.
        if (!streamSetupStrategy.initialConditionsMet()) {
            isPlaying = false;
            return;
        }

        if (videoMode != VideoMode.LIVE) {
            isPlaying = true;
        }

        if (invalidateStreamingInfo) {
            streamingInfo = null;
        }

        // A missing or expired URL is not played: the strategy starts an async fetch, and the
        // STREAMING_INFO_FETCH_SUCCESS branch of videoClientObserver calls start() to come back
        // here with a valid URL.
        if (streamingInfo == null || !streamingInfo.isUrlValid(MEDIA_URL_TIMEOUT_SECONDS)) {
            AxisLog.d("Streaming info: " + streamingInfo + ", no longer valid.");
            streamSetupStrategy.fallbackForInvalidStreamingInfo();
            return;
        }

        streamRequest = streamSetupStrategy.buildStreamRequest();
        // Reset before starting, so the first timestamp of the new stream becomes the zero point
        // for timeline updates.
        videoPlayerTimeChangedListener.reset();
        videoPlayer.startStreamAsync(streamRequest);
    }

    private void setChangedAndNotifyObservers() {
        setChanged();
        notifyObservers();
    }

    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            // Any state report means the player has taken the request, so the preparing flag is
            // cleared for every state.
            isPreparingStreamRequest = false;

            switch (state) {
                case STARTING:
                    isFirstIFrameLost = false;
                    // Loading time runs from STARTING to PLAYING and play time from PLAYING to
                    // STOPPING; STOPPING collects both and sends them to analytics with the
                    // player's error.
                    streamMeasurement.startMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME);
                    break;
                case PLAYING:
                    streamMeasurement.stopMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME);
                    streamMeasurement.startMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME);
                    // A stream that reached PLAYING returns the timeout helper to its default,
                    // undoing increases made by earlier errors.
                    streamTimeoutHelper.resetDefaultTimeout();
                    linkAutoPlay = false;
                    break;
                case STOPPING:
                    streamMeasurement.stopMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME);
                    List<MeasurementInfo> measurements = streamMeasurement.collectMeasurements(true, true);
                    logStream(measurements, videoPlayer.getError());
                    break;
                case STOPPED:
                    // Only a stream that ended on its own moves on: the provider looks for the
                    // following event, and live mode restarts with a new URL; stops from pause or
                    // errors do nothing here.
                    if (videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED) {
                        eventProvider.findNextEventAsync();

                        if (videoMode == VideoMode.LIVE) {
                            invalidateAndStart();
                        }
                    }
                    break;
                default:
                    break;
            }

            setChangedAndNotifyObservers();
        }
    };

    private final VideoPlayer.ErrorListener videoPlayerErrorListener =
            new VideoPlayer.ErrorListener() {
                @Override
                public void onError(VideoPlayerError error) {
                    // An error near the end of an event is treated as the event running out, so
                    // the provider advances instead of the controller stopping and raising the
                    // timeout.
                    if (eventProvider.isCloseToEndOfEvent()) {
                        eventProvider.findNextEventAsync();
                        return;
                    }

                    AxisLog.d("Video player error: " + error);

                    isPlaying = false;
                    // Each real error lets the timeout helper raise its timeout, which later
                    // stream requests read through getRenderingTimeoutMillis.
                    streamTimeoutHelper.increaseDefaultTimeoutIfPossible();
                    setChangedAndNotifyObservers();
                }
            };

    private final VideoPlayer.WarningListener videoPlayerWarningListener =
            new VideoPlayer.WarningListener() {
                @Override
                public void onWarning(VideoPlayerWarning warning) {
                    isFirstIFrameLost |= (warning == VideoPlayerWarning.FIRST_I_FRAME_LOST);
                }
            };

    class ControllerTimeChangedListener implements VideoPlayer.TimeChangedListener {
        boolean isFirstTimestamp = true;
        private long firstTimestamp;

        @Override
        public void onPresentationTimestampChanged(long pts) {
            // Live streams do not drive the timeline; only playback timestamps move it.
            if (videoMode == VideoMode.LIVE) return;

            // Example: first pts 5,000,000 gives 5000 as firstTimestamp; a later pts 7,500,000
            // gives 7500, so the timeline gets 7500 - 5000 = 2500.
            long millis = pts / 1000;

            if (isFirstTimestamp) {
                isFirstTimestamp = false;
                firstTimestamp = millis;
            }

            timeline.setCenterTimeSyncronizedAnimation(millis - firstTimestamp);
        }

        void reset() {
            isFirstTimestamp = true;
            firstTimestamp = 0;
        }
    }

    /**
     * Held as the concrete class, not the interface, so play can call reset before each new
     * stream.
     */
    private final ControllerTimeChangedListener videoPlayerTimeChangedListener =
            new ControllerTimeChangedListener();

    private final TimeChangedListener timelineTimeChangedListener =
            new TimeChangedListener() {
                @Override
                public void onTimeChanged(long newTime) {
                    EventDb currentEvent = eventProvider.getCurrentEvent();

                    // While a stream is playing and the user is not touching the timeline, a time
                    // past the event's original end is pulled back to that end and the play
                    // animation stops.
                    if (!timeline.isUserInteractionOngoing() && currentEvent != null &&
                            videoPlayer.getState() == VideoPlayerState.PLAYING &&
                            newTime >= currentEvent.getOriginalEndTimeMillis()) {

                        timeline.setCenterTime(currentEvent.getOriginalEndTimeMillis());
                        timeline.stopPlayAnimation();
                    }
                }

                @Override
                public void onEndTimeReached() {
                    // Reaching the timeline end stops playback completely, clearing isPlaying and
                    // cancelling any delayed start.
                    stop();
                }
            };

    private final TimelineUserInteractionListener timelineUserInteractionListener =
            new TimelineUserInteractionListener() {
                @Override
                public void onUserInteractionStarted() {
                    // Touching the timeline cancels the client's pending work and pauses the
                    // stream, but leaves isPlaying, so the next event change can resume playback.
                    videoClient.cancel();
                    pause();
                }

                @Override
                public void onTimelineScrolled(int scrolledSeconds) {

                }

                @Override
                public void onTimelineStopped() {

                }

                @Override
                public void onTimelineZoomed() {

                }

                @Override
                public void onTimelineClick(long startTimeMillis, long endTimeMillis) {

                }
            };

    /**
     * Listener to listen to changes in an {@link EventProvider}.
     */
    private final EventProvider.EventProviderListener eventProviderListener =
            new EventProvider.EventProviderListener() {
                @Override
                public void onCurrentEventChanged(EventDb event) {
                    // A null event clears both flags, so the animate call below is never reached
                    // with a null event; if linkAutoPlay is set, play still finds no current event
                    // and clears isPlaying again.
                    if (event == null) {
                        isPlaying = false;
                        isJumping = false;
                    }

                    isPlaying |= linkAutoPlay;

                    // Live mode ignores event changes for playback; only the flags and observers
                    // are updated.
                    if (videoMode != VideoMode.LIVE) {
                        if (isJumping) {
                            timeline.animateCenterTime(event.getStartTimeMillis());
                        }
                        if (isPlaying) {
                            invalidateAndStart();
                        } else {
                            pause();
                        }
                    }

                    // Cleared for every event change, which also lets a delayed invalidateAndStart
                    // run start(true) directly.
                    isJumping = false;
                    setChangedAndNotifyObservers();
                }

                @Override
                public void onScrubEventChanged(EventDb event) {

                }

                @Override
                public void onJumpPlaylistUpdated() {
                    setChangedAndNotifyObservers();
                }

                @Override
                public void onEventsToExportUpdated() {
                    setChangedAndNotifyObservers();
                }
            };

    /**
     * Starts playback with invalidated streaming info.
     */
    private final Runnable invalidateStartRunnable = new Runnable() {
        @Override
        public void run() {
            start(true);
        }
    };

    private final Observer videoClientObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // The client is expected to send VideoClientEvent values as notification data; other
            // values fall through the switch unhandled.
            VideoClient.VideoClientEvent videoClientEvent = (VideoClient.VideoClientEvent) data;
            switch (videoClientEvent) {
                case STREAMING_INFO_FETCH_STARTED:
                    AnalyticsAPI.INSTANCE.startMeasuring("stream_url_fetch");
                    break;
                case STREAMING_INFO_FETCH_SUCCESS:
                    isPreparingStreamRequest = true;
                    // The fetched info is cached before start(), so play finds a valid URL and
                    // builds the request instead of fetching again.
                    streamingInfo = videoClient.getLatestStreamingInfo();
                    logStreamLoadUrl(true);
                    start();
                    break;
                case STREAMING_INFO_FETCH_FAILED:
                    // A failed fetch ends playing mode; the player is not touched.
                    isPlaying = false;
                    logStreamLoadUrl(false);
                    setChangedAndNotifyObservers();
                    break;
            }
        }
    };

    private class LiveStreamSetupStrategy implements StreamSetupStrategy {
        /**
         * Captured when play builds the strategy, so all three methods use the same profile.
         */
        private final StreamProfile liveStreamProfile = getSelectedLiveStreamProfile();

        @Override
        public boolean initialConditionsMet() {
            return videoSource.isConnected() && liveStreamProfile != null;
        }

        @Override
        public void fallbackForInvalidStreamingInfo() {
            // Requests a URL for the chosen profile with the 60 second validity; the result
            // arrives through videoClientObserver.
            videoClient.getLiveStreamingInfoAsync(
                    liveStreamProfile.getId(),
                    MEDIA_URL_TIMEOUT_SECONDS);
        }

        @Override
        public StreamRequest buildStreamRequest() {
            final StreamingMethod streamingMethod = streamingMethodHelper.getLiveViewStreamingMethod();
            final String streamUrl = streamingInfo.getUrl();

            // For RTSP over HTTPS the URL is rebuilt by URLHelper with its second argument true;
            // other methods use the fetched URL unchanged.
            String finalUrlString = streamingMethod == StreamingMethod.RTSP_OVER_HTTPS ?
                    new URLHelper().createHttpUrlWithPortIfNeeded(streamUrl, true) : streamUrl;

            return new StreamRequest.Builder()
                    .url(finalUrlString)
                    .streamingMethod(streamingMethod)
                    .streamAuthenticationMethod(videoClient.getLatestStreamingAuthenticationMethod())
                    .targetTimeInMillis(0)
                    .resolution(liveStreamProfile.getResolution())
                    .renderTimeoutInMillis(streamTimeoutHelper.getRenderingTimeoutMillis(
                            liveStreamProfile.getFramerate()))
                    .cameraFirmwareVersion(videoSource.getDeviceFirmwareVersion())
                    .build();
        }
    }

    private class PlaybackStreamSetupStrategy implements StreamSetupStrategy {
        /**
         * Captured at creation, so a later event change does not affect a request already being
         * set up.
         */
        private final EventDb currentEvent = eventProvider.getCurrentEvent();

        @Override
        public boolean initialConditionsMet() {
            return currentEvent != null;
        }

        @Override
        public void fallbackForInvalidStreamingInfo() {
            final long offsetInMillis = getPlaybackOffsetMillis();

            // Offset 0 means the timeline center is at or before the event's original start, so
            // the timeline is moved to the event's start before fetching.
            if (offsetInMillis == 0) {
                timeline.animateCenterTime(currentEvent.getStartTimeMillis());
            }

            videoClient.getPlaybackStreamingInfoAsync(
                    currentEvent, MEDIA_URL_TIMEOUT_SECONDS, Math.round(offsetInMillis * 1e3));
        }

        @Override
        public StreamRequest buildStreamRequest() {
            final StreamingMethod streamingMethod = streamingMethodHelper.getPlaybackStreamingMethod(currentEvent);
            final String streamUrl = streamingInfo.getUrl();

            String finalUrlString = streamingMethod == StreamingMethod.RTSP_OVER_HTTPS ?
                    new URLHelper().createHttpUrlWithPortIfNeeded(streamUrl, true) : streamUrl;

            return new StreamRequest.Builder()
                    .url(finalUrlString)
                    .streamingMethod(streamingMethod)
                    .streamAuthenticationMethod(videoClient.getLatestStreamingAuthenticationMethod())
                    .targetTimeInMillis(StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD == streamingMethod ? 0 :
                            getPlaybackOffsetMillisBasedOnConnectionType())
                    .resolution(new Resolution(currentEvent.getWidth(), currentEvent.getHeight()))
                    .renderTimeoutInMillis(streamTimeoutHelper.getRenderingTimeoutMillis(
                            currentEvent.getFrameRate()))
                    .cameraFirmwareVersion(videoSource.getDeviceFirmwareVersion())
                    .useFastForwardWhenBehind(false)
                    .build();
        }

        private long getPlaybackOffsetMillisBasedOnConnectionType() {
            return connectionHelper.shouldAttemptDirectConnection(videoSource) ? getPlaybackOffsetMillis() : 0;
        }

        private long getPlaybackOffsetMillis() {
            final long startTime = timeline.getCenterTime();
            final long currentEventsOriginalStartTime = currentEvent.getOriginalStartTimeMillis();

            // Example: center 10:00:30 and original start 10:00:00 give 30000; a center before the
            // start gives 0, never a negative offset.
            return Math.max(startTime - currentEventsOriginalStartTime, 0);
        }
    }

    private void logStream(List<MeasurementInfo> measures, VideoPlayerError error) {
        // Audio is read from the live profile only; in playback mode the profile stays null and
        // hasAudio is false.
        StreamProfile liveStreamProfile = null;
        if (videoMode == VideoMode.LIVE) {
            liveStreamProfile = getSelectedLiveStreamProfile();
        }

        final boolean isUsingRelay = !connectionHelper.shouldAttemptDirectConnection(videoSource);
        final boolean hasAudio = liveStreamProfile != null ? liveStreamProfile.getHasAudio() : false;
        final EventDb currentEvent = eventProvider.getCurrentEvent();
        // Without a current event the storage type is reported as UNKNOWN.
        final StorageType storageType = currentEvent != null ? EventUtil.parseStorageType(currentEvent) : StorageType.UNKNOWN;
        final String modelName = videoSource.getParentDevice().getModel();

        AnalyticsAPI.INSTANCE.logStream(
                isUsingRelay, videoMode, hasAudio, networkHelper.getNetworkType(GuardianApplication.getContext()),
                storageType, modelName, streamRequest.getStreamingMethod(),
                isFirstIFrameLost, measures, error);
    }

    private void logStreamLoadUrl(boolean success) {
        // Reports whether the URL fetch succeeded, with the same mode, storage type and network
        // type that logStream sends.
        final EventDb currentEvent = eventProvider.getCurrentEvent();
        final StorageType storageType = currentEvent != null ? EventUtil.parseStorageType(currentEvent) : StorageType.UNKNOWN;
        AnalyticsAPI.INSTANCE.logStreamLoadUrl(
                success, videoMode, storageType, networkHelper.getNetworkType(GuardianApplication.getContext()));
    }
}
