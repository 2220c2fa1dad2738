/*
 * Runs door-station calls end to end through the push handler. Each test builds a data message and
 * hands it to a fresh FcmService. It then plays the system's part: it starts the ringing service
 * from the intent the app asked for and reads back the notifications that service posted. ring
 * stores the service controller in ringingService, and assertRingingStoppedAndShown feeds that
 * same controller the next start intent, so a test must call ring before the assert helper.
 * Results come from Robolectric's shadows and from the stub portal's and camera's debug state,
 * read over HTTP.
 */
package com.dortedex.avhs.doorstation;

import static com.dortedex.avhs.host.VideoHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;

import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.notifications.remote.FcmService;
import com.dortedex.lib.doorstation.DoorStationCallActivity;
import com.dortedex.lib.doorstation.DoorStationCallManager;
import com.dortedex.lib.doorstation.DoorStationNotificationService;
import com.dortedex.lib.doorstation.R;
import com.dortedex.lib.log.AxisLog;
import com.google.firebase.messaging.RemoteMessage;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Door-station calls as the push service starts them: FcmService is handed the messages the portal would push. */
@RunWith(RobolectricTestRunner.class)
public class DoorStationCallTest {

    /**
     * The shadow of this Application queues every startService intent, and startedRingingService
     * consumes that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every posted notification. assertRingingStoppedAndShown cancels them all at
     * its end, so a second ring in the same test sees only its own.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Set by ring and reused by assertRingingStoppedAndShown. It stays null in tests that never
     * ring.
     */
    private ServiceController<DoorStationNotificationService> ringingService;

    @Before
    public void logIn() throws Exception {
        // Logs in the account that the pushes below name, so their call_initiated counts as being
        // for the active account.
        Stubs.login("alice", "alice-secret");
        // Answering sends microphone audio to the door station, which needs this permission.
        VideoHost.grantRecordAudio();
    }

    @After
    public void restore() {
        // The timeout lives on the manager singleton, so the 1000 ms set by
        // ringingTimesOutByItself is put back here for later tests.
        DoorStationCallManager.getInstance().setRingingTimeout(80_000);
        // Turns off the reporting that pushForAnotherAccount… turns on, so later tests write no
        // error lines.
        AxisLog.disable();
    }

