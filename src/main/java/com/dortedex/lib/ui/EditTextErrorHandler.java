/*
 * Shows an error on a TextInputLayout and its EditText only after a delay, and clears it on
 * request. Each request replaces the pending runnable on a Handler tied to the constructing
 * thread's looper. As a result, only the latest text appears, and only if no newer request or hide
 * arrives within the delay.
 */
package com.dortedex.lib.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class EditTextErrorHandler {

    private static final long STANDARD_ERROR_TEXT_DELAY_MILLIS = 500;
    private static final String EMPTY_STRING_VALUE = "";


    private final Handler errorTextHandler = new Handler();
    /**
     * Starts as a runnable for an empty string, so removeCallbacks has a non-null target even
     * before the first request.
     */
    private Runnable errorTextRunnable = createErrorTextRunnable(EMPTY_STRING_VALUE);
    private final TextInputLayout textInputLayout;
    private final EditText editText;
    private final long errorDelay;
    private final Drawable errorIcon;

    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, Drawable errorIcon) {
        this(textInputLayout, editText, STANDARD_ERROR_TEXT_DELAY_MILLIS, errorIcon);
    }

    public EditTextErrorHandler(TextInputLayout textInputLayout, EditText editText, long errorDelay,
                                Drawable errorIcon) {
        super();
        this.textInputLayout = textInputLayout;
        this.editText = editText;
        this.errorDelay = errorDelay;
        this.errorIcon = errorIcon;
        // EditText.setError with a drawable expects the drawable's bounds to be set already; the
        // intrinsic size is used here.
        this.errorIcon.setBounds(0, 0, this.errorIcon.getIntrinsicWidth(), this.errorIcon.getIntrinsicHeight());
    }

    public void showErrorTextAfterDelay(String errorText, long errorDelay) {
        // Cancels any pending error, so rapid successive calls show only the last text.
        errorTextHandler.removeCallbacks(errorTextRunnable);
        errorTextRunnable = createErrorTextRunnable(errorText);
        errorTextHandler.postDelayed(errorTextRunnable, errorDelay);
    }

    public void showErrorTextAfterDelay(String errorText) {
        showErrorTextAfterDelay(errorText, errorDelay);
    }

    public void hideErrorText() {
        // Cancels the pending error first; otherwise it could reappear after being cleared.
        errorTextHandler.removeCallbacks(errorTextRunnable);
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
        editText.setError(null);
    }

    private Runnable createErrorTextRunnable(final String errorText) {
        return new Runnable() {
            @Override
            public void run() {
                textInputLayout.setError(errorText);
                editText.setError(errorText, errorIcon);
            }
        };
    }

}
