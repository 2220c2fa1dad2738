/*
 * Backs the account details screen with bindable state and reacts to the options picked from its
 * list: reporting a problem or logging out. Both actions post dialog data to dialogLiveData, and
 * each dialog's callbacks carry the user's checkbox choice through a captured local variable. The
 * single isLoggingOut flag drives every enabled, alpha and progress binding, so the order in
 * logOut matters: set the flag, refresh the bindings, then start the logout. A shared log intent
 * goes out through startMailClientData, and the end of logout goes out through navigationData.
 */
package com.dortedex.avhs.accountdetails

import android.content.Intent
import android.view.View

import androidx.databinding.Bindable

import com.dortedex.avhs.GuardianApplication
import com.dortedex.avhs.R
import com.dortedex.avhs.Theme
import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.dialogs.DialogManager
import com.dortedex.avhs.helpers.SettingsPrefsHelper
import com.dortedex.avhs.login.LogoutHelper
import com.dortedex.avhs.navigation.GuardianViewModel
import com.dortedex.avhs.navigation.NavigationHelper
import com.dortedex.avhs.navigation.SingleLiveEvent
import com.dortedex.avhs.storage.SessionPrefsHelper
import com.dortedex.lib.log.AxisLog

class AccountDetailsViewModel : GuardianViewModel() {

    val startMailClientData =
            SingleLiveEvent<Intent>()

    /**
     * False from the moment logOut starts; nothing here sets it back, so the list stays disabled
     * until the screen is navigated away from.
     */
    @get:Bindable
    val isListEnabled: Boolean
        get() = !isLoggingOut
    @get:Bindable
    val alpha: Float
        get() = if (isListEnabled) 1.0f else 0.5f
    @get:Bindable
    val userName: String
        get() = SessionPrefsHelper.getInstance().username
    @get:Bindable
    val providerAddress: String
        get() = if (Theme.shouldHideProvider()) Theme.getAppName() else
            SessionPrefsHelper.getInstance().providerAddress
    @get:Bindable
    val progressBarVisibility: Int
        get() = if (!isListEnabled) View.VISIBLE else View.GONE

    /**
     * Written only by logOut; the bindable getters above read it, and the logout dialog's positive
     * action checks it.
     */
    private var isLoggingOut = false

    fun onOptionSelected(option: AccountDetailsAdapter.Option) {
        // Options other than the two handled here do nothing.
        when (option) {
            AccountDetailsAdapter.Option.REPORT_A_PROBLEM -> {
                if (SettingsPrefsHelper.instance.shouldShowReportProblemDialog) {
                    showReportProblemInfoDialog()
                } else {
                    shareLog()
                }
            }
            AccountDetailsAdapter.Option.LOG_OUT -> triggerLogOutDialog()
            else -> {
            }
        }
    }

    private fun showReportProblemInfoDialog() {
        // Holds the checkbox state until the dialog is dismissed. The stored preference is its
        // inverse, so a checked box sets shouldShowReportProblemDialog to false, and later taps go
        // straight to shareLog.
        var shouldShowMessageAgain = false
        dialogLiveData.postValue(DialogManager.OkCheckboxDialogData(
                titleRes = R.string.share_log_dialog_title,
                messageRes = R.string.share_log_dialog_message,
                checkboxDialogTextRes = R.string.share_log_dialog_check_box_message,
                dismissAction = {
                    val settingsPrefsHelper = SettingsPrefsHelper.instance
                    settingsPrefsHelper.shouldShowReportProblemDialog = !shouldShowMessageAgain
                    shareLog()
                },
                checkboxAction = { isChecked ->
                    shouldShowMessageAgain = isChecked
                }
        ))
    }

    private fun shareLog() {
        // The result arrives through the callback. The analytics event below is logged once the
        // share is started, whether or not it later succeeds.
        AxisLog.shareLog(GuardianApplication.getContext(),
                object : AxisLog.OnShareLogCallback {
                    override fun onFailure() {
                        AxisLog.e("Couldn't share log")
                    }

                    override fun onSuccess(intent: Intent) {
                        // A SingleLiveEvent hands the intent to the observer that starts the mail
                        // client.
                        startMailClientData.postValue(intent)
                    }

                })
        AnalyticsAPI.logReportProblem()
    }

    private fun triggerLogOutDialog() {
        // Read when the user confirms, so the last checkbox state before "yes" decides whether the
        // password is forgotten.
        var shouldForgetPassword = false
        dialogLiveData.postValue(
                DialogManager.TwoButtonWithCheckboxDialogData(
                        titleRes = R.string.log_out,
                        messageRes = R.string.app_d_log_out_question,
                        checkboxDialogTextRes = R.string.forget_password,
                        positiveLabelRes = R.string.app_yes,
                        negativeLabelRes = R.string.app_no,
                        positiveAction = {
                            if (!isLoggingOut) {
                                logOut(shouldForgetPassword)
                            }
                        },
                        checkboxAction = { isChecked ->
                            shouldForgetPassword = isChecked
                        }
                )
        )
    }

    private fun logOut(forgetPassword: Boolean) {
        isLoggingOut = true
        // Refreshes every bindable at once, so the list is disabled, dimmed to 0.5 alpha and the
        // progress bar shown before the logout work begins.
        notifyChange()
        AnalyticsAPI.logLogOut()
        LogoutHelper.logout(forgetPassword) {
            // Runs when LogoutHelper finishes and sends the user to the accounts list as a new
            // task.
            navigationData.postValue(NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK)
        }
    }
}
