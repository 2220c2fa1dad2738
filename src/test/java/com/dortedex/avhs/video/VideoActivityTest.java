package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.streamprofilepicker.StreamProfileBottomMenuFragment;
import com.dortedex.lib.vapix3.configuration.VapixGlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live video against the portal and camera stand-ins, from the camera overview's tile on. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUpDevice() {
        VideoHost.addDecoders();
    }

    /**
     * Filled by VideoHost.openCamera; the tests read the video screen at index 0.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void leaveScreensAndRestoreUrls() {
        // Destroying each screen stops its stream before the next test.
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
                // The checked exception is wrapped because the lambda cannot throw it.
                throw new IllegalStateException(e);
            }
        });
        openCameraAndWaitUntilPlaying("Front Yard");
        assertEquals("1920x1080", VideoHost.decoderFormat()); // the camera's default profile, Quality
    }

    @Test
    public void anotherStreamProfileRestartsTheStreamWithIt() throws Exception {
        VideoActivity activity = openCameraAndWaitUntilPlaying("Front Yard");
        // This opens the stream profile sheet.
        activity.findViewById(R.id.video_high_resolution_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the phone closes the sheet, whose callback belongs to the replaced screen; it is opened again.
        screens.get(0).recreate();
        // recreate replaces the activity, so the new instance is fetched again.
        activity = (VideoActivity) screens.get(0).get();
        // The new video view needs a surface before it can play again.
        VideoHost.provideSurface(activity.findViewById(R.id.video_view));
        View cover = activity.findViewById(R.id.videoCoverVideoView);
        waitFor(() -> cover.getVisibility() == View.GONE, 20_000);
        // The sheet is not restored after recreation.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof StreamProfileBottomMenuFragment));
        activity.findViewById(R.id.video_high_resolution_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // If no sheet fragment is found, list stays null and the loop below fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StreamProfileBottomMenuFragment) {
                list = ((StreamProfileBottomMenuFragment) fragment).getDialog().findViewById(R.id.stream_profile_list);
            }
        }
        int mobile = -1;
        // Finds the position of the profile named Mobile, where the last match wins and -1 means
        // none.
        for (int i = 0; i < list.getCount(); i++) {
            if (((StreamProfile) list.getItemAtPosition(i)).getName().equals("Mobile")) mobile = i;
        }
        list.performItemClick(list.getAdapter().getView(mobile, null, list), mobile, mobile);

        // The decoder switching to 640x360 shows that the stream was restarted with the Mobile
        // profile, and the cover going away shows that it plays again.
        waitFor(() -> "640x360".equals(VideoHost.decoderFormat()) && cover.getVisibility() == View.GONE, 20_000);
        VideoSource videoSource = (VideoSource) activity.getIntent().getSerializableExtra("video_source");
        // The choice is stored per video source in the session preferences.
        assertEquals(103, SessionPrefsHelper.getInstance().getSelectedStreamProfileId(videoSource));
    }

    @Test
    public void snapshotLandsInGallery() throws Exception {
        VideoActivity activity = openCameraAndWaitUntilPlaying("Front Yard");
        activity.findViewById(R.id.video_snapshot_action_button).performClick();

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The snapshot is saved in the background and then reported with a notification, which is
        // awaited here.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10_000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.video_snapshot_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String name;
        // The notification's content intent points at the saved image, and its display name is
        // read from the media store.
        try (Cursor cursor = app.getContentResolver().query(shadowOf(notification.contentIntent).getSavedIntent().getData(),
                new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            name = cursor.getString(0);
        }
        // The file name starts with the camera's name and ends in .png.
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
        VideoActivity activity = VideoHost.openCamera(name, screens);
        View cover = activity.findViewById(R.id.videoCoverVideoView);
        waitFor(() -> cover.getVisibility() == View.GONE, 20_000);
        return activity;
    }

    private static void signal(String signal, ProcessHandle process) throws Exception {
        // Runs the kill command with the given signal and waits for it to finish.
        new ProcessBuilder("kill", "-" + signal, String.valueOf(process.pid())).inheritIO().start().waitFor();
    }

    private static void waitFor(VideoHost.Condition condition, long timeoutMillis) throws Exception {
        // Robolectric's clock stands still unless moved: let it pass as real time does, so the app's timeouts run.
        VideoHost.waitFor(condition, timeoutMillis, Duration.ofMillis(20));
    }
}
