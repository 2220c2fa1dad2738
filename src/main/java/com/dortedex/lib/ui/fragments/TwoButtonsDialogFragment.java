package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A typical {@link android.app.DialogFragment} dialog with two buttons.
 */
public class TwoButtonsDialogFragment extends DialogFragment {

	/**
	 * The fields are not saved in a Bundle, so they live only as long as the instance, which
	 * retention keeps across rotation.
	 */
	private String title;
	private String message;
	private String positiveButtonLabel;
	private String negativeButtonLabel;
	private DialogInterface.OnClickListener positiveCallback;
	private DialogInterface.OnClickListener negativeCallback;
	/**
	 * Either button falls back to dismissing the fragment when it has no callback.
	 */
	private final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}
	};

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// A null label makes the builder leave that button out, so callers can show only one
		// button.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButtonLabel, positiveCallback != null ? positiveCallback : defaultDismissCallback)
				.setNegativeButton(negativeButtonLabel, negativeCallback != null ? negativeCallback : defaultDismissCallback).create();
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
			// Stops the retained dialog from being dismissed together with the destroyed view.
			dialog.setDismissMessage(null);
		}
		// super runs after the message is cleared.
		super.onDestroyView();
	}

	/**
	 * @param title
	 *            Dialog title, can be null in which case no title is displayed.
	 * @param message
	 *            Message to show in the {@link TwoButtonsDialogFragment}.
	 * @param positiveButtonLabel
	 *            Label of the positive button.
	 * @param negativeButtonLabel
	 *            Label of the negative button.
	 * @param tag
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @param fragmentManager
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @param positiveCallback
	 *            is called when the positive button is clicked, can be null in which case the default
	 *            dismiss callback will be used.
	 * @param negativeCallback
	 *            is called when the negative button is clicked, can be null in which case the default
	 *            dismiss callback will be used.
	 * @return true if the dialog is shown, false if it could not be shown.
	 */
	public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String tag,
			final FragmentManager fragmentManager, final DialogInterface.OnClickListener positiveCallback,
			final DialogInterface.OnClickListener negativeCallback) {
		TwoButtonsDialogFragment dialog = newInstance(title, message, positiveButtonLabel, negativeButtonLabel, positiveCallback, negativeCallback);
		try {
			// Fails after onSaveInstanceState; the failure is not logged, only reported through
			// the return value.
			dialog.show(fragmentManager, tag);
		} catch (IllegalStateException ile) {
			return false;
		}
		return true;
	}

	/**
	 * @param title
	 *            Dialog title, can be null in which case no title is displayed.
	 * @param message
	 *            Message to show in the {@link TwoButtonsDialogFragment}.
	 * @param positiveButtonLabel
	 *            Label of the positive button.
	 * @param negativeButtonLabel
	 *            Label of the negative button.
	 * @param tag
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @param fragmentManager
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @return true if the dialog is shown, false if it could not be shown.
	 */
	public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String tag,
			final FragmentManager fragmentManager) {
		// Passing null callbacks makes both buttons only dismiss the dialog.
		return showDialog(title, message, positiveButtonLabel, negativeButtonLabel, tag, fragmentManager, null, null);
	}

	/**
	 * Launch an instance of {@link TwoButtonsDialogFragment} and show it.
	 * 
	 * @param message
	 *            Message to show in the {@link TwoButtonsDialogFragment}.
	 * @param positiveButtonLabel
	 *            Label of the positive button.
	 * @param negativeButtonLabel
	 *            Label of the negative button.
	 * @param tag
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @param fragmentManager
	 *            to launch the {@link TwoButtonsDialogFragment} with.
	 * @return true if the dialog is shown, false if it could not be shown.
	 */
	public static boolean showDialog(final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String tag,
			final FragmentManager fragmentManager) {
		// A null title shows no title.
		return showDialog(null, message, positiveButtonLabel, negativeButtonLabel, tag, fragmentManager, null, null);
	}

	/**
	 * Create a new instance of {@link TwoButtonsDialogFragment} and return it.
	 * 
	 * @param title
	 *            Dialog title, can be null in which case no title is displayed.
	 * @param message
	 *            Message to show in the {@link TwoButtonsDialogFragment}.
	 * @param positiveButtonLabel
	 *            Label of the positive button.
	 * @param negativeButtonLabel
	 *            Label of the negative button.
	 * @param positiveCallback
	 *            is called when the positive button is clicked, can be null.
	 * @param negativeCallback
	 *            is called when the negative button is clicked, can be null.
	 * @return a new instance of {@link TwoButtonsDialogFragment}.
	 */
	private static TwoButtonsDialogFragment newInstance(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel,
			final DialogInterface.OnClickListener positiveCallback, final DialogInterface.OnClickListener negativeCallback) {
		TwoButtonsDialogFragment fragment = new TwoButtonsDialogFragment();
		// Without retention, the fields set below would be lost when the fragment is recreated.
		fragment.setRetainInstance(true);
		fragment.title = title;
		fragment.message = message;
		fragment.positiveButtonLabel = positiveButtonLabel;
		fragment.negativeButtonLabel = negativeButtonLabel;
		fragment.positiveCallback = positiveCallback;
		fragment.negativeCallback = negativeCallback;
		return fragment;
	}

}
