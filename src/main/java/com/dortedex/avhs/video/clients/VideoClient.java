/*
 * Fetches streaming information for one video source, either live for a stream profile or playback
 * for a timeline event, and tells Observers how each fetch went by passing a VideoClientEvent.
 * Each public fetch first cancels and waits for the running fetch under currentTaskLock, then
 * starts a Bolts chain: it refreshes the client IP after a network change, asks the media client
 * for streaming info, and can then check a direct device connection by reading VAPIX parameters.
 * If that check fails, direct connection is turned off for the parent device and the info is
 * fetched again without it. Every step takes a token from one shared CancellationTokenSource,
 * which cancel() clears. Results are kept in volatile and atomic fields that the getters read from
 * any thread.
 */
package com.dortedex.avhs.video.clients;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.MediaAsyncClient;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.ProxyUrlVapixDevice;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static bolts.Task.cancelled;
import static bolts.Task.forError;
import static bolts.Task.forResult;
import static com.dortedex.avhs.communication.ApiError.logAndGetSuitableApiError;
import static com.dortedex.avhs.video.clients.VideoClient.VideoClientEvent.CANCELLED;
import static com.dortedex.avhs.video.clients.VideoClient.VideoClientEvent.NOT_AUTHENTICATED;
import static com.dortedex.avhs.video.clients.VideoClient.VideoClientEvent.STREAMING_INFO_FETCH_FAILED;
import static com.dortedex.avhs.video.clients.VideoClient.VideoClientEvent.STREAMING_INFO_FETCH_STARTED;
import static com.dortedex.avhs.video.clients.VideoClient.VideoClientEvent.STREAMING_INFO_FETCH_SUCCESS;

/**
 * Observers receive a VideoClientEvent as the notify argument: STREAMING_INFO_FETCH_STARTED when a
 * fetch begins, then exactly one outcome event when its chain ends.
 */
public class VideoClient extends Observable {

    /**
     * These are the events handed to observers; the analytics id is the lower-cased constant name,
     * so STREAMING_INFO_FETCH_SUCCESS becomes "streaming_info_fetch_success".
     */
    public enum VideoClientEvent implements AnalyticsIdentifier {
        STREAMING_INFO_FETCH_STARTED,
        STREAMING_INFO_FETCH_SUCCESS,
        STREAMING_INFO_FETCH_FAILED,
        NOT_AUTHENTICATED,
        CANCELLED;

        @Override
        public String analyticsIdentifier() {
            // Locale.US keeps the id the same whatever the device locale is.
            return name().toLowerCase(Locale.US);
        }
    }

