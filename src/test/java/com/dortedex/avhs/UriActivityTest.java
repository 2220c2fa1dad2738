/*
 * Checks that a deep link opened with the app passes through UriActivity, StartActivity and
 * CameraOverviewActivity and ends in VideoActivity, showing live or recorded video of the camera
 * it names. Each screen is built with the intent the previous one started, so the test walks the
 * same chain the system would. Before each test a second stub portal is started on port 443, once
 * per JVM. Every opened screen is kept in a list, newest first, and torn down after the test. A
 * link whose credentials the portal refuses must end in the wrong-credentials dialog.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.cameraoverview.SiteProvider;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.data.Event;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deep links opened with the app. LinkSessionHandler takes the provider from the link's host alone (no port), so the
 * links name "localhost" and a portal stand-in answers on the default HTTPS port, 443.
 */
@RunWith(RobolectricTestRunner.class)
public class UriActivityTest {

    /**
     * The %s takes the password. The link names user alice, site 1, device ACCC8EF00001 and video
     * source 1; the playback test appends "&timestamp=" in milliseconds.
     */
    private static final String LIVE_VIEW_LINK =
            "https://localhost/link?u=alice&p=%s&siteid=1&deviceid=ACCC8EF00001&videosourceid=1";

    static {
        // The program's own test mode: VideoView describes its stream in its content description.
        System.setProperty("AXIS-ENABLE-METADATA-TEST", "true");
    }

