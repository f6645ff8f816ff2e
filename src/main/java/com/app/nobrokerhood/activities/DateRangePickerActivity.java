/*
 * Lets the user pick a date or a date range on a calendar and returns it to the calling screen.
 * onCreate sets the selectable window from the "FROM" or "PAST" extra, preselects today and wires
 * the tick icon, the button and the back arrow to onClick. returnSelectedRange turns the selection
 * into a start and end date, shows them in the title and sends them back with result code 100. The
 * calendar view and the title text are shared between these steps.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.squareup.timessquare.CalendarPickerView;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateRangePickerActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    CalendarPickerView calendarView;
    private TextView rangeText;
    private Button doneButton;
    private ImageView confirmImage;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_date_range_picker);

        rangeText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back_button);
        confirmImage = (ImageView) findViewById(R.id.add_image_view);
        confirmImage.setVisibility(View.VISIBLE);
        confirmImage.setImageResource(R.drawable.ic_check_black_24dp);
        confirmImage.setOnClickListener(this);

        doneButton = (Button) findViewById(R.id.button);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Placeholder title; returnSelectedRange replaces it with the chosen range just before the
        // screen closes.
        rangeText.setText("Date of Visit");

        // These first instances are replaced in every branch below.
        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        Intent intent = getIntent();
        // With "FROM" the selectable window runs from now to one year ahead.
        if (intent != null && intent.hasExtra("FROM")) {
            maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR, 1);
            minDate = Calendar.getInstance();
        } else if (intent != null && intent.hasExtra("PAST")) {
            maxDate = Calendar.getInstance();
            minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -5);
        } else {
            // With neither extra, the window runs from ten years ago up to today.
            maxDate = Calendar.getInstance();
            minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -10);
        }

        calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);

        // The earlier date must be passed first: minDate is the lower bound in every branch
        // above. The calendar's upper bound is exclusive, so today's date stays selectable.
        maxDate.add(Calendar.DAY_OF_YEAR, 1);
        final CalendarPickerView.FluentInitializer initializer = calendarView
                .init(minDate.getTime(), maxDate.getTime());
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE);

        // Today starts out selected, so getSelectedDates is not empty until the user clears it.
        initializer.withSelectedDate(new Date());
        try {
            Date date = new Date();
            ArrayList<Date> list = new ArrayList<>();
            list.add(date);
            calendarView.highlightDates(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds day-of-week numbers to block, where Date.getDay() plus one gives 1 for Sunday
        // through 7 for Saturday; as built here the list is empty, so every date in the window
        // stays selectable.
        ArrayList<Integer> list = new ArrayList<>();

        calendarView.setDateSelectableFilter(date -> !list.contains(date.getDay() + 1));
        Logger.error("list", calendarView.getSelectedDates().toString());

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.button:
                case R.id.add_image_view:
                    returnSelectedRange();
                    break;
                case R.id.back_button:
                    // The back arrow returns the current selection when there is one and only
                    // closes without a result when nothing is selected.
                    if (!calendarView.getSelectedDates().isEmpty()) {
                        returnSelectedRange();
                    } else {
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Turns the calendar selection into a start and end date, then finishes with result code 100;
     * with nothing selected it shows a toast and keeps the screen open.
     */
    private void returnSelectedRange() {
        if (!calendarView.getSelectedDates().isEmpty()) {
            Date start_date;
            Date end_date;

            // A single date yields a one-day span: selecting 05 Mar gives start 05 Mar and end 06
            // Mar, the end being the start plus one calendar day.
            if (calendarView.getSelectedDates().size() == 1) {
                start_date = calendarView.getSelectedDates().get(0);
                Date date = calendarView.getSelectedDates().get(0);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_YEAR, 1);
                end_date = c.getTime();

                rangeText.setText(new SimpleDateFormat("dd MMM").format(start_date) + " - " + new SimpleDateFormat("dd MMM").format(end_date));
            } else {
                // In range mode the selected list runs in order, so the first and last entries are
                // the span's ends; the end is moved to 23:59 of its day, so picking 05 to 08 Mar
                // gives an END_DATE of "08/03/<year> 23:59".
                start_date = calendarView.getSelectedDates().get(0);
                end_date = calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1);
                end_date.setHours(23);
                end_date.setMinutes(59);

                rangeText.setText(new SimpleDateFormat("dd MMM").format(start_date) + " - " + new SimpleDateFormat("dd MMM").format(end_date));
            }

            // START_DATE carries the day only while END_DATE also carries hour and minute; the two
            // *_RANGE extras carry the same instants as epoch milliseconds, and "A" is always
            // "Custom".
            Intent intentdata = new Intent();
            intentdata.putExtra("A", "Custom");
            intentdata.putExtra("START_DATE", new SimpleDateFormat("dd/MM/yyyy").format(start_date));
            intentdata.putExtra("END_DATE", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(end_date));
            intentdata.putExtra("START_DATE_RANGE", start_date.getTime());
            intentdata.putExtra("END_DATE_RANGE", end_date.getTime());
            // The caller has to check for result code 100, not RESULT_OK, to read these extras.
            setResult(100, intentdata);

            DoorAppController.getInstance().enabled = true;
            finish();
        } else {
            AppUtils.getInstance().showToast("Please select a date range", this);
        }
    }
}
