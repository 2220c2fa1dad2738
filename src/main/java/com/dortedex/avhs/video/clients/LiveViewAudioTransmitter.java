/*
 * Runs one outbound microphone audio session to a device, either sent directly to the device over
 * VAPIX or pushed to a URL fetched from the remote service. State moves IDLE to STARTING to ACTIVE
 * and back to IDLE, and Observers are notified on every change. Either start method may be called
 * only from IDLE. The remote path chains a device connectivity check, a push URL request and audio
 * pipe setup as bolts tasks that share one cancellation token. Errors go to the current
 * ErrorListener and then to stop(false), which tears the session down and returns it to IDLE.
 */
package com.dortedex.avhs.video.clients;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.audio.GuardianAudioTransmitClient;
import com.dortedex.avhs.audio.VapixAudioTransmitClient;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.data.Device;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.micaudio.AudioPipeClient;
import com.dortedex.lib.micaudio.exception.AudioException;
import com.dortedex.lib.micaudio.source.CaptureMicAudioClient;
import com.dortedex.lib.vapix3.VapixDevice;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.CancellationException;

public class LiveViewAudioTransmitter extends Observable {
    private final DeviceAsyncClient deviceAsyncClient;
    private final AudioPipeClient audioPipeClient;
    /**
     * Created lazily by getCancellationToken on the remote path, then cancelled and cleared by
     * stop; the direct path never creates one.
     */
    private CancellationTokenSource cts;
    /**
     * Set by each start call and nulled by stop, so errors raised after a stop are no longer
     * reported.
     */
    private ErrorListener listener;
    /**
     * Shared by both start paths. A successful setup moves the state to ACTIVE, and an error tears
     * the whole session down.
     */
    private final AudioPipeClient.AudioPipeListener audioPipeListener = new AudioPipeClient.AudioPipeListener() {
        @Override
        public void onAudioSetupSuccess() {
            // If stop ran while the pipe was still starting, the state is already IDLE. Moving to
            // ACTIVE here would show a live session that no longer exists.
            if (state == LiveViewAudioTransmitterState.IDLE) {
                AxisLog.d("Stopped while transmitAudioAsync was executing. Don't update state.");
                return;
            }
            updateStateAndNotifyObservers(LiveViewAudioTransmitterState.ACTIVE);
        }

        @Override
        public void onAudioError(AudioException e) {
            AxisLog.e("Audio pipe failed with error: ", e);
            notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
        }
    };

    public enum LiveViewAudioTransmitterState {
        IDLE, STARTING, ACTIVE
    }

    /**
     * Volatile because it is read and written from task continuations and pipe callbacks as well
     * as from the synchronized stop.
     */
    private volatile LiveViewAudioTransmitterState state = LiveViewAudioTransmitterState.IDLE;
    /**
     * Recorded at start so the success and failure analytics can tell direct sessions from remote
     * ones.
     */
    private volatile boolean remoteSession;

    /**
     * Lets code in this package supply its own clients; the public constructor builds default
     * instances.
     */
    LiveViewAudioTransmitter(DeviceAsyncClient deviceAsyncClient, AudioPipeClient audioPipeClient) {
        this.deviceAsyncClient = deviceAsyncClient;
        this.audioPipeClient = audioPipeClient;
    }

    public LiveViewAudioTransmitter() {
        this(new DeviceAsyncClient(), new AudioPipeClient());
    }

    public LiveViewAudioTransmitterState getState() {
        return state;
    }

    /**
     * Returns before any audio flows: the state stays STARTING until onAudioSetupSuccess sets
     * ACTIVE. Because no cancellation token is created on this path, stop only halts the pipe.
     */
    public void startDirectAsync(VapixDevice vapixDevice, ErrorListener listener) {
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException("Audio transmission already started. Only call start from idle state.");
        }

        AxisLog.d("Starting audio transmission directly via VAPIX");

