package com.dortedex.lib.multiview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.avhs.host.StartApp;
import com.dortedex.lib.multiview.stream.AdditionalInfoHandler;
import com.dortedex.lib.multiview.stream.SnapshotRequestListener;
import com.dortedex.lib.multiview.stream.StreamInfo;
import com.dortedex.lib.multiview.stream.StreamRequestListener;
import com.dortedex.lib.multiview.stream.StreamViewAction;
import com.dortedex.lib.multiview.stream.StreamViewConfig;
import com.dortedex.lib.multiview.stream.StreamViewResource;
import com.dortedex.lib.multiview.stream.StreamViewState;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MultiviewTest {

    @Test
    public void draggingATileOntoTheNextReordersTheGridAndReportsTheNewOrder() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        Multiview multiview = new Multiview(activity);
        content.addView(multiview);
        List<Camera> cameras = List.of(new Camera(1, "Entrance"), new Camera(2, "Garage"), new Camera(3, "Backyard"));
        multiview.setAdapter(new MultiviewAdapter(new MultiviewStreamProvider() {
            public int size() { return cameras.size(); }
            public StreamInfo getStreamInfo(int position) { return cameras.get(position); }
            public StreamViewResource getStreamViewResource(int position) { return cameras.get(position); }
        }, null, activity.getResources()));
        List<List<String>> reported = new ArrayList<>();
        multiview.enableRearrangeCameras(streams -> reported.add(streams.stream()
                .map(s -> s.getStreamInfo().getName()).collect(Collectors.toList())), activity.getLifecycle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Entrance", "Garage", "Backyard"), StartApp.visibleTexts(multiview));

        // Long press on the first tile, drag it past the second one and let go.
        View first = multiview.getChildAt(0), second = multiview.getChildAt(1);
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f, dx = second.getRight() - first.getRight() + 10;
        long down = SystemClock.uptimeMillis();
        multiview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 4; step++) {
            multiview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        multiview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of(List.of("Garage", "Entrance", "Backyard")), reported);
        assertEquals(List.of("Garage", "Entrance", "Backyard"), StartApp.visibleTexts(multiview));
    }

    /** A snapshot-only camera tile. */
    private static class Camera implements StreamInfo, StreamViewResource {
        private final long id;
        private final String name;

        Camera(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() { return id; }
        public String getName() { return name; }
        public AdditionalInfoHandler getAdditionalInfoHandler() { return null; }
        public Integer getDrawableResourceFor(StreamViewState state) { return null; }
        public Set<StreamViewConfig> getStreamViewConfig() { return Set.of(StreamViewConfig.SNAPSHOT); }
        public void getStreamRequest(StreamRequestListener listener) { }
        public void requestSnapshot(ImageView imageView, SnapshotRequestListener listener) { listener.onSnapshotRequestSuccess(); }
        public void capturedSnapshot(Bitmap bitmap) { }
        public StreamViewAction getStreamViewAction(VideoPlayerError error) { return StreamViewAction.DEFAULT; }
        public StreamInfo getStreamInfo() { return this; }
        public void cancelRequests() { }
    }
}
