/*
 * End-to-end Robolectric tests of VideoActivity in playback mode and of ExportClipsActivity, run
 * against the portal and camera that Stubs and VideoHost provide. Each test logs in, opens a
 * camera from site 1's overview, switches the video screen to playback, and then drives the
 * calendar dialogs, the timeline and the toolbar menus as a user would. The results are read from
 * the JSON that the timeline and video view put in their content descriptions in test mode, from
 * the app's own ApiClient, and from the content resolver. Every screen opened goes into screens so
 * that leaveScreens can tear them down, and waitFor polls by pumping the looper and drawing a
 * frame.
 */
package com.dortedex.avhs.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.avhs.R;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Event;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.export.ExportClipsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Playback on the timeline and clip export, against the portal and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * One minute in milliseconds; test times are in ms, while Event times are in microseconds, so
     * they are divided or multiplied by 1000 where the two meet.
     */
    private static final long MINUTE = 60_000;

    static {
        // The program's own test mode: TimelineView and VideoView describe their state in their content description.
        System.setProperty("AXIS-ENABLE-METADATA-TEST", "true");
    }

    /**
     * These are the controllers of the screens opened through open(), in opening order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private VideoActivity activity;
    private VideoSource source;
    /**
     * This stays null until openPlayback finds the timeline, and idle() draws it only once it is
     * set.
     */
    private View timeline;

    @Before
    public void deviceDecoders() {
        // A device has H.264/H.265 decoders with room for a 1080p frame; Robolectric's codec list starts empty.
        VideoHost.addVideoDecoders(new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 10, (in, out) -> { }));
    }

    /** The user leaves the screens: their players and loaders stop instead of running on into the next test. */
    @After
    public void leaveScreens() {
        // Screens are torn down in reverse order of opening, so the last screen opened is
        // destroyed first.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackAtChosenTimePlaysTheRecordingCoveringItAndStepsToTheNextEvent() throws Exception {
        openPlayback("Front Yard");
        Event motion = latestMotionEvent();
        // With no extra minutes, the recording only has to cover the picked minute and the one
        // after it.
        long time = coveredMinuteBefore(motion, 0);
        Event recording = recordingCovering(time);
        pickDateTime(time);

        View play = activity.findViewById(R.id.videoControllerPlayButton);
        waitFor(() -> play.isShown() && play.isEnabled());
        // The timebox containing the picked time must be fully loaded, and its event count must
        // equal what the client fetches for the same span.
        JSONObject box = timeboxShown(time);
        assertEquals("DONE", box.getString("status"));
        assertEquals(events(box.getLong("start"), box.getLong("end")).size(), box.getInt("events"));

        play.performClick();
        waitFor(() -> stream().contains("\"videoViewState\":\"PLAYING\""));
        Uri url = Uri.parse(new JSONObject(stream()).getString("rtspUrl"));
        // The RTSP URL names the covering recording, and its starttime is in microseconds, so
        // dividing by 1000 must give back the picked time in ms.
        assertEquals(recording.getId(), url.getQueryParameter("recordingid"));
        assertEquals(time, Long.parseLong(url.getQueryParameter("starttime")) / 1000);

        View next = activity.findViewById(R.id.videoControllerJumpToNextButton);
        waitFor(next::isEnabled);
        next.performClick();
        // Jumping to the next event switches the stream to the motion event's recording and starts
        // playing it.
        waitFor(() -> stream().contains("recordingid=" + motion.getId()) && stream().contains("\"PLAYING\""));

        // Backing out of the time picker keeps the time and plays on.
        Toolbar bottom = activity.findViewById(R.id.bottom_toolbar);
        bottom.getMenu().performIdentifierAction(R.id.video_calendar_button, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
        // Opening the date dialog stops playback; the time dialog that follows is then backed out
        // of without confirming.
        waitFor(() -> stream().contains("\"STOPPED\""));
        ShadowDialog.getLatestDialog().onBackPressed();
        // After the back press the same recording plays again, so the picked time was kept.
        waitFor(() -> stream().contains("recordingid=" + motion.getId()) && stream().contains("\"PLAYING\""));

        play.performClick();
        // The play button toggles, so a second click stops the stream.
        waitFor(() -> stream().contains("\"videoViewState\":\"STOPPED\""));
    }

    @Test
    public void timeWhoseRecordingsCannotBeFetchedShowsTheMessage() throws Exception {
        openPlayback("Front Yard");
        // Logging out ends the session, so later recording requests from this screen fail.
        ApiClient.shared.logout(); // the portal session ends while the screen is open
        long time = System.currentTimeMillis() - 5 * 24 * 60 * MINUTE;
        // The time is cut down to a whole minute because pickDateTime waits for centerTime to
        // equal it exactly.
        pickDateTime(time / MINUTE * MINUTE);
        String message = activity.getString(R.string.playback_unable_to_fetch_recordings);
        waitFor(() -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains(message));
        // The timebox for that time ends in the ERROR state instead of DONE.
        assertEquals("ERROR", timeboxShown(time).getString("status"));
    }

    @Test
    public void exportOfMarkedSpanSavesItsClipToTheGallery() throws Exception {
        openPlayback("Front Yard");
        // Three extra minutes means the recording covers at least four minutes from the picked
        // one, enough for the two-minute span marked below.
        long time = coveredMinuteBefore(latestMotionEvent(), 3);
        pickDateTime(time);
        View play = activity.findViewById(R.id.videoControllerPlayButton);
        waitFor(() -> play.isShown() && play.isEnabled());

        Toolbar bottom = activity.findViewById(R.id.bottom_toolbar);
        bottom.getMenu().performIdentifierAction(R.id.video_export_clip_action_button, 0);
        // The start mark is set at the timeline's center, which is the picked time.
        bottom.getMenu().performIdentifierAction(R.id.export_clip_start_time_image_button, 0);
        // Dragging the timeline moves its center by two minutes before the end mark is set.
        scrollTimeline(2 * MINUTE);
        bottom.getMenu().performIdentifierAction(R.id.export_clip_end_time_image_button, 0);
        waitFor(() -> bottom.getMenu().findItem(R.id.export_clip_download_image_button).isEnabled());
        bottom.getMenu().performIdentifierAction(R.id.export_clip_download_image_button, 0);

        ExportClipsActivity export = exportScreen();
        View success = export.findViewById(R.id.exportSuccessView);
        waitFor(success::isShown);
        assertTrue(StartApp.visibleTexts(success).contains(export.getString(R.string.export_success_text)));
        // The expected file name joins the camera name, the start time formatted in the default
        // time zone, and the suffixes that the assertion fixes.
        String name = "Front_Yard_1_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + "_1.mp4";
        ShadowContentResolver resolver = shadowOf(export.getContentResolver());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // The last insert into the content resolver is the clip, so it must carry the expected
        // name and the MP4 MIME type.
        ShadowContentResolver.InsertStatement clip = inserts.get(inserts.size() - 1);
        assertEquals(name, clip.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("video/mp4", clip.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        List<ShadowContentResolver.UpdateStatement> updates = resolver.getUpdateStatements();
        ShadowContentResolver.UpdateStatement published = updates.get(updates.size() - 1);
        // The last update sets IS_PENDING to 0, which publishes the entry in MediaStore, and its
        // URI is read back to check the file.
        assertEquals(0, (int) published.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        try (InputStream saved = export.getContentResolver().openInputStream(published.getUri())) {
            assertWholeMp4(saved.readAllBytes());
        }
    }

    @Test
    public void exportOfSpanWithoutRecordingsShowsTheFailure() throws Exception {
        openPlayback("Front Yard");
        long fiveDaysAgo = System.currentTimeMillis() - 5 * 24 * 60 * MINUTE;
        // ExportClipsActivity is started directly with start and end times in microseconds, for a
        // two-minute span five days back that the test expects to hold no recording.
        ExportClipsActivity.startNoTransition(activity, fiveDaysAgo * 1000, (fiveDaysAgo + 2 * MINUTE) * 1000, source);
        ExportClipsActivity export = exportScreen();
        View failure = export.findViewById(R.id.exportFailView);
        waitFor(failure::isShown);
        assertTrue(StartApp.visibleTexts(failure).contains(export.getString(R.string.export_fail_text)));
    }

    /** Logs in, taps the camera's tile in site 1's overview as a user does, and switches the video screen to playback. */
    private void openPlayback(String camera) throws Exception {
        Stubs.login("alice", "alice-secret");
        // Site 1 is selected before the overview is built, so the overview shows that site's
        // cameras.
        SessionPrefsHelper.getInstance().setSelectedSiteId(1);
        CameraOverviewActivity overview = open(Robolectric.buildActivity(CameraOverviewActivity.class));
        // A one-element array lets the waitFor lambda store the tile it finds.
        View[] tile = new View[1];
        waitFor(() -> (tile[0] = VideoHost.findTile(overview.getWindow().getDecorView(), camera)) != null);
        tile[0].findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();
        Intent next = StartApp.waitForNextStartedActivity(10_000);
        activity = open(Robolectric.buildActivity(VideoActivity.class, next));
        source = (VideoSource) next.getSerializableExtra("video_source");
        // A surface is provided to the video view so its player can render.
        VideoHost.provideSurface(activity.findViewById(R.id.video_view));
        View cover = activity.findViewById(R.id.videoCoverVideoView);
        waitFor(() -> cover.getVisibility() == View.GONE); // live video plays first
        timeline = activity.findViewById(R.id.video_timeline);
        Toolbar top = activity.findViewById(R.id.top_toolbar);
        // Toggling the mode is what switches the screen from live video to playback and shows the
        // timeline.
        top.getMenu().performIdentifierAction(R.id.video_toggle_mode_action_button, 0);
        waitFor(timeline::isShown);
    }

    /** Calendar button, then the date and the time dialogs, as a user picks them. */
    private void pickDateTime(long millis) throws Exception {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        Toolbar bottom = activity.findViewById(R.id.bottom_toolbar);
        bottom.getMenu().performIdentifierAction(R.id.video_calendar_button, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and DatePicker months both count from 0, so the fields pass across
        // unchanged.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
        // Confirming the date opens a time dialog, and its TimePicker is found by searching that
        // dialog's views.
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog has minute resolution, so millis must already be a whole minute:
        // 10:32:47.123 would never match, while 10:32:00.000 does.
        waitFor(() -> timelineState().getLong("centerTime") == millis);
    }

    /** Drags the timeline to the left by the given time, slowly enough not to fling. */
    private void scrollTimeline(long millis) throws Exception {
        JSONObject state = timelineState();
        // The visible span divided by WIDTH gives ms per pixel; a span of 48 minutes is 2,880,000
        // ms, which gives 6000 ms per pixel, so two minutes becomes a drag of dx = 20 pixels.
        float millisPerPixel = (state.getLong("visibleEndTime") - state.getLong("visibleStartTime")) / (float) WIDTH;
        float dx = millis / millisPerPixel;
        long t = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        // The second move repeats the same position half a second later, so the pointer is at rest
        // before it is lifted and the release carries no fling speed.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 300 - dx, 20, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 300 - dx, 20, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 300 - dx, 20, 0));
        idle();
    }

    private ExportClipsActivity exportScreen() throws Exception {
        // Export runs against the network before it starts the export screen, so the wait here is
        // longer than the others.
        Intent intent = StartApp.waitForNextStartedActivity(20_000);
        assertEquals(ExportClipsActivity.class.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(ExportClipsActivity.class, intent));
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** The stand-in's recordings and events of the source in [from, to) (ms), as the app's client fetches them. */
    private List<Event> events(long from, long to) throws Exception {
        // The client takes microseconds, so the ms bounds are multiplied by 1000.
        return ApiClient.shared.retrieveEvents(source, from * 1000, to * 1000, null);
    }

    private Event latestMotionEvent() throws Exception {
        long now = System.currentTimeMillis();
        Event latest = null;
        // The last type "a" event in the returned order, from the past 26 hours, that started more
        // than 20 minutes ago is kept; the result is null when there is none.
        for (Event event : events(now - 26 * 60 * MINUTE, now)) {
            if (event.getType().equals("a") && event.getStartTime() / 1000 < now - 20 * MINUTE) latest = event;
        }
        return latest;
    }

    /** A whole minute 5 to 15 minutes before the event whose next (1 + extra) minutes lie in one recording. */
    private long coveredMinuteBefore(Event event, int extraMinutes) throws Exception {
        for (int before = 5; before <= 15; before++) {
            // The event's start is cut down to a whole minute, then moved back by `before`
            // minutes: a start of 10:37:45 with before = 5 gives 10:32:00.
            long minute = (event.getStartTime() / 1000 / MINUTE - before) * MINUTE;
            Event recording = recordingCovering(minute);
            // An ongoing recording, or one ending at or after minute + (1 + extraMinutes) minutes,
            // covers the span needed.
            if (recording != null && (recording.getOngoing()
                    || recording.getEndTime() / 1000 >= minute + (1 + extraMinutes) * MINUTE)) {
                return minute;
            }
        }
        throw new AssertionError("no recorded minute before " + event);
    }

    private Event recordingCovering(long millis) throws Exception {
        // Recordings are looked for in the five hours up to the minute after millis; the first
        // type "cr" event that started by millis and is ongoing or ends after it is returned.
        for (Event event : events(millis - 5 * 60 * MINUTE, millis + MINUTE)) {
            if (event.getType().equals("cr") && event.getStartTime() <= millis * 1000
                    && (event.getOngoing() || event.getEndTime() > millis * 1000)) return event;
        }
        return null;
    }

    /**
     * This is the width of the bitmap that idle() draws the timeline into, and scrollTimeline uses
     * it to turn time into pixels.
     */
    private static final int WIDTH = 480;

    private JSONObject timelineState() throws Exception {
        // idle() runs and draws the timeline first, so the description reflects the current frame.
        idle();
        return new JSONObject(String.valueOf(timeline.getContentDescription()));
    }

    private JSONObject timeboxShown(long millis) throws Exception {
        JSONArray boxes = timelineState().getJSONArray("timeboxes");
        for (int i = 0; i < boxes.length(); i++) {
            JSONObject box = boxes.getJSONObject(i);
            // A timebox covers the half-open range [start, end), so a time equal to end belongs to
            // the next box.
            if (box.getLong("start") <= millis && millis < box.getLong("end")) return box;
        }
        throw new AssertionError("no timebox shown for " + millis);
    }

    private String stream() {
        return String.valueOf(activity.findViewById(R.id.video_view).getContentDescription());
    }

    /** The mp4's top-level boxes fill the file exactly: nothing cut off. */
    private static void assertWholeMp4(byte[] mp4) {
        // In a whole MP4 file the first box's type, "ftyp", sits at bytes 4 to 7, after its 4-byte
        // size.
        assertEquals("ftyp", new String(mp4, 4, 4));
        // Each top-level box starts with its size as a 4-byte big-endian integer, so adding the
        // sizes walks from box to box: sizes 24 and 1000 in a 1024-byte file end exactly at 1024.
        long at = 0;
        while (at + 8 <= mp4.length) at += ByteBuffer.wrap(mp4, (int) at, 4).getInt();
        assertEquals(mp4.length, at);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // This is a depth-first search that returns the first view of the given type, or null when
        // none exists.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for the next 20 ms and draws the video's surfaces and the timeline, as the screen's next frame would. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        VideoHost.drawFrame();
        if (timeline != null) {
            // The height is at least 60 so the bitmap can still be created before the timeline has
            // been laid out with a height.
            timeline.draw(new Canvas(Bitmap.createBitmap(WIDTH, Math.max(timeline.getHeight(), 60), Bitmap.Config.ARGB_8888)));
        }
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private void waitFor(Check check) throws Exception {
        // The deadline is 30 s of wall-clock time; the check runs first, so a condition that
        // already holds returns without idling.
        long end = System.currentTimeMillis() + 30_000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            // Sleeping in real time lets network and player threads progress between passes of the
            // looper.
            Thread.sleep(20);
        }
    }
}
