package com.dortedex.avhs.resetpassword;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.databinding.ActivityResetPasswordBinding;

/**
 * Reset password form, pre-filled with the provider address and user name from the login form.
 */
public class ResetPasswordActivity extends BaseActivity {

    private ResetPasswordViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this, ResetPasswordViewModel.getFactory(
                getIntent().getStringExtra("provider_address"), getIntent().getStringExtra("username")))
                .get(ResetPasswordViewModel.class);

        ActivityResetPasswordBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_reset_password);
        binding.setViewModel(viewModel);

        viewModel.getNavigationData().observe(this, navigationObserver);
        viewModel.getDialogLiveData().observe(this, dialogObserver);

        setTitle(R.string.reset_password_button_text);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.RESET_PASSWORD;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        viewModel.cancel();
        super.onBackPressed();
    }
}
