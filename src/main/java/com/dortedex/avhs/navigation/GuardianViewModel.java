/*
 * Base for screen view models. It exposes one-shot navigation and dialog events as LiveData for
 * screens to observe, and it moves every change notification onto the main thread. Subclasses post
 * to navigationData and dialogLiveData rather than acting on views.
 */
package com.dortedex.avhs.navigation;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.dortedex.avhs.ObservableViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsIdentifier;
import com.dortedex.avhs.dialogs.DialogManager;
import com.dortedex.avhs.login.LogoutHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class GuardianViewModel extends ObservableViewModel {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the inherited notifyChange, which the override below reaches only through this posted
     * runnable.
     */
    private final Runnable notifyChangeRunnable = new Runnable() {
        @Override
        public void run() {
            GuardianViewModel.super.notifyChange();
        }
    };

    public final SingleLiveEvent<NavigationBundle> navigationData = new SingleLiveEvent<>();
    protected final SingleLiveEvent<DialogManager.DialogData> dialogLiveData = new SingleLiveEvent<>();

    public LiveData<NavigationBundle> getNavigationData() {
        return navigationData;
    }

    public LiveData<DialogManager.DialogData> getDialogLiveData() {
        return dialogLiveData;
    }

    @Override
    public void notifyChange() {
        // Posting makes this callable from any thread; observers are notified later on the main
        // looper, not during this call.
        mainHandler.post(notifyChangeRunnable);
    }

    protected void triggerNotAuthenticatedDialog(AnalyticsIdentifier identifier) {
        dialogLiveData.postValue(new DialogManager.OKDialogData(
                R.string.app_default_error_title, R.string.app_d_background_login_failed_message,
                identifier,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        LogoutHelper.logOutFromSession();
                        navigationData.postValue(NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
                        return null;
                    }
                },
                false));
    }
}
