/*
 * Checks the camera overview of a site. It covers arming, disarming and auto for a zone or the
 * whole site, and hides those controls for a user without the update right. It also covers opening
 * a camera's video from its tile, refreshing after a change on the server, and restarting the app
 * when the selected site is not loaded. Screens open through openSite, which logs in, selects the
 * site and waits for the overview's refresh-complete marker. Arm settings are read and restored
 * with direct HTTPS calls to the stub portal under a separate login. Each test that changes one
 * restores it in finally, because the portal's state outlives the test.
 */
package com.dortedex.avhs.cameraoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortedex.avhs.R;
import com.dortedex.avhs.StartActivity;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.ActivityCameraOverviewBinding;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.VideoActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CameraOverviewActivityTest {

    private static final List<ActivityController<CameraOverviewActivity>> screens = new ArrayList<>();

    @After
    public void leaveScreens() {
        for (ActivityController<CameraOverviewActivity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void armingAZoneOrSettingItToAutoChangesItOnTheServerAndTheRowShowsIt() throws Exception {
        CameraOverviewActivity activity = openSite("alice", "alice-secret", 1);
        View entrance = zoneRow(activity, "Entrance");
        // Zone 7002 is Entrance. Its setting is saved so that finally can restore it.
        String before = armSetting("7002");
        assertEquals("disarmed", before);
        try {
            // Tapping the header expands the row and reveals the arm, disarm and auto buttons.
            entrance.findViewById(R.id.cameraOverviewListViewHeaderContainer).performClick();
            idle();
            assertTrue(entrance.findViewById(R.id.armDisarmZoneContainer).isShown());
            entrance.findViewById(R.id.cameraOverviewZoneArmButton).performClick();

            // The row is looked up again on every poll, not reused from before the click.
            waitFor(() -> statusIcon(zoneRow(activity, "Entrance")) == R.drawable.ic_arm);
            assertEquals("armed", armSetting("7002"));

            // Entrance has no schedule: on auto it stays unarmed, and the site's zones still load.
            zoneRow(activity, "Entrance").findViewById(R.id.cameraOverviewZoneAutoButton).performClick();
            waitFor(() -> statusIcon(zoneRow(activity, "Entrance")) == R.drawable.ic_auto);
            // Auto is stored on the server as "schedule".
            assertEquals("schedule", armSetting("7002"));
        } finally {
            setArmSetting("7002", before);
        }
    }

    @Test
    public void disarmingTheSiteFromTheMenuDisarmsEveryZone() throws Exception {
        CameraOverviewActivity activity = openSite("alice", "alice-secret", 1);
        // Zone 7001 is Outdoor. Both settings are saved for restoring.
        String outdoor = armSetting("7001"), entrance = armSetting("7002");
        assertEquals("schedule", outdoor);
        try {
            activity.findViewById(R.id.menu_arm_disarm).performClick();
            idle();
            Dialog menu = ShadowDialog.getLatestDialog();
            // The site menu's disarm button must change every zone, on the server and in the rows.
            menu.findViewById(R.id.camera_overview_bottom_menu_disarm_button).performClick();

            waitFor(() -> statusIcon(zoneRow(activity, "Outdoor")) == R.drawable.ic_disarm
                    && statusIcon(zoneRow(activity, "Entrance")) == R.drawable.ic_disarm);
            assertEquals("disarmed", armSetting("7001"));
            assertEquals("disarmed", armSetting("7002"));
        } finally {
            setArmSetting("7001", outdoor);
            setArmSetting("7002", entrance);
        }
    }

    @Test
    public void userWithoutTheUpdateRightGetsNoArmDisarmButtons() throws Exception {
        CameraOverviewActivity activity = openSite("bob", "bob-secret", 1);
        // Without the update right the arm/disarm menu item is not present at all, while account
        // details still shows.
        assertNull(activity.findViewById(R.id.menu_arm_disarm));
        assertTrue(activity.findViewById(R.id.menu_account_details).isShown());
        View outdoor = zoneRow(activity, "Outdoor");
        // The expand icon is hidden, and tapping the header does not open the arm controls.
        assertEquals(View.GONE, outdoor.findViewById(R.id.cameraOverviewListItemHeaderExpandIcon).getVisibility());
        outdoor.findViewById(R.id.cameraOverviewListViewHeaderContainer).performClick();
        idle();
        assertFalse(outdoor.findViewById(R.id.armDisarmZoneContainer).isShown());
    }

    @Test
    public void tappingACameraOpensItsVideo() throws Exception {
        CameraOverviewActivity activity = openSite("alice", "alice-secret", 1);
        View garage = tileNamed(zoneRow(activity, "Outdoor"), "Garage");
        // The tile's overlay takes the tap, not the video view beneath it.
        garage.findViewById(com.dortedex.lib.multiview.R.id.stream_view_overlay).performClick();

        Intent next = StartApp.waitForNextStartedActivity(5_000);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        VideoSource source = (VideoSource) next.getSerializableExtra("video_source");
        // Garage belongs to device ACCC8EF00002.
        assertEquals("ACCC8EF00002", source.getParentDevice().getId());
    }

    @Test
    public void pullToRefreshFetchesTheSiteAgain() throws Exception {
        CameraOverviewActivity activity = openSite("alice", "alice-secret", 1);
        String before = armSetting("7001");
        assertEquals("schedule", before);
        try {
            // Changes the setting on the server, behind the app, so only a refresh can show it.
            setArmSetting("7001", "armed");
            // What the layout binds to the pull gesture (Robolectric does not run the spinner's settle animation).
            ActivityCameraOverviewBinding binding = DataBindingUtil.getBinding(
                    ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
            // Calls the view model's refresh directly instead of performing a swipe.
            binding.getViewModel().refreshSiteAsync();
            SwipeRefreshLayout swipe = binding.swipeRefreshLayout;
            // Waits both for the new icon and for the spinner to stop, which shows the refresh has
            // ended.
            waitFor(() -> statusIcon(zoneRow(activity, "Outdoor")) == R.drawable.ic_arm && !swipe.isRefreshing());
        } finally {
            setArmSetting("7001", before);
        }
    }

    @Test
    public void aSelectedSiteThatIsNotLoadedRestartsTheAppAndKeepsTheSelection() throws Exception {
        // With no sites loaded, the selected site 2 cannot be found.
        SiteRepository.updateSites(Collections.emptyList());
        SessionPrefsHelper.getInstance().setSelectedSiteId(2);
        // create() alone is enough, because the missing site is handled while the activity is
        // being created.
        CameraOverviewActivity activity = Robolectric.buildActivity(CameraOverviewActivity.class).create().get();

        Intent next = StartApp.waitForNextStartedActivity(5_000);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Restarting must not drop the selected site.
        assertEquals(2, SessionPrefsHelper.getInstance().getSelectedSiteId());
    }

    // region helpers

    /** Logs in, selects the site as the sites list does, and opens the overview once the site is loaded. */
    private static CameraOverviewActivity openSite(String user, String password, int siteId) throws Exception {
        Stubs.login(user, password);
        SessionPrefsHelper.getInstance().setSelectedSiteId(siteId);
        // visible() attaches the window, so isShown() checks on rows work.
        ActivityController<CameraOverviewActivity> screen = Robolectric.buildActivity(CameraOverviewActivity.class).setup().visible();
        screens.add(screen);
        CameraOverviewActivity activity = screen.get();
        RecyclerView zones = activity.findViewById(R.id.cameraOverviewListView);
        // The overview sets this content description on the list when a refresh completes. Waiting
        // for it, with rows present, means the zones are loaded.
        waitFor(() -> zones.getChildCount() > 0
                && "test_camera_overview_refresh_completed".contentEquals(zones.getContentDescription()));
        return activity;
    }

    /**
     * Searches only laid-out rows by zone title. On failure it lists the visible texts.
     */
    private static View zoneRow(CameraOverviewActivity activity, String zoneName) {
        RecyclerView zones = activity.findViewById(R.id.cameraOverviewListView);
        for (int i = 0; i < zones.getChildCount(); i++) {
            TextView title = zones.getChildAt(i).findViewById(R.id.alarmZoneTitle);
            if (zoneName.contentEquals(title.getText())) return zones.getChildAt(i);
        }
        throw new AssertionError("no zone " + zoneName + " in " + StartApp.visibleTexts(zones));
    }

    private static View tileNamed(View zoneRow, String name) {
        RecyclerView grid = zoneRow.findViewById(R.id.alarm_zone_camera_grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tileName = grid.getChildAt(i).findViewById(com.dortedex.lib.multiview.R.id.name);
            if (name.contentEquals(tileName.getText())) return grid.getChildAt(i);
        }
        throw new AssertionError("no camera " + name);
    }

    /** The drawable resource the row's arm-state icon shows, or 0 while it is hidden. */
    private static int statusIcon(View zoneRow) {
        ImageView icon = zoneRow.findViewById(R.id.cameraOverviewListItemHeaderIcon);
        // getCreatedFromResId tells which drawable resource the icon was made from, so tests
        // compare it with R.drawable ids.
        return icon.isShown() && icon.getDrawable() != null ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper before each check so posted UI work is seen. It polls every 20 ms and
     * fails after 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    // The stand-in's state, read and restored over its own API with a session of its own.

    private static String armSetting(String zoneId) throws Exception {
        // The regex takes the word after "arm_setting", allowing spaces after the colon. The raw
        // answer is the failure message.
        String answer = portal("/portal/site.php?a=retrieve_alarm_zone", "{\"alarmzoneid\":\"" + zoneId + "\"}");
        Matcher m = Pattern.compile("\"arm_setting\": *\"(\\w+)\"").matcher(answer);
        assertTrue(answer, m.find());
        return m.group(1);
    }

    private static void setArmSetting(String zoneId, String setting) throws Exception {
        portal("/portal/site.php?a=update_arm_setting",
                "{\"alarmzoneid\":\"" + zoneId + "\",\"arm_setting\":\"" + setting + "\"}");
    }

    /**
     * Logs in as alice on every call. The fresh token is separate from the app's session, so these
     * calls do not disturb the session the app holds.
     */
    private static String portal(String path, String body) throws Exception {
        String login = post("/api/login", null,
                "{\"data\":{\"type\":\"auth\",\"attributes\":{\"username\":\"alice\",\"password\":\"alice-secret\"}}}");
        Matcher token = Pattern.compile("\"token\": *\"([^\"]+)\"").matcher(login);
        assertTrue(login, token.find());
        return post(path, token.group(1), body);
    }

    private static String post(String path, String token, String body) throws Exception {
        Request.Builder request = new Request.Builder().url("https://" + Stubs.portal() + path)
                .post(RequestBody.create(body, MediaType.get("application/json")));
        // The portal takes the token in the x-avhs-authentication header. The login call sends
        // none.
        if (token != null) request.header("x-avhs-authentication", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Any status but 200 fails the test. The body is read inside the try, before the
            // response closes.
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    // endregion
}
