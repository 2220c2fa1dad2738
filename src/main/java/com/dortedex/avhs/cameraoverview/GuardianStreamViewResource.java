/*
 * Supplies one multiview tile with a live stream and snapshots of a single video source.
 * getStreamRequest checks the source's default live profile and its connection. It then either
 * reuses lastStreamingInfo or fetches fresh streaming info, and buildRequest turns the stored info
 * into an RTSP-over-HTTPS request. requestSnapshot serves the image from the shared SnapshotCache
 * or downloads, decodes and caches it, and capturedSnapshot puts player frames into the same
 * cache. All asynchronous calls take their token from one shared cancellation source that
 * cancelRequests cancels, and render timeouts reported by the player feed back into the rendering
 * timeout of later requests.
 */
package com.dortedex.avhs.cameraoverview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.MediaAsyncClient;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.URLHelper;
import com.dortedex.avhs.video.player.StreamTimeoutHelper;
import com.dortedex.avhs.video.player.VideoPlayerController;
import com.dortedex.lib.media.SnapshotCache;
import com.dortedex.lib.multiview.stream.SnapshotRequestError;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamRequestStatus;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class GuardianStreamViewResource implements StreamViewResource {
    private final GuardianStreamInfo streamInfo;
    private final MediaAsyncClient mediaAsyncClient = new MediaAsyncClient();
    private final DeviceAsyncClient deviceAsyncClient = new DeviceAsyncClient();
    private final StreamTimeoutHelper timeoutHelper = new StreamTimeoutHelper();
    /**
     * Shared by every pending stream and snapshot request. It is null until a token is first
     * needed and again after cancelRequests, so one cancel fails all outstanding callbacks through
     * their token checks.
     */
    private CancellationTokenSource cts;
    /**
     * Last fetched streaming info; buildRequest reads its URL, so it must be set before
     * buildRequest runs. The cached path checks it is non-null, and the async path assigns it just
     * before building.
     */
    private StreamingInfo lastStreamingInfo;

    public GuardianStreamViewResource(GuardianStreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Builds a new set on each call holding the four features this resource supports.
     */
    @Override
    public Set<StreamViewConfig> getStreamViewConfig() {
        Set<StreamViewConfig> configurations = new HashSet<>();
        configurations.add(StreamViewConfig.STREAM);
        configurations.add(StreamViewConfig.SNAPSHOT);
        configurations.add(StreamViewConfig.ERROR_HANDLING);
        configurations.add(StreamViewConfig.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER);
        return configurations;
    }

    @Override
    public void getStreamRequest(final StreamRequestListener streamRequestListener) {
        final VideoSource videoSource = streamInfo.getVideoSource();
        StreamProfile profile = videoSource.getDefaultLiveStreamProfile();
        // A source with no default live profile is reported as unsupported media before its
        // connection state is even checked.
        if (profile == null) {
            streamRequestListener.onStreamRequestError(StreamRequestStatus.UNSUPPORTED_MEDIA);
            return;
        }

        if (!videoSource.isConnected()) {
            streamRequestListener.onStreamRequestError(StreamRequestStatus.DISCONNECTED);
            return;
        }

        // Reuses the cached streaming info while its URL stays valid for at least 60 more seconds,
        // so no new request is made.
        if (lastStreamingInfo != null && lastStreamingInfo.isUrlValid(VideoPlayerController.MEDIA_URL_TIMEOUT_SECONDS)) {
            StreamRequest streamRequest = buildRequest(videoSource, profile);
            streamRequestListener.onStreamRequestSuccess(streamRequest);
            return;
        }

        // The token is taken before the request starts, so a cancelRequests call made while the
        // request runs is seen in the callback.
        final CancellationToken token = getCancellationToken();
        mediaAsyncClient.retrieveLiveStreamingInfoAsync(profile.getId(), VideoPlayerController.MEDIA_URL_TIMEOUT_SECONDS, false, token)
                .continueWith(new Continuation<StreamingInfo, Void>() {
                                  @Override
                                  public Void then(Task<StreamingInfo> task) throws Exception {
                                      // Checked before the fault branch, so a cancelled request
                                      // reports FAILED without logging its error.
                                      if (token.isCancellationRequested()) {
                                          streamRequestListener.onStreamRequestError(StreamRequestStatus.FAILED);
                                      } else if (task.isFaulted()) {
                                          // Called only for its logging; the returned ApiError is
                                          // dropped and every fault maps to FAILED.
                                          ApiError.logAndGetSuitableApiError(task.getError());
                                          streamRequestListener.onStreamRequestError(StreamRequestStatus.FAILED);
                                      } else {
                                          // Stored before buildRequest because buildRequest reads
                                          // the URL from this field rather than from the task.
                                          lastStreamingInfo = task.getResult();
                                          StreamRequest streamRequest = buildRequest(videoSource, profile);
                                          streamRequestListener.onStreamRequestSuccess(streamRequest);
                                      }
                                      return null;
                                  }
                              },
                        Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void requestSnapshot(final ImageView snapshotView, final SnapshotRequestListener snapshotRequestListener) {
        final VideoSource source = streamInfo.getVideoSource();
        final StreamProfile liveStreamProfile = source.getDefaultLiveStreamProfile();
        StreamProfile snapshotProfile = source.getSnapshotStreamProfile();
        // Both profiles and a connected source are required; otherwise the request fails at once
        // with no network call.
        if (snapshotProfile == null || liveStreamProfile == null || !source.isConnected()) {
            snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
            return;
        }

        // The cache is keyed by the source's unique id and is also filled by capturedSnapshot, so
        // a frame taken from the player earlier is shown here without a download.
        Bitmap snapshot = SnapshotCache.getInstance().getBitmap(source.getUniqueId());
        if (snapshot != null) {
            snapshotView.setImageBitmap(snapshot);
            snapshotRequestListener.onSnapshotRequestSuccess();
        } else {
            final CancellationToken token = getCancellationToken();
            deviceAsyncClient.retrieveSnapshot(snapshotProfile.getId(), token)
                    .onSuccess(new Continuation<InputStream, Bitmap>() {
                        @Override
                        public Bitmap then(Task<InputStream> task) throws Exception {
                            Bitmap snapshot = BitmapFactory.decodeStream(task.getResult());
                            // Caches the decoded bitmap so later requests for this source take the
                            // cache path above.
                            SnapshotCache.getInstance().addSnapshotToMemoryCache(source.getUniqueId(), snapshot);
                            return snapshot;
                        }
                    })
                    .continueWith(new Continuation<Bitmap, Void>() {
                                      @Override
                                      public Void then(Task<Bitmap> task) throws Exception {
                                          // Download failures, decode failures and cancellation
                                          // all end here and report FAILED.
                                          if (token.isCancellationRequested() || task.isFaulted()) {
                                              snapshotRequestListener.onSnapshotRequestError(SnapshotRequestError.FAILED);
                                          } else {
                                              snapshotView.setImageBitmap(task.getResult());
                                              snapshotRequestListener.onSnapshotRequestSuccess();
                                          }
                                          return null;
                                      }
                                  },
                            Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void capturedSnapshot(Bitmap bitmap) {
        // Overwrites any cached snapshot for this source with the frame captured from the video
        // player.
        SnapshotCache.getInstance().addSnapshotToMemoryCache(streamInfo.getVideoSource().getUniqueId(), bitmap);
    }

    @Override
    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    @Override
    public synchronized void cancelRequests() {
        if (cts != null) {
            cts.cancel();
            cts = null;
        }
    }

    @Override
    public Integer getDrawableResourceFor(StreamViewState streamViewState) {
        // Use default for this.
        return null;
    }

    @Override
    public StreamViewAction getStreamViewAction(VideoPlayerError error) {
        // Only a render timeout changes state; whatever the error, the default action is returned.
        if (error == VideoPlayerError.RENDER_TIMEOUT) {
            timeoutHelper.increaseDefaultTimeoutIfPossible();
        }
        return StreamViewAction.DEFAULT;
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    private StreamRequest buildRequest(VideoSource source, StreamProfile profile) {
        // The timeout is derived from the profile's framerate and the helper's current default,
        // which earlier render timeouts may have raised.
        int renderingTimeoutMillis = timeoutHelper.getRenderingTimeoutMillis(profile.getFramerate());
        String url = new URLHelper().createHttpUrlWithPortIfNeeded(lastStreamingInfo.getUrl(), true);
        // Transport and authentication are fixed here and the target time is 0; resolution comes
        // from the profile and the firmware version from the source.
        return new StreamRequest.Builder()
                .url(url)
                .streamingMethod(StreamingMethod.RTSP_OVER_HTTPS)
                .streamAuthenticationMethod(StreamAuthenticationMethod.HTTP)
                .targetTimeInMillis(0)
                .resolution(profile.getResolution())
                .renderTimeoutInMillis(renderingTimeoutMillis)
                .cameraFirmwareVersion(source.getDeviceFirmwareVersion())
                .build();
    }
}
