/*
 * Shows one camera as a grid tile: live video, a snapshot image, or a status message with an icon,
 * a loading spinner or a retry countdown. After inflation, init binds the child views and creates
 * the VideoPlayer, and configure attaches a StreamViewResource. attached, detached and deConfigure
 * then start and stop work around that binding. startStream asks the resource for a StreamRequest,
 * and the reply, snapshot results and player callbacks all feed updateState, which is the only
 * writer of the shared state field and sets every overlay's visibility from it. Failures go either
 * to the resource's error policy or to retry, which retries after a short delay or shows a
 * countdown that ends in onTimeToRetry.
 */
package com.dortedex.lib.multiview.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.multiview.R;
import com.dortedex.lib.multiview.analytics.AnalyticsVideoStreamCounter;
import com.dortedex.lib.multiview.analytics.MultiviewAnalyticsManager;
import com.dortedex.lib.multiview.extensions.ImageViewKt;
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement;
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement.MeasureType;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.VideoView;

import static com.dortedex.lib.multiview.stream.StreamViewConfig.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER;
import static com.dortedex.lib.multiview.stream.StreamViewConfig.CONNECTION_STATUS_DEBUG_ENABLED;
import static com.dortedex.lib.multiview.stream.StreamViewConfig.DEBUG_OVERLAY;
import static com.dortedex.lib.multiview.stream.StreamViewConfig.ERROR_HANDLING;
import static com.dortedex.lib.multiview.stream.StreamViewConfig.SNAPSHOT;
import static com.dortedex.lib.multiview.stream.StreamViewConfig.STREAM;
import static com.dortedex.lib.multiview.stream.StreamViewState.DISABLED;
import static com.dortedex.lib.multiview.stream.StreamViewState.DISCONNECTED;
import static com.dortedex.lib.multiview.stream.StreamViewState.PENDING;
import static com.dortedex.lib.multiview.stream.StreamViewState.PLAYING;
import static com.dortedex.lib.multiview.stream.StreamViewState.RETRYING;
import static com.dortedex.lib.multiview.stream.StreamViewState.SNAPSHOT_IMAGE;
import static com.dortedex.lib.multiview.stream.StreamViewState.SNAPSHOT_PLACEHOLDER;
import static com.dortedex.lib.multiview.stream.StreamViewState.STARTING;
import static com.dortedex.lib.multiview.stream.StreamViewState.UNAUTHORIZED;
import static com.dortedex.lib.multiview.stream.StreamViewState.UNSUPPORTED_MEDIA;

/**
 * The view is its own listener for stream requests, snapshot requests, player state, player errors
 * and the retry countdown, so every asynchronous result comes back into this class and passes
 * through updateState.
 */
public class StreamView extends RelativeLayout implements StreamRequestListener, SnapshotRequestListener, VideoPlayer.StateChangedListener, VideoPlayer.ErrorListener, RetryProgressBar.RetryListener {

    private VideoPlayer videoPlayer;
    private VideoView videoView;
    private ProgressBar progress;
    private ImageView snapshot;
    private RetryProgressBar retryProgressBar;
    private TextView nameView;
    private RelativeLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView countdownText;
    private RelativeLayout additionalInfoRoot;

    /**
     * Set by attached and cleared by detached; startStream does nothing while this is false, so a
     * pending retry or a late callback cannot start a stream on a detached tile.
     */
    private boolean isAttached;
    private String streamInfoName;
    /**
     * Besides driving the UI, this also guards startStream (no restart while STARTING or PLAYING)
     * and onStreamRequestSuccess (a reply is used only in STARTING or SNAPSHOT_IMAGE).
     */
    private StreamViewState state = StreamViewState.PENDING;
    /**
     * Null before configure and after deConfigure; isConfigured then returns false, so every
     * config-dependent step is skipped.
     */
    private StreamViewResource streamViewResource;
    private boolean useQuickRetry = false;
    /**
     * Counts the quick retries already used; retry compares it with MAX_QUICK_RETRIES.
     */
    private int quickRetries = 0;
    /**
     * Countdown length handed to the retry progress bar each time the state becomes RETRYING.
     */
    private int retryTimeMillis = 5000;

