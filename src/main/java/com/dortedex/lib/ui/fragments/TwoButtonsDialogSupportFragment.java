/*
 * Shows an androidx alert dialog with a title, a message and positive and negative buttons, each
 * running its own listener or, when none is given, one that just dismisses the fragment. Shorter
 * showDialog overloads fill null for the title and callbacks and funnel into the full one, which
 * builds a retained instance and passes it to the shared show helper. The dialog itself is
 * assembled by getDefaultDialogBuilder, which a subclass can extend before calling create, and the
 * helper turns a failed show into a logged false result.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortedex.lib.log.AxisLog;

public class TwoButtonsDialogSupportFragment extends DialogFragment {

	/**
	 * Package-private so the checkbox subclass's factory in this package can fill these fields
	 * directly.
	 */
	String title;
	String message;
	String positiveButtonLabel;
	String negativeButtonLabel;
	DialogInterface.OnClickListener positiveCallback;
	DialogInterface.OnClickListener negativeCallback;
	/**
	 * Substituted for whichever button listener is null, so either button still closes the dialog.
	 */
	final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}
	};

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Builds from the shared builder so this dialog and the checkbox subclass's dialog share
		// one button setup.
		return getDefaultDialogBuilder().create();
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
			// Since the instance is retained, leaving the dismiss message set would dismiss the
			// dialog when its view is torn down on a configuration change.
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String tag,
			final FragmentManager fragmentManager, final DialogInterface.OnClickListener positiveCallback,
			final DialogInterface.OnClickListener negativeCallback) {
		DialogFragment dialog = newInstance(title, message, positiveButtonLabel, negativeButtonLabel, positiveCallback, negativeCallback);
		return show(dialog, fragmentManager, tag);
	}

	public static boolean showDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel,
			final String tag, final FragmentManager fragmentManager) {
		// Null callbacks make both buttons use defaultDismissCallback.
		return showDialog(title, message, positiveButtonLabel, negativeButtonLabel, tag, fragmentManager, null, null);
	}

	public static boolean showDialog(final String message, final String positiveButtonLabel, final String negativeButtonLabel, final String tag,
			final FragmentManager fragmentManager) {
		// A null title means the dialog shows no title.
		return showDialog(null, message, positiveButtonLabel, negativeButtonLabel, tag, fragmentManager, null, null);
	}

	AlertDialog.Builder getDefaultDialogBuilder() {
		// Returns an uncreated builder so callers can add a custom view before create; null
		// listeners are swapped for the dismissing default here, not at construction time.
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButtonLabel, positiveCallback != null ? positiveCallback : defaultDismissCallback)
				.setNegativeButton(negativeButtonLabel, negativeCallback != null ? negativeCallback : defaultDismissCallback);
	}

	/**
	 * Shared by this class and its subclass; show throws IllegalStateException when the manager
	 * can no longer commit, which is logged and returned as false.
	 */
	static boolean show(final DialogFragment dialog, final FragmentManager fragmentManager, final String tag) {
		try {
			dialog.show(fragmentManager, tag);
		} catch (IllegalStateException ile) {
			// Activity might have been destroyed
			AxisLog.e("Dialog couldn't be shown, activity was most likely destroyed", ile);
			return false;
		}
		return true;
	}

	private static TwoButtonsDialogSupportFragment newInstance(final String title, final String message, final String positiveButtonLabel,
			final String negativeButtonLabel,
			final DialogInterface.OnClickListener positiveCallback, final DialogInterface.OnClickListener negativeCallback) {
		TwoButtonsDialogSupportFragment fragment = new TwoButtonsDialogSupportFragment();
		// Retaining the instance keeps these fields, which are not stored in arguments, across
		// configuration changes.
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
