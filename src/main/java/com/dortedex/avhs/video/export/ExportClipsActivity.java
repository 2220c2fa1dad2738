/*
 * Screen that runs a clip export for one video source and time range. startNoTransition packs the
 * source and the start and stop times into the intent. onCreate reads them back and binds the
 * layout to an ExportClipsViewModel, whose construction starts the export. It also watches the
 * view model's client and shows the not-authenticated dialog when that event arrives. Leaving the
 * screen cancels the export.
 */
package com.dortedex.avhs.video.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.ActivityExportClipBinding;

import java.util.Observable;
import java.util.Observer;

public class ExportClipsActivity extends BaseActivity {
    private static final String START_TIME_KEY = "START_TIME_KEY";
    private static final String STOP_TIME_KEY = "STOP_TIME_KEY";
    private ExportClipsViewModel viewModel;

    public static void startNoTransition(@NonNull final Activity activity,
                                         long startTime,
                                         long stopTime,
                                         @NonNull final VideoSource videoSource) {
        Intent intent = new Intent(activity, ExportClipsActivity.class);
        // This key is a literal that must match the one read in onCreate.
        intent.putExtra("video_source", videoSource);
        intent.putExtra(START_TIME_KEY, startTime);
        intent.putExtra(STOP_TIME_KEY, stopTime);

        activity.startActivity(intent);
        // Zero for both animation resources turns off the opening transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Closing the screen goes through finish, which also cancels any running export.
     */
    public void onButtonClicked(View v) {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only when the window has lost focus. This goes through cancelExport, not
        // activelyCancelExport, so the view model can still show the failure view afterwards.
        if (!hasWindowFocus()) {
            viewModel.cancelExport();
        }
    }

    @Override
    public void finish() {
        // Marks the cancel as user-initiated so the view model hides the failure view.
        viewModel.activelyCancelExport();
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_full_screen_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        VideoSource videoSource = (VideoSource) intent.getSerializableExtra("video_source");
        // A missing time defaults to 0.
        long startTime = intent.getLongExtra(START_TIME_KEY, 0);
        long stopTime = intent.getLongExtra(STOP_TIME_KEY, 0);

        ActivityExportClipBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_export_clip);

        // ViewModelProviders returns the existing view model after the activity is recreated, so
        // the export started in its constructor is not started again on rotation.
        viewModel = ViewModelProviders.of(this, ExportClipsViewModel.getFactory(videoSource, startTime, stopTime))
                .get(ExportClipsViewModel.class);
        binding.setViewModel(viewModel);
        // The client lives in the view model and outlives this activity, so this observer is
        // removed again in onDestroy to avoid holding a destroyed activity.
        viewModel.getClient().addObserver(clientObserver);
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.EXPORTING_CLIPS;
    }

    @Override
    protected void onDestroy() {
        viewModel.getClient().deleteObserver(clientObserver);
        super.onDestroy();
    }

    private final Observer clientObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only the not-authenticated event is handled here; the view model turns the other
            // events into screen state.
            if ((ExportClipsClient.ClipsClientEvent) data == ExportClipsClient.ClipsClientEvent.NOT_AUTHENTICATED) {
                showNotAuthenticatedDialog();
            }
        }
    };
}
