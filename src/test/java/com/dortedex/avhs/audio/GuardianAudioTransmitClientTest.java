package com.dortedex.avhs.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.media.ContextProvider;
import com.dortedex.lib.multiview.stream.StreamView;
import com.dortedex.lib.timeline.TimelineProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Talk from the live view of "Garage", whose speaker is the separate device ACCC8EF00003, reached through the proxy. */
@RunWith(RobolectricTestRunner.class)
public class GuardianAudioTransmitClientTest {

    private static final String SPEAKER = "ACCC8EF00003";

    @Before
    public void setUp() {
        if (ContextProvider.context == null) Robolectric.setupContentProvider(ContextProvider.class, "com.dortedex.avhs.context");
        Robolectric.setupContentProvider(TimelineProvider.class, "com.dortedex.avhs.timeline");
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4 << 20, 64, (in, out) -> { }));
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stub." + mime)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build()).build());
        }
    }

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void talkingSendsMuLawToTheSpeakerUntilPressedAgain() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        feedMicrophone(false);
        long before = audioState().getLong("bytes");

        clickMic(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> audioState().getLong("bytes") >= before + 8000); // half a second of 16 kHz mu-law

        assertEquals("audio/axis-mulaw-128", audioState().getString("content_type"));
        assertTrue(micItem(activity).isChecked());
        clickMic(activity);
        waitFor(() -> !micItem(activity).isChecked());
        long[] drained = {-1}; // what was already in the pipe still arrives, then nothing more
        waitFor(() -> drained[0] == (drained[0] = audioState().getLong("bytes")) || sleep(300));
        Thread.sleep(1000);
        assertEquals(drained[0], audioState().getLong("bytes"));
    }

    @Test
    public void deniedPermissionIsAskedOnceThenExplained() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        clickMic(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(MicPermissionPreferences.isPermissionDecisionMade());
        assertFalse(micItem(activity).isChecked());

        clickMic(activity);

        assertSame(request, shadowOf(activity).getLastRequestedPermission()); // not asked again
        assertTrue(dialogTexts().contains(activity.getString(R.string.live_view_request_for_mic_permission_title)));
    }

    @Test
    public void microphoneFailureShowsTheTwoWayAudioError() throws Exception {
        VideoActivity activity = openPlayingCamera("Garage");
        feedMicrophone(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        clickMic(activity);
        waitFor(() -> dialogTexts().contains(activity.getString(R.string.live_d_two_way_audio_error_message)));

        assertFalse(micItem(activity).isChecked());
    }

    /** Logs in, taps the camera's tile in site 1's overview, and waits until its live video plays. */
    private static VideoActivity openPlayingCamera(String name) throws Exception {
        Stubs.login("alice", "alice-secret");
        SessionPrefsHelper.getInstance().setSelectedSiteId(1);
        CameraOverviewActivity overview = Robolectric.buildActivity(CameraOverviewActivity.class).setup().get();
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = findTile(overview.getWindow().getDecorView(), name)) != null);
        tile[0].findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();
        Intent next = StartApp.waitForNextStartedActivity(10_000);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        provideSurface(activity.findViewById(R.id.video_view));
        waitFor(() -> micItem(activity).isEnabled());
        return activity;
    }

    private static MenuItem micItem(VideoActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().findItem(R.id.video_mic_button);
    }

    private static void clickMic(VideoActivity activity) {
        ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(R.id.video_mic_button, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<String> dialogTexts() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? java.util.List.of() : StartApp.visibleTexts(dialog.getWindow().getDecorView());
    }

    /** The shadow microphone delivers a 440 Hz tone in real time, or fails every read. */
    private static void feedMicrophone(boolean failing) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                if (failing) return AudioRecord.ERROR_INVALID_OPERATION;
                for (int i = 0; i < size; i++, position++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * position / record.getSampleRate()));
                }
                try {
                    Thread.sleep(1000L * size / record.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static JSONObject audioState() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Stubs.camera() + "/debug/state").openStream()) {
            JSONObject state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return state.has(SPEAKER) ? state.getJSONObject(SPEAKER).getJSONObject("audio")
                    : new JSONObject("{\"bytes\":0,\"posts\":0,\"content_type\":null}");
        }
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

    /** Under Robolectric a TextureView never gets a SurfaceTexture: hand one to its listener as the window would. */
    private static void provideSurface(View view) {
        if (view instanceof TextureView) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) provideSurface(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return false;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