    @Test
    public void callRingsAndTheUserAnswersUnlocksTheDoorAfterBiometricsAndHangsUp() throws Exception {
        // ring returns the newest notification, and its text is the payload's name field.
        Notification ringing = ring();
        assertEquals("Entrance", ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The call screen is built from the intent saved inside the notification's full-screen
        // PendingIntent, the one the system would launch.
        ActivityController<DoorStationCallActivity> callScreen = Robolectric.buildActivity(DoorStationCallActivity.class,
                shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup().visible();
        DoorStationCallActivity activity = callScreen.get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(StartApp.visibleTexts(screen).containsAll(List.of("Entrance", "Incoming call", "Answer")));
        // The door station's video plays: the stream's status overlay goes away.
        VideoHost.addDecoders();
        // provideSurface gives the stream's TextureView its SurfaceTexture now, and again on each
        // waitFor round if the stream swaps its view in.
        VideoHost.provideSurface(screen);
        View streamStatus = activity.findViewById(com.dortedex.lib.multiview.R.id.status_layout);
        waitFor(() -> !streamStatus.isShown());

        // The post count is taken before answering. The camera stub's state is kept for the whole
        // JVM, so only an increase proves this call sent audio.
        int audioPosts = VideoHost.audioState("ACCC8EF00004").getInt("posts");
        activity.findViewById(R.id.btn_door_station_accept_call).performClick();
        waitFor(() -> VideoHost.audioState("ACCC8EF00004").getInt("posts") > audioPosts);
        // Moves Robolectric's clock a second so delayed screen updates run. The label is matched
        // by prefix only because its tail varies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StartApp.visibleTexts(screen).stream().anyMatch(text -> text.startsWith("Ongoing call ")));
        // The phone is turned: the screen is made again and goes on with the same call.
        activity = callScreen.recreate().get();
        screen = activity.getWindow().getDecorView();
        // Runs the tasks queued by the recreated activity so its views show the ongoing call
        // before the unlock button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // With the phone locked, the unlock waits for the biometric check.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // Together with the locked keyguard, these make biometrics available, so the unlock goes
        // through BiometricPrompt instead of acting at once.
        ShadowBuild.setManufacturer("google");
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The count before the click. The next check proves that no output is triggered while the
        // prompt is still open.
        int outputs = outputs().length();
        assertTrue(activity.findViewById(R.id.btn_door_station_unlock_door).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Confirm it is you", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        assertEquals(outputs, outputs().length());
        // Only after a successful authentication does the app post the output, which the wait
        // below sees as a new entry on the portal stub.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> outputs().length() > outputs);
        // The entry at the old length is the first one added by this unlock. Its deviceid comes
        // from the pushed payload.
        JSONObject output = outputs().getJSONObject(outputs);
        assertEquals("ACCC8EF00004", output.getString("deviceid"));
        assertEquals(1, output.getInt("portid"));
        assertEquals("/5000\\", output.getString("action"));

        activity.findViewById(R.id.btn_door_station_dismiss_call).performClick();
        // 100 ms of clock is enough for the manager to drop the call and show the ended label.
        // Another second lets the screen finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(DoorStationCallManager.getInstance().hasCall());
        assertTrue(StartApp.visibleTexts(screen).contains("Call ended"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    /**
     * Runs two calls in one test. assertRingingStoppedAndShown clears the notifications after the
     * first, so the second title list holds only the missed-call one.
     */
    @Test
    public void answeredElsewhereOrNoAnswerEndsTheRingingWithItsNotification() throws Exception {
        ring();
        push("call_accepted_by_remote", Stubs.portal(), "alice", "ACCC8EF00004");
        assertRingingStoppedAndShown("Call from Entrance was answered elsewhere");

        ring();
        push("call_no_answer", Stubs.portal(), "alice", "ACCC8EF00004");
        assertRingingStoppedAndShown("Missed call from Entrance");
    }

    @Test
    public void ignoreOnTheRingingNotificationDeclinesTheCall() throws Exception {
        Notification ringing = ring();
        assertEquals("Ignore", ringing.actions[0].title.toString());
        // Sending the Ignore action's PendingIntent, then idling, lets its handler run on the main
        // looper before the ringing service is checked.
        ringing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertRingingStoppedAndShown(null);
    }

    @Test
    public void ringingTimesOutByItself() throws Exception {
        // A 1 s timeout, so the call ends by itself well inside waitFor's 30 s limit.
        DoorStationCallManager.getInstance().setRingingTimeout(1000);
        ring();
        waitFor(() -> !DoorStationCallManager.getInstance().hasCall());
        assertRingingStoppedAndShown(null);
    }

    @Test
    public void pushForAnotherAccountMissingDataOrUnknownDoorStationEndsInItsErrorAndShowsNoCall() throws Exception {
        // The error reasons are read back from the log, so reporting must be on before the pushes.
        AxisLog.enable();
        // Each push is rejected for its own reason, in this order: another account, no deviceId
        // (sent as JSON null), and a device id the portal cannot fetch.
        push("call_initiated", Stubs.portal(), "bob", "ACCC8EF00004");
        push("call_initiated", Stubs.portal(), "alice", null);
        push("call_initiated", Stubs.portal(), "alice", "ACCC8EF09999");
        waitFor(() -> errorsReported().size() == 3);

        assertEquals(List.of("not_active_account", "missing_data", "fetch_failed"), errorsReported());
        assertFalse(DoorStationCallManager.getInstance().hasCall());
        // null means the app never asked to start the ringing service.
        assertNull(startedRingingService());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Pushes call_initiated for the door station and plays the system's part for the ringing service it starts. */
    private Notification ring() throws Exception {
        push("call_initiated", Stubs.portal(), "alice", "ACCC8EF00004");
        Intent start = nextStartedRingingServiceIntent();
        // Start id 1. The stop intent delivered by assertRingingStoppedAndShown uses start id 2 on
        // this same instance.
        ringingService = Robolectric.buildService(DoorStationNotificationService.class, start).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // The last entry is the newest notification, which is the ringing one.
        return shown.get(shown.size() - 1);
    }

    /** The ringing service was told to stop and took its notification away; title names the notification now shown. */
    private void assertRingingStoppedAndShown(String title) throws Exception {
        // The app ends the ringing by starting the service again with a new intent. Delivering
        // that intent lets the service remove its notification.
        ringingService.withIntent(nextStartedRingingServiceIntent()).startCommand(0, 2);
        assertFalse(DoorStationCallManager.getInstance().hasCall());
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so a titleless leftover still
            // fails the comparison instead of throwing.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // A null title means no notification may remain at all.
        assertEquals(title == null ? List.of() : List.of(title), titles);
        notifications.cancelAll();
    }

    private Intent nextStartedRingingServiceIntent() throws Exception {
        // The one-element array lets the lambda hand out the intent it found.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = startedRingingService()) != null);
        return found[0];
    }

    private Intent startedRingingService() {
        // getNextStartedService removes each intent it returns. Starts of other services met on
        // the way are dropped, and null comes back once the queue is empty.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(DoorStationNotificationService.class.getName())) return next;
        }
        return null;
    }

    private static void push(String type, String provider, String user, String deviceId) {
        // The JSON is assembled by hand. A null deviceId is written as the JSON literal null,
        // giving "deviceId":null rather than "deviceId":"null", which is what yields missing_data.
        String payload = "{\"type\":\"" + type + "\",\"provider\":\"" + provider + "\",\"user\":\"" + user
                + "\",\"deviceId\":" + (deviceId == null ? "null" : "\"" + deviceId + "\"")
                + ",\"videoSourceId\":1,\"name\":\"Entrance\"}";
        // A new FcmService per message, created the way the system would before delivering it.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        // The whole call description travels as one string under the data key payload.
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("payload", payload).build());
    }

    /** The reasons of the failed door-station notifications the app reported to analytics (its log line). */
    private static List<String> errorsReported() {
        List<String> reasons = new ArrayList<>();
        // "Axis" is the tag the app's reporting writes under. Only lines for door_station with
        // status=error count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Axis")) {
            if (item.msg.contains("type=door_station") && item.msg.contains("status=error")) {
                // The regex keeps just the reason. For example, "… type=door_station status=error
                // reason=missing_data …" gives "missing_data". Only lowercase letters and
                // underscores are captured.
                reasons.add(item.msg.replaceAll(".*reason=([a-z_]+).*", "$1"));
            }
        }
        return reasons;
    }

    private static JSONArray outputs() throws Exception {
        // HTTPS to the portal stub works because Stubs.portal pointed the JVM trust store at its
        // certificate.
        return new JSONObject(read("https://" + Stubs.portal() + "/debug/state")).getJSONArray("outputs");
    }

    private static String read(String url) throws Exception {
        // try-with-resources closes the response and its body.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