    /**
     * With quick retry on, the first three failures each restart after 50 ms; the fourth goes to
     * the RETRYING countdown instead.
     */
    private static final int MAX_QUICK_RETRIES = 3;
    private static final long QUICK_RETRY_DELAY_MS = 50;

    private StreamMeasurement streamMeasurement;
    /**
     * Stream type recorded when playback starts, used and cleared by the STOPPING analytics log,
     * so the log reports the path that actually played.
     */
    private ConnectionInfo.StreamType streamTypePlaying = null;
    private ConnectionInfo connectionInfo;

    private AnalyticsVideoStreamCounter analyticsVideoStreamCounter;

    private StreamViewColors streamViewColors;
    private StreamViewDebugOverlay debugOverlay;
    private AdditionalInfoHandler additionalInfoHandler;

    /**
     * Each constructor only creates the analytics counter; the child views stay null until init
     * runs.
     */
    public StreamView(Context context) {
        super(context);
        analyticsVideoStreamCounter = new AnalyticsVideoStreamCounter();
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        analyticsVideoStreamCounter = new AnalyticsVideoStreamCounter();
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        analyticsVideoStreamCounter = new AnalyticsVideoStreamCounter();
    }

    /**
     * Must run before any other method that touches the child views, and the inflated layout must
     * contain every id looked up here.
     */
    public void init(StreamViewColors streamViewColors, boolean audioOn) {

        this.streamViewColors = streamViewColors;

        videoView = findViewById(R.id.video);
        progress = findViewById(R.id.progress_bar);
        retryProgressBar = findViewById(R.id.retry_progress_bar);
        retryProgressBar.setRetryListener(this);
        nameView = findViewById(R.id.name);
        additionalInfoRoot = findViewById(R.id.additionalInfo);
        snapshot = findViewById(R.id.snapshot);
        statusLayout = findViewById(R.id.status_layout);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);
        countdownText = findViewById(R.id.retry_progress_counter_text);

        // The player renders into the bound VideoView and reports state changes and errors back to
        // this view.
        videoPlayer = new VideoPlayer(videoView);
        videoPlayer.addStateChangedListener(this);
        videoPlayer.addErrorListener(this);
        videoPlayer.setAudioOn(audioOn);

        nameView.setTextColor(streamViewColors.getItemNameTextColor());
        // Keeps the layout's shadow radius and offsets and changes only the shadow color.
        nameView.setShadowLayer(nameView.getShadowRadius(), nameView.getShadowDx(), nameView.getShadowDy(),
                streamViewColors.getItemNameTextShadowColor());

        DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
        statusText.setTextColor(streamViewColors.getItemErrorTextColor());

        // SRC_IN recolors the spinner while keeping its own alpha shape.
        progress.getIndeterminateDrawable().setColorFilter(streamViewColors.getItemProgressColor(), PorterDuff.Mode.SRC_IN);
        retryProgressBar.setColors(streamViewColors.getItemProgressColor(), streamViewColors.getItemErrorTextColor());
        countdownText.setTextColor(streamViewColors.getItemErrorTextColor());

