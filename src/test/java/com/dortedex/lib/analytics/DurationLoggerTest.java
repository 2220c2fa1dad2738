package com.dortedex.lib.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DurationLoggerTest {

    private static class Clock extends TimeProvider {
        long now;

        @Override
        public long currentTimeMillis() {
            return now;
        }
    }

    @Test
    public void activeTimeCountsOnlyWhileTheScreenIsResumed() {
        Clock clock = new Clock();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dortedex.avhs.R.style.AppTheme);
        DurationLogger.INSTANCE.startActiveTimeMeasurement("screen", clock);
        controller.get().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_PAUSE) {
                DurationLogger.INSTANCE.setActiveTimeState("screen", event == Lifecycle.Event.ON_RESUME);
            }
        });
        controller.setup();
        clock.now = 1000;
        controller.pause();
        clock.now = 5000;
        controller.resume();
        clock.now = 6000;

        Bundle measured = DurationLogger.INSTANCE.stopMeasurement("screen");
        assertEquals("active", measured.getString("measurement_type"));
        assertEquals(2000, measured.getLong("active_time"));
        assertEquals(6000, measured.getLong("time"));
        assertNull(DurationLogger.INSTANCE.stopMeasurement("screen"));
    }
}
