package com.dortedex.avhs.video.datetimepicker;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Asks for a date within the last dayOffset days, then for a time, starting at the given time.
 */
public class DateTimePicker implements DatePickerDialog.OnDateSetListener,
        DialogInterface.OnCancelListener, TimePickerDialogFragment.TimePickerListener {

    private final FragmentManager fragmentManager;
    private final DateTimePickerListener listener;
    private final Calendar selected = Calendar.getInstance();
    private final int dayOffset;

    public DateTimePicker(FragmentManager fragmentManager, DateTimePickerListener listener,
                          long centerMillis, int dayOffset) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        this.dayOffset = dayOffset;
        selected.setTimeInMillis(centerMillis);
    }

    public void show() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setUp(selected, dayOffset, this, this);
        datePicker.show(fragmentManager, DatePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        selected.set(year, month, dayOfMonth);
        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        timePicker.setUp(selected, this);
        timePicker.show(fragmentManager, TimePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        listener.onDateTimeSet(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                selected.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancel();
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    public interface DateTimePickerListener {
        void onDateTimeSet(int year, int month, int day, int hourOfDay, int minute);

        void onCancel();
    }
}
