/*
 * Validates the provider address and username, then starts an asynchronous password-reset request
 * through the public client and reports each outcome to observers as a HelperEvent. Each event is
 * stored in latestEvent on the calling thread, and observers are then notified on the UI thread.
 * This lets isResettingPassword reflect the newest event while that notification is still queued.
 * All requests share one cancellation source until cancel() discards it, and the next reset then
 * creates a fresh one.
 */
package com.dortedex.avhs.resetpassword;

import android.webkit.URLUtil;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.PublicAsyncClient;
import com.dortedex.avhs.helpers.Validator;
import com.dortedex.lib.log.AxisLog;

import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.Callable;

public class ResetPasswordHelper extends Observable {
    private final PublicAsyncClient publicAsyncClient;
    private CancellationTokenSource cts;

    public enum HelperEvent implements AnalyticsIdentifier {
        /**
         * Only RESETTING_PASSWORD marks a request in flight. The three INVALID_ events reject
         * input before any request starts, and the rest end a request.
         */
        RESETTING_PASSWORD, RESET_PASSWORD_SUCCESS, RESET_PASSWORD_FAILED, INVALID_SCHEME, INVALID_PROVIDER, INVALID_USERNAME, CANCELLED;

        @Override
        public String analyticsIdentifier() {
            // The analytics id is the lowercase constant name, e.g. INVALID_SCHEME gives
            // "invalid_scheme". Locale.US keeps the result the same on every device locale.
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * Written by setChangedAndNotifyObservers before the UI-thread notification runs, and read by
     * isResettingPassword.
     */
    private HelperEvent latestEvent;

    ResetPasswordHelper() {
        publicAsyncClient = new PublicAsyncClient();
    }

    ResetPasswordHelper(PublicAsyncClient publicAsyncClient) {
        this.publicAsyncClient = publicAsyncClient;
    }

    /**
     * The checks stop at the first failure, so a plain http URL reports INVALID_SCHEME before
     * address validity is tested. The email is passed on without a check here.
     */
    void resetPassword(String providerAddress, String username, String email) {
        if (URLUtil.isHttpUrl(providerAddress)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_SCHEME);
        } else if (!Validator.isAddressValid(providerAddress)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_PROVIDER);
        } else if (!Validator.isUsernameValid(username)) {
            setChangedAndNotifyObservers(HelperEvent.INVALID_USERNAME);
        } else {
            setChangedAndNotifyObservers(HelperEvent.RESETTING_PASSWORD);

            CancellationToken cancellationToken = getCancellationToken();

            // The continuation runs on success, failure and cancellation alike. Cancellation is
            // tested first, so a cancelled task reports CANCELLED and not RESET_PASSWORD_FAILED.
            publicAsyncClient.resetPassword(providerAddress, username, email, cancellationToken)
                    .continueWith(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) {
                            HelperEvent event = HelperEvent.RESET_PASSWORD_SUCCESS;

                            if (task.isCancelled()) {
                                event = HelperEvent.CANCELLED;
                            } else if (task.isFaulted()) {
                                event = HelperEvent.RESET_PASSWORD_FAILED;
                                // The return value is ignored, and the call is made only for its
                                // side effects.
                                ApiError.logAndGetSuitableApiError(task.getError());
                            }

                            setChangedAndNotifyObservers(event);

                            return null;
                        }
                    });
        }
    }

    boolean isResettingPassword() {
        return latestEvent == HelperEvent.RESETTING_PASSWORD;
    }

    /**
     * Cancels every request holding the current token. It then drops the source so that later
     * requests do not receive an already-cancelled token.
     */
    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    /**
     * Creates the source lazily, so all requests started between two cancel() calls share one
     * token.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * setChanged must run in the same task as notifyObservers, because Observable notifies only
     * when its changed flag is set and then clears the flag. Posting to UI_THREAD_EXECUTOR makes
     * observers run on the main thread.
     */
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
}
