/*
 * Shows an hour-and-minute picker inside an AlertDialog and reports the result through the nested
 * TimePickerListener. setUp must be called with an initial time and a listener before show,
 * because onCreateDialog throws if the listener is missing. OK passes the picked hour and minute
 * to onTimeSet. The Cancel button and a dialog cancel, such as the back key, both end in onCancel.
 * The dialog closes whenever the configuration changes.
 */
package com.dortedex.avhs.video.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dortedex.avhs.R;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {
    private Calendar initialDate;
    private TimePickerListener timePickerListener;

    /**
     * Only HOUR_OF_DAY and MINUTE of initialDate are used. initialDate is read in
     * createTimePickerDialog, so it must be non-null by then.
     */
    public void setUp(Calendar initialDate, TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
        this.initialDate = initialDate;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        if (timePickerListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method before calling show");
        }

        return createTimePickerDialog(getActivity(), initialDate, timePickerListener);
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // No null check is needed here: onCreateDialog has already thrown if the listener was
        // missing, so a dialog that can be cancelled always has one.
        timePickerListener.onCancel();
    }

    /**
     * Builds the picker in a themed context and follows the device's 12- or 24-hour setting. It is
     * wrapped in a ScrollView so it can scroll when the dialog is shorter than the picker.
     */
    private AlertDialog createTimePickerDialog(Context context, Calendar initialDate,
                                               final TimePickerListener listener) {
        final TimePicker timePicker = new TimePicker(new ContextThemeWrapper(context, R.style.DateTimePickerDialogTheme));
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        // HOUR_OF_DAY is 0–23 whatever the display mode, and setHour takes the same range, so 3 PM
        // goes in as 15 even in 12-hour view.
        timePicker.setHour(initialDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(initialDate.get(Calendar.MINUTE));

        ScrollView sv = new ScrollView(context);
        sv.addView(timePicker);

        return new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(timePicker.getHour(), timePicker.getMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click dismisses the dialog rather than cancelling it, so the
                        // fragment's onCancel is not reached on this path. The listener is told
                        // here instead, and each path reports the cancel once.
                        listener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setView(sv)
                .setTitle(null)
                .create();
    }

    /**
     * hourOfDay is 0–23 and minute is 0–59, as returned by TimePicker.
     */
    interface TimePickerListener {
        void onTimeSet(int hourOfDay, int minute);

        void onCancel();
    }
}
