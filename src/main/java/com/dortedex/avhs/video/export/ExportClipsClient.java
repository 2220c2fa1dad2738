/*
 * Runs a clip export as a chain of Bolts tasks: create a media container, add the source's time
 * range to it, finalize it to get a zip stream and size, then unpack and save the clips with
 * ClipExporter. Every stage shares one cancellation token. Progress events reach
 * java.util.Observer listeners on the UI thread, and the latest event is stored for polling.
 * isExportingClips is true from the start of exportClipAsync until the final continuation. cancel
 * fires the token source and drops it, so the next export gets a fresh one.
 */
package com.dortedex.avhs.video.export;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.MediaAsyncClient;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;

import java.io.InputStream;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

public class ExportClipsClient extends Observable {
    /**
     * The atomic holders are written from task continuations and read by the view model.
     */
    private final AtomicBoolean isExportingClips = new AtomicBoolean();
    private final AtomicReference<ClipsClientEvent> latestEvent = new AtomicReference<>();
    private final MediaAsyncClient mediaAsyncClient;
    /**
     * Read and replaced only inside the synchronized cancel and getCancellationToken.
     */
    private CancellationTokenSource cts;
    private final ClipExporter clipExporter;

    public enum ClipsClientEvent implements AnalyticsIdentifier {
        EXPORT_CLIP_PREPARING,
        EXPORT_CLIP_DOWNLOADING,
        EXPORT_CLIP_SUCCESS,
        EXPORT_CLIP_FAILED,
        EXPORT_CLIP_SAVE_FAILED,
        NOT_AUTHENTICATED,
        CANCELLED,
        ;

        @Override
        public String analyticsIdentifier() {
            // For example, EXPORT_CLIP_SAVE_FAILED becomes "export_clip_save_failed".
            return name().toLowerCase(Locale.US);
        }
    }

    ExportClipsClient(MediaAsyncClient mediaAsyncClient, ClipExporter clipExporter) {
        this.mediaAsyncClient = mediaAsyncClient;
        this.clipExporter = clipExporter;
    }

    ExportClipsClient() {
        this(new MediaAsyncClient(), new ClipExporter());
    }

    public void setProgressListener(ClipExporter.ProgressListener listener) {
        clipExporter.setProgressListener(listener);
    }

    /**
     * Returns at once; the outcome arrives only as observer events. The order is PREPARING, then
     * DOWNLOADING if the stream arrives, then exactly one of SUCCESS, SAVE_FAILED, FAILED,
     * NOT_AUTHENTICATED or CANCELLED.
     */
    void exportClipAsync(final VideoSource videoSource,
                         final long startTime,
                         final long stopTime) {
        final CancellationToken token = getCancellationToken();
        isExportingClips.set(true);

        setChangedAndNotifyObservers(ClipsClientEvent.EXPORT_CLIP_PREPARING);

        // The container id from the first stage is kept here because the finalize stage only
        // receives the Void result of the add stage.
        final Capture<String> containerIdCapture = new Capture<>();
        AnalyticsAPI.INSTANCE.startMeasuring("export_clip");

        // onSuccessTask skips the later stages once a stage faults or is cancelled, and passes
        // that state straight to the final continueWith.
        mediaAsyncClient.createMediaContainerAsync(token)
                .onSuccessTask(new Continuation<String, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<String> task) {
                        containerIdCapture.set(task.getResult());
                        return mediaAsyncClient.addMediaToContainerAsync(task.getResult(), videoSource, startTime, stopTime, token);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Pair<InputStream, Long>>>() {
                    @Override
                    public Task<Pair<InputStream, Long>> then(Task<Void> task) {
                        return mediaAsyncClient.finalizeMediaContainer(containerIdCapture.get(), token);
                    }
                })
                .onSuccessTask(new Continuation<Pair<InputStream, Long>, Task<Integer>>() {
                    @Override
                    public Task<Integer> then(Task<Pair<InputStream, Long>> task) {
                        // The finalize call may complete after a cancel, so the download is not
                        // started in that case.
                        if (token.isCancellationRequested()) {
                            return Task.cancelled();
                        }

                        setChangedAndNotifyObservers(ClipsClientEvent.EXPORT_CLIP_DOWNLOADING);

                        // saveExportClips runs inside this continuation. Its -1 failure value
                        // becomes an ordinary result, which is reported below as SAVE_FAILED.
                        return Task.forResult(clipExporter.saveExportClips(task.getResult()));
                    }
                })
                .continueWith(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) {
                        ClipsClientEvent clientEvent;

                        // Cancellation is checked first, so a fault caused by a cancel is reported
                        // as CANCELLED rather than as a failure.
                        if (token.isCancellationRequested()) {
                            clientEvent = ClipsClientEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            ApiError error = ApiError.logAndGetSuitableApiError(task.getError());
                            if (error == ApiError.NOT_AUTHENTICATED) {
                                clientEvent = ClipsClientEvent.NOT_AUTHENTICATED;
                            } else {
                                clientEvent = ClipsClientEvent.EXPORT_CLIP_FAILED;
                            }
                        } else {
                            // Only a negative count is a failure, so 0 files saved still reports
                            // SUCCESS.
                            if (task.getResult() < 0) {
                                clientEvent = ClipsClientEvent.EXPORT_CLIP_SAVE_FAILED;
                            } else {
                                clientEvent = ClipsClientEvent.EXPORT_CLIP_SUCCESS;
                            }
                        }

                        // The flag is cleared before the event is posted, so observers handling
                        // the final event already see that no export is running.
                        isExportingClips.set(false);
                        // task.getResult() is null when the task faulted or was cancelled;
                        // logExport only uses it on success.
                        logExport(clientEvent, startTime, stopTime, task.getResult());
                        setChangedAndNotifyObservers(clientEvent);

                        return null;
                    }
                });
    }

    boolean isExportingClips() {
        return isExportingClips.get();
    }

    ClipsClientEvent getLatestEvent() {
        return latestEvent.get();
    }

    /**
     * A running chain keeps its own token, so cancelling still reaches it. Setting cts to null
     * makes the next export create a new source instead of reusing a cancelled one.
     */
    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }

        return cts.getToken();
    }

    private void logExport(ClipsClientEvent event, long startTime, long stopTime, Integer filesSavedInGallery) {
        // Integer division truncates; for example, a difference of 45_500_000 gives 45.
        int exportDuration = (int)((stopTime - startTime) / 1_000_000);

        if (event == ClipsClientEvent.EXPORT_CLIP_SUCCESS) {
            AnalyticsAPI.INSTANCE.logExportClipSuccess(exportDuration, filesSavedInGallery);
        } else {
            AnalyticsAPI.INSTANCE.logExportClipFailure(exportDuration, event);
        }
    }

    private void setChangedAndNotifyObservers(final ClipsClientEvent event) {
        // Posting to the UI thread executor means latestEvent is set and observers run on the main
        // thread. setChanged is required because notifyObservers does nothing unless the changed
        // flag is set.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                latestEvent.set(event);
                setChanged();
                notifyObservers(event);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
