/*
 * Builds and sends a pre-approval for a delivery, or for a parcel collected at the gate, from one
 * screen. The user picks a day (today, tomorrow or a picked date), a time window (thirty minutes,
 * one hour, a two-hour window from a picked start, or the whole day) and a company from a
 * horizontal list. The shared fields fromDate/toDate (dd/MM/yyyy), inTime/outTime (HH:mm) and
 * dateMode are written by highlightDateOption and the picker callbacks and read at submit.
 * onDismiss re-checks them after each change and turns the submit button green once a date, a time
 * and a company are all set. Arguments can prefill an existing visit and set isRefresh, which
 * sends the submit to updateVisit instead of requestVisit.
 */
package com.app.nobrokerhood.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.NotifyGateSearchActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.adapters.NotifyGateServiceAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.DatePickerListener;
import com.app.nobrokerhood.callbacks.DismissListener;
import com.app.nobrokerhood.callbacks.ItemSelectionListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Info;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every control on the screen and as the DismissListener handed to
 * the company adapter; onDismiss is also called directly after each state change.
 */
public class NotifyGateDeliveryFragment extends BaseFragment implements View.OnClickListener, DismissListener {
    /**
     * Default title, replaced in initialize when the bundleTitleKey argument is "delivery" or
     * "collect".
     */
    private String pageTitle = "Pre-approve Delivery";
    /**
     * True only for the "collect" argument; it shows collectView, hides the pickup row and makes
     * requestVisit send pickup "true" whatever the checkbox says.
     */
    private boolean isCollect = false;
    private View collectView;
    /**
     * Holds "today", "tomorrow" or "pickedDate" once a date chip is chosen; it gates the past-time
     * checks and is appended to the analytics event name.
     */
    private String dateMode = "";
    private TextView titleView;
    private RecyclerView companyList;
    private NotifyGateServiceAdapter companyAdapter;
    /**
     * Raw list of NotifyGateRemoteConfig items given to the adapter; selectCompany and
     * onActivityResult append to it and then notify the adapter, so adapter positions index into
     * this list.
     */
    private ArrayList companies;

    TextView datePickView;