        statusLayout.setBackgroundColor(streamViewColors.getItemBackgroundColor());
        setBackgroundColor(streamViewColors.getItemBackgroundColor());
    }

    /**
     * Each configuration gets a fresh StreamMeasurement and then calls start; the stream only
     * starts if the tile is already attached, and otherwise attached starts it later.
     */
    public void configure(StreamViewResource streamViewResource) {
        this.nameView.setText(streamViewResource.getStreamInfo().getName());
        AxisLog.v("Configure: " + streamViewResource.getStreamInfo().getName());
        this.streamViewResource = streamViewResource;
        streamMeasurement = new StreamMeasurement();
        // The previous overlay and the DEBUG_OVERLAY flag go to the factory, and its result
        // replaces the field.
        debugOverlay = StreamViewDebugOverlay.create(this, isConfigured(DEBUG_OVERLAY), debugOverlay);
        streamInfoName = streamViewResource.getStreamInfo().getName();
        additionalInfoHandler = streamViewResource.getStreamInfo().getAdditionalInfoHandler();
        // The info handler is optional; its update listener rebuilds the info views whenever the
        // handler reports a change.
        if (additionalInfoHandler != null) {
            additionalInfoHandler.configure();
            additionalInfoHandler.setUpdateListener(additionalInfoUpdateListener);
            updateAdditionalInfo();
        }
        start();
    }

    /**
     * Assumes configure ran before, since the resource is dereferenced here.
     */
    public void deConfigure() {
        AxisLog.v("DeConfigure: " + streamInfoName);
        // Resets the UI to PENDING first, so the status text is cleared, the retry timer stops and
        // a later configure can pass startStream's state guard.
        updateState(PENDING);
        // Has to run while the resource is still set, because stopStream and isConfigured return
        // early when it is null.
        stopStream();
        videoView.resetTexture();
        this.streamViewResource.cancelRequests();
        this.streamViewResource = null;
        nameView.setText("");
        if (additionalInfoHandler != null) {
            additionalInfoHandler.deConfigure();
            additionalInfoHandler = null;
        }
        additionalInfoRoot.removeAllViews();
        snapshot.setImageDrawable(null);
    }

    /**
     * Setting PENDING before start matters: if the tile was STARTING or PLAYING when detached,
     * startStream would otherwise refuse to run again.
     */
    public void attached() {
        AxisLog.v("Attached: " + streamInfoName);
        isAttached = true;
        updateState(PENDING);
        start();
    }

    /**
     * The state is left as it was; attached resets it. Stopping the timer keeps the countdown from
     * running while the tile is off screen.
     */
    public void detached() {
        AxisLog.v("Detached: " + streamInfoName);
        isAttached = false;
        this.retryProgressBar.stopTimer();
        stopStream();
        this.streamViewResource.cancelRequests();
    }

    /**
     * Null check lets this be called before init has created the player.
     */
    public void setAudioOn(boolean audioOn) {
        if (videoPlayer != null) {
            videoPlayer.setAudioOn(audioOn);
        }
    }

    /**
     * Read only by retry, so a change applies from the next failure on.
     */
    public void setUseQuickRetry(boolean useQuickRetry) {
        this.useQuickRetry = useQuickRetry;
    }

    public void setConnectionInfo(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public void setRetryTimeMillis(int retryTimeMillis) {
        this.retryTimeMillis = retryTimeMillis;
    }

    public AnalyticsVideoStreamCounter getVideoStreamCountAnalytics() {
        return analyticsVideoStreamCounter;
    }

    // Callbacks
    @Override
    public void onStreamRequestSuccess(StreamRequest request) {
        if (state == STARTING || state == SNAPSHOT_IMAGE) {
            AxisLog.v("Start video player async: " + streamInfoName);
            videoPlayer.startStreamAsync(request);
        }
    }

    @Override
    public void onStreamRequestError(StreamRequestStatus streamRequestStatus) {
        switch (streamRequestStatus) {
            case DISCONNECTED:
                updateState(DISCONNECTED);
                break;
            case DISABLED:
                updateState(DISABLED);
                break;
            case UNAUTHORIZED:
                updateState(UNAUTHORIZED);
                break;
            case PENDING:
                updateState(PENDING);
                break;
            case UNSUPPORTED_MEDIA:
                updateState(UNSUPPORTED_MEDIA);
                break;
            case UNSUPPORTED_QUALITY:
                updateState(UNSUPPORTED_MEDIA);
                break;
            default:
                retry();
                break;
        }
    }

    @Override
    public void onSnapshotRequestSuccess() {
        if (!isConfigured(STREAM) || state != PLAYING) {
            updateState(SNAPSHOT_IMAGE);
        }
    }

    @Override
    public void onSnapshotRequestError(SnapshotRequestError snapshotError) {
        if (!isConfigured(STREAM)) {
            switch (snapshotError) {
                case DISCONNECTED:
                    updateState(DISCONNECTED);
                    break;
                case UNAUTHORIZED:
                    updateState(UNAUTHORIZED);
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(VideoPlayerState videoPlayerState) {
        switch (videoPlayerState) {
            case PLAYING:
                updateState(PLAYING);
                ConnectionInfo.StreamType streamType = getStreamType();
                colorStream(streamType);
                streamMeasurement.stopMeasure(MeasureType.STREAM_LOADING_TIME);
                streamMeasurement.startMeasure(MeasureType.STREAM_PLAY_TIME);
                // Reads the loading duration only after stopMeasure above, and adds it to a
                // running average keyed by the camera name.
                RollingAverage.add(streamMeasurement.getDurationMillis(MeasureType.STREAM_LOADING_TIME), streamInfoName);
                streamTypePlaying = streamType;
                analyticsVideoStreamCounter.increaseSuccessfulStreamStarts();
                break;
            // Analytics are logged when both durations are valid or the player holds an error, so
            // failed starts are reported too; the retry-attempt count is reset only after a
            // complete load-and-play measurement.
            case STOPPING:
                streamMeasurement.stopMeasure(MeasureType.STREAM_PLAY_TIME);
                boolean hasAnalyticsData = streamMeasurement.hasValidMeasurements(MeasureType.STREAM_LOADING_TIME, MeasureType.STREAM_PLAY_TIME);
                // The stop is requested asynchronously, so STOPPING can arrive after deConfigure
                // has already cleared the resource.
                if (streamViewResource == null) {
                    AxisLog.w("Could not log to analytics, streamViewResource was null.");
                    break;
                }
                if (hasAnalyticsData || videoPlayer.getError() != null) {
                    // Prefers the type recorded at PLAYING; a stream that never played falls back
                    // to the current type, which may be null.
                    if (streamTypePlaying != null) {
                        streamMeasurement.setStreamType(streamTypePlaying);
                        streamTypePlaying = null;
                    } else {
                        streamMeasurement.setStreamType(getStreamType());
                    }
                    MultiviewAnalyticsManager.INSTANCE.getMultiviewAnalytics().logVideoInfo(streamViewResource.getStreamInfo(),
                            streamMeasurement.collectMeasurements(true, true), videoPlayer.getError(), streamMeasurement.getStreamType(),
                            analyticsVideoStreamCounter.getCurrentStreamStartRetryAttempts());
                    if (hasAnalyticsData) {
                        analyticsVideoStreamCounter.resetCurrentStreamStartRetryAttempts();
                    }
                }
                break;
            // Only a stream that ended by itself is restarted; stops requested by this view leave
            // the state as it is.
            case STOPPED:
                if (videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED) {
                    retry();
                }
                break;
        }
    }

    @Override
    public void onError(VideoPlayerError videoPlayerError) {
        if (handleError(videoPlayerError)) {
            return;
        }
        AxisLog.e("VideoPlayer error: " + videoPlayerError + " " + streamInfoName);
        retry();
    }

    // API
    public ImageView getSnapshotImageView(boolean captureSnapshotFromVideoPlayer) {
        if (captureSnapshotFromVideoPlayer && isConfigured(STREAM) && videoView != null
                && videoPlayer != null && videoPlayer.getState() == VideoPlayerState.PLAYING) {
            snapshot.setImageBitmap(videoView.takeSnapshotFromLastFrame());
        }
        return snapshot;
    }

    // Helpers
    private void retry() {
        if (useQuickRetry && quickRetries < MAX_QUICK_RETRIES) {
            ++quickRetries;
            updateState(PENDING);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AxisLog.v("Quick retry #" + quickRetries);
                    onTimeToRetry();
                }
            }, QUICK_RETRY_DELAY_MS);
        } else {
            AxisLog.d("Retrying");
            updateState(RETRYING);
        }
    }

    @Override
    public void onTimeToRetry() {
        startStream();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        statusText.setAlpha(doViewsIntersect(nameView, statusText) ? 0.0f : 1.0f);
    }

    /**
     * The info views are rebuilt from scratch on every update rather than changed in place.
     */
    private void updateAdditionalInfo() {
        additionalInfoRoot.removeAllViews();
        if (additionalInfoHandler != null) {
            additionalInfoHandler.putViewInto(additionalInfoRoot);
        }
    }

    /**
     * Handed to the info handler in configure, and it runs updateAdditionalInfo for each change
     * the handler reports.
     */
    private AdditionalInfoHandler.UpdateListener additionalInfoUpdateListener = new AdditionalInfoHandler.UpdateListener() {
        @Override
        public void onUpdate() {
            updateAdditionalInfo();
        }
    };

    /**
     * Used only with ERROR_HANDLING, which implies a non-null resource. RESTART starts again at
     * once without going through retry, so it uses no quick retries and adds no retry attempt; any
     * other action returns false and onError retries.
     */
    private boolean handleError(VideoPlayerError videoPlayerError) {
        if (!isConfigured(ERROR_HANDLING)) {
            return false;
        }
        StreamViewAction streamViewAction = streamViewResource.getStreamViewAction(videoPlayerError);
        switch (streamViewAction) {
            case RESTART:
                updateState(PENDING);
                startStream();
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts the stream and the snapshot independently, and each checks its own config flag.
     */
    private void start() {
        startStream();
        getSnapshot();
    }

    /**
     * The loading-time clock starts before the request, and the result comes back through
     * onStreamRequestSuccess or onStreamRequestError.
     */
    private void startStream() {
        if (isAttached && state != STARTING && state != PLAYING
                && streamViewResource != null && isConfigured(STREAM)) {
            streamMeasurement.startMeasure(MeasureType.STREAM_LOADING_TIME);
            updateState(STARTING);
            streamViewResource.getStreamRequest(this);
        }
    }

    /**
     * When configured, the last frame of a playing stream goes to the resource before the player
     * stops, while it can still be captured.
     */
    private void stopStream() {
        if (streamViewResource != null && isConfigured(STREAM)) {
            if (isConfigured(CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER) && videoPlayer.getState() == VideoPlayerState.PLAYING) {
                Bitmap bitmap = videoView.takeSnapshotFromLastFrame();
                streamViewResource.capturedSnapshot(bitmap);
            }
            streamViewResource.cancelRequests();
            videoPlayer.stopStreamAsync();
        }
    }

    /**
     * A streaming tile shows the snapshot dimmed to the configured alpha behind the spinner, and a
     * non-streaming tile shows the placeholder. The request is posted to the view's message queue,
     * so the resource is checked again in case deConfigure cleared it in between.
     */
    private void getSnapshot() {
        if (streamViewResource != null && isConfigured(SNAPSHOT)) {
            if (isConfigured(STREAM)) {
                snapshot.setAlpha(streamViewColors.getSnapshotAlpha());
            } else {
                updateState(SNAPSHOT_PLACEHOLDER);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (streamViewResource != null) {
                        streamViewResource.requestSnapshot(snapshot, StreamView.this);
                    }
                }
            });
        }
    }

    /**
     * A missing resource counts as every option being off.
     */
    private boolean isConfigured(StreamViewConfig streamViewConfig) {
        if (streamViewResource == null) {
            return false;
        }
        return streamViewResource.getStreamViewConfig().contains(streamViewConfig);
    }

    /**
     * Repeating the current state is a no-op, so entering RETRYING twice does not restart the
     * countdown or count a second attempt.
     */
    private void updateState(StreamViewState newState) {
        if (newState == state) {
            return;
        }

        StreamViewDebugOverlay.updateState(debugOverlay, newState);

        state = newState;
        AxisLog.v("State changed to: " + state + " for camera: " + streamInfoName);
        // Error states set the icon and message. RETRYING counts an attempt and starts the
        // countdown. The default branch, which covers PENDING, STARTING, PLAYING and
        // SNAPSHOT_IMAGE, clears the text and stops the timer.
        switch (state) {
            case DISCONNECTED:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_disconnected);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_camera_disconnected));
                break;
            case DISABLED:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_disabled);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_camera_disabled));
                break;
            case SNAPSHOT_PLACEHOLDER:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_snapshot_placeholder);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText("");
                break;
            case UNAUTHORIZED:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_invalid_credentials);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_invalid_credentials));
                break;
            case UNSUPPORTED_MEDIA:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, R.drawable.ic_warning);
                DrawableCompat.setTint(statusIcon.getDrawable(), streamViewColors.getItemErrorTextColor());
                statusText.setText(getResources().getString(R.string.error_unsupported_media));
                break;
            case RETRYING:
                ImageViewKt.setImageDrawableResourceFor(statusIcon, streamViewResource, state, null);
                analyticsVideoStreamCounter.increaseCurrentStreamStartRetryAttempts();
                retryProgressBar.startRetryTimer(retryTimeMillis);
                statusText.setText(getResources().getText(R.string.error_until_retry));
                break;
            default:
                statusText.setText("");
                retryProgressBar.stopTimer();
        }
        // Example: in STARTING with STREAM and SNAPSHOT configured, the status layout, spinner and
        // snapshot are visible, while the status icon and retry bar are invisible.
        statusLayout.setVisibility(invisibleWhen(PLAYING));
        statusIcon.setVisibility(
                visibleWhen(true, UNAUTHORIZED, DISCONNECTED, DISABLED, UNSUPPORTED_MEDIA, SNAPSHOT_PLACEHOLDER));
        progress.setVisibility(
                visibleWhen(isConfigured(STREAM), STARTING, PENDING, SNAPSHOT_IMAGE));
        snapshot.setVisibility(
                visibleWhen(isConfigured(SNAPSHOT), STARTING, PENDING, SNAPSHOT_IMAGE));
        retryProgressBar.setVisibility(visibleWhen(isConfigured(STREAM), RETRYING));
    }

    /**
     * Returns INVISIBLE rather than GONE, so hidden overlays keep their layout space; when not
     * allowed, the view is invisible in every state.
     */
    private int visibleWhen(boolean allowed, StreamViewState... validStates) {
        if (!allowed) {
            return INVISIBLE;
        }
        for (StreamViewState validState : validStates) {
            if (state == validState) {
                return VISIBLE;
            }
        }
        return INVISIBLE;
    }

    /**
     * The inverse of visibleWhen: invisible only in the listed states and visible in all others.
     */
    private int invisibleWhen(StreamViewState... validStates) {
        for (StreamViewState validState : validStates) {
            if (state == validState) {
                return INVISIBLE;
            }
        }
        return VISIBLE;
    }

    /**
     * Builds on-screen rectangles from position and measured size. Rect.intersect needs a strict
     * overlap, so views that only share an edge do not count as intersecting.
     */
    private boolean doViewsIntersect(View v1, View v2) {
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        v1.getLocationOnScreen(loc1);
        v2.getLocationOnScreen(loc2);
        Rect r1 = new Rect(loc1[0], loc1[1], loc1[0] + v1.getMeasuredWidth(), loc1[1] + v1.getMeasuredHeight());
        Rect r2 = new Rect(loc2[0], loc2[1], loc2[0] + v2.getMeasuredWidth(), loc2[1] + v2.getMeasuredHeight());
        return r1.intersect(r2);
    }

    /**
     * Applies only with the connection-status debug option and a known type; other types leave the
     * current name color unchanged.
     */
    private void colorStream(ConnectionInfo.StreamType streamType) {
        if (streamType == null || !isConfigured(CONNECTION_STATUS_DEBUG_ENABLED)) {
            return;
        }
        switch (streamType) {
            case P2P:
                nameView.setTextColor(getResources().getColor(R.color.axis_green));
                break;
            case TURN:
                nameView.setTextColor(getResources().getColor(R.color.axis_red));
                break;
            case OFFLINE_LOCAL:
                nameView.setTextColor(getResources().getColor(R.color.offline_local_text));
                break;
            case LOCAL:
                nameView.setTextColor(getResources().getColor(R.color.axis_blue_4));
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no connection info or no resource; colorStream then does nothing,
     * and analytics receive a null type.
     */
    private ConnectionInfo.StreamType getStreamType() {
        if (connectionInfo != null && streamViewResource != null) {
            return connectionInfo.getStreamType(streamViewResource.getStreamInfo());
        }
        return null;
    }
}
