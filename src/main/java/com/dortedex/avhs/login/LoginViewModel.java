/*
 * Backs the login screen through data binding. It holds the provider address, username and
 * password, and derives button, icon and progress state from them and from whether the LoginHelper
 * has a request running. It also turns the helper's events into navigation or error dialogs.
 * Prefill happens once in the constructor: a pending account is read first, a link session
 * overrides it, and a theme-fixed provider overrides the address last. Each setter and each helper
 * event calls notifyChange, which the base class posts to the main looper so the bound getters can
 * be re-read.
 */
package com.dortedex.avhs.login;

import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.LoginMode;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.resetpassword.ResetPasswordActivity;

public class LoginViewModel extends GuardianViewModel {

    private String username;
    private String providerAddress;
    private String password;
    private boolean isPasswordHidden;
    /**
     * True only when the password was prefilled from a pending account with no link session; while
     * true the show/hide icon stays hidden.
     */
    private boolean hasPartialStoredPassword;

    private final boolean addAccountMode;
    private final LoginHelper loginHelper;

    {
        // The password starts masked; this initializer runs before either constructor body.
        isPasswordHidden = true;
    }

    private LoginViewModel(boolean addAccountMode, Account pendingAccount) {
        this(addAccountMode, pendingAccount, new LoginHelper());
    }

    /**
     * Package-visible so a LoginHelper can be supplied. The observer is registered before
     * initInputData, and each helper event is handled first and then triggers a binding refresh.
     */
    LoginViewModel(boolean addAccountMode, Account pendingAccount, LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
        loginHelper.addObserver((obs, event) -> {
            handleHelperEvent((LoginHelper.HelperEvent) event);
            notifyChange();
        });

        this.addAccountMode = addAccountMode;
        initInputData(addAccountMode, pendingAccount);
    }

    public void onLoginButtonClicked(View v) {
        AnalyticsAPI.INSTANCE.startMeasuring("login");
        // Values are trimmed here, so surrounding spaces never reach the helper; the outcome
        // arrives later as a helper event.
        loginHelper.performLoginProcedureAsync(providerAddress.trim(), username.trim(), password.trim());
    }

    public void onResetPasswordClicked(View v) {
        navigationData.setValue(createResetPasswordNavigationBundle());
    }

    @Bindable
    public String getLoginButtonText() {
        Resources res = GuardianApplication.getContext().getResources();
        // While a request runs the label is blank, and getProgressBarVisibility shows the progress
        // bar at the same time; otherwise the text depends on add-account mode.
        return loginHelper.isPerformingRequest() ? "" : addAccountMode ?
                res.getString(R.string.login_button_add_account_text) : res.getString(R.string.login_button_text);
    }

    @Bindable
    public boolean isInputFieldsEnabled() {
        return !loginHelper.isPerformingRequest();
    }

    @Bindable
    public boolean isResetPasswordLabelEnabled() {
        return !loginHelper.isPerformingRequest();
    }

    @Bindable
    public boolean isLoginButtonEnabled() {
        // Enabled only when idle and all three fields are non-empty; for example, a filled
        // username and password with an empty provider keeps it disabled.
        return !loginHelper.isPerformingRequest() && !(TextUtils.isEmpty(providerAddress)
                || TextUtils.isEmpty(username) || TextUtils.isEmpty(password));
    }

