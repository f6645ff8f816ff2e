/*
 * Builds and submits a pre-approval form for a non-delivery visitor: name, phone number with
 * country code, optional company, and an entry window. The window is today, tomorrow or a picked
 * date, combined with one of three choices: a whole-day checkbox, a two-hour range from a time
 * picker, or a quick 30-minute or 1-hour window starting now. onClick routes the date and
 * quick-time chips through selectDateOption, which restyles the chips and rewrites the shared
 * fields expectedInDate, expectedOutDate, expectedInTime and expectedOutTime. The submit branch
 * validates those fields and the phone input, then posts a new visit request, or an update when
 * the arguments carry "flag". updateSubmitButton recolours the submit button from the same fields
 * after each change, and quickTimeOptionId lets submit recompute an active quick window from the
 * clock.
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

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.DatePickerListener;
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
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to clicks from every tappable view in the layout, so onClick is the single dispatcher
 * keyed by view id; the host activity is finished on close and after a successful request.
 */
public class NotifyGateOthersFragment extends Fragment implements View.OnClickListener {

    /**
     * Chip-like text views whose background, text colour and elevation are rewritten by
     * selectDateOption and resetQuickTimeButtons to show which option is selected.
     */
    TextView datePickText, todayText, tomorrowText, timeRangeText;
    TextView thirtyMinuteText, oneHourText;
    /**
     * Both are "HH:mm" strings, zero-padded in 24-hour form, so String.compareTo orders them like
     * clock times; this ordering is relied on in the submit check and in expectedOutDay.
     */
    private String expectedInTime, expectedOutTime;
    /**
     * Both use "dd/MM/yyyy", and every setter here gives them the same day; only expectedOutDay
     * moves the out date forward, and only when the request is built.
     */
    private String expectedInDate, expectedOutDate;
    /**
     * Comes from the "others_name" argument in update mode, or from remoteConfig's display name
     * otherwise; sendVisitRequest maps some values to fixed sub-type codes.
     */
    private String visitorTypeName;
    /**
     * Set only in update mode and sent as "visitId" by updateVisitRequest.
     */
    private String visitId;
    private RelativeLayout workTimeLayout;
    /**
     * Holds "today", "tomorrow", "pickedDate", or "" before any chip is chosen; the quick-window
     * chips leave it unchanged. It gates the past-time check, the quick-window recompute on submit
     * and the analytics event suffix.
     */
    private String dateOption = "";
    private ImageView closeButton;
    private Button submitButton;
    private CheckBox dayCheckBox;
    private TextView titleText;
    private TextInputLayout nameInputLayout;
    private EditText phoneEditText, nameEditText, companyEditText;
    /**
     * Filled only in create mode from the "ITEM" parcelable argument.
     */
    private NotifyGateRemoteConfig remoteConfig;
    /**
     * Holds the 30-minute and 1-hour chips; shown only while "today" is selected and the whole-day
     * box is unchecked.
     */
    private LinearLayout todayChildLayout;
    private boolean isUpdate;
    private CountryCodePicker countryCodePicker;
    /**
     * 0 means no quick window is active, otherwise the id of the chosen quick chip; each
     * selectDateOption call and each resetQuickTimeButtons call first set it back to 0.
     */
    private int quickTimeOptionId;

    public NotifyGateOthersFragment() {
        // Required empty public constructor
    }

    /**
     * Mutates target in place before formatting, so calls on the same Calendar accumulate:
     * formatting with 0 and then with 2 leaves target two hours later. Formatting uses the default
     * locale and time zone.
     */
    public static String addHoursAndFormat(String dateFormat, Calendar target, int value) {
        target.add(Calendar.HOUR_OF_DAY, value);
        return new SimpleDateFormat(dateFormat).format(target.getTime());
    }

