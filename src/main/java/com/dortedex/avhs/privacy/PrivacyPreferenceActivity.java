package com.dortedex.avhs.privacy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.lib.analytics.DataAnalyticsManager;

/**
 * Lets the user allow or refuse data collection, and opens the privacy policy.
 */
public class PrivacyPreferenceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_preference);
        setTitle(R.string.privacy_activity_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CompoundButton dataCollectionSwitch = findViewById(R.id.privacy_data_collection_switch);
        dataCollectionSwitch.setChecked(PrivacyPrefsHelper.isDataCollectionAllowed());
        dataCollectionSwitch.setOnCheckedChangeListener((button, allowed) -> setDataCollectionAllowed(allowed));

        findViewById(R.id.privacy_policy_entry).setOnClickListener(view -> {
            AnalyticsAPI.INSTANCE.logPrivacyPolicyClicked();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
        });
    }

    private void setDataCollectionAllowed(boolean allowed) {
        // An opt-out is logged while collection is still on, an opt-in once it is on again.
        if (!allowed) {
            AnalyticsAPI.INSTANCE.logAnalyticsOpt(false);
        }
        PrivacyPrefsHelper.setDataCollectionAllowed(allowed);
        DataAnalyticsManager.getInstance().enable(this, allowed);
        if (allowed) {
            AnalyticsAPI.INSTANCE.logAnalyticsOpt(true);
        }
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.PRIVACY;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
