/*
 * Shows a date picker dialog whose selectable range runs from dayOffset days before now up to the
 * current moment. setUp must be called with an initial date and listeners before the fragment is
 * shown, because onCreateDialog throws if the date-set listener is missing. The chosen date goes
 * to the date-set listener, and cancelling goes to the optional cancel listener. The dialog closes
 * itself whenever the configuration changes.
 */
package com.dortedex.avhs.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int dayOffset;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private DialogInterface.OnCancelListener onCancelListener;

    /**
     * Must run before show. Only the year, the zero-based Calendar month and the day of month are
     * read from initTime. dayOffset is how many days back the earliest selectable date lies.
     */
    public void setUp(Calendar initTime, int dayOffset, DatePickerDialog.OnDateSetListener onDateSetListener,
                      DialogInterface.OnCancelListener onCancelListener) {
        this.onDateSetListener = onDateSetListener;
        this.onCancelListener = onCancelListener;
        this.dayOffset = dayOffset;

        currentYear = initTime.get(Calendar.YEAR);
        currentMonth = initTime.get(Calendar.MONTH);
        currentDay = initTime.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onDateSetListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method before calling show");
        }

        // Each scroll of the picker is copied into the fields, so a later onCreateDialog on this
        // instance opens at the last date shown rather than at the setUp date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, currentYear, currentMonth, currentDay) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
                currentYear = year;
                currentMonth = month;
                currentDay = day;
            }
        };

        // The minimum is now minus dayOffset days at the current time of day; for example, a
        // dayOffset of 7 allows dates back to the same weekday last week. The maximum is the
        // current moment, so future dates cannot be chosen.
        final Calendar minDatePickerDate = Calendar.getInstance();
        minDatePickerDate.add(Calendar.DATE, -dayOffset);

        datePickerDialog.getDatePicker().setMinDate(minDatePickerDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    @Override
    public void onConfigurationChanged(@NotNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dismissAllowingStateLoss does not throw if the activity state has already been saved
        // during the change.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel listener is optional, unlike the date-set listener.
        if (onCancelListener != null) onCancelListener.onCancel(dialog);
    }
}
