/*
 * Shows a time picker seeded with the current hour and minute in the device's 12- or 24-hour
 * setting. When a time is chosen it reports it to the listener twice: first as raw 24-hour values,
 * then as a 12-hour style hour with an "AM" or "PM" label.
 */
package com.app.nobrokerhood.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.app.nobrokerhood.callbacks.ItemSelectionListener;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Public and also set through setListener; with no listener set, a chosen time is ignored.
     */
    public ItemSelectionListener listener;
    public void setListener(ItemSelectionListener listener){
        this.listener = listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

    }
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(listener != null){
            listener.onItemSelected(hourOfDay,minute);

                String amPm = "";
                Calendar calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Calendar.AM_PM is 0 before noon and 1 from noon on, so hour 15 gives "PM" and
                // hour 9 gives "AM".
                amPm = calendar.get(Calendar.AM_PM) == 0 ? "AM" : calendar.get(Calendar.AM_PM) == 1 ? "PM":"";
                // Only hours above 12 are reduced: 15:30 reports 3, 30, "PM", 12:00 reports 12
                // "PM" and 0:10 reports 0, 10, "AM".
                listener.onItemLabelSelected(hourOfDay > 12 ? hourOfDay - 12 : hourOfDay, minute, amPm);
        }

    }
}
