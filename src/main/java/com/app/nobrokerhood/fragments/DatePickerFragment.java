/*
 * Opens a date picker on today's date, limits the selectable range from minDate and maxDate set
 * before showing, and forwards the chosen date to a DatePickerListener.
 */
package com.app.nobrokerhood.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.app.nobrokerhood.callbacks.DatePickerListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerListener dateSetListener;
    /**
     * Epoch milliseconds, or 0 for "from now" (less one second) and 1 for the epoch itself.
     */
    public long minDate = 0;
    /**
     * Epoch milliseconds; 0 and 1 both leave the upper end open.
     */
    public long maxDate = 0;

    public void setDateSetListener(DatePickerListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 30);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // 0 means "from now", 1 means "no lower limit"
        if (minDate == 0) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else if (minDate == 1) {
            datePickerDialog.getDatePicker().setMinDate(0);
        } else
            datePickerDialog.getDatePicker().setMinDate(minDate);

        if (maxDate != 0 && maxDate != 1)
            datePickerDialog.getDatePicker().setMaxDate(maxDate);


        datePickerDialog.setTitle(null);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The order becomes day, month, year, and month stays zero-based as the picker reports it.
        // The listener must be set before a date is picked.
        dateSetListener.onDateSet(day, month, year);
    }
}
