/*
 * Robolectric tests of SitesActivity after a login through Stubs. The first test picks the "Shop"
 * row and follows the started intent into CameraOverviewActivity, then waits until the zone list
 * shows its rows and snapshot images. The second test empties SiteRepository and checks that the
 * inline information view offers a retry, which restarts the app from StartActivity in a cleared
 * task. The overview controller is kept in a field so the @After method can tear it down.
 */
package com.dortedex.avhs.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.StartActivity;
import com.dortedex.avhs.cameraoverview.CameraOverviewActivity;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SitesActivityTest {

    /**
     * Set only by the first test; it stays null when that test fails before opening the overview.
     */
    private ActivityController<CameraOverviewActivity> overviewScreen;

    @After
    public void leaveOverview() {
        // Pausing, stopping and destroying the overview stops its loaders and players, so they do
        // not run on into the next test.
        if (overviewScreen != null) overviewScreen.pause().stop().destroy();
    }

    @Test
    public void pickingASiteOpensItsCameraOverviewWithOneSectionPerAlarmZone() throws Exception {
        Stubs.login("alice", "alice-secret");
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class).setup().visible().get();
        RecyclerView list = sites.findViewById(R.id.sitesListView);
        // visibleTexts lists each row's title followed by its count, so both sites show "3".
        assertEquals(Arrays.asList("Home", "3", "Shop", "3"), StartApp.visibleTexts(list));

        rowTitled(list, "Shop").performClick();

        Intent next = StartApp.waitForNextStartedActivity(5_000);
        assertEquals(CameraOverviewActivity.class.getName(), next.getComponent().getClassName());
        // Picking "Shop" stores its site id, 2, in the session before the overview opens.
        assertEquals(2, SessionPrefsHelper.getInstance().getSelectedSiteId());
        overviewScreen = Robolectric.buildActivity(CameraOverviewActivity.class, next).setup().visible();
        CameraOverviewActivity overview = overviewScreen.get();
        assertEquals("Shop", overview.getTitle().toString());
        RecyclerView zones = overview.findViewById(R.id.cameraOverviewListView);
        long end = System.currentTimeMillis() + 10_000;
        // Tiles and snapshots load asynchronously; the loop waits up to 10 s for at least two rows
        // and two shown snapshots, and on timeout the error shows the texts visible at that point.
        while (zones.getChildCount() < 2 || snapshots(zones).size() < 2) {
            if (System.currentTimeMillis() > end) throw new AssertionError(StartApp.visibleTexts(zones).toString());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The zone "Sales floor" with both views of the panoramic camera, then the headerless row of the
        // camera in no zone, which is disconnected and so has no snapshot.
        assertEquals(Arrays.asList("Sales floor", "Aisle", "Checkout", "Camera disconnected", "Back Door"),
                StartApp.visibleTexts(zones));
        assertEquals(2, snapshots(zones).size());
    }

    @Test
    public void withNoSitesTheInfoViewOffersARetryThatRestartsTheApp() throws Exception {
        // Clearing the repository makes the screen open with no sites.
        SiteRepository.updateSites(Collections.emptyList());
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class).setup().visible().get();
        // With no sites the list is hidden and the information view shows only the no-sites text.
        assertFalse(sites.findViewById(R.id.sitesListView).isShown());
        assertEquals(Collections.singletonList(sites.getString(R.string.site_list_no_sites)),
                StartApp.visibleTexts(sites.findViewById(R.id.inlineInformationView)));

        sites.findViewById(R.id.informationImageButton).performClick();

        Intent next = StartApp.waitForNextStartedActivity(5_000);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The retry starts StartActivity with FLAG_ACTIVITY_CLEAR_TASK set, so the task is
        // restarted instead of stacked.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static View rowTitled(RecyclerView list, String title) {
        // Only rows that are currently laid out are searched, so the title must be visible in the
        // list.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.siteRowTitle);
            // The parent of the title view is returned, and that is the view the test clicks.
            if (title.contentEquals(rowTitle.getText())) return (View) rowTitle.getParent();
        }
        throw new AssertionError("no row " + title);
    }

    /** The shown snapshot images of the camera tiles under view. */
    private static List<ImageView> snapshots(View view) {
        List<ImageView> found = new ArrayList<>();
        // A view counts only when it has the multiview library's snapshot id, is shown and holds a
        // drawable; its children are not searched further once it matches.
        if (view.getId() == com.dortedex.lib.multiview.R.id.snapshot && view.isShown()
                && ((ImageView) view).getDrawable() != null) {
            found.add((ImageView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(snapshots(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
