package com.dortedex.lib.multiview.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutSelectorFragmentTest {

    @Test
    public void touchingABoxAndSavingReturnsItsColumnsAndRows() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<MultiviewLayoutConfig> saved = new ArrayList<>();
        LayoutSelectorFragment fragment = LayoutSelectorFragment.newInstance(new LayoutSelectorConfig(
                new MultiviewLayoutConfig(1, 1, 1, 1), 3, 3, 6, 0xFF0077C8, R.color.axis_blue_4, true));
        fragment.setChangeLayoutListener(new LayoutSelectorFragment.ChangeLayoutListener() {
            public void onChangeLayout(MultiviewLayoutConfig layout) { }
            public void onSaveLayout(MultiviewLayoutConfig layout) { saved.add(layout); }
            public void onCancelLayout() { }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The box grid is built after layout; it must settle rather than rebuild itself on every pass.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());

        ViewGroup grid = activity.findViewById(R.id.selector_grid);
        assertEquals(3, grid.getChildCount());
        View box = ((ViewGroup) grid.getChildAt(1)).getChildAt(2);
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.layout_selector_view).dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_DOWN, at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 2f, 0));
        activity.findViewById(R.id.save_layout).performClick();

        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).getColumns(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(2, saved.get(0).getRows(Configuration.ORIENTATION_PORTRAIT));
    }
}