    /**
     * Filled by open() at index 0, so teardown destroys the most recently opened screen first.
     * JUnit makes a new instance per test, so the list never carries screens over from another
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startPortalOnHttpsPort() throws Exception {
        // Runs before every test, but the system-property guard inside makes only the first call
        // start a server.
        portalOnPort443();
    }

    @After
    public void leaveScreens() {
        // Walks each controller back through pause, stop and destroy so no screen stays live into
        // the next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void liveViewLinkOpensThatCameraLive() throws Exception {
        // Logs in first so the stored account and the portal session match the credentials the
        // link carries.
        logIn("localhost", "alice", "alice-secret");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(LIVE_VIEW_LINK, "alice-secret")));
        // Confirms the manifest routes a VIEW intent for this https link to UriActivity, before
        // the test builds that screen by hand.
        assertEquals(UriActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        Intent start = follow(UriActivity.class, link);
        // UriActivity must mark the StartActivity intent as coming from inside the app.
        assertTrue(start.getBooleanExtra(StartActivity.EXTRA_FROM_APP, false));
        Intent overview = follow(StartActivity.class, start);
        Intent video = follow(CameraOverviewActivity.class, overview);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The unique id joins the link's deviceid and videosourceid with a colon: ACCC8EF00001 and
        // 1 give "ACCC8EF00001:1".
        assertEquals("ACCC8EF00001:1", ((VideoSource) video.getSerializableExtra("video_source")).getUniqueId());
        Activity videoScreen = open(VideoActivity.class, video).get();
        // "Front Yard" is the name of that camera, so seeing it proves the video screen opened the
        // right source.
        assertTrue(StartApp.visibleTexts(videoScreen.getWindow().getDecorView()).contains("Front Yard"));
    }

    @Test
    public void playbackLinkPlaysTheRecordingFromTheLinksTime() throws Exception {
        // Playback needs the decoders that VideoHost registers. The live-view test never decodes a
        // stream, so it does without them.
        VideoHost.addDecoders();
        logIn("localhost", "alice", "alice-secret");
        Site site = SiteRepository.findSite(1);
        // Loads the site's devices. Without this, getDevice on the next line would find no
        // ACCC8EF00001.
        Stubs.await(new SiteProvider().refreshSiteAsync(site)); // as the camera overview does
        VideoSource camera = site.getDevice("ACCC8EF00001").getVideoSource(1);
        long now = System.currentTimeMillis();
        Event recording = null;
        // Event times are in microseconds, so each millisecond bound is multiplied by 1000. The
        // window runs from 26 hours ago to 1 hour ago, where 3_600_000 ms is one hour.
        for (Event event : ApiClient.shared.retrieveEvents(camera, (now - 26 * 3_600_000L) * 1000, (now - 3_600_000L) * 1000, null)) {
            // Keeps events of type "cr" that have ended and last more than 20 minutes (20 ×
            // 60_000_000 µs). The last match in the list wins.
            if (event.getType().equals("cr") && !event.getOngoing() && event.getEndTime() - event.getStartTime() > 20 * 60_000_000L) recording = event;
        }
        // The link timestamp is in milliseconds: the start time in µs divided by 1000, plus
        // 600_000 ms. That puts it ten minutes into a recording known to be longer than twenty.
        long time = recording.getStartTime() / 1000 + 10 * 60_000;

        Intent start = follow(UriActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(LIVE_VIEW_LINK, "alice-secret") + "&timestamp=" + time)));
        Intent video = follow(CameraOverviewActivity.class, follow(StartActivity.class, start));
        View view = open(VideoActivity.class, video).get().findViewById(R.id.video_view);
        VideoHost.provideSurface(view);

        // Relies on the metadata test mode set in the static block. It waits until the view's JSON
        // description reports the PLAYING state.
        VideoHost.waitFor(() -> String.valueOf(view.getContentDescription()).contains("\"videoViewState\":\"PLAYING\""));
        Uri url = Uri.parse(new JSONObject(String.valueOf(view.getContentDescription())).getString("rtspUrl"));
        assertEquals(recording.getId(), url.getQueryParameter("recordingid"));
        // starttime in the RTSP URL, divided by 1000, must equal the link's millisecond time. The
        // stream therefore starts exactly at the requested moment.
        assertEquals(time, Long.parseLong(url.getQueryParameter("starttime")) / 1000);
    }

    @Test
    public void linkWhoseCredentialsTheProviderRefusesShowsWrongCredentials() throws Exception {
        // The stored account has a password the portal refuses, and the link carries that same
        // password.
        Account outdated = new Account("localhost", "alice", "old-secret");
        AccountsPrefsHelper.getInstance().addUpdateAccount(outdated);
        Intent start = follow(UriActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(LIVE_VIEW_LINK, "old-secret"))));

        // StartActivity reports the refusal asynchronously. The loop polls for up to 20 s, idling
        // the main looper every 20 ms so that posted dialog code gets to run.
        open(StartActivity.class, start);
        long end = System.currentTimeMillis() + 20_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.deep_link_wrong_credentials)));
    }

    /** Starts the screen with the intent the app gave it and returns the intent of the screen it routes to next. */
    private Intent follow(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Builds and resumes the screen, then waits up to 20 s for the next activity it starts. It
        // fails by name if none is started.
        open(screen, intent);
        Intent next = StartApp.waitForNextStartedActivity(20_000);
        if (next == null) throw new AssertionError(screen.getSimpleName() + " routed nowhere");
        return next;
    }

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so whatever it starts while
        // resuming is caught by the wait in follow().
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        // Inserting at the front keeps the list newest-first for teardown.
        screens.add(0, controller);
        return controller;
    }

    private static void logIn(String provider, String user, String password) throws Exception {
        // Blocks until the app's own login flow has finished, so the account and session are
        // stored before the link is followed.
        Stubs.await(new LoginHelper().performLoginProcedureAsync(provider, user, password));
    }

    /** A second portal stand-in on port 443, sharing the first one's certificate (and so the trust store it set). */
    private static synchronized void portalOnPort443() throws Exception {
        // The property set at the end marks the server as started. With synchronized, two callers
        // cannot both pass this check and start it twice.
        if (System.getProperty("stub.portal443") != null) return;
        // Starts the first stub portal, or makes sure it is running, before the second server that
        // reuses its certificate.
        Stubs.portal();
        // The state directory lies under the JVM's temp directory and is passed to the server with
        // --state-dir.
        File state = new File(System.getProperty("java.io.tmpdir"), "portal-state");
        // Runs the Python portal server on port 443, pointing it at the local camera stub's port.
        Stubs.start("PORTAL_PORT=", "python3", Stubs.root() + "/stubs/portal/server.py", "--port", "443",
                "--state-dir", state.getAbsolutePath(), "--camera-url", "http://127.0.0.1:" + Stubs.camera());
        System.setProperty("stub.portal443", "localhost");
    }
}
