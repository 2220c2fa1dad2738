/*
 * Base for the app's activities: it records the simple class names of the last two activities
 * created, reports the screen to analytics on each resume, and offers observers that turn each
 * emitted navigation target into an activity start and each emitted dialog data into a shown
 * dialog. The two name fields are static, so every subclass instance shares them.
 */
package com.dortedex.avhs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.login.LogoutHelper;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment;

public abstract class BaseActivity extends AppCompatActivity {

    private static String previousActivityName;
    private static String currentActivityName;

    protected final Observer<NavigationBundle> navigationObserver = new Observer<NavigationBundle>() {
        @Override
        public void onChanged(NavigationBundle destination) {
            NavigationHelper.startActivity(BaseActivity.this, destination);
        }
    };

    protected final Observer<DialogManager.DialogData> dialogObserver = new Observer<DialogManager.DialogData>() {
        @Override
        public void onChanged(final DialogManager.DialogData config) {
            // The tag is the concrete subclass's simple name, not BaseActivity's.
            DialogManager.INSTANCE.showDialog(getSupportFragmentManager(), BaseActivity.this.getClass().getSimpleName(), config);
        }
    };

    protected abstract AnalyticsAPI.ScreenName getAnalyticsScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shift before overwrite: a recreated activity, e.g. after rotation, runs this again and
        // becomes its own previous name; before the second creation the previous name is null.
        previousActivityName = currentActivityName;
        currentActivityName = getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A subclass that returns null from getAnalyticsScreenName fails here with a
        // NullPointerException.
        DataAnalyticsManager.getInstance().setCurrentScreen(this, getAnalyticsScreenName().getNiceName(), getClass().getSimpleName());
    }

    @SuppressWarnings("WeakerAccess")
    protected String getPreviousActivityName() {
        return previousActivityName;
    }

    protected void showNotAuthenticatedDialog() {
        OkDialogSupportFragment.showDialog(getString(R.string.app_default_error_title), getString(R.string.app_d_background_login_failed_message),
                BaseActivity.class.getSimpleName(), getSupportFragmentManager(), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session is ended before the accounts route is started.
                        LogoutHelper.logOutFromSession();
                        NavigationHelper.startActivity(BaseActivity.this, NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
                    }
                });
    }
}