    @Bindable
    public int getProgressBarVisibility() {
        return loginHelper.isPerformingRequest() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getHidePasswordIconVisibility() {
        return TextUtils.isEmpty(password) || hasPartialStoredPassword ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getHidePasswordIcon() {
        return isPasswordHidden ? R.drawable.ic_login_password_show : R.drawable.ic_login_password_hide;
    }

    @Bindable
    public int getProviderVisibility() {
        return Theme.shouldHideProvider() ? View.GONE : View.VISIBLE;
    }

    public void onHideButtonClicked(View v) {
        isPasswordHidden = !isPasswordHidden;
        notifyChange();
    }

    public TransformationMethod getPasswordTransformationMethod() {
        return isPasswordHidden ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance();
    }

    public void setProviderAddress(String providerAddress) {
        // With a theme-fixed provider, the typed value is dropped and the theme's provider is
        // kept.
        this.providerAddress = Theme.shouldHideProvider() ? Theme.getProvider() : providerAddress;
        notifyChange();
    }

    public void setUsername(String username) {
        this.username = username;
        notifyChange();
    }

    public void setPassword(String password) {
        this.password = password;
        // The password must be non-null here. Once it becomes empty the flag is false and stays
        // false, since false & anything is false.
        hasPartialStoredPassword = hasPartialStoredPassword & !password.isEmpty();
        notifyChange();
    }

    @Bindable
    public String getProviderAddress() {
        return providerAddress;
    }

    @Bindable
    public String getUsername() {
        return username;
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    boolean isPerformingTasks() {
        return loginHelper.isPerformingRequest();
    }

    void cancelAllTasks() {
        loginHelper.cancel();
    }

    private NavigationBundle createResetPasswordNavigationBundle() {
        // Hands the current address and username to ResetPasswordActivity under the keys
        // provider_address and username; the password is not passed.
        return new NavigationBundle.Builder()
                .setClass(ResetPasswordActivity.class)
                .addStringExtra("provider_address", providerAddress)
                .addStringExtra("username", username)
                .build();
    }

    private void initInputData(boolean addAccountMode, Account pendingAccount) {
        // The pending account prefills the fields only outside add-account mode.
        if (!addAccountMode && pendingAccount != null) {
            providerAddress = pendingAccount.getProviderAddress();
            username = pendingAccount.getUsername();
            password = pendingAccount.getPassword();
        }

        LinkSessionHandler currentHandler = LinkSessionHandler.currentInstance();
        // Link session values replace any pending-account values, null ones included, and the
        // handler is destroyed right after being read.
        if (currentHandler != null) {
            providerAddress = currentHandler.getProviderUrl();
            username = currentHandler.getUsername();
            password = currentHandler.getPassword();
            LinkSessionHandler.destroy(true);
        }

        // These fall back to empty strings so that later isEmpty and trim calls never see null.
        providerAddress = providerAddress != null ? providerAddress : "";
        username = username != null ? username : "";
        password = password != null ? password : "";

        // Example: a pending account with a password and no link session gives true; the same
        // password coming from a link session gives false.
        hasPartialStoredPassword = !password.isEmpty() && currentHandler == null;

        // Override provider value.
        if (Theme.shouldHideProvider()) {
            providerAddress = Theme.getProvider();
        }
        notifyChange();
    }

    private void handleHelperEvent(LoginHelper.HelperEvent event) {
        final LoginMode mode = addAccountMode ? LoginMode.ADD_ACCOUNT : LoginMode.MANUAL;

        switch (event) {
            case LOGIN_PROCEDURE_SUCCESSFUL:
                AnalyticsAPI.INSTANCE.logLoginSuccess(mode);
                // postValue allows this to run off the main thread; the route depends on whether a
                // site is already selected.
                navigationData.postValue(NavigationHelper.getRouteFromLoginBundle());
                break;
            case PERFORMING_LOGIN_PROCEDURE:
            // Progress and cancellation show no dialog; the refresh that follows this call updates
            // the progress state.
            case CANCELLED:
                break;
            default:
                int message;
                // Every other event is a failure: it is mapped to a message, logged and shown in
                // an OK dialog, and unlisted events fall back to the connection-problem text.
                switch (event) {
                    case INVALID_PROVIDER:
                        message = R.string.login_invalid_address;
                        break;
                    case INVALID_SCHEME:
                        message = R.string.login_invalid_scheme;
                        break;
                    case INVALID_USERNAME:
                    // Both cases share one message, so the dialog does not say which of the two
                    // was wrong.
                    case NOT_AUTHENTICATED:
                        message = R.string.login_incorrect_username_password;
                        break;
                    case INVALID_SERVER_VERSION:
                        message = R.string.login_d_old_server;
                        break;
                    case SSL_ERROR:
                        message = R.string.app_insecure_connection;
                        break;
                    default:
                        message = R.string.login_connection_problem;
                }

                AnalyticsAPI.INSTANCE.logLoginFailed(mode, event);
                dialogLiveData.postValue(new DialogManager.OKDialogData(null, message, event));
                break;
        }
    }

    static ViewModelProvider.NewInstanceFactory getFactory(
            final boolean addAccountMode, final Account pendingAccount) {

        return new ViewModelProvider.NewInstanceFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // Each create call builds a LoginViewModel from the captured arguments through the
                // private constructor, which supplies a new LoginHelper.
                return (T) new LoginViewModel(addAccountMode, pendingAccount);
            }
        };
    }
}
