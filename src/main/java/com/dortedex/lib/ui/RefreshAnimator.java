/*
 * Replaces a menu item's view with a spinning progress wheel while a refresh runs, and restores it
 * afterwards. The item is disabled while spinning. isRefreshing turns repeated show or hide calls
 * into no-ops, and a null item makes both do nothing. With a nonzero timeout, show also posts a
 * runnable on the main looper that calls hide after that many milliseconds, and hide cancels it.
 */
package com.dortedex.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

public class RefreshAnimator {
    /**
     * Zero turns the timeout off, and no Handler is created.
     */
    private static final int NO_ENABLE_MENU_ITEM_TIMEOUT = 0;

    private MenuItem refreshMenuItem;
    private View refreshActionView;
    private ProgressWheel progressWheel;
    private boolean isRefreshing;

    private Handler handler;
    private Runnable enableMenuItemRunnable;
    private int enableMenuItemTimeout;

    public RefreshAnimator(Context context, MenuItem refreshMenuItem) {
        this(context, refreshMenuItem, NO_ENABLE_MENU_ITEM_TIMEOUT);
    }

    public RefreshAnimator(Context context, MenuItem refreshMenuItem, int enableMenuItemTimeout) {
        this.refreshMenuItem = refreshMenuItem;
        this.enableMenuItemTimeout = enableMenuItemTimeout;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused for every show.
        refreshActionView = inflater.inflate(R.layout.action_view_refresh, null);
        progressWheel = (ProgressWheel) refreshActionView.findViewById(R.id.login_progress_wheel);

        if (isUsingTimeoutToEnableMenuItem()) {
            // Created only when a timeout is set; every use of handler sits behind the same check.
            handler = new Handler(context.getMainLooper());
        }
    }

    public void showRefreshAnimation() {
        if (refreshMenuItem != null && !isRefreshing) {
            refreshMenuItem.setActionView(refreshActionView);
            refreshMenuItem.setEnabled(false);
            progressWheel.spin();
            isRefreshing = true;

            if (isUsingTimeoutToEnableMenuItem()) {
                startEnableMenuItemTimer();
            }
        }
    }

    public void hideRefreshAnimation() {
        if (refreshMenuItem != null && isRefreshing) {
            refreshMenuItem.setActionView(null);
            refreshMenuItem.setEnabled(true);
            progressWheel.stopSpinning();
            isRefreshing = false;

            if (isUsingTimeoutToEnableMenuItem()) {
                stopEnableMenuItemTimer();
            }
        }
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void startEnableMenuItemTimer() {
        // Removes any earlier pending runnable before posting a new one.
        stopEnableMenuItemTimer();
        enableMenuItemRunnable = new Runnable() {

            @Override
            public void run() {
                // Runs on the main looper. The hide it triggers also calls
                // stopEnableMenuItemTimer, which removes this already-run runnable.
                hideRefreshAnimation();
            }
        };
        handler.postDelayed(enableMenuItemRunnable, enableMenuItemTimeout);
    }

    private void stopEnableMenuItemTimer() {
        // Null until the first timer starts.
        if (enableMenuItemRunnable != null) {
            handler.removeCallbacks(enableMenuItemRunnable);
        }
    }

    private boolean isUsingTimeoutToEnableMenuItem() {
        return enableMenuItemTimeout != NO_ENABLE_MENU_ITEM_TIMEOUT;
    }
}
