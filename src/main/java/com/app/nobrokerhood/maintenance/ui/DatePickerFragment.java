/*
 * A date-selection dialog that opens on today's date and limits the choices to a window given by
 * the public minDate and maxDate fields. When either bound is left at zero, the dialog uses the
 * current time for it. The chosen date goes to the registered DatePickerListener as (day, month,
 * year).
 */
package com.app.nobrokerhood.maintenance.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.app.nobrokerhood.callbacks.DatePickerListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Both bounds are in epoch milliseconds and zero means "not set". They and the title are read
     * only in onCreateDialog, so they must be set before the dialog is shown.
     */
    public long minDate = 0;
    public long maxDate = 0;
    private DatePickerListener listener;
    private String title = null;

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // The default minimum is one second before now, so today stays selectable. The default
        // maximum is now, so with both bounds unset only today can be picked.
        if (minDate == 0) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }

        if (maxDate == 0) {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        } else {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }

        datePickerDialog.setTitle(title);

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The listener is called without a null check, so setListener must come first. DatePicker
        // months are zero-based, so March arrives as 2, and the argument order is reversed to day,
        // month, year.
        listener.onDateSet(day, month, year);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
