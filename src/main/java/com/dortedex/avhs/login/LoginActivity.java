package com.dortedex.avhs.login;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.databinding.ActivityLoginBinding;

/**
 * Login form. Opened to add an account ("extra_add_account") or to log in again with a stored
 * account whose login failed ("extra_pending_account").
 */
public class LoginActivity extends BaseActivity {

    private LoginViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean addAccountMode = getIntent().getBooleanExtra("extra_add_account", false);
        Account pendingAccount = (Account) getIntent().getSerializableExtra("extra_pending_account");
        viewModel = ViewModelProviders.of(this, LoginViewModel.getFactory(addAccountMode, pendingAccount))
                .get(LoginViewModel.class);

        ActivityLoginBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        binding.setViewModel(viewModel);

        viewModel.getNavigationData().observe(this, navigationObserver);
        viewModel.getDialogLiveData().observe(this, dialogObserver);
    }

    @Override
    protected AnalyticsAPI.ScreenName getAnalyticsScreenName() {
        return AnalyticsAPI.ScreenName.LOGIN;
    }

    @Override
    public void onBackPressed() {
        // A press during a login only cancels it and keeps the form open.
        boolean wasPerformingTasks = viewModel.isPerformingTasks();
        viewModel.cancelAllTasks();
        if (!wasPerformingTasks) {
            super.onBackPressed();
        }
    }
}
