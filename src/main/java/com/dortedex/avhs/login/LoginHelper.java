package com.dortedex.avhs.login;

import android.webkit.URLUtil;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiClient;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.data.Account;
import com.dortedex.avhs.data.ServerInfo;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.helpers.Validator;
import com.dortedex.avhs.notifications.remote.FcmTokenRegistrar;
import com.dortedex.avhs.repositories.SiteRepository;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.Callable;

/**
 * Validates the input, checks the server version, logs in and fetches the sites. Only a complete
 * login replaces the shared client and the stored session. Each outcome reaches observers as a
 * HelperEvent on the UI thread.
 */
public class LoginHelper extends Observable {

    public enum HelperEvent implements AnalyticsIdentifier {
        PERFORMING_LOGIN_PROCEDURE, LOGIN_PROCEDURE_SUCCESSFUL, LOGIN_PROCEDURE_FAILED, CANCELLED,
        INVALID_PROVIDER, INVALID_SCHEME, INVALID_USERNAME, NOT_AUTHENTICATED, INVALID_SERVER_VERSION,
        SSL_ERROR, CONNECTIVITY_ERROR;

        @Override
        public String analyticsIdentifier() {
            return name().toLowerCase(Locale.US);
        }
    }

    private CancellationTokenSource cts;
    private HelperEvent latestEvent;

    /**
     * The returned task fails when the login does, so callers can chain on its success.
     */
    public Task<Void> performLoginProcedureAsync(final String providerAddress, final String username, final String password) {
        HelperEvent invalidInput = URLUtil.isHttpUrl(providerAddress) ? HelperEvent.INVALID_SCHEME
                : !Validator.isAddressValid(providerAddress) ? HelperEvent.INVALID_PROVIDER
                : !Validator.isUsernameValid(username) ? HelperEvent.INVALID_USERNAME : null;
        if (invalidInput != null) {
            setChangedAndNotifyObservers(invalidInput);
            return Task.forError(new ApiErrorException(ApiError.BAD_REQUEST, invalidInput.name()));
        }

        setChangedAndNotifyObservers(HelperEvent.PERFORMING_LOGIN_PROCEDURE);
        final CancellationToken token = getCancellationToken();

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ApiClient apiClient = new ApiClient(providerAddress);
                String serverVersion = apiClient.retrieveApiVersion(token).getVersion();
                if (!ServerInfo.isServerVersionValid(Version.fromStringAllowUnknownVersion(serverVersion))) {
                    throw new InvalidServerVersionException(serverVersion);
                }
                apiClient.login(username, password, token);
                List<Site> sites = apiClient.retrieveSites(token);

                Account account = new Account(providerAddress, username, password);
                ApiClient.shared = apiClient;
                SessionPrefsHelper.getInstance().setActiveAccount(account);
                SessionPrefsHelper.getInstance().setGuardianVersion(serverVersion);
                AccountsPrefsHelper.getInstance().addUpdateAccount(account);
                SiteRepository.updateSites(sites);
                return null;
            }
        }, token).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                HelperEvent event = getEvent(task, token);
                if (event == HelperEvent.LOGIN_PROCEDURE_SUCCESSFUL) {
                    // Push registration runs on its own; its outcome does not affect the login.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() {
                            FcmTokenRegistrar.INSTANCE.registerToken();
                            return null;
                        }
                    });
                }
                setChangedAndNotifyObservers(event);
                return task;
            }
        });
    }

    public boolean isPerformingRequest() {
        return latestEvent == HelperEvent.PERFORMING_LOGIN_PROCEDURE;
    }

    public synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    private HelperEvent getEvent(Task<Void> task, CancellationToken token) {
        if (task.isCancelled() || token.isCancellationRequested()) {
            return HelperEvent.CANCELLED;
        }
        if (!task.isFaulted()) {
            return HelperEvent.LOGIN_PROCEDURE_SUCCESSFUL;
        }
        if (task.getError() instanceof InvalidServerVersionException) {
            AxisLog.w(task.getError().getMessage());
            return HelperEvent.INVALID_SERVER_VERSION;
        }
        switch (ApiError.logAndGetSuitableApiError(task.getError())) {
            case NOT_AUTHENTICATED:
                return HelperEvent.NOT_AUTHENTICATED;
            case SSL_EXCEPTION:
                return HelperEvent.SSL_ERROR;
            case CONNECTIVITY_ERROR:
                return HelperEvent.CONNECTIVITY_ERROR;
            case CANCELLED:
                return HelperEvent.CANCELLED;
            default:
                return HelperEvent.LOGIN_PROCEDURE_FAILED;
        }
    }

    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    private void setChangedAndNotifyObservers(final HelperEvent event) {
        latestEvent = event;

        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers(event);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static class InvalidServerVersionException extends Exception {
        InvalidServerVersionException(String version) {
            super("Server version not supported: " + version);
        }
    }
}
