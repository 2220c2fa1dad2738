/*
 * Shows a framework-fragment alert dialog with a title, a single-choice radio list and one
 * positive button, and hands the chosen row index to a caller's listener when that button is
 * pressed. showDialog fills the instance fields, marks the fragment retained and shows it, and
 * onCreateDialog later builds the dialog from those fields. The radio listener writes selectedItem
 * and the positive listener reads it, so the callback receives the last tapped row, or the
 * starting selection if no row was tapped.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * {@link DialogFragment} with a list from which only one item can be selected.
 */
public class SingleChoiceDialogFragment extends DialogFragment {

    private String title;
    private String message;
    private CharSequence[] singleChoiceItems;
    private int selectedItem;
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;

    /**
     * Keeps its own copy of the tapped row, because the positive button's handler reports this
     * value rather than querying the list.
     */
    private final DialogInterface.OnClickListener onRadioButtonSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            selectedItem = which;
        }
    };

    private final DialogInterface.OnClickListener onPositiveButtonClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Forwards the stored row index in place of the button id that arrives in which, so
            // the listener's second argument is a list position or -1; the listener is invoked
            // directly, so showDialog needs a non-null callback.
            positiveButtonListener.onClick(dialog, selectedItem);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message is set only when there are no items, since an AlertDialog shows a message
        // instead of a list; a selectedItem of -1 leaves every radio button unchecked.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(singleChoiceItems == null || singleChoiceItems.length == 0 ? message : null)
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
            // Because the instance is retained, clearing the dismiss message stops the view
            // teardown on a configuration change from dismissing the dialog and removing the
            // fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public static boolean showDialog(String title, String message, CharSequence[] choiceItems, int initiallySelectedItem,
                                     String positiveButtonText, DialogInterface.OnClickListener callback,
                                     FragmentManager fragmentManager, String tag) {
        SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
        dialog.setRetainInstance(true);
        dialog.title = title;
        dialog.message = message;
        dialog.singleChoiceItems = choiceItems;
        // Indexes at or past the end become -1, meaning nothing is preselected: with three items,
        // 1 stays 1 while 3 or 7 become -1; choiceItems must be non-null since its length is read
        // here.
        dialog.selectedItem = choiceItems.length <= initiallySelectedItem ? -1 : initiallySelectedItem;
        dialog.positiveButtonText = positiveButtonText;
        dialog.positiveButtonListener = callback;
        try {
            // show throws IllegalStateException when the manager can no longer commit, and that
            // case is turned into a false result.
            dialog.show(fragmentManager, tag);
        } catch (IllegalStateException ile) {
            // Activity might have been destroyed
            return false;
        }
        return true;
    }
}
