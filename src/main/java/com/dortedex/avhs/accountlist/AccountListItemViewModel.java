/*
 * Exposes one account's fields and the login helper's busy state to a list row binding. Row taps
 * and menu taps go to the listeners it was given, with the account attached. Alpha and
 * clickability are not stored here; they are read from the helper on each bind.
 */
package com.dortedex.avhs.accountlist;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.login.LoginHelper;

/**
 * One row of the account list. Rows are dimmed and not clickable while a login runs; an account
 * without a stored password is marked as needing a manual login.
 */
public class AccountListItemViewModel extends BaseObservable {

    private final Account account;
    private final LoginHelper loginHelper;
    private final AccountsViewModel.OnMenuClickListener menuClickListener;
    private final AccountsViewModel.OnAccountClickListener accountClickListener;

    AccountListItemViewModel(Account account, LoginHelper loginHelper,
                             AccountsViewModel.OnMenuClickListener menuClickListener,
                             AccountsViewModel.OnAccountClickListener accountClickListener) {
        this.account = account;
        this.loginHelper = loginHelper;
        this.menuClickListener = menuClickListener;
        this.accountClickListener = accountClickListener;
        // Login events can come from a background thread, so the rebind is posted to the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Any event of any kind rebinds the whole row, because every bindable getter reads its
        // state again from the helper or the account.
        loginHelper.addObserver((observable, event) -> mainHandler.post(this::notifyChange));
    }

    Account getAccount() {
        return account;
    }

    @Bindable
    public float getAlpha() {
        // Read from the helper on each bind. For example, while isPerformingRequest is true the
        // row is drawn at 0.5, and it returns to 1.0 after the next event.
        return loginHelper.isPerformingRequest() ? 0.5f : 1.0f;
    }

    @Bindable
    public boolean isClickable() {
        return !loginHelper.isPerformingRequest();
    }

    @Bindable
    public int getManualLoginLabelVisibility() {
        // Any missing account data shows the label. A complete account sets it to GONE, so the
        // label takes up no space in the row.
        return account.hasAllData() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public String getProviderAddress() {
        return account.getProviderAddress();
    }

    @Bindable
    public String getUsername() {
        return account.getUsername();
    }

    public void onClick(View view) {
        accountClickListener.onAccountClicked(account);
    }

    public void onClickMenu(View view) {
        menuClickListener.onMenuClicked(account);
    }
}