    /**
     * Same in-place mutation as addHoursAndFormat but in minutes; for example, adding 30 to a
     * calendar at 23:45 rolls it to 00:15 on the next day.
     */
    public static String addMinutesAndFormat(String dateFormat, Calendar target, int value) {
        target.add(Calendar.MINUTE, value);
        return new SimpleDateFormat(dateFormat).format(target.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the views first, then sets up the country picker and defaults, and only then
        // applies the arguments, because the arguments override what the default today selection
        // set.
        View view = inflater.inflate(R.layout.fragment_notify_gate_others, container, false);
        todayChildLayout = view.findViewById(R.id.todayChildLinearLayout);
        thirtyMinuteText = view.findViewById(R.id.textViewThirtyMinute);
        oneHourText = view.findViewById(R.id.textViewOneHour);
        thirtyMinuteText.setOnClickListener(this);
        oneHourText.setOnClickListener(this);
        titleText = view.findViewById(R.id.title);
        datePickText = view.findViewById(R.id.textViewDatePick);
        todayText = view.findViewById(R.id.textViewToday);
        tomorrowText = view.findViewById(R.id.textViewTomorrow);
        timeRangeText = view.findViewById(R.id.textViewTimeRange);
        workTimeLayout = view.findViewById(R.id.workTime);
        closeButton = view.findViewById(R.id.imageViewBack);
        submitButton = view.findViewById(R.id.buttonSubmit);
        dayCheckBox = view.findViewById(R.id.checkboxDay);
        phoneEditText = view.findViewById(R.id.numberEditText);
        nameEditText = view.findViewById(R.id.editTextName);
        companyEditText = view.findViewById(R.id.editTextCompany);
        nameInputLayout = view.findViewById(R.id.nameInputLayout);
        countryCodePicker=view.findViewById(R.id.ccp);

        // Falls back to 91 when the society has no default code; a non-empty value is parsed with
        // Integer.parseInt, so it must be plain digits such as "44".
        int countryCodeInt = 91;
        if(!TextUtils.isEmpty(AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode())) {
            countryCodeInt = Integer.parseInt(AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode());
        }
        countryCodePicker.setCountryForPhoneCode(countryCodeInt);
        countryCodePicker.showFlag(false);
        countryCodePicker.showNameCode(false);

        // The picker's country is set before this call so that the phone input is configured with
        // the society's default code rather than the picker's initial one.
        AppUtils.getInstance().setupPhoneInput(phoneEditText,countryCodePicker,countryCodePicker.getSelectedCountryCode());
        AppUtils.getInstance().lockCountryCodeForIndia(countryCodePicker);
        countryCodePicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());

        // Clears the name error as soon as the user edits the field; only afterTextChanged does
        // any work.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nameInputLayout.setErrorEnabled(false);
            }
        });

        datePickText.setOnClickListener(this);
        todayText.setOnClickListener(this);
        tomorrowText.setOnClickListener(this);
        workTimeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dayCheckBox.setOnClickListener(this);
        // Runs onClick's today branch before the arguments are read. The form therefore starts on
        // today with both dates set to today's date, and update mode then overrides that
        // selection.
        todayText.performClick();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "flag" set to true opens the form to edit an existing visit; otherwise the arguments
            // describe a new visitor type.
            if (bundle.getBoolean("flag")) {
                isUpdate = true;
                visitId = bundle.getString("id");
                visitorTypeName = bundle.getString("others_name");
                // Capitalises only the first letter of the name, so "MAID" or "maid" both give the
                // title "Pre-approve Maid".
                titleText.setText("Pre-approve " + bundle.getString("others_name").toString().substring(0, 1).toUpperCase() + bundle.getString("others_name").toString().substring(1).toLowerCase());
                timeRangeText.setText(bundle.getString("others_time"));
                // The argument is epoch milliseconds; SimpleDateFormat.format accepts the boxed
                // Long and renders it in the device's default time zone.
                expectedInDate = new SimpleDateFormat("dd/MM/yyyy").format(bundle.getLong("others_in_time"));
                expectedOutDate = expectedInDate;
                Calendar calendar = Calendar.getInstance();
                String todaysDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTimeInMillis());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                String tomorrowsDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTimeInMillis());
                // Picks the chip by comparing formatted dates. A visit on the day after tomorrow
                // selects the date chip and shows its date in "dd/MM/yyyy" form, while the picker
                // writes "dd MMM, yyyy".
                if (expectedInDate.equalsIgnoreCase(todaysDate))
                    selectDateOption(R.id.textViewToday);
                else if (expectedInDate.equalsIgnoreCase(tomorrowsDate))
                {
                    // The quick 30-minute and 1-hour chips only make sense for today, so they are
                    // hidden for other days.
                    todayChildLayout.setVisibility(View.GONE);
                    selectDateOption(R.id.textViewTomorrow);
                }
                else {
                    todayChildLayout.setVisibility(View.GONE);
                    datePickText.setText(expectedInDate);
                    selectDateOption(R.id.textViewDatePick);
                }
                // Prefilled identity fields are disabled so an update keeps the same visitor
                // details.
                if (bundle.containsKey("bundle_company")) {
                    companyEditText.setText(bundle.getString("bundle_company"));
                    companyEditText.setEnabled(false);
                }
                if (bundle.containsKey("phone")) {
                    // The stored number is split into its national part for the field and its
                    // country code for the picker; the picker is then locked.
                    phoneEditText.setText("" +AppUtils.getInstance().parsePhoneNumber(bundle.getString("phone")).getNationalNumber() );
                    int countryCode = AppUtils.getInstance().parsePhoneNumber(bundle.getString("phone")).getCountryCode();
                    countryCodePicker.setCountryForPhoneCode(countryCode);
                    countryCodePicker.setCcpClickable(false);
                    phoneEditText.setEnabled(false);
                }
                if (bundle.containsKey("user_name")) {
                    nameEditText.setText(bundle.getString("user_name"));
                    nameEditText.setEnabled(false);
                }
                // Times are filled after the chip selection because selectDateOption does not
                // touch expectedInTime or expectedOutTime for the today, tomorrow or date chips.
                expectedInTime = new SimpleDateFormat("HH:mm").format(bundle.getLong("others_in_time"));
                expectedOutTime = new SimpleDateFormat("HH:mm").format(bundle.getLong("others_out_time"));
                Logger.error("Jamie", "onCreateView: " + todaysDate + "  " + tomorrowsDate);

            } else {
                // Create mode reads the visitor type's config and uses its display name for both
                // the title and visitorTypeName.
                remoteConfig = bundle.getParcelable("ITEM");
                titleText.setText("Pre-approve " + remoteConfig.getDisplayName());
                visitorTypeName = remoteConfig.getDisplayName();
                Logger.error("Jamie", "onCreateView: " + visitorTypeName);
            }
        }
        updateSubmitButton();
        // Repaints the button grey after updateSubmitButton has chosen its colour, so the button
        // shows grey until the next updateSubmitButton call.
        submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Closing finishes the host activity rather than popping this fragment.
            case R.id.imageViewBack:
                getActivity().finish();
                break;
            case R.id.workTime:
                // Opens a time picker; the chosen time becomes a two-hour window on the currently
                // selected day.
                TimePickerFragment fragment = new TimePickerFragment();
                fragment.setListener(new ItemSelectionListener() {
                    @Override
                    public void onItemSelected(int hourOfDay, int minute) {
                        // Only for today, times before now are rejected. With the clock at 14:20,
                        // picking 13:55 or 14:10 shows the toast, and picking 14:20 is accepted.
                        if ("today".equalsIgnoreCase(dateOption)) {
                            Calendar rightNow = Calendar.getInstance();
                            int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = rightNow.get(Calendar.MINUTE);
                            if (hourOfDay < currentHour) {
                                AppUtils.getInstance().showToast("Please select after time", getActivity());
                                return;
                            }
                            if (hourOfDay == currentHour && currentMinute > minute) {
                                AppUtils.getInstance().showToast("Please select after time", getActivity());
                                return;
                            }
                        }
                        // Uses today's calendar with the picked hour and minute; only hour and
                        // minute are formatted, so the date part never reaches the fields.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // An offset of 0 formats the picked time without shifting the calendar.
                        String lowerTime = addHoursAndFormat("hh:mma", calendar, 0);
                        expectedInTime = addHoursAndFormat("HH:mm", calendar, 0);
                        // A copy is needed because addHoursAndFormat mutates its calendar; the
                        // display end and expectedOutTime each add two hours to their own
                        // instance. For example, 23:30 shows "11:30PM - 01:30AM".
                        Calendar calendarHigherHour = Calendar.getInstance();
                        calendarHigherHour.setTimeInMillis(calendar.getTimeInMillis());
                        String higherTime = addHoursAndFormat("hh:mma", calendarHigherHour, 2);
                        // The range is always two hours from the picked start, e.g. 23:30 gives
                        // expectedOutTime "01:30"; a window that wraps past midnight is sent
                        // with the next day's date (see expectedOutDay).
                        expectedOutTime = addHoursAndFormat("HH:mm", calendar, 2);
                        timeRangeText.setText(lowerTime + " - " + higherTime);
                        timeRangeText.setTextColor(getContext().getResources().getColor(R.color.button_green));
                        Logger.error("Jamie", "setTime: " + expectedInTime + "   " + expectedOutTime);
                        // Recolours the submit button now that both times exist, then drops any
                        // quick-window selection so submit does not overwrite the picked time from
                        // the clock.
                        updateSubmitButton();
                        resetQuickTimeButtons();
                    }

                    @Override
                    public void onItemLabelSelected(int current, int maximum, String data) {

                    }


                });
                // With whole day checked, the time range is not used, so the picker is not shown.
                if (!dayCheckBox.isChecked()) {
                    fragment.show(getActivity()
                            .getSupportFragmentManager(), "TAG");
                } else {

                    AppUtils.getInstance().showToast("Your delivery time is whole day", getContext());
                }

                break;

            case R.id.textViewDatePick:
                // On a date pick, the quick chips are reset and hidden, both dates are set to the
                // picked day, and the picker's friendlier format is shown on the chip.
                final DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setDateSetListener(new DatePickerListener() {
                    @Override
                    public void onDateSet(int day, int month, int year) {
                        resetQuickTimeButtons();
                        todayChildLayout.setVisibility(View.GONE);
                        Calendar calendar = Calendar.getInstance();
                        // Keeps the current time of day and only replaces the date; only the date
                        // is formatted afterwards.
                        calendar.set(year, month, day);
                        String pickedDateText = new SimpleDateFormat("dd MMM, yyyy").format(calendar.getTime());
                        expectedInDate = expectedOutDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
                        datePickText.setText(pickedDateText);
                        // view is the date chip passed to onClick; selectDateOption's pickedDate
                        // case does not change the dates, so the values just written survive.
                        selectDateOption(view.getId());
                    }
                });
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                break;

            case R.id.textViewToday:
                // Selecting today resets both dates to today and the time range text to its
                // placeholder; whether the quick chips are visible then depends only on the
                // whole-day box.
                selectDateOption(view.getId());
                todayChildLayout.setVisibility(View.VISIBLE);
                if (dayCheckBox.isChecked())
                    todayChildLayout.setVisibility(View.GONE);
                else
                    todayChildLayout.setVisibility(View.VISIBLE);
                break;
            // Quick chips compute a window starting now without changing dateOption, which stays
            // "today" because these chips are shown only for today.
            case R.id.textViewOneHour:
                selectDateOption(view.getId());
                break;
            case R.id.textViewThirtyMinute:
                selectDateOption(view.getId());
                break;
            // Tomorrow hides the quick chips since they start from the current time.
            case R.id.textViewTomorrow:
                selectDateOption(view.getId());
                todayChildLayout.setVisibility(View.GONE);
                break;
            case R.id.buttonSubmit:
                // An invalid phone number or, in timed mode, a missing entry time blocks the request; a missing whole-day date only shows a hint
                boolean isValidated = true;
                // Whole-day mode needs only the dates. The phone must be non-empty and at least 10
                // characters for code "91" or at least 9 for any other code, so "98765" is
                // rejected with the 10-digit message.
                if (dayCheckBox.isChecked()) {
                    nameInputLayout.setErrorEnabled(false);
                    if (TextUtils.isEmpty(expectedInDate) || TextUtils.isEmpty(expectedOutDate)) {
                        AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                    } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                        phoneEditText.setError("Phone number is required");
                        isValidated = false;
                    } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {

                    } else if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneEditText.getText().toString().length() < 10) {
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                        isValidated = false;
                    }
                    else if((!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneEditText.getText().toString().length() < 9 ) ){
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                        isValidated = false;
                    }

                    // A missing name shows the error and sends nothing; otherwise the request goes
                    // out only if the phone checks passed.
                    if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                        nameInputLayout.setErrorEnabled(false);
                        nameInputLayout.setError("Name is required");
                    } else {
                        if (isValidated) {
                            if (isUpdate) {
                                updateVisitRequest();
                            } else {
                                sendVisitRequest();
                            }
                        }
                    }
                } else {
                    nameInputLayout.setErrorEnabled(false);
                    // Timed mode needs all four fields; any empty one shows the "when to allow
                    // entry" toast and blocks sending.
                    if (TextUtils.isEmpty(expectedInDate) || TextUtils.isEmpty(expectedOutDate) || TextUtils.isEmpty(expectedInTime) || TextUtils.isEmpty(expectedOutTime)) {
                        AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                        isValidated = false;
                    } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                        phoneEditText.setError("Phone number is required");
                        isValidated = false;
                    } else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {

                    } else if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneEditText.getText().toString().length() < 10) {
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                        isValidated = false;
                    } else if((!countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneEditText.getText().toString().length() < 9 ) ){
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                        isValidated = false;
                    }
                    // A missing name stops submission here, even when the date, time and phone
                    // checks passed.
                    if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                        nameInputLayout.setErrorEnabled(true);
                        nameInputLayout.setError("Name is required");
                    } else {

                        if (!dayCheckBox.isChecked()) {
                            // If the range text still shows the placeholder that selectDateOption
                            // sets for today, no time was chosen, so nothing is sent.
                            if (timeRangeText.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.select_time_duration))) {
                                AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());

                                break;
                            }
                        }

                        //For checking for select today after time
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        // The current time in the same "HH:mm" form as expectedInTime, so the two
                        // can be compared as strings.
                        String strDate = dateFormat.format(Calendar.getInstance().getTime());
                        // A quick 30-minute or 1-hour window starts from now, so it is recomputed here.
                        if ("today".equalsIgnoreCase(dateOption) && quickTimeOptionId != 0) {
                            selectDateOption(quickTimeOptionId);
                        }

                        // Rejects an entry time already in the past for today. With now "14:05"
                        // and expectedInTime "13:50", compareTo is positive, so expectedInTime is
                        // cleared, the toast is shown and nothing is sent.
                        if ("today".equalsIgnoreCase(dateOption) && strDate!=null) {
                            if (null != expectedInTime && strDate.compareTo(expectedInTime) > 0) {
                                expectedInTime = null;
                                AppUtils.getInstance().showToast(getResources().getString(R.string.in_time_not_valid), getContext());
                                break;
                            }
                        }

                        // isValidated is false only when a date, time or phone check failed;
                        // update mode posts to the update endpoint, otherwise a new request is
                        // created.
                        if (isValidated) {
                            if (isUpdate) {
                                updateVisitRequest();
                            } else {
                                sendVisitRequest();
                            }
                        }
                    }
                }
                break;
            // Checking whole day hides the quick chips. Unchecking shows them again only when
            // today is the selected day, then the button colour is refreshed.
            case R.id.checkboxDay:
                if (dayCheckBox.isChecked())
                    todayChildLayout.setVisibility(View.GONE);
                else {
                    if (null != dateOption && dateOption.equalsIgnoreCase("today")) {
                        todayChildLayout.setVisibility(View.VISIBLE);
                    }
                }
                updateSubmitButton();
                break;
        }
    }

    /**
     * Posts a new visit for one visitor. On status 1 it opens VisitorsActivity with
     * "bundleTitleKey", finishes the host and shows a green toast with the trimmed name; any other
     * status shows the server message or a generic one.
     */
    private void sendVisitRequest() {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                int status = response.getSts();
                if (status == 1) {
                    Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                    intent.putExtra("bundleTitleKey", true);
                    startActivity(intent);
                    getActivity().finish();
                    AppUtils.getInstance().showGreenToast(getString(R.string.entry_approved_for) + nameEditText.getText().toString().trim(), getActivity());
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(response.getMsg(), getActivity());
                    else
                        AppUtils.getInstance().showToast("Something went wrong", getActivity());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

        };
        List<Info> info = new ArrayList<>();
        String name = nameEditText.getText().toString().trim();
        String mobileNumber = phoneEditText.getText().toString().trim();
        // The visitor entry pairs the trimmed name with the number formatted using the picker's
        // selected country code.
        Info visitor = new Info(name, AppUtils.getInstance().formatPhoneNumber(mobileNumber, countryCodePicker.getSelectedCountryCode()));
        // A blank company field is sent as an empty string rather than whitespace.
        visitor.setCompany(TextUtils.isEmpty(companyEditText.getText().toString().trim()) ? "" : companyEditText.getText().toString().trim());
        info.add(visitor);
        if (info.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_delivering_company), this.getContext());
            return;
        }

        Map<String, String> params = new HashMap<>();
        // New requests always use visitor type "SERVICES"; the specific kind goes in
        // visitorSubType below.
        params.put("visitorType", "SERVICES");

        // visitorInfo is a JSON array holding the single visitor built above.
        params.put("visitorInfo", new Gson().toJson(info));
        // Whole day sends bare "dd/MM/yyyy" dates. Timed mode sends "dd/MM/yyyy HH:mm"; for a
        // 23:30 to 01:30 window on day D, expectedOutDay makes the out value day D+1 at 01:30.
        if (dayCheckBox.isChecked()) {
            params.put("expectedInTime", expectedInDate);
            params.put("expectedOutTime", expectedOutDate);

        } else {
            params.put("expectedInTime", expectedInDate + " " + expectedInTime);
            params.put("expectedOutTime", expectedOutDay() + " " + expectedOutTime);
        }

        params.put("note", "");
        // The company text is sent under both issueToType and company.
        params.put("issueToType", TextUtils.isEmpty(companyEditText.getText().toString().trim()) ? "" : companyEditText.getText().toString().trim());
        params.put("company", TextUtils.isEmpty(companyEditText.getText().toString().trim()) ? "" : companyEditText.getText().toString().trim());

        // Four display names, matched ignoring case, map to fixed sub-type codes; any other name
        // is sent unchanged as the sub-type.
        if (visitorTypeName.equalsIgnoreCase("Water Tanker")) {
            params.put("visitorSubType", "WATERTANKER");
        }
        else if (visitorTypeName.equalsIgnoreCase("Gym Instructor")) {
            params.put("visitorSubType", "GYM");
        }else if (visitorTypeName.equalsIgnoreCase("Yoga Instructor")) {
            params.put("visitorSubType", "YOGA");
        }else if (visitorTypeName.equalsIgnoreCase("Sport teacher")) {
            params.put("visitorSubType", "SPORT");
        }
        else {
            params.put("visitorSubType", visitorTypeName);
        }
        // The apartment id is read from DoorAppController, while the default country code came
        // from AppUtils.resolveSelectedApartment.
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/visit/request", params, Request.Method.POST, responseCallback, Response.class);
        // Shows a "Please wait..." progress dialog through the activity's fragment manager while
        // the request runs.
        request.executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
        // The event name carries the date choice, for example "InviteOtherstoday" or
        // "InviteOtherspickedDate".
        AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "InviteOthers" + dateOption, new HashMap<>());
    }

    /**
     * Returns expectedOutDate, moved to the next day when expectedOutTime is earlier than
     * expectedInTime.
     */
    private String expectedOutDay() {
        // A missing value, or an out time at or after the in time, needs no shift; "HH:mm" strings
        // compare like clock times, so equal times also stay on the same day.
        if (expectedInTime == null || expectedOutTime == null || expectedOutDate == null || expectedOutTime.compareTo(expectedInTime) >= 0) {
            return expectedOutDate;
        }
        // Example: in "23:30" and out "01:30" give a negative compareTo, so the date is parsed and
        // advanced one day; Calendar handles month and year ends.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(expectedOutDate));
            calendar.add(Calendar.DATE, 1);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            return expectedOutDate;
        }
    }

    /**
     * Clears the quick-window selection and repaints only the two quick chips as unselected; the
     * day chips keep their state. Called after a custom time or date is chosen.
     */
    private void resetQuickTimeButtons() {
        quickTimeOptionId = 0;
        GradientDrawable drawable;
        // One drawable instance is set on both quick chips.
        drawable = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);
        thirtyMinuteText.setElevation(0);
        oneHourText.setElevation(0);
        thirtyMinuteText.setBackgroundDrawable(drawable);
        thirtyMinuteText.setTextColor(getResources().getColor(R.color.default_text_color));
        oneHourText.setBackgroundDrawable(drawable);
        oneHourText.setTextColor(getResources().getColor(R.color.default_text_color));
    }

    /**
     * Repaints every chip as unselected, then highlights and applies the option for id. It
     * refreshes the submit button both before and after, and the final call reflects the new field
     * values.
     */
    private void selectDateOption(int id) {
        quickTimeOptionId = 0;
        updateSubmitButton();
        GradientDrawable drawable;
        drawable = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);
        GradientDrawable selectedDrawable;
        selectedDrawable = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white, R.color.green);
        // Elevations are cleared for all five chips so only the selected one is raised below.
        todayText.setElevation(0);
        tomorrowText.setElevation(0);
        datePickText.setElevation(0);
        thirtyMinuteText.setElevation(0);
        oneHourText.setElevation(0);
        todayText.setBackgroundDrawable(drawable);
        todayText.setTextColor(getResources().getColor(R.color.default_text_color));
        tomorrowText.setBackgroundDrawable(drawable);
        tomorrowText.setTextColor(getResources().getColor(R.color.default_text_color));
        datePickText.setBackgroundDrawable(drawable);
        datePickText.setTextColor(getResources().getColor(R.color.default_text_color));
        thirtyMinuteText.setBackgroundDrawable(drawable);
        thirtyMinuteText.setTextColor(getResources().getColor(R.color.default_text_color));
        oneHourText.setBackgroundDrawable(drawable);
        oneHourText.setTextColor(getResources().getColor(R.color.default_text_color));
        switch (id) {
            // Today sets both dates to today and resets the range text and its colour, but keeps
            // any earlier expectedInTime and expectedOutTime.
            case R.id.textViewToday:
                dateOption = "today";
                todayText.setBackgroundDrawable(selectedDrawable);
                todayText.setTextColor(getResources().getColor(R.color.green));
                datePickText.setText("Pick a date");
                Calendar calendar = Calendar.getInstance();
                expectedInDate = expectedOutDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
                // 30 / 3 is integer arithmetic, so the raised chip gets elevation 10, applied only
                // on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    todayText.setElevation(30 / 3);
                timeRangeText.setText(getResources().getString(R.string.select_time_duration));
                timeRangeText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                break;
            // Tomorrow sets both dates to tomorrow's date; the time range text and the times are
            // left as they were.
            case R.id.textViewTomorrow:
                dateOption = "tomorrow";
                tomorrowText.setBackgroundDrawable(selectedDrawable);
                tomorrowText.setTextColor(getResources().getColor(R.color.green));
                datePickText.setText("Pick a date");
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                expectedInDate = expectedOutDate = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    tomorrowText.setElevation(30 / 3);
                break;
            // The date chip changes no dates; the date picker callback writes them before calling
            // here, and update mode writes them from the arguments.
            case R.id.textViewDatePick:
                dateOption = "pickedDate";
                datePickText.setBackgroundDrawable(selectedDrawable);
                datePickText.setTextColor(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    datePickText.setElevation(30 / 3);
                break;
            case R.id.textViewThirtyMinute:
                // The quick chip and the today chip are both highlighted, because a quick window
                // is always on today.
                todayText.setBackgroundDrawable(selectedDrawable);
                todayText.setTextColor(getResources().getColor(R.color.green));
                thirtyMinuteText.setBackgroundDrawable(selectedDrawable);
                thirtyMinuteText.setTextColor(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    thirtyMinuteText.setElevation(30 / 3);

                }
                // Recorded so submit can call selectDateOption again and restart the window from
                // the current time.
                quickTimeOptionId = R.id.textViewThirtyMinute;
                Calendar thirtyMinuteStart = Calendar.getInstance();
                // Formats the start twice from the same instance without shifting it: once as
                // "hh:mma" for display and once as "HH:mm" for expectedInTime.
                String thirtyMinuteFrom = addMinutesAndFormat("hh:mma", thirtyMinuteStart, 0);
                expectedInTime = addMinutesAndFormat("HH:mm", thirtyMinuteStart, 0);
                Calendar thirtyMinuteEnd = Calendar.getInstance();
                // thirtyMinuteEnd is a separate "now", so the displayed end time and
                // expectedOutTime are each computed from their own clock read; both are now + 30
                // minutes, e.g. 14:10 gives "02:10PM - 02:40PM" and expectedOutTime "14:40".
                thirtyMinuteStart.setTimeInMillis(thirtyMinuteStart.getTimeInMillis());
                String thirtyMinuteTo = addMinutesAndFormat("hh:mma", thirtyMinuteEnd, 30);
                // thirtyMinuteStart has already been shifted by 0 minutes, so adding 30 here yields the
                // out time 30 minutes after the in time captured above.
                expectedOutTime = addMinutesAndFormat("HH:mm", thirtyMinuteStart, 30);
                timeRangeText.setText(thirtyMinuteFrom + " - " + thirtyMinuteTo);
                break;
            case R.id.textViewOneHour:
                // Same flow as the 30-minute case with one hour: the start is now, and both the
                // shown end and expectedOutTime are one hour later.
                todayText.setBackgroundDrawable(selectedDrawable);
                todayText.setTextColor(getResources().getColor(R.color.green));
                oneHourText.setBackgroundDrawable(selectedDrawable);
                oneHourText.setTextColor(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    oneHourText.setElevation(30 / 3);

                }
                // Lets submit recompute this one-hour window from the clock.
                quickTimeOptionId = R.id.textViewOneHour;
                Calendar oneHourStart = Calendar.getInstance();
                // With offset 0 the start calendar is not shifted, so expectedInTime is the
                // current "HH:mm".
                String oneHourFrom = addHoursAndFormat("hh:mma", oneHourStart, 0);
                expectedInTime = addHoursAndFormat("HH:mm", oneHourStart, 0);
                Calendar oneHourEnd = Calendar.getInstance();
                // oneHourEnd keeps its own "now"; the end time shown and expectedOutTime
                // are both now + 1 hour, e.g. 09:50 gives "09:50AM - 10:50AM" and "10:50".
                oneHourEnd.setTimeInMillis(oneHourEnd.getTimeInMillis());
                String oneHourTo = addHoursAndFormat("hh:mma", oneHourEnd, 1);
                // oneHourStart was shifted by 0 above, so adding one hour here gives an out time
                // one hour after expectedInTime.
                expectedOutTime = addHoursAndFormat("HH:mm", oneHourStart, 1);
                timeRangeText.setText(oneHourFrom + " - " + oneHourTo);
                break;
        }
        updateSubmitButton();
    }

    /**
     * Posts the edit of an existing visit with visitId. Unlike sendVisitRequest, it uses
     * visitorTypeName as visitorType, leaves company off the visitor entry, and sends no company,
     * sub-type or apartment id.
     */
    private void updateVisitRequest() {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                // Any status other than 1 shows the server message, or a generic one, and keeps
                // the form open.
                if (response.getSts() != 1) {
                    if (response.getMsg() != null && response.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(response.getMsg(), getActivity());
                    else
                        AppUtils.getInstance().showToast("Something went wrong", getActivity());
                    return;
                }
                // Only called from submit when isUpdate is set; the host activity gets result code
                // 300 and finishes.
                if (isUpdate) {
                    getActivity().setResult(300);
                    getActivity().finish();
                } else {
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
        List<Info> info = new ArrayList<>();
        String name = nameEditText.getText().toString().trim();
        String mobileNumber = phoneEditText.getText().toString().trim();
        // Same visitor entry as for a new request, with the number formatted using the picker's
        // country code.
        Info visitor = new Info(name, AppUtils.getInstance().formatPhoneNumber(mobileNumber, countryCodePicker.getSelectedCountryCode()));
        info.add(visitor);
        if (info.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_delivering_company), this.getContext());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("visitorType", visitorTypeName);


        params.put("visitorInfo", new Gson().toJson(info));
        if (dayCheckBox.isChecked()) {
            params.put("expectedInTime", expectedInDate);
            params.put("expectedOutTime", expectedOutDate);

        } else {
            params.put("expectedInTime", expectedInDate + " " + expectedInTime);
            params.put("expectedOutTime", expectedOutDay() + " " + expectedOutTime);
        }

        params.put("note", "");
        // The trimmed company text is sent as issueToType, even when it is empty.
        params.put("issueToType", companyEditText.getText().toString().trim());
        params.put("visitId", visitId);
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/visit/update", params, Request.Method.POST, responseCallback, Response.class);
        request.executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * Chooses green or grey for the submit button from the shared fields. It also repaints
     * timeRangeText, replacing any colour set before the call: grey in whole-day mode, normal text
     * colour otherwise.
     */
    public void updateSubmitButton() {
        if (dayCheckBox.isChecked()) {
            // Whole day greys the button only when both dates are empty; a single date is enough
            // to turn it green.
            if (TextUtils.isEmpty(expectedInDate) && TextUtils.isEmpty(expectedOutDate))
                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
            else
                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
            timeRangeText.setTextColor(getResources().getColor(R.color.color_C4C4C4));
        } else {
            // Timed mode is grey when expectedOutTime is empty, or when both dates and
            // expectedInTime are all empty. After choosing tomorrow in create mode with no time,
            // expectedOutTime is still null, so the button stays grey.
            if ((TextUtils.isEmpty(expectedInDate) && TextUtils.isEmpty(expectedOutDate) && TextUtils.isEmpty(expectedInTime)) || (TextUtils.isEmpty(expectedOutTime)))
                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
            else
                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
            timeRangeText.setTextColor(getResources().getColor(R.color.text_color));
        }
    }
}
