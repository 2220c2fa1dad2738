/*
 * Holds the export screen's state for data binding. Constructing it registers listeners on an
 * ExportClipsClient and starts the export. Every client event and progress report calls
 * notifyChange, so the binding re-reads all bindable getters. The getters derive the visible views
 * from the client's exporting flag, its latest event and whether the user cancelled.
 */
package com.dortedex.avhs.video.export;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.ObservableViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;
import java.util.Observer;

public class ExportClipsViewModel extends ObservableViewModel {
    /**
     * Read once from resources when the class loads; this is the progress bar value that stands
     * for a finished export.
     */
    private static final int PROGRESS_MAX =
            GuardianApplication.getContext().getResources().getInteger(R.integer.exportProgressMax);
    private final ExportClipsClient clipsClient;
    private double exportProgress = 0.0;
    private boolean activelyCancelled = false;

    /**
     * The observer and progress listener are attached before exportClipAsync, so no event or
     * progress report from this export can be missed.
     */
    ExportClipsViewModel(ExportClipsClient clipsClient, VideoSource videoSource, long start, long stop) {
        this.clipsClient = clipsClient;
        this.clipsClient.addObserver(clientObserver);
        this.clipsClient.setProgressListener(progressListener);

        this.clipsClient.exportClipAsync(videoSource, start, stop);
        AxisLog.d("Exporting clips...");
    }

    /**
     * Used only by the factory, which supplies a new client.
     */
    private ExportClipsViewModel(VideoSource videoSource, long start, long stop) {
        this(new ExportClipsClient(), videoSource, start, stop);
    }

    @Bindable
    public int getProgressViewVisibility() {
        return getVisibility(isProgressViewVisible());
    }

    @Bindable
    public int getProgressBarVisibility() {
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used by getVisibility.
        return isProgressBarVisible() ? View.VISIBLE : View.INVISIBLE;
    }

    @Bindable
    public int getProgressTitle() {
        return isProgressBarVisible() ? R.string.export_progress_title_downloading :
                R.string.export_progress_title_preparing;
    }

    @Bindable
    public int getSpinnerVisibility() {
        return getVisibility(isSpinnerVisible());
    }

    @Bindable
    public int getSuccessViewVisibility() {
        return getVisibility(isSuccessViewVisible());
    }

    @Bindable
    public int getFailureViewVisibility() {
        return getVisibility(isFailureViewVisible());
    }

    @Bindable
    public int getProgress() {
        // Fractional parts are truncated; for example, a PROGRESS_MAX of 100 and a progress of
        // 0.374 give 37.
        return (int)(exportProgress * PROGRESS_MAX);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only stops change notifications; a running export is not cancelled here.
        clipsClient.deleteObserver(clientObserver);
    }

    void activelyCancelExport() {
        // The flag must be set before the cancel so the resulting CANCELLED state does not show
        // the failure view.
        activelyCancelled = true;
        cancelExport();
    }

    void cancelExport() {
        clipsClient.cancel();
    }

    ExportClipsClient getClient() {
        return clipsClient;
    }

    private boolean isProgressViewVisible() {
        return clipsClient.isExportingClips();
    }

    private boolean isProgressBarVisible() {
        return clipsClient.getLatestEvent() == ExportClipsClient.ClipsClientEvent.EXPORT_CLIP_DOWNLOADING;
    }

    private boolean isSpinnerVisible() {
        return clipsClient.getLatestEvent() == ExportClipsClient.ClipsClientEvent.EXPORT_CLIP_PREPARING;
    }

    private boolean isSuccessViewVisible() {
        return !isProgressViewVisible() && clipsClient.getLatestEvent() == ExportClipsClient.ClipsClientEvent.EXPORT_CLIP_SUCCESS;
    }

    private boolean isFailureViewVisible() {
        // Shown whenever no export is running and it did not succeed, including after a cancel
        // from onStop, unless the user cancelled. The exporting flag is set in the constructor, so
        // this stays hidden from the start.
        return !activelyCancelled && !isProgressViewVisible() && !isSuccessViewVisible();
    }

    private final Observer clientObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            notifyChange();
        }
    };

    private final ClipExporter.ProgressListener progressListener = new ClipExporter.ProgressListener() {
        @Override
        public void onProgress(double value) {
            // Stores the value scaled later by getProgress.
            exportProgress = value;
            notifyChange();
        }
    };

    static ViewModelProvider.NewInstanceFactory getFactory(final VideoSource videoSource,
                                                           final long start, final long stop) {
        return new ViewModelProvider.NewInstanceFactory() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // modelClass is ignored; this factory always builds an ExportClipsViewModel with
                // the captured source and times.
                return (T)new ExportClipsViewModel(videoSource, start, stop);
            }
        };
    }

    /**
     * GONE removes the view from the layout entirely.
     */
    private int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }
}
