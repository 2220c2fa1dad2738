/*
 * Decides where the app goes at launch, either straight from a link or after a background login.
 * startBackgroundFlow reads the current LinkSessionHandler and may route at once or swap the
 * active account. Otherwise it starts an async login with the active account. LoginHelper and
 * SiteProvider events come back through observers added in init and removed in onCleared. They
 * then drive routes on navigationData or error dialogs on dialogLiveData, and each event calls
 * notifyChange so the bound progress visibility is re-read.
 */
package com.dortedex.avhs

import android.view.View

import androidx.databinding.Bindable

import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.analytics.AnalyticsIdentifier
import com.dortedex.avhs.analytics.LoginMode
import com.dortedex.avhs.cameraoverview.SiteProvider
import com.dortedex.avhs.dialogs.DialogManager
import com.dortedex.avhs.login.LoginHelper
import com.dortedex.avhs.navigation.GuardianViewModel
import com.dortedex.avhs.navigation.NavigationHelper
import com.dortedex.avhs.repositories.SiteRepository
import com.dortedex.avhs.storage.AccountsPrefsHelper
import com.dortedex.avhs.storage.SessionPrefsHelper
import com.dortedex.lib.log.AxisLog

import java.util.Observable
import java.util.Observer

class StartViewModel(private val loginHelper: LoginHelper = LoginHelper(),
                          private val siteProvider: SiteProvider = SiteProvider()): GuardianViewModel() {

    /**
     * Set on the first startBackgroundFlow call and never reset, so the flow runs at most once per
     * view model.
     */
    private var isPerformingBackgroundFlow = false

    /**
     * The cast assumes every notification from LoginHelper carries a HelperEvent as its argument.
     */
    private val loginHelperObserver = object: Observer {
        override fun update(observable: Observable?, o: Any?) {
            handleLoginHelperEvent(o as LoginHelper.HelperEvent)
            notifyChange()
        }
    }

    private val siteProviderObserver = object: Observer {
        override fun update(observable: Observable?, o: Any?) {
            handleProviderEvent(o as SiteProvider.ProviderEvent)
            notifyChange()
        }
    }

    /**
     * Fixed in init: true only for LIVEVIEW or PLAYBACK links. It gates both the progress
     * indicator and the replacement of the active account.
     */
    private var isProcessingLiveOrPlaybackLink = false

    init {
        val linkHandler = LinkSessionHandler.currentInstance()
        isProcessingLiveOrPlaybackLink = when (linkHandler?.type) {
            URIType.LIVEVIEW -> true
            URIType.PLAYBACK -> true
            else ->  false
        }
        loginHelper.addObserver(loginHelperObserver)
        siteProvider.addObserver(siteProviderObserver)
    }

    /**
     * Example: a plain launch with no link gives GONE even while login runs; a live-view link
     * gives VISIBLE until both the login request and the site refresh stop.
     */
    @Bindable
    fun getProgressVisibility(): Int {
        return if (isProcessingLiveOrPlaybackLink && (loginHelper.isPerformingRequest() || siteProvider.isRefreshing())) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun startBackgroundFlow() {
        if (isPerformingBackgroundFlow) return
        isPerformingBackgroundFlow = true

        LinkSessionHandler.currentInstance()?.let {
            AxisLog.d("App started via ${it.type} link.")
        }

        // CREDENTIALS links go to add-account without logging in. UNKNOWN links show the
        // faulty-link dialog. Any other type, or no link at all, continues to the login below.
        when (LinkSessionHandler.currentInstance()?.type) {
            URIType.CREDENTIALS -> {
                AxisLog.d("Start add account flow.")
                navigationData.postValue(NavigationHelper.ROUTE_ADD_ACCOUNT)
                return
            }
            URIType.UNKNOWN -> {
                handleFallback()
                return
            }
            else -> {
            }
        }

        val sessionPrefs = SessionPrefsHelper.getInstance()

        if (isProcessingLiveOrPlaybackLink) {
            val account = LinkSessionHandler.currentInstance().account
            AxisLog.d("Account received from link: $account")
            // Looks up the link's account by uniqueId; a null result ends in the wrong-credentials
            // dialog and then the fallback route.
            val accountFromDatabase = AccountsPrefsHelper.getInstance().getAccount(account?.uniqueId)
            if (accountFromDatabase == null) {
                AxisLog.d("Found no matching account in database, or an account that's not logged in")
                handleFallback()
                return
            }
            AxisLog.d("Found matching account in database: $accountFromDatabase")

            // Replace the active account since this is a live or playback link.
            sessionPrefs.clearAsync()
            sessionPrefs.activeAccount = accountFromDatabase
        }

        // The "login" measurement starts before the async call; the matching success or failure is
        // logged in handleLoginHelperEvent.
        AnalyticsAPI.startMeasuring("login")
        // Either the account just taken from the link or the one stored from an earlier session.
        val activeAccount = sessionPrefs.activeAccount
        loginHelper.performLoginProcedureAsync(activeAccount.providerAddress,
                activeAccount.username, activeAccount.password)
    }

    override fun onCleared() {
        super.onCleared()
        loginHelper.deleteObserver(loginHelperObserver)
        siteProvider.deleteObserver(siteProviderObserver)
    }

    private fun handleLoginHelperEvent(event: LoginHelper.HelperEvent) {
        when (event) {
            LoginHelper.HelperEvent.PERFORMING_LOGIN_PROCEDURE -> {
                // Wait until the login procedure has finished.
            }
            LoginHelper.HelperEvent.LOGIN_PROCEDURE_SUCCESSFUL -> {
                AnalyticsAPI.logLoginSuccess(LoginMode.BACKGROUND)

                // While a link session still exists, its site id decides the route, and the return
                // below skips the normal route.
                val linkHandler = LinkSessionHandler.currentInstance()
                // Check if we're starting the app via a link that specifies a site id
                linkHandler?.let {
                    val siteId = linkHandler.siteId
                    val site = SiteRepository.findSite(siteId)
                    if (site != null) {
                        val sessionPrefs = SessionPrefsHelper.getInstance()
                        sessionPrefs.selectedSiteId = site.siteId
                        // Navigation waits for the refresh outcome in handleProviderEvent.
                        siteProvider.refreshSiteAsync(site)
                    } else {
                        populateFaultyLinkDialog(R.string.deep_link_site_not_found, linkHandler.type) {
                            navigationData.postValue(NavigationHelper.ROUTE_SITES_CLEAR_TOP)
                        }
                    }
                    return
                }

                // We have successfully logged in. Continue to the next screen.
                val sessionPrefs = SessionPrefsHelper.getInstance()
                // With no link, a stored site that is still found opens the camera overview;
                // otherwise the site list opens.
                val site = SiteRepository.findSite(sessionPrefs.selectedSiteId)

                navigationData.postValue(if (site == null) NavigationHelper.ROUTE_SITES_CLEAR_TOP else NavigationHelper.ROUTE_CAMERA_OVERVIEW)
            }
            else -> {
                // Any event other than the two above counts as a failure and is logged with that
                // event before the fallback.
                AnalyticsAPI.logLoginFailed(LoginMode.BACKGROUND, event)
                handleFallback()
            }
        }
    }

    private fun handleProviderEvent(event: SiteProvider.ProviderEvent) {
        when (event) {
            // Nothing to route yet; the progress indicator follows siteProvider.isRefreshing()
            // through notifyChange.
            SiteProvider.ProviderEvent.SITE_REFRESH_STARTED -> {
            }
            SiteProvider.ProviderEvent.SITE_REFRESH_SUCCESS -> {
                navigationData.postValue(NavigationHelper.ROUTE_CAMERA_OVERVIEW)
            }
            else -> {
                // Any refresh outcome other than success falls back to the site list.
                navigationData.postValue(NavigationHelper.ROUTE_SITES_CLEAR_TOP)
            }
        }
    }

    private fun handleFallback() {
        val linkHandler = LinkSessionHandler.currentInstance()
        linkHandler?.let {
            // Live-view and playback links get the wrong-credentials message, and every other link
            // type gets the faulty-link message. Either way, routeFallback runs only when the
            // dialog's callback fires.
            val dialogStringId = when (linkHandler.type) {
                URIType.LIVEVIEW -> R.string.deep_link_wrong_credentials
                URIType.PLAYBACK -> R.string.deep_link_wrong_credentials
                else -> R.string.deep_link_faulty_link
            }
            populateFaultyLinkDialog(dialogStringId, linkHandler.type) {
                routeFallback()
            }
        } ?: routeFallback()
    }

    private fun populateFaultyLinkDialog(messageResource: Int, event: AnalyticsIdentifier, callback: ()->Unit) {
        // Every faulty-link dialog calls LinkSessionHandler.destroy(false) before the dialog is
        // posted.
        LinkSessionHandler.destroy(false)
        dialogLiveData.postValue(DialogManager.OKDialogData(R.string.app_default_error_title, messageResource, event, callback, false))
    }

    private fun routeFallback() {
        // We should go to the accounts screen or the add accounts screen.
        val accountsPrefs = AccountsPrefsHelper.getInstance()
        // With no saved accounts, the add-account screen opens; with at least one, the accounts
        // list opens.
        navigationData.postValue(if (accountsPrefs.accounts.isEmpty()) NavigationHelper.ROUTE_ADD_ACCOUNT else NavigationHelper.ROUTE_ACCOUNTS)
    }

}
