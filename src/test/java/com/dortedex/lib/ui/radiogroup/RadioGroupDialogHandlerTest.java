/*
 * Runs the radio group dialog handler in a Robolectric activity. show() first displays a progress
 * view and calls the fetcher, which hands three options back to onDataFetched 500 ms later; only
 * then does the AlertDialog appear. The test then checks the dialog's texts and that OK is
 * disabled until a choice is made. It picks an option and checks that the listener gets its index
 * and that the dialog closes with no second fetch. Delayed posts run only when the main looper's
 * shadow is idled, so the test decides when each step happens.
 */
package com.dortedex.lib.ui.radiogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.avhs.host.StartApp;
import com.dortedex.lib.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioGroupDialogHandlerTest {

    @Test
    public void dialogFedByAFetcherReturnsTheItemPicked() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that the AppCompat activity is created with it.
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.setContentView(new FrameLayout(activity));
        List<Integer> picked = new ArrayList<>();
        int[] fetches = {0};
        // One-element arrays let the lambdas change the fetch count and reach the handler, which
        // is not yet assigned when the fetcher lambda is written.
        RadioGroupDialogHandler[] handler = new RadioGroupDialogHandler[1];
        handler[0] = new RadioGroupDialogHandler(activity, new RadioGroupDialogHandler.RadioGroupDialogListener() {
            public void onPositiveButtonClicked(RadioGroupDialogHandler h, int selectedIndex) { picked.add(selectedIndex); h.dismissDialog(); }
            public void onNegativeButtonClicked(RadioGroupDialogHandler h) { h.dismissDialog(); }
        }, () -> {
            fetches[0]++;
            new Handler(Looper.getMainLooper()).postDelayed(() -> handler[0].onDataFetched(List.of(
                    new RadioButtonData("Low", false), new RadioButtonData("Medium", true), new RadioButtonData("High", false))), 500);
        }, "Stream quality", null, null);
        handler[0].show();
        // idle() runs only tasks that are already due, not the 500 ms post, so the progress view
        // shows and there is no dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        View progressView = (View) handler[0].getProgressViewButton().getParent().getParent();
        assertTrue(progressView.isShown());
        assertNull(ShadowDialog.getLatestDialog());

        // Advancing one second passes the 500 ms delay, so the options arrive and the dialog
        // replaces the progress view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(progressView.getParent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Stream quality", "Low", "Medium", "High", "Cancel", "OK"),
                StartApp.visibleTexts(dialog.getWindow().getDecorView()));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        RadioGroup group = dialog.findViewById(R.id.general_radio_group);
        // Child 2 is "High", so the listener should get index 2.
        group.getChildAt(2).performClick();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two more seconds let any delayed task run, so a second fetch or a reopened dialog would
        // show up in the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(2), picked);
        // One show, one fetch: the dialog the user closed stays closed.
        assertEquals(1, fetches[0]);
        assertFalse(dialog.isShowing());
    }
}