        this.listener = listener;
        this.remoteSession = false;
        AnalyticsAPI.INSTANCE.startMeasuring("call_out_session");
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);

        CaptureMicAudioClient captureClient = new CaptureMicAudioClient();
        VapixAudioTransmitClient transmitClient = new VapixAudioTransmitClient(vapixDevice);
        audioPipeClient.setUp(captureClient, transmitClient);
        audioPipeClient.startAsync(audioPipeListener);

    }

    /**
     * The steps run in order: check that the device is connected and enabled, fetch the audio push
     * URL, then set up the pipe. Any fault reports to the listener and returns the session to
     * IDLE.
     */
    public void startRemoteAsync(final String deviceId, ErrorListener listener) {
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException("Audio transmission already started. Only call start from idle state.");
        }

        AxisLog.d("Starting audio transmission remotely via Guardian proxy URL");

        this.listener = listener;
        this.remoteSession = true;
        AnalyticsAPI.INSTANCE.startMeasuring("call_out_session");
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);

        // Both requests get the same token, so one cts.cancel() in stop aborts whichever request
        // is still in flight.
        final CancellationToken token = getCancellationToken();
        getConnectedTask(deviceId, token)
                .onSuccessTask(new Continuation<Void, Task<URL>>() {
                    @Override
                    public Task<URL> then(Task<Void> task) throws Exception {
                        return deviceAsyncClient.retrieveAudioTransmitUrl(deviceId, token);
                    }
                })
                .continueWith(new Continuation<URL, URL>() {
                    @Override
                    public URL then(Task<URL> task) throws Exception {
                        // A fault is reported and the session stopped, and a cancellation resets
                        // the state to IDLE. Each of these throws so the final onSuccess step is
                        // skipped.
                        if (task.isFaulted()) {
                            ApiError.logAndGetSuitableApiError(task.getError());
                            notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
                            throw task.getError();
                        } else if (token.isCancellationRequested()) {
                            updateStateAndNotifyObservers(LiveViewAudioTransmitterState.IDLE);
                            throw new ApiErrorException(ApiError.CANCELLED);
                        } else {
                            return task.getResult();
                        }
                    }
                })
                .onSuccess(new Continuation<URL, Void>() {
                    @Override
                    public Void then(Task<URL> task) throws Exception {
                        // stop may have run while the URL was being fetched. In that case the
                        // state is IDLE, and setting up the pipe would restart audio after the
                        // session had ended.
                        if (state != LiveViewAudioTransmitterState.STARTING) {
                            AxisLog.w("Unexpected state: " + state);
                            return null;
                        }
                        CaptureMicAudioClient captureClient = new CaptureMicAudioClient();

                        URL pushUrl = task.getResult();
                        GuardianAudioTransmitClient transmitClient = new GuardianAudioTransmitClient(pushUrl);
                        audioPipeClient.setUp(captureClient, transmitClient);
                        audioPipeClient.startAsync(audioPipeListener);
                        return null;
                    }
                });
    }

    /**
     * A caller-initiated stop counts as a successful session in analytics.
     */
    public synchronized void stop() {
        stop(true);
    }

    /**
     * Returns at once when already IDLE, so repeat calls, or a stop after an error, never log or
     * stop twice. The pipe is halted and the listener cleared before pending tasks are cancelled
     * and observers see IDLE.
     */
    private synchronized void stop(boolean success) {
        if (state == LiveViewAudioTransmitterState.IDLE) {
            return;
        }

        if (success) AnalyticsAPI.INSTANCE.logCallOutSuccess(remoteSession);
        audioPipeClient.stop();

        listener = null;
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.IDLE);
    }

    /**
     * Fetches just this device and checks the first result. A cancelled fetch rethrows
     * CancellationException. A failed request, or a device that is offline or disabled, is
     * reported and stopped first and then thrown, so the URL request never starts.
     */
    private Task<Void> getConnectedTask(String deviceId, CancellationToken token) {
        return deviceAsyncClient.retrieveDevices(Collections.singletonList(deviceId), token)
                .continueWith(new Continuation<List<Device>, Void>() {
                    @Override
                    public Void then(Task<List<Device>> task) throws ApiErrorException {
                        if (task.isCancelled()) {
                            throw new CancellationException();
                        } else if (task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
                            throw new ApiErrorException(apiError);
                        } else {
                            Device device = task.getResult().get(0);
                            if (!device.isConnected() || !device.isEnabled()) {
                                AxisLog.d("Device not connected.");
                                notifyErrorAndStop(ErrorListener.Reason.NOT_CONNECTED);
                                throw new ApiErrorException(ApiError.GENERIC, "Device not connected");
                            }
                            return null;
                        }
                    }
                });
    }

    /**
     * Copies the field first because stop(false) nulls it. Failure analytics are logged only when
     * a listener was present, and passing false skips the success log.
     */
    private void notifyErrorAndStop(ErrorListener.Reason reason) {
        ErrorListener listener = this.listener;
        if (listener != null) {
            listener.onLiveViewAudioTransmissionError(reason);
            AnalyticsAPI.INSTANCE.logCallOutFailed(remoteSession, reason);
        }

        stop(false);
    }

    /**
     * Reuses an existing source so every task of one session shares a single token; it is
     * synchronized against stop clearing the field.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing unless the object is
     * marked changed. No argument is passed, so observers must call getState to read the new
     * state.
     */
    private void updateStateAndNotifyObservers(LiveViewAudioTransmitterState state) {
        this.state = state;
        setChanged();
        notifyObservers();
    }

    public interface ErrorListener {

        /**
         * The analytics identifier is the lower-cased name, for example PIPE_ERROR becomes
         * "pipe_error". Locale.US keeps the case mapping independent of the device locale.
         */
        enum Reason implements AnalyticsIdentifier {
            NOT_AUTHENTICATED, NOT_CONNECTED, PIPE_ERROR;

            @Override
            public String analyticsIdentifier() {
                return this.name().toLowerCase(Locale.US);
            }
        }

        void onLiveViewAudioTransmissionError(Reason reason);
    }

}
