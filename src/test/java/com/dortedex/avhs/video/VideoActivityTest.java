package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.streamprofilepicker.StreamProfileBottomMenuFragment;
import com.dortedex.lib.media.ContextProvider;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Live video (issue 9) against the portal and camera stand-ins, from the camera overview's tile on. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** Size of the last picture format the app configured the device's decoder with. */
    private static volatile String decoderFormat;

    @Before
    public void setUpDevice() {
        // A device has H.264/H.265 decoders with input buffers for a whole frame; Robolectric's codec list is empty.
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder." + mime)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                            .build()).build());
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(1 << 20, 0, new ShadowMediaCodec.CodecConfig.Codec() {
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    in.position(in.limit()); // the pictures go to the surface
                }

                @Override
                public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                    decoderFormat = format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }));
        }
        // Android creates the manifest's providers before the app runs; Robolectric does not.
        if (ContextProvider.context == null) {
            Robolectric.setupContentProvider(ContextProvider.class, "com.dortedex.avhs.context");
        }
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void leaveScreensAndRestoreUrls() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        VapixGlobalConfig.setUrlConfiguration(null);
    }

    @Test
    public void liveVideoOfCameraReachesPlaying() throws Exception {
        // Front Yard is on the app's network: the app checks it directly, on port 80, where the camera stand-in is not.
        int port = Stubs.camera();
        VapixGlobalConfig.setUrlConfiguration((url, device) -> {
            try {
                return new URL(url.getProtocol(), url.getHost(), port, url.getFile());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        });
        openCameraAndWaitUntilPlaying("Front Yard");
        assertEquals("1920x1080", decoderFormat); // the camera's default profile, Quality
    }

    @Test
    public void anotherStreamProfileRestartsTheStreamWithIt() throws Exception {
        VideoActivity activity = openCameraAndWaitUntilPlaying("Front Yard");
        activity.findViewById(R.id.video_high_resolution_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StreamProfileBottomMenuFragment) {
                list = ((StreamProfileBottomMenuFragment) fragment).getDialog().findViewById(R.id.stream_profile_list);
            }
        }
        int mobile = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((StreamProfile) list.getItemAtPosition(i)).getName().equals("Mobile")) mobile = i;
        }
        list.performItemClick(list.getAdapter().getView(mobile, null, list), mobile, mobile);

        View cover = activity.findViewById(R.id.videoCoverVideoView);
        waitFor(() -> "640x360".equals(decoderFormat) && cover.getVisibility() == View.GONE, 20_000);
        VideoSource videoSource = (VideoSource) activity.getIntent().getSerializableExtra("video_source");
        assertEquals(103, SessionPrefsHelper.getInstance().getSelectedStreamProfileId(videoSource));
    }

    @Test
    public void snapshotLandsInGallery() throws Exception {
        VideoActivity activity = openCameraAndWaitUntilPlaying("Front Yard");
        activity.findViewById(R.id.video_snapshot_action_button).performClick();

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10_000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.video_snapshot_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String name;
        try (Cursor cursor = app.getContentResolver().query(shadowOf(notification.contentIntent).getSavedIntent().getData(),
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            name = cursor.getString(0);
        }
        assertTrue(name, name.startsWith("Front Yard") && name.endsWith(".png"));
    }

    @Test
    public void stalledStreamShowsConnectionLost() throws Exception {
        VideoActivity activity = openCameraAndWaitUntilPlaying("Front Yard");
        ProcessHandle camera = ProcessHandle.current().descendants()
                .filter(p -> p.info().commandLine().orElse("").contains("camera.py")).findFirst().get();
        signal("STOP", camera);
        try {
            String lost = activity.getString(R.string.video_connection_lost_message);
            waitFor(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(lost), 30_000);
        } finally {
            signal("CONT", camera);
        }
    }

    /** Logs in, opens site 1's camera overview, taps the camera's tile and lets the video screen play. */
    private VideoActivity openCameraAndWaitUntilPlaying(String name) throws Exception {
        Stubs.login("alice", "alice-secret");
        SessionPrefsHelper.getInstance().setSelectedSiteId(1);
        ActivityController<CameraOverviewActivity> overviewScreen = Robolectric.buildActivity(CameraOverviewActivity.class).setup();
        screens.add(overviewScreen);
        CameraOverviewActivity overview = overviewScreen.get();
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = findTile(overview.getWindow().getDecorView(), name)) != null, 20_000);
        tile[0].findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();
        Intent next = StartApp.waitForNextStartedActivity(10_000);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<VideoActivity> videoScreen = Robolectric.buildActivity(VideoActivity.class, next).setup();
        screens.add(0, videoScreen);
        VideoActivity activity = videoScreen.get();
        provideSurface(activity.findViewById(R.id.video_view));
        View cover = activity.findViewById(R.id.videoCoverVideoView);
        waitFor(() -> cover.getVisibility() == View.GONE, 20_000);
        return activity;
    }

    private static View findTile(View view, String name) {
        if (view instanceof StreamView && StartApp.visibleTexts(view).contains(name)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The window's part, which Robolectric leaves out: give each TextureView a SurfaceTexture and tell its listener. */
    private static void provideSurface(View view) {
        if (view instanceof TextureView) {
            SurfaceTexture texture = new SurfaceTexture(0);
            ((TextureView) view).setSurfaceTexture(texture);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) provideSurface(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void signal(String signal, ProcessHandle process) throws Exception {
        new ProcessBuilder("kill", "-" + signal, String.valueOf(process.pid())).inheritIO().start().waitFor();
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Robolectric's clock stands still unless moved: let it pass as real time does, so the app's timeouts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
