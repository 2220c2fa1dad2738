/*
 * Declares the values an info view reads when it is bound, and the handler it calls when the user
 * asks to retry.
 */
package com.dortedex.avhs;

import android.view.View;

/**
 * A view model that backs the shared info_view layout.
 */
public interface InfoViewViewModel {
    int getInfoViewVisibility();

    String getInfoViewText();

    int getInfoViewIconVisibility();

    int getInfoViewRetryButtonVisibility();

    int getInfoViewTintColor();

    void onRetryButtonClicked(View view);
}
