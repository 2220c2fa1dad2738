/*
 * Offers the same single-choice dialog for androidx fragment managers: a title, a radio list, one
 * positive button, and a listener that receives the selected row. The static showDialog stores
 * every setting in instance fields on a retained fragment and shows it, and onCreateDialog reads
 * them back into an AlertDialog. selectedItem starts as the clamped initial choice, is overwritten
 * by each radio tap, and is what the positive button passes on.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SingleChoiceDialogSupportFragment extends DialogFragment {

    private String title;
    private String message;
    private CharSequence[] singleChoiceItems;
    private int selectedItem;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;

    private final DialogInterface.OnClickListener onRadioButtonSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Overwrites the starting selection; the positive handler later reads this field, not
            // the list's own checked state.
            selectedItem = which;
        }
    };

    private final DialogInterface.OnClickListener onPositiveButtonClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Replaces the button id in which with the remembered row index, so the caller gets a
            // position or -1; no null check guards the listener, so a non-null one must be
            // supplied.
            positiveButtonListener.onClick(dialog, selectedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(singleChoiceItems != null && singleChoiceItems.length > 0 ? null : message)
                .setPositiveButton(positiveButtonText, onPositiveButtonClicked)
                .setSingleChoiceItems(singleChoiceItems, selectedItem, onRadioButtonSelected)
                .create();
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
            // With a retained instance, a dismiss message left in place would be sent as the view
            // is torn down, dismissing the dialog on a configuration change.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public static boolean showDialog(String title, String message,
                                     CharSequence[] choiceItems, int initiallySelectedItem,
                                     String positiveButtonText, DialogInterface.OnClickListener positiveButtonCallback,
                                     FragmentManager fragmentManager, String tag) {
        SingleChoiceDialogSupportFragment dialog = new SingleChoiceDialogSupportFragment();
        dialog.setRetainInstance(true);
        dialog.title = title;
        dialog.message = message;
        dialog.singleChoiceItems = choiceItems;
        // Clamps out-of-range starts to -1 so no row is checked: for two items, 0 and 1 pass
        // through and 2 becomes -1; a null choiceItems fails here on the length read.
        dialog.selectedItem = choiceItems.length <= initiallySelectedItem ? -1 : initiallySelectedItem;
        dialog.positiveButtonText = positiveButtonText;
        dialog.positiveButtonListener = positiveButtonCallback;
        try {
            // A manager that has already saved its state makes show throw, which this method
            // reports as false.
            dialog.show(fragmentManager, tag);
        } catch (IllegalStateException ile) {
            // Activity might have been destroyed
            return false;
        }
        return true;
    }
}