    TextView todayView;
    TextView tomorrowView;
    TextView timeView;
    TextView thirtyMinuteView;
    TextView oneHourView;
    /**
     * Both dates use the dd/MM/yyyy pattern, and every path shown sets them to the same day.
     */
    private String fromDate;
    private String toDate;
    /**
     * Zero-padded 24-hour strings, so plain string comparison orders them correctly, e.g. "09:05"
     * sorts before "10:00"; expectedOutDate and the submit check rely on this.
     */
    private String inTime;
    private String outTime;
    private RelativeLayout timeLayout;
    private RelativeLayout pickupLayout;
    private ImageView backButton;
    private ImageView iconView;
    private LinearLayout moreLayout;
    private LinearLayout todayLayout;
    private Button submitButton;
    private EditText numberInput;
    private EditText nameInput;
    private EditText otherCompanyInput;
    private CheckBox pickupCheckBox;
    private CheckBox allDayCheckBox;
    private TextInputLayout companyInputLayout;
    /**
     * visitId is only sent by updateVisit; selectedCompany is the fallback visitor when no list
     * item is selected.
     */
    private String visitId, selectedCompany;
    /**
     * Read from the "flag" argument; when true, submit edits the visit named by visitId, and
     * changing company through the search screen is blocked.
     */
    private boolean isRefresh;
    /**
     * Clock time in HH:mm captured when a quick window was chosen or the visit was prefilled;
     * submit compares it with inTime for today.
     */
    private String currentTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and every view is bound before the fragment is returned, so all
        // click handlers can assume the fields are set.
        View view = inflater.inflate(R.layout.fragment_notify_gate_delivery, container, false);
        initialize(view);
        return view;
    }

    /**
     * The order matters: the company adapter must exist before onDismiss and selectCompany use it,
     * and the today default runs before the arguments so that prefilled values can overwrite it.
     */
    private void initialize(View view) {
        todayLayout = view.findViewById(R.id.todayChildLinearLayout);
        thirtyMinuteView = view.findViewById(R.id.textViewThirtyMinute);
        oneHourView = view.findViewById(R.id.textViewOneHour);
        thirtyMinuteView.setOnClickListener(this);
        oneHourView.setOnClickListener(this);
        titleView = view.findViewById(R.id.textViewTitle);
        datePickView = view.findViewById(R.id.textViewDatePick);
        todayView = view.findViewById(R.id.textViewToday);
        tomorrowView = view.findViewById(R.id.textViewTomorrow);
        timeView = view.findViewById(R.id.textViewTime);
        timeLayout = view.findViewById(R.id.workTime);
        backButton = view.findViewById(R.id.imageViewBack);
        iconView = view.findViewById(R.id.imageViewWork);
        moreLayout = view.findViewById(R.id.relativeLayoutMore);
        submitButton = view.findViewById(R.id.buttonSubmit);
        numberInput = view.findViewById(R.id.editTextNumber);
        nameInput = view.findViewById(R.id.editTextName);
        pickupCheckBox = view.findViewById(R.id.checkboxPickup);
        allDayCheckBox = view.findViewById(R.id.checkboxDay);
        companyInputLayout = view.findViewById(R.id.inputLayoutDeliveryCompany);
        otherCompanyInput = view.findViewById(R.id.editTextOther);
        pickupLayout = view.findViewById(R.id.relativeLayoutPickup);
        collectView = view.findViewById(R.id.collectView);

        // Only afterTextChanged does work: typing into the free-text company field clears the
        // error set by showCompanyError.
        otherCompanyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                companyInputLayout.setErrorEnabled(false);
            }
        });

        companyList = view.findViewById(R.id.recyclerViewCompany);
        // Companies scroll sideways in a single row.
        companyList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        companyList.setItemAnimator(new DefaultItemAnimator());

        // Must run before selectCompany further down, which dereferences companyAdapter.
        setupCompanyList();

        // First evaluation of the submit button, done before any date or time exists, so in the
        // timed mode the button stays grey.
        onDismiss();
        datePickView.setOnClickListener(this);
        todayView.setOnClickListener(this);
        tomorrowView.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        allDayCheckBox.setOnClickListener(this);
        pickupLayout.setOnClickListener(this);

        // The listener was attached above, so this runs onClick for today: highlightDateOption
        // sets dateMode "today" and both dates to the current day, and the quick-window row is
        // shown unless whole-day is checked.
        todayView.performClick();

        if (getArguments() != null) {
            // "flag" marks edit mode.
            if (getArguments().containsKey("flag")) {
                isRefresh = getArguments().getBoolean("flag");
            }

            // The preselected company is both kept as the fallback visitor and selected in the
            // list below.
            if (getArguments().containsKey("selected_delivery")) {
                selectedCompany = getArguments().getString("selected_delivery");
            }

            if (getArguments().containsKey("selected_delivery")) {
                selectCompany(getArguments().getString("selected_delivery"));
            }

            // Shows the passed time label exactly as given.
            if (getArguments().containsKey("delivery_time")) {
                timeView.setText(getArguments().getString("delivery_time"));
            }

            if (getArguments().containsKey("id")) {
                visitId = getArguments().getString("id");
            }

            if (getArguments().containsKey("delivery_pickup_courier")) {
                pickupCheckBox.setChecked(getArguments().getBoolean("delivery_pickup_courier", false));
            }

            // delivery_in_time is epoch milliseconds; its day string is compared with today's and
            // tomorrow's to pick the chip to highlight. For the today or tomorrow chips,
            // highlightDateOption rewrites the dates with the same day; for a later day only the
            // label changes, so fromDate/toDate keep the selected value.
            if (getArguments().containsKey("delivery_in_time")) {
                String selected = new SimpleDateFormat("dd/MM/yyyy").format(getArguments().getLong("delivery_in_time"));
                fromDate = selected;
                toDate = selected;

                Calendar calendar = Calendar.getInstance();
                String today = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTimeInMillis());

                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String tom = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTimeInMillis());

                if (selected.equalsIgnoreCase(today)) {
                    highlightDateOption(R.id.textViewToday);
                } else if (selected.equalsIgnoreCase(tom)) {
                    // A day other than today has no quick thirty-minute or one-hour choice, so
                    // that row is hidden.
                    todayLayout.setVisibility(View.GONE);
                    highlightDateOption(R.id.textViewTomorrow);
                } else {
                    todayLayout.setVisibility(View.GONE);
                    datePickView.setText(selected);
                    highlightDateOption(R.id.textViewDatePick);
                }

                // Times are taken from the passed millis in HH:mm, and currentTime is stamped now
                // so the today check at submit has a reference.
                inTime = new SimpleDateFormat("HH:mm").format(getArguments().getLong("delivery_in_time"));
                outTime = new SimpleDateFormat("HH:mm").format(getArguments().getLong("delivery_out_time"));
                currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());

                Logger.error("Robin", "onCreateView: " + today + "  " + tom);
            }

            // Only the two exact keywords (case-insensitive) change the mode; any other value or a
            // missing key keeps the default title and isCollect false.
            if (getArguments().containsKey("bundleTitleKey") && getArguments().getString("bundleTitleKey").equalsIgnoreCase("delivery")) {
                pageTitle = getString(R.string.preApprove_delivery);
                pickupLayout.setVisibility(View.VISIBLE);
                isCollect = false;
            } else if (getArguments().containsKey("bundleTitleKey") && getArguments().getString("bundleTitleKey").equalsIgnoreCase("collect")) {
                pageTitle = getString(R.string.collect_at_gate);
                pickupLayout.setVisibility(View.GONE);
                isCollect = true;
            }

            // Runs whenever arguments exist, so the collect panel follows isCollect even if no
            // keyword matched.
            if (isCollect) {
                collectView.setVisibility(View.VISIBLE);
            } else {
                collectView.setVisibility(View.GONE);
            }

            titleView.setText(pageTitle);

        }

        // Both start grey; onDismiss repaints the submit button green once the form is complete.
        iconView.setBackgroundDrawable(AppUtils.getInstance().createRoundedBackground(getContext(), R.color.color_C4C4C4));
        submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
    }

    /**
     * Moves the given Calendar forward by diff hours in place, then formats it; repeated calls on
     * the same Calendar add up. For example, a calendar at 21:15 with "HH:mm" and diff 1 returns
     * "22:15" and is left at 22:15.
     */
    public static String formatHour(String format, Calendar cal, int diff) {
        cal.add(Calendar.HOUR_OF_DAY, diff);
        SimpleDateFormat df = new SimpleDateFormat(format);
        String timeString = df.format(cal.getTime());
        return timeString;
    }

    /**
     * Same as formatHour but in minutes, changing the Calendar passed in; 23:50 with diff 30
     * returns "00:20" and moves the calendar into the next day.
     */
    public static String formatMinute(String format, Calendar cal, int diff) {
        cal.add(Calendar.MINUTE, diff);
        SimpleDateFormat df = new SimpleDateFormat(format);
        String timeString = df.format(cal.getTime());
        return timeString;
    }

    /**
     * Returns toDate, moved to the next day when outTime is earlier than inTime.
     */
    private String expectedOutDate() {
        // Equal or later out-times stay on toDate. For inTime "23:45" and outTime "00:15", "00:15"
        // sorts before "23:45", so the out date becomes the day after toDate.
        if (inTime == null || outTime == null || toDate == null || outTime.compareTo(inTime) >= 0) {
            return toDate;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            // toDate is always written with the same dd/MM/yyyy pattern it is parsed with here.
            calendar.setTime(sdf.parse(toDate));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            Logger.logException(e);
            return toDate;
        }
    }

    /**
     * Sends a new visit request. The visitor comes from the list selection or, failing that, from
     * selectedCompany; the request is then posted to the visit/request endpoint with a progress
     * dialog. On sts 1 the screen closes, and any other status shows the server message or a
     * generic toast.
     */
    private void requestVisit() {
        ResponseCallback listener = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(final Response baseResponse) {
                int sts = baseResponse.getSts();
                if (sts == 1) {
                    // Edit mode simply closes; a new visit opens the visitors screen with a
                    // boolean flag and closes this one.
                    if (isRefresh) {
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                        intent.putExtra("bundleTitleKey", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    if (baseResponse.getMsg() != null && baseResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(baseResponse.getMsg(), getContext());
                    } else {
                        AppUtils.getInstance().showToast("Something went wrong", getContext());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        Map<String, String> params = new HashMap<>();
        List<Info> visitorInfo = new ArrayList<>();

        // Index into companies, or -1 when nothing is selected.
        int pos = companyAdapter.getSelectedPosition();

        if (pos != -1) {
            NotifyGateRemoteConfig deliveryItem = (NotifyGateRemoteConfig) companies.get(pos);
            // Name and number are trimmed; an empty name is sent as "".
            String name = nameInput.getText().toString().equals("") ? "" : nameInput.getText().toString().trim();
            Info info = new Info(name, numberInput.getText().toString().trim());
            // Pickup is serialised as the strings "true" or "false", not a boolean.
            if (pickupCheckBox.isChecked() || isCollect) {
                info.setPickup("true");
            } else {
                info.setPickup("false");
            }
            info.setCompany(deliveryItem.getDisplayName());
            visitorInfo.add(info);

            // The company param is overwritten below if the selection is "Others".
            params.put("company", deliveryItem.getDisplayName());
        }

        // Used when the list has no selection but a company came in through the arguments; its
        // name field holds the company name and the number is empty.
        if (visitorInfo.isEmpty() && selectedCompany != null) {
            Info info = new Info(selectedCompany, "");
            info.setCompany(selectedCompany);
            visitorInfo.add(info);
        }

        // With neither a selection nor an argument company there is nothing to send.
        if (visitorInfo.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_delivering_company), getContext());
            return;
        }

        params.put("visitorType", "DELIVERY");
        // Only the first visitor is checked: for "Others", its company and name and the company
        // param all become the trimmed free text typed by the user.
        if (visitorInfo.get(0).getCompany().equalsIgnoreCase("Others")) {
            visitorInfo.get(0).setCompany(otherCompanyInput.getText().toString().trim());
            visitorInfo.get(0).setName(otherCompanyInput.getText().toString().trim());
            params.put("company", otherCompanyInput.getText().toString().trim());
        }
        // The visitor list travels as a single JSON array string in the form params.
        params.put("visitorInfo", new com.google.gson.Gson().toJson(visitorInfo));
        // A whole-day visit spans fromDate 00:00 to toDate 23:59 and ignores inTime and outTime.
        if (allDayCheckBox.isChecked()) {
            params.put("expectedInTime", fromDate + " 00:00");
            params.put("expectedOutTime", toDate + " 23:59");
        } else {
            params.put("expectedInTime", fromDate + " " + inTime);
            // The out date may roll over, e.g. inTime "22:30" and outTime "00:30" send the day
            // after toDate with "00:30".
            params.put("expectedOutTime", expectedOutDate() + " " + outTime);
        }
        params.put("note", "");
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());

        ApiRequest apiRequest = new ApiRequest<Response>(ApiUrls.baseUrl + "api/v1/secured/visit/request", params, Request.Method.POST, listener, Response.class);
        // execute shows the given progress message through the activity's fragment manager while
        // the request runs.
        apiRequest.execute("Please wait...", getActivity().getSupportFragmentManager());

        // The event name carries the date mode, e.g. "InviteDeliverytoday".
        AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "InviteDelivery" + dateMode, new HashMap<String, String>());

    }

    /**
     * Seeds the list with at most the first three configured companies; a null config gives an
     * empty list. Any exception is logged and swallowed, and if it is thrown before the adapter is
     * built, companyAdapter stays null, which onDismiss checks for.
     */
    private void setupCompanyList() {
        try {
            companies = new ArrayList();
            List<NotifyGateRemoteConfig> deliveryItems = AppUtils.getInstance().getDeliveryCompanies();
            if (deliveryItems != null) {
                for (int i = 0; i < deliveryItems.size(); i++) {
                    if (i < 3) {
                        companies.add(deliveryItems.get(i));
                    }
                }
            }

            // The fragment itself is passed as the last argument.
            companyAdapter = new NotifyGateServiceAdapter(companies, getActivity(), "DELIVERY", this);
            companyList.setAdapter(companyAdapter);
            // Both an immediate and a smooth scroll to the start.
            companyList.scrollToPosition(0);
            companyList.smoothScrollToPosition(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Puts the thirty-minute and one-hour chips back to the neutral grey style, used after a
     * custom time or date replaces their window.
     */
    private void resetTimeButtons() {
        GradientDrawable selectedBg = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);

        thirtyMinuteView.setElevation(0);
        oneHourView.setElevation(0);
        thirtyMinuteView.setBackgroundDrawable(selectedBg);
        thirtyMinuteView.setTextColor(getResources().getColor(R.color.default_text_color));
        oneHourView.setBackgroundDrawable(selectedBg);
        oneHourView.setTextColor(getResources().getColor(R.color.default_text_color));
    }

    /**
     * Makes sure the named company is in the list, appending it from the full config when it is
     * not among the first three, then selects it in EDIT_DELIVERY mode. Position lookup is a
     * case-insensitive check that the item contains a display name, so an item "X/Y" matches a
     * company "X"; with several matches the last index wins.
     */
    private void selectCompany(String item) {
        List<NotifyGateRemoteConfig> deliveryItems = AppUtils.getInstance().getDeliveryCompanies();
        boolean hasDefault = false;
        // Presence is checked with an exact, case-sensitive display-name match.
        for (NotifyGateRemoteConfig s : (ArrayList<NotifyGateRemoteConfig>) companies) {
            if (s.getDisplayName().equals(item)) {
                hasDefault = true;
            }
        }

        if (!hasDefault && deliveryItems != null) {
            // Nothing is added when getDeliveryCompanies() returns null.
            for (NotifyGateRemoteConfig st : deliveryItems) {
                if (st.getDisplayName().equals(item)) {
                    companies.add(st);
                }
            }
        }

        // Stays -1 when item is null or contains no display name.
        int pos = -1;
        for (int i = 0; i < companies.size(); i++) {
            NotifyGateRemoteConfig service = (NotifyGateRemoteConfig) companies.get(i);
            if (item != null && item.toLowerCase().contains(service.getDisplayName().toLowerCase())) {
                pos = i;
            }
        }

        companyAdapter.setMode("EDIT_DELIVERY");
        companyAdapter.setSelectedPosition(pos);
        companyAdapter.notifyDataSetChanged();

        // Position 0 is already in view and -1 has nothing to show, so only later positions are
        // scrolled to.
        if (companyList.getAdapter().getItemCount() > pos && pos > 0) {
            companyList.scrollToPosition(pos);
            companyList.smoothScrollToPosition(pos);
        }
    }

    /**
     * Shown when "Others" is chosen but the free-text field is blank; the text watcher clears it.
     */
    private void showCompanyError() {
        companyInputLayout.setErrorEnabled(true);
        companyInputLayout.setError(getResources().getString(R.string.please_select_delivering_company));
    }

    /**
     * Applies a date or quick-window choice: all five chips are reset to the neutral style (light
     * fill, grey border), then the chosen one gets the white-and-green style, a raised elevation
     * and its side effects on the dates and times. onDismiss runs before and after so the submit
     * button follows the new values.
     */
    private void highlightDateOption(int id) {
        onDismiss();

        GradientDrawable selectedBg = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);
        GradientDrawable unselectedBg = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white, R.color.green);

        todayView.setElevation(0);
        tomorrowView.setElevation(0);
        datePickView.setElevation(0);
        thirtyMinuteView.setElevation(0);
        oneHourView.setElevation(0);

        todayView.setBackgroundDrawable(selectedBg);
        todayView.setTextColor(getResources().getColor(R.color.default_text_color));
        tomorrowView.setBackgroundDrawable(selectedBg);
        tomorrowView.setTextColor(getResources().getColor(R.color.default_text_color));
        datePickView.setBackgroundDrawable(selectedBg);
        datePickView.setTextColor(getResources().getColor(R.color.default_text_color));

        thirtyMinuteView.setBackgroundDrawable(selectedBg);
        thirtyMinuteView.setTextColor(getResources().getColor(R.color.default_text_color));
        oneHourView.setBackgroundDrawable(selectedBg);
        oneHourView.setTextColor(getResources().getColor(R.color.default_text_color));


        // The dates are set by today and tomorrow here, by the picker callback before pickedDate
        // is reached, and left unchanged by the two quick-window chips.
        switch (id) {
            case R.id.textViewToday:
                dateMode = "today";
                todayView.setBackgroundDrawable(unselectedBg);
                todayView.setTextColor(getResources().getColor(R.color.green));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    todayView.setElevation(10);
                }

                // Choosing today resets the picked-date label and puts the time label back to its
                // placeholder; inTime and outTime are kept, but submit rejects the placeholder
                // label until a new window is chosen.
                datePickView.setText("Pick a date");

                Calendar calendar = Calendar.getInstance();
                String pickDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());

                fromDate = pickDate;
                toDate = pickDate;

                timeView.setText(getResources().getString(R.string.select_time_duration));
                timeView.setTextColor(getContext().getResources().getColor(R.color.text_color));

                break;
            // Unlike today, this leaves the time label and times as they were.
            case R.id.textViewTomorrow:
                dateMode = "tomorrow";
                tomorrowView.setBackgroundDrawable(unselectedBg);
                tomorrowView.setTextColor(getResources().getColor(R.color.green));

                datePickView.setText("Pick a date");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tomorrowView.setElevation(10);
                }

                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);

                String tomorrowDate = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());

                fromDate = tomorrowDate;
                toDate = tomorrowDate;

                break;
            // Only highlights the chip; the picker callback has already written the dates and
            // label.
            case R.id.textViewDatePick:
                dateMode = "pickedDate";
                datePickView.setBackgroundDrawable(unselectedBg);
                datePickView.setTextColor(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    datePickView.setElevation(10);
                }
                break;
            // A quick window always starts now, so the today chip is highlighted again alongside
            // it; dateMode is left as it was.
            case R.id.textViewThirtyMinute: {
                todayView.setBackgroundDrawable(unselectedBg);
                todayView.setTextColor(getResources().getColor(R.color.green));

                thirtyMinuteView.setBackgroundDrawable(unselectedBg);
                thirtyMinuteView.setTextColor(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thirtyMinuteView.setElevation(10);
                }
                // The window runs from now to thirty minutes later: at 10:50, inTime is "10:50",
                // outTime is "11:20" and the label reads "10:50AM - 11:20AM". The label's end is
                // computed on the separate endCal.
                Calendar cal = Calendar.getInstance();
                String hour = formatMinute("hh:mma", cal, 0);
                inTime = formatMinute("HH:mm", cal, 0);
                Calendar endCal = Calendar.getInstance();
                cal.setTimeInMillis(cal.getTimeInMillis());
                String toHour = formatMinute("hh:mma", endCal, 30);
                outTime = formatMinute("HH:mm", cal, 30);
                timeView.setText(hour + " - " + toHour);

                // Stamped at the moment of choosing, not at submit, so the later today check
                // compares against this time.
                currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
            }
            break;
            // Same as the thirty-minute case with a one-hour window; at 23:20 outTime is "00:20"
            // and expectedOutDate moves the out date to the next day.
            case R.id.textViewOneHour: {
                todayView.setBackgroundDrawable(unselectedBg);
                todayView.setTextColor(getResources().getColor(R.color.green));

                oneHourView.setBackgroundDrawable(unselectedBg);
                oneHourView.setTextColor(getResources().getColor(R.color.green));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    oneHourView.setElevation(10);
                }
                Calendar cal = Calendar.getInstance();
                String hour = formatHour("hh:mma", cal, 0);
                inTime = formatHour("HH:mm", cal, 0);
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(endCal.getTimeInMillis());
                String toHour = formatHour("hh:mma", endCal, 1);
                outTime = formatHour("HH:mm", cal, 1);
                timeView.setText(hour + " - " + toHour);

                currentTime = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
            }
            break;
        }

        // Re-evaluates the submit button with the values just set.
        onDismiss();
    }



    /**
     * Sends the edited visit to the visit/update endpoint with visitId. It differs from
     * requestVisit: the visitor name is the company name followed by "/" and the typed name, and
     * no pickup, company or apartment fields are sent.
     */
    private void updateVisit() {
        ResponseCallback listener = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(final Response baseResponse) {
                // Any status other than 1 shows a toast and stays on the screen.
                if (baseResponse.getSts() != 1) {
                    if (baseResponse.getMsg() != null && baseResponse.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(baseResponse.getMsg(), getContext());
                    } else {
                        AppUtils.getInstance().showToast("Something went wrong", getContext());
                    }
                    return;
                }
                if (isRefresh) {
                    Logger.error("Robin", "onSuccess: Refresh");
                    // Sets result 300 for the caller before finishing, because finish() hands
                    // over the result at the moment it is called.
                    getActivity().setResult(300);
                    getActivity().finish();
                } else {
                    Logger.error("Robin", "onSuccess: New Launch");
                    Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                    intent.putExtra("bundleTitleKey", true);
                    startActivity(intent);
                    getActivity().finish();
                }

            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        List<Info> visitorInfo = new ArrayList<>();

        int pos = companyAdapter.getSelectedPosition();

        if (pos != -1) {
            NotifyGateRemoteConfig deliveryItem = (NotifyGateRemoteConfig) companies.get(pos);
            // For company "X" and typed name "Y" the visitor name becomes "X/Y"; an empty name
            // leaves just "X".
            String name = nameInput.getText().toString().equals("") ? "" : "/" + nameInput.getText().toString().trim();
            Info info = new Info(deliveryItem.getDisplayName() + name, numberInput.getText().toString().trim());
            visitorInfo.add(info);
        }

        // Same fallback as in requestVisit when the list has no selection.
        if (visitorInfo.isEmpty() && selectedCompany != null) {
            Info info = new Info(selectedCompany, "");
            info.setCompany(selectedCompany);
            visitorInfo.add(info);
        }

        if (visitorInfo.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_delivering_company), getContext());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("visitorType", "DELIVERY");
        params.put("visitorInfo", new com.google.gson.Gson().toJson(visitorInfo));
        if (allDayCheckBox.isChecked()) {
            params.put("expectedInTime", fromDate);
            params.put("expectedOutTime", toDate);
        } else {
            // Same timed range as requestVisit, including the next-day roll-over of the out date.
            params.put("expectedInTime", fromDate + " " + inTime);
            params.put("expectedOutTime", expectedOutDate() + " " + outTime);
        }
        params.put("note", "");
        // visitId comes from the "id" argument and identifies the visit to change.
        params.put("visitId", visitId);

        ApiRequest apiRequest = new ApiRequest<Response>(ApiUrls.baseUrl + "api/v1/secured/visit/update", params, Request.Method.POST, listener, Response.class);
        apiRequest.execute("Please wait...", getActivity().getSupportFragmentManager());

    }



    // Updates the submit button colour and the visibility of the "Others" company input
    @Override
    public void onDismiss() {
        // The whole body is guarded so a failure here is only logged.
        try {
            // Button and label updates need an attached activity; the "Others" input toggle below
            // runs regardless.
            if (getActivity() != null) {
                // A whole-day visit needs only both dates and a selected company; the time label
                // is greyed because times are ignored.
                if (allDayCheckBox.isChecked()) {
                    if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                        submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                    } else {
                        List<Info> visitorInfo = new ArrayList<>();
                        if (companyAdapter != null) {
                            int pos = companyAdapter.getSelectedPosition();
                            if (pos != -1) {
                                NotifyGateRemoteConfig deliveryItem = (NotifyGateRemoteConfig) companies.get(pos);
                                visitorInfo.add(new Info(deliveryItem.getDisplayName(), ""));
                            }
                        }
                        // The button is only turned green here; with no company selected it keeps
                        // whatever colour it already had.
                        if (!visitorInfo.isEmpty()) {
                            submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
                        }
                    }
                    timeView.setTextColor(getResources().getColor(R.color.color_C4C4C4));
                } else {
                    // A timed visit needs both times, then both dates, then a selected company
                    // before the button turns green.
                    if (TextUtils.isEmpty(inTime) || TextUtils.isEmpty(outTime)) {
                        submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                    } else {
                        if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                            submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                        } else {
                            List<Info> visitorInfo = new ArrayList<>();
                            if (companyAdapter != null) {
                                int pos = companyAdapter.getSelectedPosition();
                                if (pos != -1) {
                                    NotifyGateRemoteConfig deliveryItem = (NotifyGateRemoteConfig) companies.get(pos);
                                    visitorInfo.add(new Info(deliveryItem.getDisplayName(), ""));
                                }
                            }
                            if (!visitorInfo.isEmpty()) {
                                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
                            }
                        }
                    }
                    // The time label returns to the normal colour whenever whole-day is off.
                    timeView.setTextColor(getResources().getColor(R.color.text_color));
                }
            }
            // The free-text company input is shown only while "Others" is selected; with no
            // selection its visibility is left as it is.
            if (companyAdapter != null) {
                int pos = companyAdapter.getSelectedPosition();
                if (pos != -1) {
                    if ("Others".equalsIgnoreCase(((NotifyGateRemoteConfig) companies.get(pos)).getDisplayName())) {
                        companyInputLayout.setVisibility(View.VISIBLE);
                    } else {
                        companyInputLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Receives the company chosen on the search screen, started from the more row. A result is
     * only taken when resultCode is 0 and data is present, with the chosen config under the
     * "bundleTitleKey" extra; the request code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 && data != null) {
            NotifyGateRemoteConfig deliveryItem = data.getParcelableExtra("bundleTitleKey");

            // The chosen company is appended only if no item with the same display name is already
            // listed.
            boolean hasDefault = false;
            for (NotifyGateRemoteConfig s : (ArrayList<NotifyGateRemoteConfig>) companies) {
                if (s.getDisplayName().equals(deliveryItem.getDisplayName())) {
                    hasDefault = true;
                }
            }

            if (!hasDefault) {
                companies.add(deliveryItem);
            }

            // The item is in the list by now, so pos ends as its last matching index and the
            // "Others" input is toggled to match.
            int pos = -1;
            for (int i = 0; i < companies.size(); i++) {
                NotifyGateRemoteConfig service = (NotifyGateRemoteConfig) companies.get(i);
                if (service.getDisplayName().equals(deliveryItem.getDisplayName())) {
                    if ("Others".equalsIgnoreCase(service.getDisplayName())) {
                        companyInputLayout.setVisibility(View.VISIBLE);
                    } else {
                        companyInputLayout.setVisibility(View.GONE);
                    }
                    pos = i;
                }
            }


            // Selection and redraw happen before scrolling so the highlighted item is the one
            // brought into view.
            companyAdapter.setSelectedPosition(pos);
            companyAdapter.notifyDataSetChanged();

            companyList.scrollToPosition(pos);
            companyList.smoothScrollToPosition(pos);


            Logger.error("Robin", "onActivityResult: " + data.getParcelableExtra("bundleTitleKey").toString());
        }
    }

    /**
     * Routes every registered click; ids not listed are ignored.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.textViewDatePick:
                // The callback writes both dates, changes the label to "dd MMM, yyyy" while
                // storing dd/MM/yyyy, hides the quick-window row, resets the quick chips and then
                // highlights the picked-date chip. inTime and outTime stay as they were.
                DatePickerFragment frg = new DatePickerFragment();
                frg.setDateSetListener(new DatePickerListener() {
                    @Override
                    public void onDateSet(int day, int month, int year) {
                        resetTimeButtons();

                        todayLayout.setVisibility(View.GONE);

                        Calendar startTime = Calendar.getInstance();
                        // Only the date fields are replaced; the current time of day remains but
                        // is never formatted.
                        startTime.set(year, month, day);
                        String myFormat = "dd MMM, yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        datePickView.setText(sdf.format(startTime.getTime()));
                        sdf = new SimpleDateFormat("dd/MM/yyyy");
                        fromDate = sdf.format(startTime.getTime());
                        toDate = sdf.format(startTime.getTime());
                        // view is the clicked date chip, captured as final, so its id selects the
                        // pickedDate case.
                        highlightDateOption(view.getId());
                    }
                });
                frg.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                break;
            // The quick-window row belongs to today only and stays hidden while whole-day is
            // checked.
            case R.id.textViewToday:
                highlightDateOption(view.getId());

                todayLayout.setVisibility(View.VISIBLE);
                if (allDayCheckBox.isChecked()) {
                    todayLayout.setVisibility(View.GONE);
                } else {
                    todayLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Tomorrow hides the quick-window row because "now" windows only make sense today.
            case R.id.textViewTomorrow:
                highlightDateOption(view.getId());

                todayLayout.setVisibility(View.GONE);
                break;
            case R.id.textViewThirtyMinute:
                highlightDateOption(view.getId());
                break;
            case R.id.textViewOneHour:
                highlightDateOption(view.getId());
                break;
            // Opens a time picker for a two-hour window, unless whole-day is checked.
            case R.id.workTime:
                TimePickerFragment pickerFrg = new TimePickerFragment();
                pickerFrg.setListener(new ItemSelectionListener() {
                    @Override
                    public void onItemSelected(int hour, int minute) {
                        Calendar startTime = Calendar.getInstance();
                        startTime.set(Calendar.HOUR_OF_DAY, hour);
                        startTime.set(Calendar.MINUTE, minute);

                        // For today a start earlier than now is refused: at 14:20, picking 14:10
                        // fails the minute check and picking 14:20 is accepted. Other date modes
                        // accept any time.
                        if ("today".equalsIgnoreCase(dateMode)) {
                            Calendar currentTime = Calendar.getInstance();
                            int currentH = currentTime.get(Calendar.HOUR_OF_DAY);
                            int currentM = currentTime.get(Calendar.MINUTE);
                            if (hour < currentH) {
                                AppUtils.getInstance().showToast("Please select after time", getActivity());
                                return;
                            } else {
                                if (hour == currentH) {
                                    if (currentM > minute) {
                                        AppUtils.getInstance().showToast("Please select after time", getActivity());
                                        return;
                                    }
                                }
                            }
                        }

                        // A picked start gives a fixed 2-hour window. outTime is taken from
                        // startTime after its diff 0 call, so it equals the label's end. For
                        // example, 22:30 gives "22:30" to "00:30", and the out date is sent as
                        // the next day.
                        String hourString = formatHour("hh:mma", startTime, 0);
                        // inTime is formatted from startTime, which stays at the picked time
                        // because diff is 0.
                        inTime = formatHour("HH:mm", startTime, 0);
                        Calendar endTime = Calendar.getInstance();
                        endTime.setTimeInMillis(startTime.getTimeInMillis());
                        String toHour = formatHour("hh:mma", endTime, 2);
                        outTime = formatHour("HH:mm", startTime, 2);
                        timeView.setText(hourString + " - " + toHour);
                        // The chosen window is shown in green, unlike the placeholder colour.
                        timeView.setTextColor(getContext().getResources().getColor(R.color.button_green));
                        Logger.error("Robin", "setTime: " + inTime + "   " + outTime);

                        // Update the submit state first, then clear the quick-window chips because
                        // a custom window has replaced them.
                        onDismiss();

                        resetTimeButtons();
                    }

                    @Override
                    public void onItemLabelSelected(int position, int selectedSecond, String item) {

                    }
                });

                // With whole-day checked no time is needed, so the picker is not shown.
                if (!allDayCheckBox.isChecked()) {
                    pickerFrg.show(getActivity().getSupportFragmentManager(), "TAG");
                } else {
                    AppUtils.getInstance().showToast("Your delivery time is whole day", getContext());
                }
                break;
            case R.id.relativeLayoutMore:
                AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "MoreDelivery", new HashMap<String, String>());

                // In edit mode the company cannot change; otherwise the search screen opens with
                // the current selection as "ITEM" and request code 0.
                if (isRefresh) {
                    AppUtils.getInstance().showToast(getString(R.string.cannot_change_company), getContext());
                } else {
                    Intent intent = new Intent(getContext(), NotifyGateSearchActivity.class);
                    intent.putExtra("bundleTitleKey", "DELIVERY");

                    if (companyAdapter != null && companyAdapter.getSelectedPosition() != -1) {
                        intent.putExtra("ITEM", (NotifyGateRemoteConfig) companies.get(companyAdapter.getSelectedPosition()));
                    }

                    startActivityForResult(intent, 0);
                }
                break;
            // Validation runs in order: both dates, then the "Others" free text, then for timed
            // visits both times, a chosen label and the today past-time check. A visitor is built
            // here only to test the "Others" rule.
            case R.id.buttonSubmit:
                if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                } else {
                    List<Info> visitorInfo = new ArrayList<>();

                    int pos = companyAdapter.getSelectedPosition();

                    if (pos != -1) {
                        NotifyGateRemoteConfig deliveryItem = (NotifyGateRemoteConfig) companies.get(pos);
                        String name = nameInput.getText().toString().equals("") ? "" : nameInput.getText().toString().trim();
                        Info info = new Info(name, numberInput.getText().toString().trim());
                        info.setCompany(deliveryItem.getDisplayName());
                        visitorInfo.add(info);
                    }

                    // "Others" with a blank free-text field shows the field error and stops before
                    // any request.
                    if (visitorInfo.size() > 0 && visitorInfo.get(0).getCompany().equalsIgnoreCase("Others")
                            && otherCompanyInput.getText().toString().trim().length() <= 0) {
                        showCompanyError();
                        return;
                    }

                    // Whole-day visits skip every time check and go straight to update or request.
                    if (allDayCheckBox.isChecked()) {
                        if (isRefresh) {
                            updateVisit();
                        } else {
                            requestVisit();
                        }
                    } else {
                        if (TextUtils.isEmpty(inTime) || TextUtils.isEmpty(outTime)) {
                            Logger.error("Robin", "onClick: " + allDayCheckBox.isChecked());
                            AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                        } else {
                            // Catches the case where today was re-selected after a time was set:
                            // the times remain but the label shows the placeholder again.
                            if (timeView.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_time_duration))) {
                                AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                            } else {
                                // currentTime is set only by the quick-window chips and by
                                // prefilled arguments; a window from the time picker leaves it as
                                // it was, and when it is null this check is skipped.
                                if ("today".equalsIgnoreCase(dateMode) && currentTime != null && inTime != null) {
                                    // an in-time earlier than the current time is rejected for today
                                    if (currentTime.compareTo(inTime) > 0) {
                                        // Clearing inTime makes the next submit fail the
                                        // empty-time check until a new window is chosen.
                                        inTime = null;
                                        AppUtils.getInstance().showToast(getResources().getString(R.string.in_time_not_valid), getContext());
                                    } else {
                                        if (isRefresh) {
                                            updateVisit();
                                        } else {
                                            requestVisit();
                                        }
                                    }
                                } else {
                                    if (isRefresh) {
                                        updateVisit();
                                    } else {
                                        requestVisit();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Whole-day hides the quick-window row; unchecking brings it back only when the date
            // mode is today. onDismiss then re-checks the button under the new rules.
            case R.id.checkboxDay:
                if (allDayCheckBox.isChecked()) {
                    todayLayout.setVisibility(View.GONE);
                } else {
                    if (dateMode != null && dateMode.equalsIgnoreCase("today")) {
                        todayLayout.setVisibility(View.VISIBLE);
                    }
                }

                onDismiss();
                break;
            // The whole pickup row toggles the checkbox by forwarding a click to it.
            case R.id.relativeLayoutPickup:
                pickupCheckBox.performClick();
                break;
            // Back closes the host activity without sending anything.
            case R.id.imageViewBack:
                getActivity().finish();
                break;
        }
    }
}
