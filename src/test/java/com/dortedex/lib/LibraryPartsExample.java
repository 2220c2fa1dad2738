package com.dortedex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.lib.analytics.ConnectionQualityManager;
import com.dortedex.lib.analytics.DurationLogger;
import com.dortedex.lib.multiview.Multiview;
import com.dortedex.lib.multiview.MultiviewAdapter;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.MultiviewStreamProvider;
import com.dortedex.lib.multiview.selector.LayoutSelectorConfig;
import com.dortedex.lib.multiview.selector.LayoutSelectorFragment;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.saveclip.DownloadClipsTask;
import com.dortedex.lib.streaming.saveclip.ExportEvent;
import com.dortedex.lib.ui.EditTextErrorHandler;
import com.dortedex.lib.ui.RefreshAnimator;
import com.dortedex.lib.ui.TextProgressBar;
import com.dortedex.lib.ui.fragments.SingleChoiceDialogFragment;
import com.dortedex.lib.ui.fragments.SingleChoiceDialogSupportFragment;
import com.dortedex.lib.ui.radiogroup.RadioButtonData;
import com.dortedex.lib.ui.radiogroup.RadioGroupDialogHandler;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The README's example of the library parts no app screen uses: each part is put on a plain host
 * activity (AppCompatActivity with the app theme) or called under Robolectric, and what it shows or returns is
 * printed. The clip export reads the camera stand-in's recording through the native stand-in.
 * Not a test (its name keeps Surefire from running it by default).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsExample {

    @Test
    public void run() throws Exception {
        multiview();
        layoutSelector();
        radioGroupDialog();
        singleChoiceDialogs();
        textProgressBarRefreshAnimatorAndErrorHandler();
        downloadClips();
        durationLogger();
        connectionQuality();
    }

    private void multiview() {
        AppCompatActivity activity = host();
        Multiview multiview = new Multiview(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(multiview);
        List<Tile> tiles = List.of(new Tile(1, "Entrance", Color.DKGRAY), new Tile(2, "Garage", Color.GRAY),
                new Tile(3, "Backyard", Color.LTGRAY), new Tile(4, "Office", Color.BLUE));
        multiview.setAdapter(new MultiviewAdapter(new MultiviewStreamProvider() {
            public int size() { return tiles.size(); }
            public StreamInfo getStreamInfo(int position) { return tiles.get(position); }
            public StreamViewResource getStreamViewResource(int position) { return tiles.get(position); }
        }, (info, view) -> System.out.println("  clicked " + info.getName()), activity.getResources()));
        multiview.enableRearrangeCameras(streams -> System.out.println("  RearrangeListener: " + streams.stream()
                .map(s -> s.getStreamInfo().getName()).collect(Collectors.toList())), activity.getLifecycle());
        idle();
        System.out.println("Multiview (" + multiview.getAdapterSize() + " cameras) shows: " + visible(multiview));
        // Long press on the first tile, drag it past the second one and let go.
        View first = multiview.getChildAt(0), second = multiview.getChildAt(1);
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f, dx = second.getRight() - first.getRight() + 10;
        long down = SystemClock.uptimeMillis();
        multiview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 4; step++) {
            multiview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y, 0));
            idle();
        }
        multiview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("  after dragging Entrance onto Garage it shows: " + visible(multiview));
    }

    private void layoutSelector() {
        AppCompatActivity activity = host();
        LayoutSelectorFragment fragment = LayoutSelectorFragment.newInstance(new LayoutSelectorConfig(
                new MultiviewLayoutConfig(1, 1, 1, 1), 3, 3, 6, Color.rgb(0, 119, 200),
                com.dortedex.lib.multiview.R.color.axis_blue_4, true));
        fragment.setChangeLayoutListener(new LayoutSelectorFragment.ChangeLayoutListener() {
            public void onChangeLayout(MultiviewLayoutConfig layout) {
                System.out.println("  onChangeLayout: " + describe(layout));
            }

            public void onSaveLayout(MultiviewLayoutConfig layout) {
                System.out.println("  onSaveLayout: " + describe(layout));
            }

            public void onCancelLayout() {
                System.out.println("  onCancelLayout");
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        ViewGroup grid = activity.findViewById(com.dortedex.lib.multiview.R.id.selector_grid);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) rows.append(((ViewGroup) grid.getChildAt(i)).getChildCount()).append(' ');
        System.out.println("LayoutSelectorFragment shows: " + visible(activity.findViewById(android.R.id.content))
                + ", boxes per row: " + rows.toString().trim());
        View box = ((ViewGroup) grid.getChildAt(1)).getChildAt(2);
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        View selector = activity.findViewById(com.dortedex.lib.multiview.R.id.layout_selector_view);
        System.out.println("  touching the third box of the second row, then Save:");
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 2f, 0));
        activity.findViewById(com.dortedex.lib.multiview.R.id.save_layout).performClick();
        idle();
    }

    private void radioGroupDialog() {
        AppCompatActivity activity = host();
        RadioGroupDialogHandler[] handler = new RadioGroupDialogHandler[1];
        handler[0] = new RadioGroupDialogHandler(activity, new RadioGroupDialogHandler.RadioGroupDialogListener() {
            public void onPositiveButtonClicked(RadioGroupDialogHandler h, int selectedIndex) {
                System.out.println("  OK returned item " + selectedIndex);
                h.dismissDialog();
            }

            public void onNegativeButtonClicked(RadioGroupDialogHandler h) {
                h.dismissDialog();
            }
        }, () -> new Handler(Looper.getMainLooper()).postDelayed(() -> handler[0].onDataFetched(List.of(
                new RadioButtonData("Low", false), new RadioButtonData("Medium", true),
                new RadioButtonData("High", false))), 500), "Stream quality", null, null);
        handler[0].show();
        idle();
        System.out.println("RadioGroupDialogHandler while its DataFetcher loads shows: "
                + visible(activity.getWindow().getDecorView()) + " (FullscreenProgressView)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("  then the dialog shows: " + visible(dialog.getWindow().getDecorView()));
        ViewGroup group = dialog.findViewById(com.dortedex.lib.ui.R.id.general_radio_group);
        System.out.println("  picked High, then OK:");
        group.getChildAt(2).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void singleChoiceDialogs() {
        AppCompatActivity activity = host();
        CharSequence[] items = {"1 minute", "5 minutes", "15 minutes"};
        SingleChoiceDialogFragment.showDialog("Clip length", null, items, 0, "OK",
                (d, which) -> System.out.println("  OK returned item " + which + " (" + items[which] + ")"),
                activity.getFragmentManager(), "single");
        idle();
        pickSecondItemAndOk("SingleChoiceDialogFragment");
        SingleChoiceDialogSupportFragment.showDialog("Clip length", null, items, 2, "OK",
                (d, which) -> System.out.println("  OK returned item " + which + " (" + items[which] + ")"),
                activity.getSupportFragmentManager(), "single");
        idle();
        pickSecondItemAndOk("SingleChoiceDialogSupportFragment");
    }

    private void pickSecondItemAndOk(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(name + " shows: " + visible(dialog.getWindow().getDecorView()) + "; picked the second item, then OK:");
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void textProgressBarRefreshAnimatorAndErrorHandler() {
        AppCompatActivity activity = host();
        TextProgressBar bar = new TextProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.dortedex.lib.ui.R.attr.startText, "00:00")
                .addAttribute(com.dortedex.lib.ui.R.attr.endText, "00:30")
                .addAttribute(com.dortedex.lib.ui.R.attr.startTextSize, "14sp")
                .addAttribute(com.dortedex.lib.ui.R.attr.endTextSize, "14sp")
                .build(), android.R.attr.progressBarStyleHorizontal);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(400, 40));
        bar.setProgress(40);
        bar.setStartText("00:12");
        idle();
        bar.draw(new Canvas(Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888)));
        System.out.println("TextProgressBar shows: " + bar.getStartText() + " [" + bar.getProgress() + "%] " + bar.getEndText());

        Toolbar toolbar = new Toolbar(activity);
        MenuItem refresh = toolbar.getMenu().add("Refresh");
        RefreshAnimator animator = new RefreshAnimator(activity, refresh, 2000);
        animator.showRefreshAnimation();
        System.out.println("RefreshAnimator refreshing: " + animator.isRefreshing() + ", item enabled: " + refresh.isEnabled()
                + ", action view: " + refresh.getActionView().getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("  2 s later refreshing: " + animator.isRefreshing() + ", item enabled: " + refresh.isEnabled());

        TextInputLayout layout = new TextInputLayout(activity);
        EditText name = new EditText(activity);
        layout.addView(name);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout);
        EditTextErrorHandler errors = new EditTextErrorHandler(layout, name,
                activity.getDrawable(com.dortedex.lib.multiview.R.drawable.ic_warning));
        errors.showErrorTextAfterDelay("Enter a camera name");
        System.out.println("EditTextErrorHandler error at once: " + layout.getError());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("  after its delay: " + layout.getError() + " / " + name.getError());
        errors.hideErrorText();
        System.out.println("  after hideErrorText: " + layout.getError());
    }

    private void downloadClips() throws Exception {
        long start = (System.currentTimeMillis() / 3_600_000 - 2) * 3_600_000;
        ExportEvent event = new ExportEvent();
        event.name = "Entrance";
        event.startMillis = start;
        event.offsetMillis = 2000;
        event.lengthMillis = 3000;
        event.streamingMethod = StreamingMethod.RTSP_OVER_TCP;
        event.rtspUrl = "rtsp://viewer:viewer-pass@127.0.0.1:" + Stubs.camera() + "/axis-media/media.amp?camera=1"
                + "&starttime=" + start * 1000 + "&stoptime=" + (start + 60_000) * 1000;
        File dir = Files.createTempDirectory("clips").toFile();
        boolean[] done = {false};
        List<String> progress = new ArrayList<>();
        System.out.println("DownloadClipsTask exporting " + event);
        new DownloadClipsTask(new DownloadClipsTask.DownloadClipsListener() {
            public void onProgress(int index, int count, double total) {
                progress.add(String.format("%.0f%%", total * 100));
            }

            public void onFileDownloaded(int index, int count, File file) {
                System.out.println("  progress " + progress.get(0) + " .. " + progress.get(progress.size() - 1) + " ("
                        + progress.size() + " reports)");
                System.out.println("  saved clip " + (index + 1) + "/" + count + ": " + file + " (" + file.length() + " bytes)");
            }

            public void onSuccess(int count) {
                System.out.println("  onSuccess(" + count + "), last progress " + progress.get(progress.size() - 1));
                done[0] = true;
            }

            public void onError(int index, int count) {
                System.out.println("  onError(" + index + ", " + count + ")");
                done[0] = true;
            }
        }, dir.getPath(), StreamAuthenticationMethod.HTTP).execute(Collections.singletonList(event));
        long until = System.currentTimeMillis() + 30_000;
        while (!done[0] && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(20);
        }
    }

    private void durationLogger() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        DurationLogger.INSTANCE.startActiveTimeMeasurement("screen");
        controller.get().getLifecycle().addObserver((LifecycleEventObserver) (owner, e) -> {
            if (e == Lifecycle.Event.ON_RESUME || e == Lifecycle.Event.ON_PAUSE) {
                DurationLogger.INSTANCE.setActiveTimeState("screen", e == Lifecycle.Event.ON_RESUME);
            }
        });
        controller.setup();
        Thread.sleep(300);
        controller.pause();
        Thread.sleep(500);
        controller.resume();
        Thread.sleep(200);
        Bundle measured = DurationLogger.INSTANCE.stopMeasurement("screen");
        System.out.println("DurationLogger (host resumed, paused for 500 ms, resumed again; active_time leaves out the pause) returns: " + measured.keySet().stream()
                .sorted().map(k -> k + "=" + measured.get(k)).collect(Collectors.joining(", ")));
    }

    private void connectionQuality() {
        ConnectionQualityManager.INSTANCE.registerForConnectionQualityChange(quality ->
                System.out.println("  ConnectionQualityListener: " + quality));
        System.out.println("ConnectionQualityManager, after six downloads at 8 Mbit/s:");
        for (int i = 0; i < 6; i++) ConnectionClassManager.getInstance().addBandwidth(1_000_000, 1000);
        ConnectionQualityManager.INSTANCE.unregisterForConnectionQualityChange();
        System.out.println("  connectionQuality: " + ConnectionQualityManager.INSTANCE.getConnectionQuality());
    }

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> visible(View view) {
        return StartApp.visibleTexts(view);
    }

    private static String describe(MultiviewLayoutConfig layout) {
        return "portrait " + layout.getColumns(1) + " columns x " + layout.getRows(1) + " rows";
    }

    /** A camera tile that shows a snapshot of one colour. */
    private static class Tile implements StreamInfo, StreamViewResource {
        private final long id;
        private final String name;
        private final int color;

        Tile(long id, String name, int color) {
            this.id = id;
            this.name = name;
            this.color = color;
        }

        public long getId() { return id; }
        public String getName() { return name; }
        public AdditionalInfoHandler getAdditionalInfoHandler() { return null; }
        public Integer getDrawableResourceFor(StreamViewState state) { return null; }
        public Set<StreamViewConfig> getStreamViewConfig() { return Set.of(StreamViewConfig.SNAPSHOT); }
        public void getStreamRequest(StreamRequestListener listener) { }
        public void capturedSnapshot(Bitmap bitmap) { }
        public StreamViewAction getStreamViewAction(VideoPlayerError error) { return StreamViewAction.DEFAULT; }
        public StreamInfo getStreamInfo() { return this; }
        public void cancelRequests() { }

        public void requestSnapshot(ImageView imageView, SnapshotRequestListener listener) {
            Bitmap snapshot = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            snapshot.eraseColor(color);
            imageView.setImageBitmap(snapshot);
            listener.onSnapshotRequestSuccess();
        }
    }
}
