/*
 * Lets a resident pre-approve a cab or a delivery at the gate. The screen is set up for one type
 * from the "bundleTitleKey" extra and shows a horizontal list of companies. It collects a day and
 * a start time, then posts a visit request. The day comes from the Today, Tomorrow or date-picker
 * tabs, and the time comes from a picker that rounds to a quarter hour and sets the exit two hours
 * later; both are kept in shared string fields that submitRequest joins. "Add more" opens a search
 * screen whose returned company is added to or selected in the list, and a successful post opens
 * the visitors screen and closes this one.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.NotifyGateServiceAdapter;
import com.app.nobrokerhood.callbacks.DatePickerListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.ItemSelectionListener;
import com.app.nobrokerhood.fragments.TimePickerFragment;
import com.app.nobrokerhood.fragments.DatePickerFragment;
import com.app.nobrokerhood.models.Cab;
import com.app.nobrokerhood.models.Info;
import com.app.nobrokerhood.models.NotifyCabDeliveryItem;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.Gson;

import com.app.doorcore.preferences.PreferenceStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyGateGuestActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    /**
     * Company rows shown in the horizontal list; submitRequest sends the first row whose
     * isSelected() is true, and onActivityResult appends or reselects rows here.
     */
    ArrayList<NotifyCabDeliveryItem> cabItems;
    Button submitButton;
    /**
     * "cab" (compared ignoring case) gives the cab form; any other value, including null when the
     * extra is missing, gives the delivery form.
     */
    String bundleType;
    NotifyGateServiceAdapter adapter;
    RecyclerView recyclerView;
    TextInputLayout cabCompanyInput, phoneNumberInput, deliveryNameInput;
    Button addMoreButton;
    EditText workTimeInput;
    private ImageView backButton;
    TextView titleView;
    private EditText cabNumberInput;
    /**
     * Company returned by the search screen in the last onActivityResult.
     */
    private Cab selectedCab;
    TextView datePickView, todayView, tomorrowView;
    /**
     * Both dates are "dd/MM/yyyy" strings, and each assignment sets them to the same day; only
     * submitRequest moves the out date forward, and only when the time window crosses midnight.
     */
    private String expectedInDate;
    private String expectedOutDate;
    /**
     * Both times are "HH:mm" strings from the time picker, with the out time two hours after the
     * in time; both stay null until a time is picked.
     */
    private String expectedInTime;
    private String expectedOutTime;

    /**
     * Must run after bindViews, because each of these fields is null until it is found.
     */
    private void setClickListeners() {
        addMoreButton.setOnClickListener(this);
        workTimeInput.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        datePickView.setOnClickListener(this);
        todayView.setOnClickListener(this);
        tomorrowView.setOnClickListener(this);
    }

    /**
     * Stores only the views used later; the cab number field and the recycler view are found in
     * onCreate.
     */
    private void bindViews() {
        submitButton = findViewById(R.id.buttonSubmit);
        addMoreButton = findViewById(R.id.buttonAddMore);
        workTimeInput = findViewById(R.id.workTime);
        backButton = findViewById(R.id.image_view_back);
        cabCompanyInput = findViewById(R.id.cabCompanyInput);
        phoneNumberInput = findViewById(R.id.phoneNumberInput);
        deliveryNameInput = findViewById(R.id.deliveryNameInput);
        titleView = findViewById(R.id.cab_deliveryTitle);
        datePickView = findViewById(R.id.textViewDatePick);
        todayView = findViewById(R.id.textViewToday);
        tomorrowView = findViewById(R.id.textViewTomorrow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back:
                finish();
                break;
            case R.id.buttonAddMore:
                // Request code 0 is the code onActivityResult checks before reading the returned
                // company.
                Intent intent = new Intent(this, CabOrDeliverySearchActivity.class);
                intent.putExtra("bundleTitleKey", bundleType);
                startActivityForResult(intent, 0);
                break;
            case R.id.buttonSubmit:
                // Submit needs both a day and a time. expectedOutTime is set only by the time
                // picker, which sets expectedInTime in the same step, so this check also covers
                // the in time. Both missing cases show the same toast.
                if (TextUtils.isEmpty(expectedInDate)) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), NotifyGateGuestActivity.this);
                } else if (TextUtils.isEmpty(expectedOutTime)) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), NotifyGateGuestActivity.this);
                } else {
                    submitRequest();
                }
                break;
            case R.id.workTime:
                showTimePickerDialog();
                break;
            case R.id.textViewDatePick:
                showDatePickerDialog();
                break;
            case R.id.textViewToday:
                // Today and Tomorrow store their dates inside updateDateTabs; a custom date is
                // stored by the picker callback instead.
                updateDateTabs(v.getId());
                break;
            case R.id.textViewTomorrow:
                updateDateTabs(v.getId());
                break;
        }
    }

    /**
     * Opens the date picker. The callback writes the shown label as "dd MMM, yyyy" and stores both
     * dates as "dd/MM/yyyy" for the chosen day.
     */
    private void showDatePickerDialog() {
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setDateSetListener(new DatePickerListener() {
            @Override
            public void onDateSet(int dayOfMonth, int month, int year) {
                Calendar cal = Calendar.getInstance();
                // Calendar.set takes a zero-based month, so the listener's month is used as given.
                // The current time of day stays on the calendar, but only the date part is
                // formatted.
                cal.set(year, month, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
                String dateStr = sdf.format(cal.getTime());
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                expectedOutDate = sdf.format(cal.getTime());
                expectedInDate = expectedOutDate;
                datePickView.setText(dateStr);
                // Highlights the picker tab and greys the others; the dates were already stored
                // above.
                updateDateTabs(datePickView.getId());
            }
        });
        dialog.show(getSupportFragmentManager(), "DatePickerFragment");
    }

    /**
     * Builds the visit request from the selected company, the dates and the times, then posts it.
     * Nothing is sent when no row is selected.
     */
    private void submitRequest() {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {
                Intent intent = new Intent(NotifyGateGuestActivity.this, VisitorsActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        String sessionKey = "api/v1/secured/visit/request";
        // The company chosen through "Add more" (the first selected row) is sent as the visitor.
        List<Info> visitorInfo = new ArrayList<>();
        for (NotifyCabDeliveryItem item : cabItems) {
            if (item.isSelected()) {
                // The company name fills both the name and the company field; the second
                // constructor argument is left empty.
                Info info = new Info(item.getName(), "");
                info.setCompany(item.getName());
                visitorInfo.add(info);
                break;
            }
        }
        // With no selected row, the toast asks for a cab company or a delivering company,
        // depending on the type.
        if (visitorInfo.isEmpty()) {
            if ("cab".equalsIgnoreCase(bundleType)) {
                AppUtils.getInstance().showToast(getString(R.string.please_select_cab_company), this);
            } else {
                AppUtils.getInstance().showToast(getString(R.string.please_select_delivering_company), this);
            }
        } else {
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("visitorType", "cab".equalsIgnoreCase(bundleType) ? "CAB" : "DELIVERY");
            dataMap.put("visitorInfo", new Gson().toJson(visitorInfo));
            // Joined as "dd/MM/yyyy HH:mm". expectedInTime is non-null here because onClick
            // checked expectedOutTime, and the picker always sets the two together.
            dataMap.put("expectedInTime", expectedInDate + " " + expectedInTime);
            // Comparing "HH:mm" strings orders them by time. An out time earlier than the in time
            // means the two-hour window crosses midnight: in "23:00" and out "01:00" give "01:00"
            // < "23:00", so the out date becomes the next day.
            String outDate = expectedOutTime.compareTo(expectedInTime) < 0 ? nextDay(expectedOutDate) : expectedOutDate;
            dataMap.put("expectedOutTime", outDate + " " + expectedOutTime);
            dataMap.put("vehicleNo", cabNumberInput.getText().toString());
            dataMap.put("vehicleType", "FOUR_WHEELER");
            dataMap.put("note", "");
            ApiRequest<Response> request = new ApiRequest<>(ApiUrls.BASE_URL + sessionKey, dataMap, Request.Method.POST, callback, Response.class);
            request.execute("Please wait...", getSupportFragmentManager());
        }
    }

    /**
     * Returns the "dd/MM/yyyy" day after date. Calendar.add carries over month and year ends, so
     * the last day of a month becomes the first of the next. Text that cannot be parsed is
     * returned unchanged.
     */
    private String nextDay(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(date));
            cal.add(Calendar.DAY_OF_MONTH, 1);
            return sdf.format(cal.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Reads the type from the intent. For "cab" it shows only the company field; for anything else
     * it shows the phone and name fields. The titles are set to match.
     */
    private void configureFormForType() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bundleTitleKey")) {
            bundleType = intent.getStringExtra("bundleTitleKey");
        }

        if (bundleType != null && bundleType.equalsIgnoreCase("cab")) {
            cabCompanyInput.setVisibility(View.VISIBLE);
            phoneNumberInput.setVisibility(View.GONE);
            deliveryNameInput.setVisibility(View.GONE);
            titleView.setText("Cab Company");
            ((TextView) findViewById(R.id.header)).setText("Pre Approved Cab");
        } else {
            cabCompanyInput.setVisibility(View.GONE);
            phoneNumberInput.setVisibility(View.VISIBLE);
            deliveryNameInput.setVisibility(View.VISIBLE);
            titleView.setText("Coming From");
            ((TextView) findViewById(R.id.header)).setText("Pre Approved Delivery");
            // A missing type is reported through Logger together with the stored user email, or a
            // fixed text when none is saved; the screen still opens as a delivery form.
            if (bundleType == null) {
                String email = PreferenceStore.getInstance().getString(this, "user_email", "email not found");
                Logger.logException(new Exception("keyToMove is null here in NotifyGateGuestActivity " + email));
            }
        }
    }

    // Formats the calendar; a non-zero offset first moves the calendar itself two hours ahead.
    public static String formatTime(String pattern, Calendar formatedCal, int offset) {
        // Every non-zero offset adds the same two hours; its value is not used in any other way.
        if (offset != 0) {
            formatedCal.add(Calendar.HOUR_OF_DAY, 2);
        }
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        return fmt.format(formatedCal.getTime());
    }

    /**
     * Opens the time picker. The chosen time is rounded, shown as a from-to range, and stored as
     * the in and out times.
     */
    private void showTimePickerDialog() {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(int hourOfDay, int minute) {
                // Holds today's date with the picked hour and minute; only the formatted time is
                // used later.
                Calendar selectedFrom = Calendar.getInstance();
                selectedFrom.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedFrom.set(Calendar.MINUTE, minute);

                // Round to the nearest quarter hour
                int minuteInQuarter = (selectedFrom.get(Calendar.MINUTE) % 15);

                // Minutes 0 to 7 past a quarter round down and 8 to 14 round up. For example, 37
                // leaves 7 and moves back to :30, 38 leaves 8 and moves on to :45, and 53 moves to
                // :00 of the next hour, with Calendar carrying the hour.
                selectedFrom.add(Calendar.MINUTE, minuteInQuarter < 8 ? -minuteInQuarter : 15 - minuteInQuarter);

                String fromTime = formatTime("hh:mma", selectedFrom, 0);
                expectedInTime = formatTime("HH:mm", selectedFrom, 0);
                // This call moves selectedFrom two hours ahead, so it must stay after
                // expectedInTime is taken and before expectedOutTime. Picking 10:00 shows "10:00AM
                // - 12:00PM" and stores "10:00" in and "12:00" out.
                String toTime = formatTime("hh:mma", selectedFrom, 2);
                workTimeInput.setText(fromTime + " - " + toTime);
                // Offset 0 here, because the calendar already carries the two hours added above.
                expectedOutTime = formatTime("HH:mm", selectedFrom, 0);
            }

            @Override
            public void onItemLabelSelected(int id, int position, String label) {

            }

        });
        timePickerFragment.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Fills the list with a fixed set of companies for the type. Ids repeat across the two sets,
     * and the cab set has "Uber" twice under different ids, so the name-matching branch of
     * onActivityResult selects both Uber rows.
     */
    private void setupItems() {
        cabItems = new ArrayList<>();
        if (bundleType != null && bundleType.equalsIgnoreCase("cab")) {
            cabItems.add(new NotifyCabDeliveryItem("7", "Uber"));
            cabItems.add(new NotifyCabDeliveryItem("8", "Ola"));
            cabItems.add(new NotifyCabDeliveryItem("9", "Uber"));
            cabItems.add(new NotifyCabDeliveryItem("10", "My Cab"));
        } else {
            cabItems.add(new NotifyCabDeliveryItem("6", "Amazon"));
            cabItems.add(new NotifyCabDeliveryItem("7", "Swigyy"));
            cabItems.add(new NotifyCabDeliveryItem("8", "Flipkart"));
            cabItems.add(new NotifyCabDeliveryItem("9", "Dealbox"));
        }
        adapter = new NotifyGateServiceAdapter(cabItems);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            selectedCab = data.getParcelableExtra("cab");
            // With no equal row, every row is cleared and a new selected row is appended and
            // scrolled into view, so exactly one row ends up selected.
            if (!cabItems.contains(new NotifyCabDeliveryItem(selectedCab.getId(), selectedCab.getName()))) {
                for (NotifyCabDeliveryItem item : cabItems) {
                    item.setSelected(false);
                }
                NotifyCabDeliveryItem item = new NotifyCabDeliveryItem(selectedCab.getId(), selectedCab.getName());
                item.setSelected(true);
                cabItems.add(item);
                adapter.items = cabItems;
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(cabItems.size() - 1);
            } else {
                // The rows that name the chosen company are selected (the fixed rows' ids differ
                // from the server's), and the list scrolls to the last of them.
                int selectedPosition = cabItems.size() - 1;
                for (int i = 0; i < cabItems.size(); i++) {
                    NotifyCabDeliveryItem item = cabItems.get(i);
                    item.setSelected(false);
                    if (item.getName().equals(selectedCab.getName())) {
                        item.setSelected(true);
                        selectedPosition = i;
                    }
                }
                adapter.items = cabItems;
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(selectedPosition);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_notify_gate_guest_new);
        // Setup order matters. Views are bound before the listeners and the type check use them,
        // and the type is read before setupItems picks a company set. The recycler view also gets
        // its layout manager before its adapter. Any exception is logged, and the screen stays as
        // far as setup got.
        try {
            cabNumberInput = findViewById(R.id.editTextCabNumber);
            // These locals hide the fields of the same name; the fields hold the TextInputLayout
            // wrappers found in bindViews.
            EditText phoneNumberInput = findViewById(R.id.phoneNumber);
            EditText deliveryNameInput = findViewById(R.id.deliveryName);
            bindViews();
            setClickListeners();
            configureFormForType();

            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            setupItems();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Gives the chosen tab a rounded blue background with white text, and the other two a white
     * background with the default text color. The Today and Tomorrow cases also reset the picker
     * label and store both dates, while the picker case leaves the dates to its caller.
     */
    private void updateDateTabs(int id) {
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setCornerRadius(6);
        shape1.setColor(getResources().getColor(R.color.color_3399ff));
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadius(6);
        shape2.setColor(getResources().getColor(R.color.white));

        switch (id) {
            case R.id.textViewDatePick:
                datePickView.setBackgroundDrawable(shape1);
                datePickView.setTextColor(getResources().getColor(R.color.white));
                todayView.setBackgroundDrawable(shape2);
                todayView.setTextColor(getResources().getColor(R.color.default_text_color));
                tomorrowView.setBackgroundDrawable(shape2);
                tomorrowView.setTextColor(getResources().getColor(R.color.default_text_color));
                break;
            case R.id.textViewToday:
                todayView.setBackgroundDrawable(shape1);
                todayView.setTextColor(getResources().getColor(R.color.white));
                tomorrowView.setBackgroundDrawable(shape2);
                tomorrowView.setTextColor(getResources().getColor(R.color.default_text_color));
                datePickView.setBackgroundDrawable(shape2);
                datePickView.setTextColor(getResources().getColor(R.color.default_text_color));
                datePickView.setText("Pick a date");
                // cal and sdf are declared in this case and only assigned in the next, because all
                // cases of a switch share one scope.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                expectedOutDate = sdf.format(cal.getTime());
                expectedInDate = expectedOutDate;
                break;
            case R.id.textViewTomorrow:
                tomorrowView.setBackgroundDrawable(shape1);
                tomorrowView.setTextColor(getResources().getColor(R.color.white));
                todayView.setBackgroundDrawable(shape2);
                todayView.setTextColor(getResources().getColor(R.color.default_text_color));
                datePickView.setBackgroundDrawable(shape2);
                datePickView.setTextColor(getResources().getColor(R.color.default_text_color));
                datePickView.setText("Pick a date");
                cal = Calendar.getInstance();
                // Calendar rolls the month and year over when today is the last day of one.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                expectedOutDate = sdf.format(cal.getTime());
                expectedInDate = expectedOutDate;
                break;
        }
    }

}
