package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.R;

/**
 * Dialog fragment with one OK button. Its state lives in plain fields set by newInstance, not in
 * fragment arguments, so it relies on setRetainInstance to keep the same object across
 * configuration changes.
 */
public class OkDialogSupportFragment extends DialogFragment {

    protected String title;
    protected String message;
    protected DialogInterface.OnClickListener dismissCallback;
    protected boolean cancelOnTouchOutside;
    /**
     * Used when no dismiss callback is given, so that tapping OK always closes the fragment, not
     * only the dialog window.
     */
    protected final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The builder reads the fields at creation time, so changing title, message or callbacks
        // after show has no effect until the dialog is created again.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.app_ok),
                        dismissCallback != null ? dismissCallback : defaultDismissCallback).create();
        // Applied after create because this flag is set on the dialog itself, not on the builder.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /**
     * Clears the dialog's dismiss message before the view is destroyed.
     * 
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // A retained fragment keeps its dialog across rotation; clearing the dismiss message
            // keeps the dialog from being dismissed when its window is torn down with the old
            // view.
            dialog.setDismissMessage(null);
        }
        // The message is cleared before super runs, because super may dismiss the dialog.
        super.onDestroyView();
    }

    /**
     * Launch an instance of {@link OkDialogSupportFragment} and show it.
     * 
     * @param title
     *            Dialog title, can be null in which case no title is displayed.
     * @param message
     *            Message to show in the {@link OkDialogSupportFragment}.
     * @param tag
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param fragmentManager
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param cancelOnTouchOutside
     *            set whether the dialog should be canceled when touched outside of window bounds
     * @param dismissCallback
     *            is called when the OK button is clicked, can be null in which case the default
     *            dismiss callback will be used.
     * @return true if the dialog is shown, false if it could not be shown.
     */
    public static boolean showDialog(final String title, final String message, final String tag,
            final FragmentManager fragmentManager, final boolean cancelOnTouchOutside,
            final DialogInterface.OnClickListener dismissCallback) {
        OkDialogSupportFragment dialog = newInstance(title, message, dismissCallback, cancelOnTouchOutside);
        try {
            // show commits a fragment transaction, which throws IllegalStateException after the
            // activity state has been saved.
            dialog.show(fragmentManager, tag);
        } catch (IllegalStateException ile) {
            AxisLog.e("Dialog couldn't be shown, activity was most likely destroyed", ile);
            // Callers get false rather than a crash; the fragment is then never added.
            return false;
        }
        return true;
    }

    /**
     * Launch an instance of {@link OkDialogSupportFragment} and show it.
     * 
     * @param title
     *            Dialog title, can be null in which case no title is displayed.
     * @param message
     *            Message to show in the {@link OkDialogSupportFragment}.
     * @param tag
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param fragmentManager
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param dismissCallback
     *            is called when the OK button is clicked, can be null in which case the default
     *            dismiss callback will be used.
     * @return true if the dialog is shown, false if it could not be shown.
     */
    public static boolean showDialog(final String title, final String message, final String tag,
            final FragmentManager fragmentManager, final DialogInterface.OnClickListener dismissCallback) {
        // Defaults to letting a touch outside the dialog cancel it.
        return showDialog(title, message, tag, fragmentManager, true, dismissCallback);
    }

    /**
     * Launch an instance of {@link OkDialogSupportFragment} and show it.
     * 
     * @param title
     *            OK Dialog title, can be null in which case no title is displayed.
     * @param message
     *            Message to show in the {@link OkDialogSupportFragment}.
     * @param tag
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param fragmentManager
     *            to launch the {@link OkDialogSupportFragment} with.
     * @return true if the dialog is shown, false if it could not be shown.
     */
    public static boolean showDialog(final String title, final String message, final String tag,
            final FragmentManager fragmentManager) {
        return showDialog(title, message, tag, fragmentManager, null);
    }

    /**
     * Launch an instance of {@link OkDialogSupportFragment} and show it.
     * 
     * @param message
     *            Message to show in the {@link OkDialogSupportFragment}.
     * @param tag
     *            to launch the {@link OkDialogSupportFragment} with.
     * @param fragmentManager
     *            to launch the {@link OkDialogSupportFragment} with.
     * @return true if the dialog is shown, false if it could not be shown.
     */
    public static boolean showDialog(final String message, final String tag, final FragmentManager fragmentManager) {
        return showDialog(null, message, tag, fragmentManager, null);
    }

    /**
     * Create a new instance of {@link OkDialogSupportFragment} and return it.
     * 
     * @param title
     *            OK Dialog title, can be null in which case no title is displayed.
     * @param message
     *            Message to show in the {@link OkDialogSupportFragment}.
     * @param dismissCallback
     *            is called when the OK button is clicked, can be null.
     * @param cancelOnTouchOutside
     *            set whether the dialog should be canceled when touched outside of window bounds
     * @return a new instance of {@link OkDialogSupportFragment}.
     */
    private static OkDialogSupportFragment newInstance(final String title, final String message,
            final DialogInterface.OnClickListener dismissCallback, final boolean cancelOnTouchOutside) {
        OkDialogSupportFragment fragment = new OkDialogSupportFragment();
        // Retention is what keeps the plain fields alive; without it, a recreated fragment would
        // be built by the framework with null title, message and callbacks.
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.dismissCallback = dismissCallback;
        fragment.cancelOnTouchOutside = cancelOnTouchOutside;
        return fragment;
    }

}
