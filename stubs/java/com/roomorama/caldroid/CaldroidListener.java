package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Caldroid's CaldroidListener (see CaldroidFragment). This copy reports, with the
 * tapped date, the number the caller mapped to that date through setTextColorForDates (-1 if none).
 */
public abstract class CaldroidListener {
    public abstract void onSelectDate(Date date, View view, int position);

    public void onChangeMonth(int month, int year) {
    }
}
