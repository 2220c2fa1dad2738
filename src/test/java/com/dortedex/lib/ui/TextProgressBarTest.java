/*
 * Checks that setStartText and setEndText each invalidate TextProgressBar so the new text gets
 * drawn. The shadow's invalidated flag is cleared before each call, so each assertion sees only
 * that call.
 */
package com.dortedex.lib.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextProgressBarTest {

    @Test
    public void newStartOrEndTextRedrawsTheBar() {
        // The bar runs in a set-up Activity with the horizontal progress bar style.
        TextProgressBar bar = new TextProgressBar(Robolectric.buildActivity(Activity.class).setup().get(),
                Robolectric.buildAttributeSet().build(), android.R.attr.progressBarStyleHorizontal);
        shadowOf(bar).clearWasInvalidated();
        bar.setStartText("00:12");
        assertTrue(shadowOf(bar).wasInvalidated());
        shadowOf(bar).clearWasInvalidated();
        bar.setEndText("00:30");
        assertTrue(shadowOf(bar).wasInvalidated());
    }
}
