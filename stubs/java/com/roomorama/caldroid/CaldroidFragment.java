/*
 * Unlike Caldroid's paged calendar, this shows one month at a time with blank leading cells, no
 * weekday header and no days of neighbouring months.
 */
package com.roomorama.caldroid;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Caldroid's CaldroidFragment (com.roomorama:caldroid is built on the old support
 * library and can't live in an androidx FragmentManager). A month calendar: a title, previous/next
 * buttons and a grid of day cells. Arguments "month" (1-based) and "year" pick the first month
 * shown. Dates carry a background drawable and a number (setBackgroundDrawableForDates,
 * setTextColorForDates); disabled dates can't be tapped. A tapped day goes to the listener.
 */
public class CaldroidFragment extends Fragment {
    private int month, year;
    private final Map<Date, Drawable> backgrounds = new HashMap<>();
    private final Map<Date, Integer> numbers = new HashMap<>();
    private final List<Date> disabled = new ArrayList<>();
    private CaldroidListener listener;
    private TextView title;
    private GridLayout grid;

    public CaldroidFragment() {
        Calendar c = Calendar.getInstance();
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            month = args.getInt("month", month);
            year = args.getInt("year", year);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        Button prev = new Button(getContext());
        prev.setText("<");
        prev.setOnClickListener(v -> moveMonth(-1));
        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        Button next = new Button(getContext());
        next.setText(">");
        next.setOnClickListener(v -> moveMonth(1));
        bar.addView(prev);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        grid = new GridLayout(getContext());
        grid.setColumnCount(7);
        root.addView(bar);
        root.addView(grid);
        refreshView();
        return root;
    }

    private void moveMonth(int by) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.MONTH, by);
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
        refreshView();
        if (listener != null) listener.onChangeMonth(month, year);
    }

    /** Redraws the month from the current maps. */
    public void refreshView() {
        if (grid == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(c.getTime()));
        grid.removeAllViews();
        for (int i = Calendar.SUNDAY; i < c.get(Calendar.DAY_OF_WEEK); i++) grid.addView(new TextView(getContext()));
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            final Date date = c.getTime();
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setTag(date);
            // Lookup is by the exact Date of local midnight, so a key carrying a time of day
            // matches nothing here, whereas Caldroid matches by day.
            Drawable bg = backgrounds.get(date);
            if (bg != null) cell.setBackground(bg.getConstantState() != null ? bg.getConstantState().newDrawable() : bg);
            boolean off = disabled.contains(date);
            cell.setEnabled(!off);
            if (!off) cell.setOnClickListener(v -> {
                if (listener != null) {
                    // The value is only handed to the listener; no text colour is set, unlike
                    // Caldroid, which colours the day's number with it.
                    Integer n = numbers.get(date);
                    listener.onSelectDate(date, v, n == null ? -1 : n);
                }
            });
            grid.addView(cell);
        }
    }

    /** 1-based month shown. */
    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public TextView getMonthTitleTextView() {
        return title;
    }

    /** The view that holds the days; it is laid out again whenever the month changes. */
    public View getDateViewPager() {
        // Caldroid returns its view pager here; this stub returns the grid.
        return grid;
    }

    public void setCaldroidListener(CaldroidListener listener) {
        this.listener = listener;
    }

    public void setBackgroundDrawableForDates(Map<Date, Drawable> map) {
        backgrounds.clear();
        backgrounds.putAll(map);
    }

    public void setTextColorForDates(Map<Date, Integer> map) {
        numbers.clear();
        numbers.putAll(map);
    }

    public void setDisableDates(List<Date> dates) {
        disabled.clear();
        disabled.addAll(dates);
    }
}
