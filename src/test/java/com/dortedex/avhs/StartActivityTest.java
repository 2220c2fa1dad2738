/*
 * Launches the app as the launcher would and follows where a user with no stored account ends up.
 * The launcher intent must name StartActivity, and its layout must be bound with
 * ActivityStartBinding. The next activity started must be LoginActivity with extra_add_account
 * set.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import org.robolectric.RuntimeEnvironment;

import com.dortedex.avhs.databinding.ActivityStartBinding;
import com.dortedex.avhs.host.StartApp;
import com.dortedex.avhs.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherStartsAndRoutesFirstTimeUserToAddAccount() throws Exception {
        // The application object must exist before anything is launched.
        assertNotNull(GuardianApplication.getContext());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the inflated layout root, so its binding shows which
        // layout was set.
        assertTrue(DataBindingUtil.getBinding(content.getChildAt(0)) instanceof ActivityStartBinding);
        Intent next = StartApp.waitForNextStartedActivity(10_000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("extra_add_account", false));
    }
}
