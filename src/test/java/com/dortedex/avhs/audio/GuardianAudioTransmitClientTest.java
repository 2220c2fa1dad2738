/*
 * Checks push-to-talk from the live view of the camera "Garage", whose audio goes to the separate
 * speaker device ACCC8EF00003. A test microphone source is fed through VideoHost, and the
 * speaker's stub reports received bytes, posts and content type. Each test opens the camera
 * through VideoHost and waits until the mic menu item is enabled. Mic clicks then go through the
 * bottom toolbar, and permission results are delivered to the activity by hand. Opened screens and
 * the microphone source are cleared after every test.
 */
package com.dortedex.avhs.audio;

import static com.dortedex.avhs.host.VideoHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.avhs.R;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/** Talk from the live view of "Garage", whose speaker is the separate device ACCC8EF00003, reached through the proxy. */
@RunWith(RobolectricTestRunner.class)
public class GuardianAudioTransmitClientTest {

    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final String SPEAKER = "ACCC8EF00003";

    @Before
    public void setUp() {
        // The live view must decode video before the mic item is enabled.
        VideoHost.addDecoders();
    }

    @After
    public void clearMicrophone() {
        // Removes the fed microphone source so the next test starts without one.
        ShadowAudioRecord.clearSource();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void talkingSendsMuLawToTheSpeakerUntilPressedAgain() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        // The microphone is fed normally here; the failure test passes true and expects the
        // two-way audio error.
        VideoHost.feedMicrophone(false);
        // A baseline, since the speaker stub's byte count keeps growing across tests.
        long before = VideoHost.audioState(SPEAKER).getLong("bytes");

        clickMic(activity);
        // The first click asks for RECORD_AUDIO instead of starting to talk.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        VideoHost.grantRecordAudio();
        // Robolectric does not answer permission requests, so the grant is set in the shadow and
        // the result is handed to the activity directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> VideoHost.audioState(SPEAKER).getLong("bytes") >= before + 8000); // half a second of 16 kHz mu-law

        // The speaker stub records the content type of what it received.
        assertEquals("audio/axis-mulaw-128", VideoHost.audioState(SPEAKER).getString("content_type"));
        assertTrue(micItem(activity).isChecked());
        clickMic(activity);
        waitFor(() -> !micItem(activity).isChecked());
        // Starts at -1, a value no byte count can take, so the first check cannot pass.
        long[] drained = {-1}; // what was already in the pipe still arrives, then nothing more
        // Each pass compares the last reading with a new one and stores the new one. Because sleep
        // returns false, a pass with no change waits 300 ms and then polls again. With readings of
        // 12000, 12800 and 12800, the third pass stops the wait.
        waitFor(() -> drained[0] == (drained[0] = VideoHost.audioState(SPEAKER).getLong("bytes")) || sleep(300));
        Thread.sleep(1000);
        // One more second passes with no new byte, so talking really stopped.
        assertEquals(drained[0], VideoHost.audioState(SPEAKER).getLong("bytes"));
    }

    @Test
    public void deniedPermissionIsAskedOnceThenExplained() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        clickMic(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial is recorded as a decision that has been made.
        assertTrue(MicPermissionPreferences.isPermissionDecisionMade());
        assertFalse(micItem(activity).isChecked());

        clickMic(activity);

        // The same request object means no second permission request was made.
        assertSame(request, shadowOf(activity).getLastRequestedPermission()); // not asked again
        // The second click explains the missing permission in a dialog instead of asking again.
        assertTrue(dialogTexts().contains(activity.getString(R.string.live_view_request_for_mic_permission_title)));
    }

    @Test
    public void microphoneFailureShowsTheTwoWayAudioError() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        VideoHost.feedMicrophone(true);
        // Permission is granted up front, so the click starts talking straight away and meets the
        // failing microphone.
        VideoHost.grantRecordAudio();

        clickMic(activity);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.live_d_two_way_audio_error_message)));

        assertFalse(micItem(activity).isChecked());
    }

    /** Logs in, taps the camera's tile in site 1's overview, and waits until its live video plays. */
    private static VideoActivity openPlayingCamera(String name) throws Exception {
        VideoActivity activity = VideoHost.openCamera(name, screens);
        // The mic item is enabled only once the live video plays, which is the signal used for
        // "playing".
        waitFor(() -> micItem(activity).isEnabled());
        return activity;
    }

    private static MenuItem micItem(VideoActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().findItem(R.id.video_mic_button);
    }

    private static void clickMic(VideoActivity activity) {
        ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(R.id.video_mic_button, 0);
        // Runs what the click posted to the main looper, such as a permission request or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<String> dialogTexts() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty list while no dialog exists, so waitFor can poll before one appears.
        return dialog == null ? java.util.List.of() : StartApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    /**
     * Returns false so it can follow || in a wait condition and add only a delay.
     */
    private static boolean sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return false;
    }
}
