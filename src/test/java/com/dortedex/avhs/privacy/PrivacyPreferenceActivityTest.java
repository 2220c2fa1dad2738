/*
 * Robolectric tests of PrivacyPreferenceActivity. They check that the data-collection switch
 * starts off, turns DataAnalyticsManager on and off at once, and keeps its state across a
 * simulated restart, and that the policy entry opens the policy link.
 */
package com.dortedex.avhs.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.lib.analytics.DataAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPreferenceActivityTest {

    @Test
    public void dataCollectionChoiceIsKeptAcrossARestartAndActedOn() {
        CompoundButton toggle = open().findViewById(R.id.privacy_data_collection_switch);
        // By default the switch is off and analytics is disabled.
        assertFalse(toggle.isChecked());
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());

        toggle.performClick();
        assertTrue(DataAnalyticsManager.isAnalyticsEnabled());

        // After restart, analytics can only be enabled again if GuardianApplication.onCreate reads
        // the stored choice, since restart first turns it off in memory.
        restart();
        toggle = open().findViewById(R.id.privacy_data_collection_switch);
        assertTrue(toggle.isChecked());
        assertTrue(DataAnalyticsManager.isAnalyticsEnabled());

        toggle.performClick();
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());

        restart();
        // Turning the switch off must also be stored, so after the second restart both the switch
        // and analytics stay off.
        assertFalse(((CompoundButton) open().findViewById(R.id.privacy_data_collection_switch)).isChecked());
        assertFalse(DataAnalyticsManager.isAnalyticsEnabled());
    }

    @Test
    public void privacyPolicyEntryOpensThePolicy() {
        PrivacyPreferenceActivity activity = open();
        activity.findViewById(R.id.privacy_policy_entry).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The policy opens as an ACTION_VIEW intent whose data is the URL from the
        // privacy_policy_url string.
        assertEquals(activity.getString(R.string.privacy_policy_url), next.getDataString());
    }

    private static PrivacyPreferenceActivity open() {
        return Robolectric.buildActivity(PrivacyPreferenceActivity.class).setup().get();
    }

    /** What a new process does: nothing enabled until the Application's start reads the stored choice. */
    private static void restart() {
        DataAnalyticsManager.getInstance().enable(RuntimeEnvironment.getApplication(), false);
        ((GuardianApplication) RuntimeEnvironment.getApplication()).onCreate();
    }
}