    private static final String VAPIX_PARAM_SERIAL_NUMBER = "properties.system.serialnumber";
    private static final String VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP = "root.System.HTTPAuthRTSPOverHTTP";
    /**
     * Both parameters are read in one request during verification: the serial number confirms the
     * device, and the auth flag picks the stream authentication method.
     */
    private static final List<String> VAPIX_PARAMETERS = Arrays.asList(VAPIX_PARAM_SERIAL_NUMBER, VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
    /**
     * Passed as the timeout to the verification parameter request.
     */
    private static final int DIRECT_VERIFICATION_TIMEOUT_MILLIS = 2000;
    /**
     * Used in two places: as the playback protocol for EDGE storage, and as the scheme a stream
     * URL needs before a direct VapixDevice is built from it.
     */
    private static final String RTSP_PREFIX = "rtsp";

    @NonNull
    private final VideoSource videoSource;
    @NonNull
    private final MediaAsyncClient mediaAsyncClient;
    @NonNull
    private final ParamClient paramClient;
    @NonNull
    private final DeviceAsyncClient deviceAsyncClient;
    @NonNull
    private final UserAsyncClient userAsyncClient;
    @NonNull
    private final DirectConnectionHelper directConnectionHelper;
    /**
     * Cleared at the start of each verification and set only when the device reports the expected
     * serial number, so non-null means direct connection is verified.
     */
    @NonNull
    private final AtomicReference<VapixDevice> latestVapixDevice;
    /**
     * Set only from the PTZ URL lookup that runs after a live fetch without a verified direct
     * connection; a failed lookup keeps the previous value.
     */
    @NonNull
    private final AtomicReference<VapixDevice> ptzProxyVapixDevice;
    /**
     * True from the start of a fetch chain until its final continuation runs.
     */
    @NonNull
    private final AtomicBoolean isLoadingStream;
    /**
     * Serializes replacing currentTask. It is separate from the instance monitor that cancel() and
     * getCancellationToken() use, and it is always taken before that monitor.
     */
    @NonNull
    private final Object currentTaskLock = new Object();

    /**
     * Written on task threads and read by the getter, so it is volatile; a failed direct check
     * overwrites it with the info from the retry.
     */
    @Nullable
    private volatile StreamingInfo latestStreamingInfo;
    /**
     * Stays HTTP until a verification succeeds, and is then set from the device's RTSP-over-HTTP
     * parameter.
     */
    @NonNull
    private volatile StreamAuthenticationMethod streamAuthenticationMethod = StreamAuthenticationMethod.HTTP;

    /**
     * The whole chain of the latest fetch, ending with its final continuation; read and replaced
     * only while holding currentTaskLock.
     */
    @Nullable
    private Task<Void> currentTask;
    /**
     * Guarded by the instance monitor. It is created lazily and shared by every token until
     * cancel() sets it to null.
     */
    @Nullable
    private CancellationTokenSource cts;

    /**
     * Creates the default collaborators; the package-private constructor below accepts them from
     * the caller instead.
     */
    public VideoClient(@NonNull VideoSource videoSource) {
        this(videoSource,
                new MediaAsyncClient(),
                new ParamClient(),
                new DeviceAsyncClient(),
                new UserAsyncClient(),
                new DirectConnectionHelper());
    }

    VideoClient(@NonNull VideoSource videoSource,
                @NonNull MediaAsyncClient mediaAsyncClient,
                @NonNull ParamClient paramClient,
                @NonNull DeviceAsyncClient deviceAsyncClient,
                @NonNull UserAsyncClient userAsyncClient,
                @NonNull DirectConnectionHelper directConnectionHelper) {
        this.videoSource = videoSource;
        this.mediaAsyncClient = mediaAsyncClient;
        this.paramClient = paramClient;
        this.deviceAsyncClient = deviceAsyncClient;
        this.userAsyncClient = userAsyncClient;
        this.directConnectionHelper = directConnectionHelper;
        latestVapixDevice = new AtomicReference<>();
        isLoadingStream = new AtomicBoolean(false);
        ptzProxyVapixDevice = new AtomicReference<>();
    }

    public StreamingInfo getLatestStreamingInfo() {
        return latestStreamingInfo;
    }

    public boolean directConnectionVerified() {
        return latestVapixDevice.get() != null;
    }

    public VapixDevice getLatestVapixDevice() {return latestVapixDevice.get();}

    /**
     * Uses the direct device once verified, otherwise the PTZ proxy device, which is null if no
     * PTZ URL has ever been retrieved.
     */
    public VapixDevice getLatestPtzVapixDevice() {
        return (directConnectionVerified() ? latestVapixDevice : ptzProxyVapixDevice).get();
    }

    public StreamAuthenticationMethod getLatestStreamingAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public boolean isLoadingStream() {
        return isLoadingStream.get();
    }

    /**
     * The returned task finishes when the new chain finishes, and it does not fault when the fetch
     * fails, because the final continuation swallows the error; the outcome arrives only through
     * observers.
     */
    public Task<Void> getLiveStreamingInfoAsync(final int streamProfileId, final int timeoutInSeconds) {
        return getCancelTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws InterruptedException {
                synchronized (currentTaskLock) {
                    // Cancelling again here covers a fetch started by another call between
                    // getCancelTask releasing the lock and this continuation running.
                    cancelAndAwaitCurrentTask();
                    currentTask = getLiveStreamingInfoTask(streamProfileId, timeoutInSeconds);
                    return currentTask;
                }
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Same two-stage cancel-then-start flow as the live fetch; startTime is passed unchanged to
     * the media client.
     */
    public Task<Void> getPlaybackStreamingInfoAsync(final EventDb event, final int timeoutInSeconds, final long startTime) {
        return getCancelTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws InterruptedException {
                synchronized (currentTaskLock) {
                    cancelAndAwaitCurrentTask();
                    currentTask = getPlaybackStreamingInfoTask(event, timeoutInSeconds, startTime);
                    return currentTask;
                }
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Cancels every token handed out since the last reset, covering both the fetch chain and its
     * verification, then drops the source so the next fetch gets a fresh one.
     */
    public synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    /**
     * Cancels the running fetch, if any, and waits for it to finish. Callers hold currentTaskLock
     * and run in the background, because waitForCompletion blocks.
     */
    private void cancelAndAwaitCurrentTask() throws InterruptedException {
        if (currentTask != null) {
            cancel();
            // Waiting lets the old chain's final continuation clear isLoadingStream and send its
            // outcome event before the new chain sets the flag and sends STARTED, so the events of
            // two fetches do not interleave.
            currentTask.waitForCompletion();
        }
    }

    /**
     * Runs the cancel-and-wait on a background thread, because waitForCompletion blocks and the
     * public methods may be called from the main thread.
     */
    private Task<Void> getCancelTask() {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                synchronized (currentTaskLock) {
                    cancelAndAwaitCurrentTask();
                    return null;
                }
            }
        });
    }

    /**
     * Chain: refresh the IP if needed, fetch live info with verification when allowed, look up a
     * PTZ proxy if direct was not verified, then report. onSuccessTask skips later steps on fault
     * or cancel, so an early failure goes straight to the final continuation.
     */
    private Task<Void> getLiveStreamingInfoTask(final int streamProfileId,
                                                final int timeoutInSeconds) {
        final CancellationToken token = getCancellationToken();

        // Set before any async work, so observers and isLoadingStream() see loading at once.
        isLoadingStream.set(true);
        setChangedAndNotifyObservers(STREAMING_INFO_FETCH_STARTED);

        return renewIPTask(token).onSuccessTask(new Continuation<Void, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Void> ignored) {
                // Checked only after renewIPTask, which may have just re-enabled direct connection
                // on the parent device.
                boolean verifyDirect = directConnectionHelper.shouldAttemptDirectConnection(videoSource);
                return getLiveInfoVerifyWhenNeededAsync(streamProfileId, timeoutInSeconds,
                        verifyDirect, token);
            }
        }).onSuccessTask(new Continuation<Boolean, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Boolean> task) {
                // The result is true only when direct verification succeeded.
                if (videoSource.supportsPtz() && !task.getResult()) {
                    // The PTZ lookup ignores its own errors, so a failed lookup does not fail the
                    // fetch.
                    return getPtzProxyVapixDeviceTask(token);
                }
                return forResult(null);
            }
        }).continueWith(getStreamInfoContinuation(token));
    }

    /**
     * Same flow as the live chain, without the PTZ step.
     */
    private Task<Void> getPlaybackStreamingInfoTask(final EventDb event, final int timeoutInSeconds, final long startTime) {
        final CancellationToken token = getCancellationToken();

        isLoadingStream.set(true);
        setChangedAndNotifyObservers(STREAMING_INFO_FETCH_STARTED);

        return renewIPTask(token).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // Direct connection is tried only when both the event and the helper allow it.
                boolean shouldTryDirect = (EventUtil.isSuitableForDirectConnection(event)
                        && directConnectionHelper.shouldAttemptDirectConnection(videoSource));
                return getPlaybackInfoVerifyWhenNeededAsync(event.getId(), timeoutInSeconds, shouldTryDirect, startTime, EventUtil.parseStorageType(event), token);
            }
        }).continueWith(getStreamInfoContinuation(token));
    }

    /**
     * Resolves true only after a successful verification. A retry always passes verifyDirect as
     * false, so it returns false right after its fetch and recursion goes at most one level deep.
     */
    private Task<Boolean> getLiveInfoVerifyWhenNeededAsync(final int streamProfileId,
                                                           final int timeoutInSeconds,
                                                           final boolean verifyDirect,
                                                           final CancellationToken token) {
        return mediaAsyncClient.retrieveLiveStreamingInfoAsync(streamProfileId, timeoutInSeconds,
                verifyDirect, token)
                .onSuccessTask(new Continuation<StreamingInfo, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<StreamingInfo> task) {
                        // Stored before verification, so a failed direct check still leaves usable
                        // info until the retry replaces it.
                        latestStreamingInfo = task.getResult();

                        if (!verifyDirect) {
                            return forResult(false);
                        }

                        VapixDevice vapixDevice = tryCreateVapixDevice(latestStreamingInfo.getUrl());
                        if (vapixDevice == null) {
                            // Turns off direct attempts for the parent device until renewIPTask
                            // turns them back on after a network change.
                            videoSource.getParentDevice().setTryDirectConnection(false);
                            return getLiveInfoVerifyWhenNeededAsync(streamProfileId,
                                    timeoutInSeconds, false, token);
                        }
                        return verifyDirectConnectionAsync(vapixDevice)
                                .continueWithTask(new Continuation<Void, Task<Boolean>>() {
                                    @Override
                                    public Task<Boolean> then(Task<Void> task) {
                                        // A failed verification triggers a second fetch without
                                        // direct connection instead of failing the whole chain.
                                        if (task.isFaulted()) {
                                            videoSource.getParentDevice().setTryDirectConnection(false);
                                            return getLiveInfoVerifyWhenNeededAsync(streamProfileId,
                                                    timeoutInSeconds, false, token);
                                        }

                                        return forResult(true);
                                    }
                                });
                    }
                });
    }

    private Task<Void> getPlaybackInfoVerifyWhenNeededAsync(final String eventId,
                                                            final int timeoutInSeconds,
                                                            final boolean shouldTryDirect,
                                                            final long startTime,
                                                            final StorageType storageType,
                                                            final CancellationToken token) {
        // EDGE storage asks for "rtsp"; every other storage type asks for "http".
        String supportedStreamingProtocol = storageType == StorageType.EDGE
                ? RTSP_PREFIX
                : "http";
        // Mirrors the live version: the info is stored first, then there is at most one retry
        // without direct connection when the URL can't be used or verification fails.
        return mediaAsyncClient.retrievePlaybackStreamingInfoAsync(eventId, timeoutInSeconds,
                shouldTryDirect, startTime, supportedStreamingProtocol, token).onSuccessTask(new Continuation<StreamingInfo, Task<Void>>() {
            @Override
            public Task<Void> then(Task<StreamingInfo> task) {
                latestStreamingInfo = task.getResult();

                if (!shouldTryDirect) {
                    return forResult(null);
                }

                VapixDevice vapixDevice = tryCreateVapixDevice(latestStreamingInfo.getUrl());
                if (vapixDevice == null) {
                    videoSource.getParentDevice().setTryDirectConnection(false);
                    return getPlaybackInfoVerifyWhenNeededAsync(eventId, timeoutInSeconds, false,
                            startTime, storageType, token);
                }
                return verifyDirectConnectionAsync(vapixDevice)
                        .continueWithTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> task) {
                                if (task.isFaulted()) {
                                    videoSource.getParentDevice().setTryDirectConnection(false);
                                    return getPlaybackInfoVerifyWhenNeededAsync(eventId,
                                            timeoutInSeconds, false, startTime, storageType, token);
                                }

                                return forResult(null);
                            }
                        });
            }
        });
    }

    /**
     * Takes its own token from the shared source, so cancel() stops it along with the fetch.
     * Clearing latestVapixDevice first makes directConnectionVerified() false while the check
     * runs.
     */
    private Task<Void> verifyDirectConnectionAsync(final VapixDevice vapixDevice) {
        final CancellationToken token = getCancellationToken();

        latestVapixDevice.set(null);
        return paramClient.getParametersAsync(vapixDevice, token, VAPIX_PARAMETERS, DIRECT_VERIFICATION_TIMEOUT_MILLIS)
                .continueWithTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) {
                        // Cancellation is checked before the fault check, so a cancelled request
                        // ends as cancelled rather than as an error.
                        if (token.isCancellationRequested()) {
                            return cancelled();
                        }
                        if (task.isFaulted()) {
                            return forError(task.getError());
                        }

                        Map<String, String> result = task.getResult();
                        String serialNumber = result.get(VAPIX_PARAM_SERIAL_NUMBER);
                        final String connectedDeviceSerial = vapixDevice.getSerialNumber();
                        // A missing serial parameter gives null here, which fails the comparison
                        // and ends in the GENERIC error, the same as a serial that doesn't match.
                        if (connectedDeviceSerial.equals(serialNumber)) {
                            streamAuthenticationMethod = decideStreamAuthenticationMethod(result.get(VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP));
                            latestVapixDevice.set(vapixDevice);
                            return forResult(null);
                        } else {
                            return forError(new ApiErrorException(ApiError.GENERIC));
                        }
                    }
                });
    }

    /**
     * Builds a proxy device from the PTZ URL the server returns. The path keeps everything from
     * the first occurrence of the host onward, dropping the scheme and its separator; the scheme
     * is passed on separately as the protocol.
     */
    private Task<Void> getPtzProxyVapixDeviceTask(final CancellationToken token) {
        final String deviceId = videoSource.getParentDevice().getId();
        return deviceAsyncClient.retrievePtzUrl(deviceId, token).continueWith(new Continuation<URL, Void>() {
            @Override
            public Void then(Task<URL> task) {
                // A faulted lookup is dropped without an error, keeping any earlier proxy device.
                if (!task.isFaulted()) {
                    URL url = task.getResult();
                    String protocol = url.getProtocol();
                    String path = url.toString();
                    path = path.substring(path.indexOf(url.getHost()));
                    ptzProxyVapixDevice.set(new ProxyUrlVapixDevice(protocol, path, deviceId));
                }
                return null;
            }
        });
    }

    /**
     * Runs only when the settings report a network change: it fetches the user to store the
     * current client IP and re-enables direct connection. The flag is not reset here.
     */
    private Task<Void> renewIPTask(CancellationToken token) {
        if (!SettingsPrefsHelper.Companion.getInstance().getNetworkChanged()) {
            return forResult(null);
        }
        return userAsyncClient.retrieveUser(token).onSuccess(new Continuation<User, Void>() {
            @Override
            public Void then(Task<User> task) {
                SettingsPrefsHelper.Companion.getInstance().setClientIpAddress(task.getResult().getIp());
                videoSource.getParentDevice().setTryDirectConnection(true);
                return null;
            }
        });
    }

    /**
     * The final step of both chains; continueWith makes it run after success, fault or
     * cancellation alike.
     */
    private Continuation<Void, Void> getStreamInfoContinuation(final CancellationToken token) {
        return new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // A requested cancellation wins even when the chain succeeded. Otherwise a fault
                // maps to NOT_AUTHENTICATED when the error resolves to that ApiError, and to
                // FETCH_FAILED for any other error; no fault gives FETCH_SUCCESS.
                VideoClientEvent event = token.isCancellationRequested()
                        ? CANCELLED
                        : (task.isFaulted()
                        ? (logAndGetSuitableApiError(task.getError()) == ApiError.NOT_AUTHENTICATED
                        ? NOT_AUTHENTICATED
                        : STREAMING_INFO_FETCH_FAILED)
                        : STREAMING_INFO_FETCH_SUCCESS);

                // Cleared before notifying, so observers reading isLoadingStream() see false.
                isLoadingStream.set(false);
                setChangedAndNotifyObservers(event);

                return null;
            }
        };
    }

    /**
     * Returns null unless the URL parses into components and starts with rtsp, ignoring case, so a
     * URL starting "RTSP" is also accepted.
     */
    private VapixDevice tryCreateVapixDevice(String streamUri) {
        SparseArray<String> components = DirectConnectionHelper.parseUrl(streamUri);
        if (components.size() == 0 || !streamUri.toLowerCase(Locale.US).startsWith(RTSP_PREFIX)) {
            return null;
        }
        // Parsed URL components: 1 = username, 2 = password, 3 = host
        String host = components.get(3);
        String username = components.get(1);
        String password = components.get(2);
        // VAPIX requests go to port 80 on the stream host, whatever port the RTSP URL names, and
        // use the credentials taken from that URL.
        return new VapixDevice(host, 80, username, password, videoSource.getParentDevice().getId());
    }

    private StreamAuthenticationMethod decideStreamAuthenticationMethod(
            String paramHttpAuthRTSPOverHTTP) {

        // A device that does not return the parameter keeps the default HTTP method.
        if (paramHttpAuthRTSPOverHTTP == null) {
            return StreamAuthenticationMethod.HTTP;
        }

        // "yes" or "true", ignoring case, selects HTTP. Any other value selects RTSP.
        return ("yes".equalsIgnoreCase(paramHttpAuthRTSPOverHTTP) || Boolean.valueOf(paramHttpAuthRTSPOverHTTP))
                ? StreamAuthenticationMethod.HTTP : StreamAuthenticationMethod.RTSP;
    }

    /**
     * Reusing one source until cancel() ties the fetch, verification and PTZ tokens together, so a
     * single cancel() stops them all.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged() was called first, and it calls
     * observers on the current thread, which is usually a task thread.
     */
    private void setChangedAndNotifyObservers(VideoClientEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
