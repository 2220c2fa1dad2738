/*
 * Drives the account list screen: it loads stored accounts into the list adapter, starts a login
 * when an account is tapped, and turns the login helper's events into navigation and analytics
 * calls. After each helper event, notifyChange refreshes the bindable progress wheel, add button
 * and list visibility, which read the helper's request state or the adapter's item count. Removing
 * an account rewrites storage, reloads the adapter from it and routes to add-account once none
 * remain.
 */
package com.dortedex.avhs.accountlist;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.lifecycle.MutableLiveData;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.LoginMode;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.login.LoginHelper.HelperEvent;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.navigation.SingleLiveEvent;
import com.dortedex.avhs.storage.AccountsPrefsHelper;

import java.util.List;

public class AccountsViewModel extends GuardianViewModel {

    /**
     * Account of the most recent tap, kept so a failed login can prefill the login screen with it.
     */
    private Account pendingAccount;
    private final LoginHelper loginHelper = new LoginHelper();

    private final SingleLiveEvent<Account> bottomMenuData = new SingleLiveEvent<>();
    /**
     * Emits the tapped account through a single live event, so each tap is delivered once.
     */
    private final OnMenuClickListener menuClickListener = account -> bottomMenuData.setValue(account);
    private final OnAccountClickListener accountClickListener = account -> {
        // Set pending account and log the login attempt.
        pendingAccount = account;
        AnalyticsAPI.INSTANCE.startMeasuring("login");

        // Launch the request to check authentication etc.
        loginHelper.performLoginProcedureAsync(account.getProviderAddress(), account.getUsername(), account.getPassword());
    };

    private final AccountListRecyclerViewAdapter listViewAdapter;

    @SuppressWarnings("HardCodedStringLiteral")
    public AccountsViewModel() {
        // Instantiate everything needed.
        List<Account> accounts = AccountsPrefsHelper.getInstance().getAccounts();
        listViewAdapter = new AccountListRecyclerViewAdapter(accounts, loginHelper,
                menuClickListener, accountClickListener);

        // The helper notifies observers with a HelperEvent as the argument, and the cast relies on
        // every notification carrying one.
        loginHelper.addObserver((observable, arg) -> {
            HelperEvent event = (HelperEvent) arg;
            handleHelperEvent(event);
            notifyChange();
        });
    }

    @Bindable
    public int getAccountListVisibility() {
        return hasAccounts() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getProgressWheelVisibility() {
        return getVisibility(loginHelper.isPerformingRequest());
    }

    @Bindable
    public boolean isAddAccountsButtonClickable() {
        // Disabled while a login request runs, the same state that shows the progress wheel.
        return !loginHelper.isPerformingRequest();
    }

    public void onAddAccountClicked(View view) {
        navigationData.setValue(NavigationHelper.ROUTE_ADD_ACCOUNT);
    }

    boolean isPerformingTasks() {
        return loginHelper.isPerformingRequest();
    }

    AccountListRecyclerViewAdapter getListViewAdapter() {
        return listViewAdapter;
    }

    void cancelAllTasks() {
        loginHelper.cancel();
    }

    MutableLiveData<Account> getBottomMenuData() {
        return bottomMenuData;
    }

    void removeAccount(Account account) {
        // Remove the account.
        AccountsPrefsHelper prefs = AccountsPrefsHelper.getInstance();
        prefs.removeAccount(account);

        // Update the accounts list.
        listViewAdapter.updateAccounts(prefs.getAccounts());

        // If all accounts were removed navigate to the add account fragment.
        if (!hasAccounts()) {
            // Uses the new-task add-account route once the adapter, reloaded from storage just
            // above, reports zero rows.
            navigationData.setValue(NavigationHelper.ROUTE_ADD_ACCOUNT_NEW_TASK);
        }

        // Log the remove event.
        AnalyticsAPI.INSTANCE.logRemoveAccount();

        // Notify of the changes.
        notifyChange();
    }

    /**
     * Reads the adapter's item count, so it reflects storage only after updateAccounts has run.
     */
    private boolean hasAccounts() {
        return listViewAdapter.getItemCount() > 0;
    }

    /**
     * PERFORMING_LOGIN_PROCEDURE and CANCELLED cause no navigation. Only
     * LOGIN_PROCEDURE_SUCCESSFUL leads to the login bundle's route; every other event is treated
     * as a failure and passed to analytics as the reason.
     */
    private void handleHelperEvent(HelperEvent event) {
        switch (event) {
            case PERFORMING_LOGIN_PROCEDURE:
            case CANCELLED:
                break;
            case LOGIN_PROCEDURE_SUCCESSFUL:
                // Log the login success.
                AnalyticsAPI.INSTANCE.logLoginSuccess(LoginMode.ACCOUNT_LIST);

                // Navigate to the route given by the login bundle.
                navigationData.setValue(NavigationHelper.getRouteFromLoginBundle());

                break;
            default:
                // Log the login failure.
                AnalyticsAPI.INSTANCE.logLoginFailed(LoginMode.ACCOUNT_LIST, event);

                // Navigate to the login page with the pending account data for prefilling.
                navigationData.setValue(NavigationHelper.ROUTE_LOGIN.newBuilder()
                        .addSerializableExtra("extra_pending_account", pendingAccount)
                        .build());
                break;
        }
    }

    private int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Implemented above as lambdas and handed to each list row through the adapter.
     */
    interface OnMenuClickListener {
        void onMenuClicked(Account account);
    }

    interface OnAccountClickListener {
        void onAccountClicked(Account account);
    }
}
