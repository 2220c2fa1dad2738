/*
 * Shows no UI of its own. It passes the intent's data URI on, starts the restart route as a new
 * task, and then closes itself at once.
 */
package com.dortedex.avhs;

import android.os.Bundle;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.navigation.NavigationHelper;

/**
 * Receives a deep link, hands it to LinkSessionHandler and restarts the app flow, which acts on it.
 */
public class UriActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkSessionHandler.newInstance(getIntent().getData());
        NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
        // Finishing here keeps this activity off the back stack behind the restarted flow.
        finish();
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.URI;
    }
}
