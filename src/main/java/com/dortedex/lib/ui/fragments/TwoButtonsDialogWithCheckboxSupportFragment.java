/*
 * Shows the parent's two-button androidx dialog with a labelled checkbox added as the dialog's
 * custom view, reporting check changes to an optional listener. It reuses the parent's fields,
 * default builder, dismissing fallback and show helper, storing only the checkbox label and
 * listener itself. The shortest showDialog overload supplies a null title, the next supplies null
 * callbacks, and the full one builds a retained instance and shows it; onCreateDialog later
 * inflates the checkbox and attaches it to the parent's builder.
 */
package com.dortedex.lib.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.ui.R;

public class TwoButtonsDialogWithCheckboxSupportFragment extends TwoButtonsDialogSupportFragment {
    /**
     * Receives each checked-state change; when null, the checkbox has no listener.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxCallback;
    private String checkBoxLabel;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A fresh checkbox view is inflated on every dialog creation, so its checked state starts
        // from the layout rather than carrying over from an earlier dialog.
        View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        // Passing a null listener simply leaves the checkbox without one.
        checkBox.setOnCheckedChangeListener(checkBoxCallback);
        checkBox.setText(checkBoxLabel);
        // Starts from the parent's builder so both buttons keep their listener or dismissing
        // fallback, then adds the checkbox as the custom view.
        return getDefaultDialogBuilder().setView(checkBoxView).create();
    }

    public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String checkboxLabel, final String tag,
                                     final FragmentManager fragmentManager, final DialogInterface.OnClickListener positiveCallback,
                                     final DialogInterface.OnClickListener negativeCallback, final CompoundButton.OnCheckedChangeListener checkBoxCallback) {
        DialogFragment dialog = newInstance(title, message, positiveButtonLabel, negativeButtonLabel, checkboxLabel, positiveCallback, negativeCallback, checkBoxCallback);
        // Goes through the parent's helper, so a manager that cannot commit yields a logged false
        // instead of an exception.
        return show(dialog, fragmentManager, tag);
    }

    public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String checkboxLabel,
                                     final String tag, final FragmentManager fragmentManager) {
        // All three callbacks become null, so both buttons dismiss and checkbox changes go
        // unreported.
        return showDialog(title, message, positiveButtonLabel, negativeButtonLabel, checkboxLabel, tag, fragmentManager, null, null, null);
    }

    public static boolean showDialog(final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String checkboxLabel,
                                     final String tag, final FragmentManager fragmentManager) {
        // Chains twice: a null title here, then null callbacks in the next overload, before the
        // full method builds and shows the fragment.
        return showDialog(null, message, positiveButtonLabel, negativeButtonLabel, checkboxLabel, tag, fragmentManager);
    }

    private static TwoButtonsDialogWithCheckboxSupportFragment newInstance(final String title, final String message, final String positiveButtonLabel,
                                                                           final String negativeButtonLabel, final String checkboxLabel,
                                                                           final DialogInterface.OnClickListener positiveCallback, final DialogInterface.OnClickListener negativeCallback,
                                                                           final CompoundButton.OnCheckedChangeListener checkBoxCallback) {
        TwoButtonsDialogWithCheckboxSupportFragment fragment = new TwoButtonsDialogWithCheckboxSupportFragment();
        // Retained so the fields, set directly instead of through arguments, survive configuration
        // changes.
        fragment.setRetainInstance(true);
        fragment.title = title;
        fragment.message = message;
        fragment.positiveButtonLabel = positiveButtonLabel;
        fragment.negativeButtonLabel = negativeButtonLabel;
        // The checkbox label is the only text stored in this class; the title, message and button
        // labels go into the parent's package-private fields.
        fragment.checkBoxLabel = checkboxLabel;
        fragment.positiveCallback = positiveCallback;
        fragment.negativeCallback = negativeCallback;
        fragment.checkBoxCallback = checkBoxCallback;
        return fragment;
    }
}
