package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.ui.R;

/**
 * A typical {@link androidx.fragment.app.DialogFragment} dialog with a checkbox.
 */
public class OkDialogWithCheckboxSupportFragment extends OkDialogSupportFragment {
    /**
     * Set only through newInstance; if it is null, check changes are not reported.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxCallback;
    private String checkBoxDialogText;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from a container apply; AlertDialog
        // sizes the view itself.
        View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        // The listener is set before setText and before the dialog exists, so it only fires on
        // user changes here, not during setup.
        checkBox.setOnCheckedChangeListener(checkBoxCallback);
        checkBox.setText(checkBoxDialogText);

        // This cast depends on the parent building an AlertDialog; if the parent returns another
        // Dialog type, this line throws ClassCastException.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // setView runs on the created dialog before it is shown. Anything set this way has to be
        // in place before show.
        dialog.setView(checkBoxView);
        return dialog;
    }

    /**
     * @param title           OK Dialog title, can be null in which case no title is displayed.
     * @param message         Message to show in the {@link OkDialogWithCheckboxSupportFragment}.
     * @param checkBoxLabel   Label of the checkbox.
     * @param tag             to launch the {@link OkDialogWithCheckboxSupportFragment} with.
     * @param fragmentManager to launch the {@link OkDialogWithCheckboxSupportFragment} with.
     * @param dismissCallback is called when the OK button is clicked, can be null in which case
     *                        the default dismiss callback will be used.
     * @param checkBoxCallback is called when the checkbox is checked or unchecked
     * @return true if the dialog is shown, false if it could not be shown.
     */
    public static boolean showDialog(final String title,
                                     final String message,
                                     final String checkBoxLabel,
                                     final String tag,
                                     final FragmentManager fragmentManager,
                                     final DialogInterface.OnClickListener dismissCallback,
                                     final CompoundButton.OnCheckedChangeListener checkBoxCallback) {

        OkDialogWithCheckboxSupportFragment dialog = newInstance(title, message, checkBoxLabel, dismissCallback, checkBoxCallback);
        try {
            dialog.show(fragmentManager, tag);
        } catch (IllegalStateException ile) {
            // Unlike the parent, this method does not log a failed show. It only returns false.
            return false;
        }
        return true;
    }

    /**
     * Create a new instance of {@link OkDialogWithCheckboxSupportFragment} and return it.
     *
     * @param title           OK Dialog title, can be null in which case no title is displayed.
     * @param message         Message to show in the {@link OkDialogWithCheckboxSupportFragment}.
     * @param checkBoxLabel   Label of the checkbox.
     * @param dismissCallback is called when the OK button is clicked, can be null.
     * @param checkBoxCallback is called when the checkbox is checked or unchecked
     * @return a new instance of {@link OkDialogWithCheckboxSupportFragment}.
     */
    private static OkDialogWithCheckboxSupportFragment newInstance(final String title, final String message, final String checkBoxLabel,
                                                                   final DialogInterface.OnClickListener dismissCallback,
                                                                   final CompoundButton.OnCheckedChangeListener checkBoxCallback) {
        // cancelOnTouchOutside is never set here, so it keeps the default false and the parent's
        // setCanceledOnTouchOutside(false) applies.
        OkDialogWithCheckboxSupportFragment fragment = new OkDialogWithCheckboxSupportFragment();
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.dismissCallback = dismissCallback;
        fragment.checkBoxCallback = checkBoxCallback;
        fragment.checkBoxDialogText = checkBoxLabel;
        return fragment;
    }
}
