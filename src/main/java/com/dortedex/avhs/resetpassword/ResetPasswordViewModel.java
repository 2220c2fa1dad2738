/*
 * Backs the reset-password screen through data binding. It holds the provider, username and email
 * input, and derives the button text, progress visibility and enabled state from whether the
 * helper is mid-reset. Every helper event is mapped to dialog or navigation LiveData and then
 * triggers notifyChange, so all bindable getters are re-read. When the theme hides the provider
 * field, the provider is forced to Theme.getProvider both at init and on every set.
 */
package com.dortedex.avhs.resetpassword;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dortedex.avhs.GuardianApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.navigation.GuardianViewModel;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import java.util.Observable;
import java.util.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ResetPasswordViewModel extends GuardianViewModel {
    private final ResetPasswordHelper resetPasswordHelper;
    private String providerAddress;
    private String username;
    /**
     * Starts empty rather than null, which keeps the button disabled until an email is typed. The
     * other two fields are set by initInputData.
     */
    private String email = "";

    ResetPasswordViewModel(String providerAddress, String username, ResetPasswordHelper resetPasswordHelper) {
        this.resetPasswordHelper = resetPasswordHelper;
        // The helper notifies on the UI thread, so handleHelperEvent and notifyChange run there.
        // notifyChange follows every event, including RESETTING_PASSWORD, so the progress and
        // enabled state refresh as soon as a reset starts.
        resetPasswordHelper.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object event) {
                handleHelperEvent((ResetPasswordHelper.HelperEvent) event);
                notifyChange();
            }
        });

        initInputData(providerAddress, username);
    }

    private ResetPasswordViewModel(String providerAddress, String username) {
        this(providerAddress, username, new ResetPasswordHelper());
    }

    @Bindable
    public String getResetPasswordButtonText() {
        if (resetPasswordHelper.isResettingPassword()) {
            // The text is blank under the same condition that makes the progress bar visible.
            return "";
        } else {
            return GuardianApplication.getContext().getResources().getString(R.string.reset_password_button_text);
        }
    }

    @Bindable
    public int getProgressBarVisibility() {
        return resetPasswordHelper.isResettingPassword() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public boolean isInputFieldsEnabled() {
        return !resetPasswordHelper.isResettingPassword();
    }

    @Bindable
    public boolean isResetPasswordButtonEnabled() {
        // TextUtils.isEmpty treats null as empty, so a null username or provider also disables the
        // button.
        return !resetPasswordHelper.isResettingPassword() &&
                !TextUtils.isEmpty(providerAddress) &&
                !TextUtils.isEmpty(username) &&
                !TextUtils.isEmpty(email);
    }

    @Bindable
    public int getProviderVisibility() {
        return Theme.shouldHideProvider() ? View.GONE : View.VISIBLE;
    }

    @SuppressWarnings({"UnusedParameters", "unused"})
    public void onResetPasswordButtonClicked(View view) {
        resetPasswordHelper.resetPassword(providerAddress, username, email);
    }

    @Bindable
    public String getUsername() {
        return username;
    }

    @Bindable
    public String getProviderAddress() {
        return providerAddress;
    }

    @Bindable
    public String getEmail() {
        return email;
    }

    public void setUsername(String username) {
        this.username = username;
        notifyChange();
    }

    public void setProviderAddress(String address) {
        // A hidden provider ignores the typed address and always stores the theme's provider.
        this.providerAddress = Theme.shouldHideProvider() ? Theme.getProvider() : address;
        notifyChange();
    }

    public void setEmail(String email) {
        this.email = email;
        notifyChange();
    }

    void cancel() {
        resetPasswordHelper.cancel();
    }

    /**
     * The theme provider wins if the provider is hidden, otherwise a non-empty passed address,
     * otherwise the address stored in the session. For example, a passed "" with a stored value
     * yields the stored value.
     */
    private void initInputData(String address, String username) {
        SessionPrefsHelper sessionPrefsHelper = SessionPrefsHelper.getInstance();

        providerAddress = sessionPrefsHelper.getProviderAddress();
        providerAddress = TextUtils.isEmpty(address) ? providerAddress : address;

        this.username = username;

        if (Theme.shouldHideProvider()) {
            providerAddress = Theme.getProvider();
        }
        notifyChange();
    }

    private void handleHelperEvent(ResetPasswordHelper.HelperEvent event) {
        int message;

        // RESETTING_PASSWORD shows nothing, and success returns early after its own analytics
        // call. The four error cases break out to show an error dialog and log one failure.
        switch (event) {
            case RESETTING_PASSWORD:
                return; // Ignore

            case RESET_PASSWORD_SUCCESS:
                AnalyticsAPI.INSTANCE.logResetPasswordSuccess();
                populateDialogDataWithSuccess();
                return; // Analytics event already logged above, return to not log again
            case RESET_PASSWORD_FAILED:
                message = R.string.reset_password_d_incorrect_username_email;
                break;

            case INVALID_SCHEME:
                message = R.string.login_invalid_scheme;
                break;
            case INVALID_PROVIDER:
                message = R.string.login_invalid_address;
                break;
            case INVALID_USERNAME:
                message = R.string.login_incorrect_username_password;
                break;
            // This branch covers CANCELLED, which is logged as a failure but shows no dialog.
            default:
                AnalyticsAPI.INSTANCE.logResetPasswordFailed(event);
                return;
        }

        populateDialogDataWithError(message, event);
        AnalyticsAPI.INSTANCE.logResetPasswordFailed(event);
    }

    private void populateDialogDataWithError(int errorMessage, ResetPasswordHelper.HelperEvent event) {
        // postValue hands the dialog to observers on the main thread. The null first argument
        // means no title, and the triggering event travels with the message.
        dialogLiveData.postValue(new DialogManager.OKDialogData(null, errorMessage, event));
    }

    private void populateDialogDataWithSuccess() {
        dialogLiveData.postValue(new DialogManager.OKDialogData(
                R.string.app_d_reset_password_success,
                R.string.app_d_reset_password_success_message,
                null,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Dismissing the success dialog posts ROUTE_FINISH to close the screen.
                        navigationData.postValue(NavigationHelper.ROUTE_FINISH);
                        return null;
                    }
                },
                false));
    }

    /**
     * Ignores modelClass and always builds a ResetPasswordViewModel through the private
     * constructor, which creates a new ResetPasswordHelper.
     */
    static ViewModelProvider.NewInstanceFactory getFactory(String providerAddress, String username) {
        return new ViewModelProvider.NewInstanceFactory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                //noinspection unchecked
                return (T) new ResetPasswordViewModel(providerAddress, username);
            }
        };
    }
}
