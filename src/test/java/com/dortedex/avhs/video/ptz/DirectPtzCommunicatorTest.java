package com.dortedex.avhs.video.ptz;

import static com.dortedex.avhs.host.VideoHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dortedex.avhs.R;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.host.Stubs;
import com.dortedex.avhs.host.VideoHost;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.avhs.video.VideoViewModel;
import com.dortedex.lib.ptz.PtzView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectPtzCommunicatorTest {

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        VideoHost.addDecoders();
        // The view model keeps PTZ mode and "info dialog seen" per process; a test starts as a new process does.
        setStatic("isUserInPtzMode", true);
        setStatic("hasSeenPtzDialogThisSession", false);
        // The stand-in's head starts at home: pan 0°, tilt 0°, zoom 1 (a 60° wide picture).
        new URL("http://127.0.0.1:" + Stubs.camera() + "/proxy/ACCC8EF00001/axis-cgi/com/ptz.cgi?camera=1&move=home")
                .openStream().close();
    }

    /** The user leaves the screens: their streams stop instead of running on into later tests. */
    @After
    public void leaveScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void tapInPtzModeCentresCameraOnTappedPoint() throws Exception {
        VideoActivity activity = openPlayingCamera("Front Yard");
        dismissInfoDialog();
        View control = ((PtzView) activity.findViewById(R.id.ptzView)).getChildAt(0);
        int width = control.getWidth(), height = control.getHeight();

        tap(control, width / 4f, height / 4f);
        waitFor(() -> ptzPosition().getDouble("pan") != 0);

        // The stand-in turns by the point's offset from the centre across its 60° field of view.
        double x = Math.round(width / 4f), y = Math.round(height / 4f);
        assertEquals((x / width - 0.5) * 60, ptzPosition().getDouble("pan"), 0.006);
        assertEquals(-(y / height - 0.5) * 60 * height / width, ptzPosition().getDouble("tilt"), 0.006);
    }

    @Test
    public void tappingPresetMovesCameraToItsNumber() throws Exception {
        VideoActivity activity = openPlayingCamera("Front Yard");
        dismissInfoDialog();
        clickToolbarItem(activity, R.id.video_ptz_action_button);
        ListView list = activity.findViewById(com.dortedex.lib.ptz.R.id.list);
        waitFor(() -> list.getCount() == 3);
        assertEquals(List.of("Gate", "Driveway", "Home position"), StartApp.visibleTexts(list));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        // Preset 2 of the stand-in is "Driveway" at pan 30°, tilt -20°, zoom 2500.
        waitFor(() -> ptzPosition().getDouble("pan") == 30.0 && ptzPosition().getDouble("tilt") == -20.0
                && ptzPosition().getInt("zoom") == 2500);
    }

    @Test
    public void pinchCentresOnFocusAndZoomsIn() throws Exception {
        VideoActivity activity = openPlayingCamera("Front Yard");
        dismissInfoDialog();
        View control = ((PtzView) activity.findViewById(R.id.ptzView)).getChildAt(0);
        float cx = control.getWidth() / 2f, cy = control.getHeight() / 2f;

        pinchOut(control, cx, cy, 180, 300);

        waitFor(() -> ptzPosition().getInt("zoom") > 1);
        assertEquals(0.0, ptzPosition().getDouble("pan"), 0);
        assertEquals(0.0, ptzPosition().getDouble("tilt"), 0);
    }

    @Test
    public void switchingPtzModeOffHandsThePictureBackToTheVideo() throws Exception {
        VideoActivity activity = openPlayingCamera("Front Yard");
        dismissInfoDialog();
        View ptzView = activity.findViewById(R.id.ptzView);
        assertEquals(View.VISIBLE, ptzView.getVisibility());
        clickToolbarItem(activity, R.id.video_ptz_action_button);
        View modeSwitch = activity.findViewById(com.dortedex.lib.ptz.R.id.ptz_mode_switch);
        waitFor(modeSwitch::isShown);

        modeSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, ptzView.getVisibility());
    }

    @Test
    public void infoDialogShowsOnceAndItsBoxIsKept() throws Exception {
        openPlayingCamera("Front Yard");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView())
                .contains(dialog.getContext().getString(R.string.live_view_ptz_dialog_message)));
        assertFalse(SettingsPrefsHelper.Companion.getInstance().getNeverShowPtzDialogAgain());

        dialog.findViewById(com.dortedex.lib.ui.R.id.checkbox).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SettingsPrefsHelper.Companion.getInstance().getNeverShowPtzDialogAgain());
        setStatic("hasSeenPtzDialogThisSession", false);
        ShadowAlertDialog.reset();
        openPlayingCamera("Front Yard");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Logs in, taps the camera's tile in site 1's overview, and waits until its live video plays. */
    private static VideoActivity openPlayingCamera(String name) throws Exception {
        VideoActivity activity = VideoHost.openCamera(name, screens);
        MenuItem ptz = ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().findItem(R.id.video_ptz_action_button);
        waitFor(ptz::isEnabled);
        return activity;
    }

    private static void dismissInfoDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickToolbarItem(VideoActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.bottom_toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // past the double-tap timeout
    }

    /** Two fingers around (cx, cy) move apart from fromSpan to toSpan pixels. */
    private static void pinchOut(View view, float cx, float cy, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        view.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, 1, properties, cx, cy, fromSpan));
        view.dispatchTouchEvent(event(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, cx, cy, fromSpan));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(event(down, 10 + step * 20, MotionEvent.ACTION_MOVE, 2, properties, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        view.dispatchTouchEvent(event(down, 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, cx, cy, toSpan));
        view.dispatchTouchEvent(event(down, 260, MotionEvent.ACTION_UP, 1, properties, cx, cy, toSpan));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(long down, long after, int action, int pointers, MotionEvent.PointerProperties[] properties,
                                     float cx, float cy, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - span / 2;
        coords[0].y = cy;
        coords[1].x = cx + span / 2;
        coords[1].y = cy;
        return MotionEvent.obtain(down, down + after, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Position of the Front Yard stand-in's PTZ head: its video source 1 is the camera's camera=1. */
    private static JSONObject ptzPosition() throws Exception {
        JSONObject ptz = VideoHost.cameraState().getJSONObject("ACCC8EF00001").getJSONObject("ptz");
        return ptz.has("1") ? ptz.getJSONObject("1") : new JSONObject("{\"pan\":0,\"tilt\":0,\"zoom\":1}");
    }

    private static void setStatic(String name, boolean value) throws Exception {
        Field field = VideoViewModel.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }
}
