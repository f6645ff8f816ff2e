/*
 * Builds and submits a pre-approval for a cab visit to the current apartment, either as a new
 * visit request or as an update to an existing visit. The user picks a cab company from a
 * horizontal list, a day (today, tomorrow or a picked date), a time window, and either a full
 * vehicle number or four digits typed into a hidden input and mirrored into four boxes. The fields
 * fromDate, toDate, inTime, outTime, selectedDayType and quickTimeOptionId carry the chosen window
 * between the click handlers, the validation steps and the two request builders. onDismiss runs
 * after most changes to recolour the submit button and show or hide the "Others" company input.
 * onCreateView must run first, because it binds every view, loads the cab list, selects today and
 * applies any edit arguments.
 */
package com.app.nobrokerhood.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.app.doorcore.preferences.PreferenceStore;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyGateCabFragment extends BaseFragment implements View.OnClickListener, DismissListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {


    /**
     * The four boxes only display characters: onFocusChange sends their focus to pinHiddenInput,
     * and afterTextChanged copies that input's text back into them one character per box.
     */
    private EditText pinFirstDigit;
    private EditText pinSecondDigit;
    private EditText pinThirdDigit;
    private EditText pinFourthDigit;
    /**
     * Holds the real PIN-style cab number, up to four characters, and is the value sent as
     * vehicleNo when full vehicle capture is off.
     */
    private EditText pinHiddenInput;
    private EditText otherCompanyInput;
    /**
     * Company name passed in the "selected_cab" argument; both request builders fall back to it
     * when the adapter has no selected position.
     */
    private String selectedCab;
    private TextView titleView;
    TextView todayButton, tomorrowButton, datePickText, timeText, thirtyMinuteButton, oneHourButton;
    /**
     * Visit date as "dd/MM/yyyy", set by the today, tomorrow and date-picker paths; toDate always
     * gets the same value here and is moved a day later only by expectedOutDate.
     */
    private String fromDate;
    private String toDate;
    /**
     * Times held as zero-padded "HH:mm" strings, so plain string comparison orders them by clock
     * time, for example "09:05" sorts before "23:00".
     */
    private String inTime;
    private String outTime;
    private RelativeLayout workTimeLayout;
    private ImageView closeButton;
    private ImageView cabIcon;
    private LinearLayout moreCabsLayout;

    private LinearLayout todayChildLayout;
    private Button submitButton;
    private TextInputLayout companyInputLayout, vehicleNumberLayout;
    private RecyclerView cabList;
    private NotifyGateServiceAdapter cabAdapter;
    /**
     * Raw list whose items are NotifyGateRemoteConfig objects and are cast on every read; the
     * adapter's selected position indexes into it.
     */
    private ArrayList cabs;
    /**
     * Read from the "flag" argument; it decides between updateVisit and submitCabRequest and
     * blocks the search screen for other cabs.
     */
    private boolean isEditMode;
    private String visitId;
    private EditText vehicleNumberInput;

    private LinearLayout fullVehicleLayout;
    private LinearLayout defaultCabLayout;
    /**
     * Starts as true, but onCreateView overwrites it from the stored preference, so the initial
     * onDismiss and today click run with full capture assumed.
     */
    private Boolean isFullVehicleCapture = true;


    /**
     * Checks the full vehicle number on every edit: empty shows one error, 1 to 5 trimmed
     * characters show the minimum-length error, and 6 or more clears the error and refreshes the
     * submit button through onDismiss.
     */
    TextWatcher vehicleNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The value is trimmed before checking, so an input of only spaces counts as empty.
            if (TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim())) {
                vehicleNumberLayout.setErrorEnabled(true);
                vehicleNumberLayout.setError(getContext().getString(R.string.please_enter_vehicle_number));
            } else if (!TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim()) && vehicleNumberInput.getText().toString().trim().length() < 6) {
                vehicleNumberLayout.setErrorEnabled(true);
                vehicleNumberLayout.setError(getContext().getString(R.string.vehicle_number_should_be_min_character));
            } else {
                vehicleNumberLayout.setErrorEnabled(false);
                onDismiss();
            }
        }
    };

    /**
     * One of "today", "tomorrow", "pickedDate" or empty; it turns on the today-only time checks
     * and is appended to the analytics event name.
     */
    private String selectedDayType = "";
    /**
     * Zero, or the view id of the 30-minute or 1-hour button while one of those quick windows is
     * active; validateAndSubmit uses it to recompute the window from the current time.
     */
    private int quickTimeOptionId;

    /**
     * Adds hourOffset to the caller's Calendar in place, then formats it, so repeated calls on the
     * same Calendar add up: with 10:00, offset 0 gives "10:00" and a later offset 2 gives "12:00".
     */
    public static String formatHoursOffset(String format, Calendar cal, int hourOffset) {
        cal.add(Calendar.HOUR_OF_DAY, hourOffset);
        SimpleDateFormat targetFormat = new SimpleDateFormat(format);
        return targetFormat.format(cal.getTime());
    }


    /**
     * Same as formatHoursOffset but in minutes; the Calendar is changed in place, so at 23:45 an
     * offset of 30 yields "00:15" and the Calendar's date moves to the next day.
     */
    public static String formatMinutesOffset(String format, Calendar cal, int minuteOffset) {
        cal.add(Calendar.MINUTE, minuteOffset);
        SimpleDateFormat targetFormat = new SimpleDateFormat(format);
        return targetFormat.format(cal.getTime());
    }


    /**
     * Builds the new-visit POST from the selected company, the time window and the vehicle number,
     * and sends it; it is only reached from validateAndSubmit when not in edit mode.
     */
    private void submitCabRequest() {
        ResponseCallback callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {
                // A status of 1 counts as success; any other status shows the server message, or a
                // generic text when the message is null or empty.
                if (data.getSts() == 1) {
                    AppUtils.getInstance().showGreenToast(NotifyGateCabFragment.this.getString(R.string.entry_of_your_cab_has_been_approved), NotifyGateCabFragment.this.getActivity());
                    if (isEditMode) {
                        getActivity().finish();
                    } else {
                        // After a new request the visitors screen is opened with "bundleTitleKey"
                        // set to true, then this screen is closed.
                        Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                        intent.putExtra("bundleTitleKey", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else if (data.getMsg() != null && data.getMsg().length() > 0) {
                    AppUtils.getInstance().showToast(data.getMsg(), getActivity());
                } else {
                    AppUtils.getInstance().showToast("Something went wrong", getActivity());
                }
            }


            @Override
            public void onError(VolleyError error) {

            }
        };

        // The company comes from the adapter selection first; selectedCab is used only when
        // nothing is selected, and with neither the user gets a toast and nothing is sent.
        List<Info> visitorInfo = new ArrayList<>();
        if (cabAdapter.getSelectedPosition() != -1) {
            NotifyGateRemoteConfig config = (NotifyGateRemoteConfig) cabs.get(cabAdapter.getSelectedPosition());
            Info info = new Info(config.getDisplayName(), "");
            info.setCompany(config.getDisplayName());
            visitorInfo.add(info);
        }
        // Runs only when the adapter gave nothing, so at most one Info is ever in the list.
        if (visitorInfo.isEmpty() && selectedCab != null) {
            Info info = new Info(selectedCab, "");
            info.setCompany(selectedCab);
            visitorInfo.add(info);
        }


        if (visitorInfo.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_cab_company), getContext());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("visitorType", "CAB");
        params.put("expectedInTime", fromDate + " " + inTime);
        // The out date can differ from toDate: for a window of 23:00 to 01:00, expectedOutDate
        // gives the next day.
        params.put("expectedOutTime", expectedOutDate() + " " + outTime);
        // The full number input or the four-digit hidden input is sent depending on the
        // preference-driven capture mode.
        if (isFullVehicleCapture) {
            params.put("vehicleNo", vehicleNumberInput.getText().toString());
        } else {
            params.put("vehicleNo", pinHiddenInput.getText().toString());
        }

        params.put("vehicleType", "FOUR_WHEELER");
        params.put("note", "");
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());

        companyInputLayout.setErrorEnabled(false);
        // "Others" is replaced by the typed company name for both company and name; if that field
        // is blank, the error is shown and the method returns before any request is built.
        if (visitorInfo.get(0).getCompany().equalsIgnoreCase("Others")) {
            if (otherCompanyInput.getText().toString().trim().length() > 0) {
                visitorInfo.get(0).setCompany(otherCompanyInput.getText().toString().trim());
                visitorInfo.get(0).setName(otherCompanyInput.getText().toString().trim());
            } else {
                showCompanyError();
                return;
            }
        }

        // visitorInfo is sent as a JSON array string inside a form parameter, not as a nested
        // object.
        com.google.gson.Gson jsonEncoder = new com.google.gson.Gson();
        String visitorInfoValue = jsonEncoder.toJson(visitorInfo);

        params.put("visitorInfo", visitorInfoValue);

        // ApiRequest.show is given a progress message and the fragment manager; the response is
        // parsed into Response and handed to the callback above.
        ApiRequest request = new ApiRequest(ApiUrls.baseUrl + "api/v1/secured/visit/request", params, Request.Method.POST, callback, Response.class);
        request.show("Please wait...", getActivity().getSupportFragmentManager());
        // The event name ends with the day type, for example "InviteCabtoday" or
        // "InviteCabpickedDate".
        AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "InviteCab" + selectedDayType, new HashMap<String, String>());
    }

    /**
     * Returns toDate, moved to the next day when outTime is earlier than inTime.
     */
    private String expectedOutDate() {
        // The fallback covers any missing value and any window where outTime is not earlier than
        // inTime; for in "23:30" and out "01:30", "01:30" compares less, so the date moves
        // forward.
        if (inTime == null || outTime == null || toDate == null || outTime.compareTo(inTime) >= 0) {
            return toDate;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar calendar = Calendar.getInstance();
            // Parsing with the same "dd/MM/yyyy" pattern that wrote toDate; if that fails, the
            // exception is logged and the unshifted date is returned.
            calendar.setTime(sdf.parse(toDate));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return sdf.format(calendar.getTime());
        } catch (java.text.ParseException e) {
            Logger.logException(e);
            return toDate;
        }
    }

    /**
     * Final checks shared by both create and update: the "Others" company text, and for today a
     * start time that is not in the past; then it sends the visit to updateVisit or
     * submitCabRequest.
     */
    private void validateAndSubmit() {
        List<Info> responseData = new ArrayList<>();
        if (cabAdapter.getSelectedPosition() != -1) {
            NotifyGateRemoteConfig config = (NotifyGateRemoteConfig) cabs.get(cabAdapter.getSelectedPosition());
            Info info = new Info(config.getDisplayName(), "");
            info.setCompany(config.getDisplayName());
            responseData.add(info);
        }
        // Only an adapter selection is checked here; a company coming only from selectedCab skips
        // this check.
        if (responseData.size() > 0 && responseData.get(0).getCompany().equalsIgnoreCase("Others")) {
            if (otherCompanyInput.getText().toString().trim().length() > 0) {

            } else {
                showCompanyError();
                return;
            }
        }

        // currentDate holds the current clock time as "HH:mm", which is the format it is compared
        // against inTime in.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String currentDate = df.format(c.getTime());
        // A quick 30-minute or 1-hour window starts from now, so it is recomputed here.
        if ("today".equalsIgnoreCase(selectedDayType) && quickTimeOptionId != 0) {
            // Passing the stored id back in runs the matching quick-window branch again, which
            // sets quickTimeOptionId again and moves inTime to now and outTime to now plus the
            // window.
            onDateOptionSelected(quickTimeOptionId);
        }

        // Times are compared only for today; tomorrow or a picked date accepts any time.
        if ("today".equalsIgnoreCase(selectedDayType)) {
            if (currentDate != null && inTime != null) {
                // For example, with inTime "09:00" and a clock time of "09:05", inTime is cleared
                // and submission stops; the user must pick a new time.
                if (currentDate.compareTo(inTime) > 0) {
                    inTime = null;
                    AppUtils.getInstance().showToast(getResources().getString(R.string.in_time_not_valid), getContext());
                    return;
                }
            }

        }


        // isEditMode picks the update endpoint, which also sends the stored visitId.
        if (isEditMode) {
            this.updateVisit();
        } else {
            this.submitCabRequest();
        }
    }

    /**
     * Shows at most the first three configured cab companies; the others become reachable through
     * the search screen or selectCab, which append to cabs.
     */
    private void loadCabList() {
        try {
            cabs = new ArrayList<>();
            List<NotifyGateRemoteConfig> cabList = AppUtils.getInstance().getCabCompanies();
            for (int i = 0; i < cabList.size(); i++) {
                // The cap of three also applies when fewer companies exist, in which case all of
                // them are shown.
                if (i < 3) {
                    cabs.add(cabList.get(i));
                }
            }
            // The fragment passes itself to the adapter, which is how selection changes can reach
            // onDismiss.
            cabAdapter = new NotifyGateServiceAdapter(cabs, getActivity(), "CAB", this);
            this.cabList.setAdapter(cabAdapter);
            this.cabList.scrollToPosition(0);
            this.cabList.smoothScrollToPosition(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears any active quick window and restyles only the 30-minute and 1-hour buttons; used
     * after a custom time or date is chosen, so validateAndSubmit no longer resets the time to
     * now.
     */
    private void resetTimeOptionStyles() {
        // With this zeroed, the custom in and out times set by the caller are kept at submit time.
        quickTimeOptionId = 0;

        GradientDrawable textViewStyleWhite =
                AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);
        thirtyMinuteButton.setElevation(0f);
        oneHourButton.setElevation(0f);
        thirtyMinuteButton.setBackgroundDrawable(textViewStyleWhite);
        thirtyMinuteButton.setTextColor(getResources().getColor(R.color.default_text_color));

        oneHourButton.setBackgroundDrawable(textViewStyleWhite);
        oneHourButton.setTextColor(getResources().getColor(R.color.default_text_color));
    }


    /**
     * Selects a company given by name, adding it to the visible list from the full company list
     * when it is not among the ones already shown.
     */
    private void selectCab(String cab) {
        List<NotifyGateRemoteConfig> cabCompanies = AppUtils.getInstance().getCabCompanies();
        boolean data = false;
        // First pass only checks whether the name is already in cabs; matching is exact and
        // case-sensitive.
        for (NotifyGateRemoteConfig notifyGateRemoteConfig : (ArrayList<NotifyGateRemoteConfig>) cabs) {
            if (notifyGateRemoteConfig.getDisplayName().equals(cab)) {
                data = true;
            }
        }
        // If several configured companies share the name, each one is appended.
        if (!data) {
            for (NotifyGateRemoteConfig notifyGateRemoteConfig : cabCompanies) {
                if (notifyGateRemoteConfig.getDisplayName().equals(cab)) {
                    cabs.add(notifyGateRemoteConfig);
                }
            }
        }

        // The last index whose name matches wins; a name found nowhere leaves the position at -1,
        // meaning no selection.
        int position = -1;
        for (int i = 0; i < cabs.size(); i++) {
            if (((NotifyGateRemoteConfig) cabs.get(i)).getDisplayName().equals(cab)) {
                position = i;
            }
        }
        // The "EDIT_CAB" mode is passed to the adapter before the selection so the list redraws in
        // that mode.
        cabAdapter.setMode("EDIT_CAB");
        cabAdapter.setSelectedPosition(position);
        cabAdapter.notifyDataSetChanged();
        cabList.scrollToPosition(position);
        // The smooth scroll runs only for positions after the first, since position 0 is already
        // in view after scrollToPosition.
        if (position > 0) {
            cabList.smoothScrollToPosition(position);
        }
    }

    /**
     * Makes the view focusable in both touch and non-touch modes before requesting focus, so the
     * request can take effect; a null view is ignored.
     */
    public static void focusField(EditText editText) {
        if (editText == null)
            return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Asks the input method manager to show the soft keyboard for this view with no flags; a null
     * view is ignored.
     */
    public void showKeyboard(EditText editText) {
        if (editText == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void focusPinField(EditText editText) {
    }


    private void clearPinField(EditText editText) {
    }

    /**
     * Sets up the hidden-input PIN entry: text changes mirror into the boxes, box focus goes to
     * the hidden input, and key presses are watched for delete.
     */
    private void setPinListeners() {
        // The fragment itself is the TextWatcher, so its afterTextChanged runs for the hidden
        // input only.
        pinHiddenInput.addTextChangedListener(this);

        // Tapping any box lands focus here and is sent to the hidden input by onFocusChange.
        pinFirstDigit.setOnFocusChangeListener(this);
        pinSecondDigit.setOnFocusChangeListener(this);
        pinThirdDigit.setOnFocusChangeListener(this);
        pinFourthDigit.setOnFocusChangeListener(this);

        // All five inputs share one key listener, but onKey acts only on the hidden input.
        pinFirstDigit.setOnKeyListener(this);
        pinSecondDigit.setOnKeyListener(this);
        pinThirdDigit.setOnKeyListener(this);
        pinFourthDigit.setOnKeyListener(this);
        pinHiddenInput.setOnKeyListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Mirrors the digits typed into the hidden input into the four visible boxes.
    @Override
    public void afterTextChanged(Editable s) {
        clearPinField(pinFirstDigit);
        clearPinField(pinSecondDigit);
        clearPinField(pinThirdDigit);


        // Each length updates only the box for the newest character and clears the boxes after it:
        // going from "7" to "73" writes "3" into the second box and clears the third and fourth.
        if (s.length() == 0) {
            focusPinField(pinFirstDigit);
            pinFirstDigit.setText("");
        } else if (s.length() == 1) {
            focusPinField(pinSecondDigit);
            pinFirstDigit.setText(s.charAt(0) + "");
            pinSecondDigit.setText("");
            pinThirdDigit.setText("");
            pinFourthDigit.setText("");
        } else if (s.length() == 2) {
            focusPinField(pinThirdDigit);
            pinSecondDigit.setText(s.charAt(1) + "");
            pinThirdDigit.setText("");
            pinFourthDigit.setText("");
        } else if (s.length() == 3) {
            focusPinField(pinFourthDigit);
            pinThirdDigit.setText(s.charAt(2) + "");
            pinFourthDigit.setText("");
        } else if (s.length() == 4) {
            pinFourthDigit.setText(s.charAt(3) + "");
        }
        // After mirroring, onDismiss re-runs so the submit button reflects whether four characters
        // are now present.
        String cabNumber = pinHiddenInput.getText().toString();
        Logger.error("Jordan", pinHiddenInput.getText().toString());
        onDismiss();
    }

    /**
     * Handles a company chosen on the search screen opened by the "more cabs" button with request
     * code 0, and selects it in the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with a non-null Intent is handled; the chosen company arrives as a
        // parcelable under "bundleTitleKey".
        if (resultCode == 0) {
            if (data != null) {
                NotifyGateRemoteConfig bundleTitleKey = (NotifyGateRemoteConfig) data.getParcelableExtra("bundleTitleKey");
                AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "SelectSuggestedCabs", new HashMap<String, String>());
                boolean alreadyShown = false;
                // Adds the returned company only when no shown company has the same display name,
                // so picking the same cab twice does not duplicate it.
                for (NotifyGateRemoteConfig notifyGateRemoteConfig : (ArrayList<NotifyGateRemoteConfig>) cabs) {
                    if (notifyGateRemoteConfig.getDisplayName().equals(bundleTitleKey.getDisplayName())) {
                        alreadyShown = true;
                    }
                }
                if (!alreadyShown) {
                    cabs.add(bundleTitleKey);
                }

                // Also shows the "Others" company input when the match is named "Others" in any
                // letter case, and hides it otherwise.
                int position = -1;
                for (int i = 0; i < cabs.size(); i++) {
                    NotifyGateRemoteConfig cab = (NotifyGateRemoteConfig) cabs.get(i);
                    if (cab.getDisplayName().equals(bundleTitleKey.getDisplayName())) {
                        if ("Others".equalsIgnoreCase(cab.getDisplayName())) {
                            companyInputLayout.setVisibility(View.VISIBLE);
                        } else {
                            companyInputLayout.setVisibility(View.GONE);
                        }
                        position = i;
                    }
                }

                cabAdapter.setSelectedPosition(position);
                cabAdapter.notifyDataSetChanged();
                this.cabList.scrollToPosition(position);
                this.cabList.smoothScrollToPosition(position);
                Logger.error("Morgan", "onActivityResult: " + data.getParcelableExtra("bundleTitleKey").toString());
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each tap is routed by view id; the date and time buttons update the shared window fields
        // and the submit branch runs the field checks before validateAndSubmit.
        switch (view.getId()) {

            case R.id.workTime:
                // The picker reports the hour as position and the minute as secondPosition; the
                // chosen start gives a window two hours long.
                TimePickerFragment timePicker = new TimePickerFragment();
                timePicker.setListener(new ItemSelectionListener() {
                    @Override
                    public void onItemSelected(int position, int secondPosition) {
                        // For today, a time earlier than now is rejected: at 14:40, 13:59 and
                        // 14:30 are refused while 14:40 is accepted.
                        if ("today".equalsIgnoreCase(selectedDayType)) {
                            Calendar calendar = Calendar.getInstance();
                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int currentMinute = calendar.get(Calendar.MINUTE);

                            if (position < currentHour) {
                                AppUtils.getInstance().showToast("Please select after time", getActivity());
                                return;
                            } else if (position == currentHour && currentMinute > secondPosition) {
                                AppUtils.getInstance().showToast("Please select after time", getActivity());
                                return;
                            }
                        }


                        // Uses today's date with only the hour and minute replaced; the date part
                        // is not used, since only times are formatted.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, position);
                        cal.set(Calendar.MINUTE, secondPosition);
                        // "hh:mma" is the 12-hour text for display, and the "HH:mm" value is what
                        // the requests send.
                        String inTimeText = formatHoursOffset("hh:mma", cal, 0);
                        inTime = formatHoursOffset("HH:mm", cal, 0);

                        Calendar outCal = Calendar.getInstance();
                        // outCal is a copy of cal, so its +2 display does not move cal.
                        outCal.setTimeInMillis(cal.getTimeInMillis());
                        String outTimeText = formatHoursOffset("hh:mma", outCal, 2);
                        // This +2 changes cal in place, which is fine because cal is not read
                        // again; picking 23:00 gives outTime "01:00", which expectedOutDate later
                        // treats as the next day.
                        outTime = formatHoursOffset("HH:mm", cal, 2);

                        // Showing the window here also replaces the placeholder text that the
                        // submit branch checks for.
                        timeText.setText(inTimeText + " - " + outTimeText);
                        timeText.setTextColor(getContext().getResources().getColor(R.color.button_green));

                        Logger.error("Morgan", "setTime: " + inTime + "   " + outTime);
                        // onDismiss refreshes the submit button first, then resetTimeOptionStyles
                        // drops any quick window so this custom time is kept.
                        onDismiss();
                        resetTimeOptionStyles();
                    }

                    @Override
                    public void onItemLabelSelected(int position, int secondPosition, String label) {

                    }
                });
                timePicker.show(getActivity().getSupportFragmentManager(), "TAG");
                break;
            case R.id.textViewDatePick:
                // The date picker path sets fromDate and toDate itself, then reuses
                // onDateOptionSelected only for styling and day type.
                final DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setDateSetListener(new DatePickerListener() {
                    @Override
                    public void onDateSet(int date, int month, int year) {
                        // Choosing a date drops any quick window and hides the today-only buttons,
                        // since those windows start from the current time.
                        resetTimeOptionStyles();
                        todayChildLayout.setVisibility(View.GONE);
                        Calendar calendar = Calendar.getInstance();
                        // The picker's date, month and year are handed straight to Calendar.set,
                        // which counts months from 0.
                        calendar.set(year, month, date);

                        String pickedDate = new SimpleDateFormat("dd MMM, yyyy").format(calendar.getTime());
                        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());

                        // Two formats from one Calendar: "dd MMM, yyyy" for the label and
                        // "dd/MM/yyyy" for the request fields.
                        toDate = fromDate = formattedDate;
                        datePickText.setText(pickedDate);
                        // view is the date-pick text view that was clicked, so this highlights
                        // that button and sets selectedDayType to "pickedDate".
                        onDateOptionSelected(view.getId());
                    }
                });
                datePicker.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                break;
            case R.id.textViewToday:
                // The today branch also clears inTime and resets the time label, so a time must be
                // picked again or a quick window chosen.
                onDateOptionSelected(view.getId());
                // The 30-minute and 1-hour buttons are in this layout, so they can be reached only
                // after today is chosen.
                todayChildLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.textViewTomorrow:
                onDateOptionSelected(view.getId());
                todayChildLayout.setVisibility(View.GONE);
                break;
            case R.id.textViewOneHour:
                onDateOptionSelected(view.getId());
                break;
            case R.id.textViewThirtyMinute:
                onDateOptionSelected(view.getId());
                break;
            case R.id.closeIcon:
                getActivity().finish();
                break;
            case R.id.moreCabs:
                AppUtils.getInstance().logAnalyticsEvent("NotifyGate", "MoreCabs", new HashMap<String, String>());
                // In edit mode the company cannot be changed through search; otherwise the current
                // selection, if any, is passed as "ITEM".
                if (isEditMode) {
                    AppUtils.getInstance().showToast("Can not select other cabs", getContext());
                } else {
                    Intent intent = new Intent(getContext(), NotifyGateSearchActivity.class);
                    intent.putExtra("bundleTitleKey", "CAB");
                    if (cabAdapter.getSelectedPosition() != -1) {
                        intent.putExtra("ITEM", (NotifyGateRemoteConfig) cabs.get(cabAdapter.getSelectedPosition()));
                    }
                    // Request code 0 is what onActivityResult expects back.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.buttonSubmit:

                // Both dates, both times and a time label other than the placeholder are required;
                // each failure shows the same "when to allow entry" message.
                if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                    return;
                }
                if (TextUtils.isEmpty(inTime) || TextUtils.isEmpty(outTime)) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                    return;
                }

                // This catches a stale outTime: picking today again clears inTime and the label
                // but not outTime.
                if (timeText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.select_time_duration))) {
                    AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                    return;
                }
                // Full capture needs at least 6 trimmed characters; PIN mode needs exactly 4
                // characters in the hidden input.
                if (isFullVehicleCapture) {
                    if (TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim())) {
                        vehicleNumberLayout.setErrorEnabled(true);
                        vehicleNumberLayout.setError(getContext().getString(R.string.please_enter_vehicle_number));
                        // The watcher is attached again so the error updates while the user edits.
                        vehicleNumberInput.addTextChangedListener(vehicleNumberWatcher);
                        return;
                    } else if (!TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim()) && vehicleNumberInput.getText().toString().trim().length() < 6) {
                        vehicleNumberLayout.setErrorEnabled(true);
                        vehicleNumberLayout.setError(getContext().getString(R.string.vehicle_number_should_be_min_character));
                        vehicleNumberInput.addTextChangedListener(vehicleNumberWatcher);
                        return;
                    } else {
                        validateAndSubmit();
                    }
                } else {
                    // PIN length counts raw characters, so spaces count too.
                    if (pinHiddenInput.getText().length() != 4) {
                        AppUtils.getInstance().showToast(getString(R.string.please_enter_last_4_digit_of_cab_number), getContext());
                    } else {
                        validateAndSubmit();
                    }
                }
                break;
        }
    }

    /**
     * Restyles the day and quick-window buttons and updates the date and time fields for the
     * chosen option id; the quick-window options also set both times from the current clock.
     */
    private void onDateOptionSelected(int id) {
        // Cleared first so that only the two quick-window branches below leave a non-zero id.
        quickTimeOptionId = 0;
        onDismiss();
        // Every option button is first set to the white style and default colour, then only the
        // chosen ones are highlighted green.
        GradientDrawable textViewStyleWhite =
                AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);
        GradientDrawable textViewStyleGreen =
                AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white, R.color.green);

        todayButton.setElevation(0f);
        tomorrowButton.setElevation(0f);
        datePickText.setElevation(0f);
        thirtyMinuteButton.setElevation(0f);
        oneHourButton.setElevation(0f);

        todayButton.setBackgroundDrawable(textViewStyleWhite);
        todayButton.setTextColor(getResources().getColor(R.color.default_text_color));

        tomorrowButton.setBackgroundDrawable(textViewStyleWhite);
        tomorrowButton.setTextColor(getResources().getColor(R.color.default_text_color));

        datePickText.setBackgroundDrawable(textViewStyleWhite);
        datePickText.setTextColor(getResources().getColor(R.color.default_text_color));
        thirtyMinuteButton.setBackgroundDrawable(textViewStyleWhite);
        thirtyMinuteButton.setTextColor(getResources().getColor(R.color.default_text_color));

        oneHourButton.setBackgroundDrawable(textViewStyleWhite);
        oneHourButton.setTextColor(getResources().getColor(R.color.default_text_color));

        switch (id) {
            // Selecting today sets both dates to today's date, clears inTime and resets the time
            // label, so any earlier time must be chosen again.
            case R.id.textViewToday:
                selectedDayType = "today";
                todayButton.setBackgroundDrawable(textViewStyleGreen);
                todayButton.setTextColor(getResources().getColor(R.color.green));
                datePickText.setText("Pick a date");
                timeText.setText(getResources().getString(R.string.select_time_duration));
                inTime = null;
                Calendar today = Calendar.getInstance();
                // The date is fixed when the button is tapped; the screen is not updated if
                // midnight passes while it stays open.
                fromDate = toDate = new SimpleDateFormat("dd/MM/yyyy").format(today.getTime());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    todayButton.setElevation(10f);
                }
                onDismiss();
                break;
            // Tomorrow sets both dates one day ahead but keeps the current inTime, outTime and
            // time label.
            case R.id.textViewTomorrow:
                selectedDayType = "tomorrow";
                tomorrowButton.setBackgroundDrawable(textViewStyleGreen);
                tomorrowButton.setTextColor(getResources().getColor(R.color.green));
                datePickText.setText("Pick a date");


                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                fromDate = toDate = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    tomorrowButton.setElevation(10f);
                }
                onDismiss();
                break;
            // Only styling and day type change here; the date fields come from the caller, either
            // the picker listener or the edit arguments.
            case R.id.textViewDatePick:
                selectedDayType = "pickedDate";
                datePickText.setBackgroundDrawable(textViewStyleGreen);
                datePickText.setTextColor(getResources().getColor(R.color.green));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    datePickText.setElevation(10f);
                }
                break;
            // The quick windows leave selectedDayType and fromDate untouched and also highlight
            // the today button, since they apply only to today.
            case R.id.textViewThirtyMinute:
                todayButton.setBackgroundDrawable(textViewStyleGreen);
                todayButton.setTextColor(getResources().getColor(R.color.green));

                thirtyMinuteButton.setBackgroundDrawable(textViewStyleGreen);
                thirtyMinuteButton.setTextColor(getResources().getColor(R.color.green));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    thirtyMinuteButton.setElevation(10f);
                }
                // Stored so that validateAndSubmit can recompute the window from the time of
                // submission.
                quickTimeOptionId = R.id.textViewThirtyMinute;
                // At 10:50 this gives inTime "10:50" and outTime "11:20"; at 23:45 outTime becomes
                // "00:15", and expectedOutDate moves the out date to the next day.
                Calendar cal = Calendar.getInstance();
                String inTimeText = formatMinutesOffset("hh:mma", cal, 0);
                inTime = formatMinutesOffset("HH:mm", cal, 0);

                Calendar outCal = Calendar.getInstance();
                cal.setTimeInMillis(cal.getTimeInMillis());
                String outTimeText = formatMinutesOffset("hh:mma", outCal, 30);
                outTime = formatMinutesOffset("HH:mm", cal, 30);

                timeText.setText(inTimeText + " - " + outTimeText);


                break;
            // Same as the 30-minute branch with one hour: at 16:20, inTime is "16:20" and outTime
            // is "17:20".
            case R.id.textViewOneHour:
                oneHourButton.setBackgroundDrawable(textViewStyleGreen);
                oneHourButton.setTextColor(getResources().getColor(R.color.green));

                todayButton.setBackgroundDrawable(textViewStyleGreen);
                todayButton.setTextColor(getResources().getColor(R.color.green));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    oneHourButton.setElevation(10f);
                }
                quickTimeOptionId = R.id.textViewOneHour;
                Calendar currentTime = Calendar.getInstance();
                String currentTimeValue = formatHoursOffset("hh:mma", currentTime, 0);
                inTime = formatHoursOffset("HH:mm", currentTime, 0);
                Calendar oneHourCal = Calendar.getInstance();
                oneHourCal.setTimeInMillis(oneHourCal.getTimeInMillis());
                String oneHourCalValue = formatHoursOffset("hh:mma", oneHourCal, 1);
                // currentTime is moved one hour in place here, after inTime has already been
                // formatted from it.
                outTime = formatHoursOffset("HH:mm", currentTime, 1);

                timeText.setText(currentTimeValue + " - " + oneHourCalValue);
                break;
        }
        // A final refresh so the submit button reflects the times and dates set above.
        this.onDismiss();
    }

    /**
     * Builds the update POST for the existing visit with the visitId from the arguments;
     * apartmentId is not sent on this path.
     */
    private void updateVisit() {

        ResponseCallback callback = new ResponseCallback<Response>() {

            @Override
            public void onSuccess(Response data) {
                if (data.getSts() != 1) {
                    if (data.getMsg() != null && data.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(data.getMsg(), getActivity());
                    else
                        AppUtils.getInstance().showToast("Something went wrong", getActivity());
                    return;
                }
                // In edit mode the host activity gets result code 300 before it closes.
                if (isEditMode) {
                    getActivity().setResult(300);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }

            }


            @Override
            public void onError(VolleyError error) {

            }
        };

        // Here a non-blank "Others" text replaces the company name inline; with a blank text the
        // company stays "Others", and validateAndSubmit is what blocks that case for adapter
        // selections.
        List<Info> visitorInfo = new ArrayList<>();
        if (cabAdapter.getSelectedPosition() != -1) {
            NotifyGateRemoteConfig config = (NotifyGateRemoteConfig) cabs.get(cabAdapter.getSelectedPosition());
            Info info = new Info(config.getDisplayName(), "");
            info.setCompany(config.getDisplayName());
            if ("Others".equalsIgnoreCase(config.getDisplayName()) && otherCompanyInput.getText().toString().trim().length() > 0) {
                info.setCompany(otherCompanyInput.getText().toString().trim());
                info.setName(otherCompanyInput.getText().toString().trim());
            }
            visitorInfo.add(info);
        }
        // With no adapter selection, the "selected_cab" argument is used as the company, the same
        // fallback as the create path.
        if (visitorInfo.isEmpty() && selectedCab != null) {
            Info info = new Info(selectedCab, "");
            info.setCompany(selectedCab);
            visitorInfo.add(info);
        }

        if (visitorInfo.isEmpty()) {
            AppUtils.getInstance().showToast(getString(R.string.please_select_cab_company), getContext());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("visitorType", "CAB");
        com.google.gson.Gson jsonEncoder = new com.google.gson.Gson();
        String visitorInfoValue = jsonEncoder.toJson(visitorInfo);
        params.put("visitorInfo", visitorInfoValue);
        params.put("expectedInTime", fromDate + " " + inTime);
        params.put("expectedOutTime", expectedOutDate() + " " + outTime);
        if (isFullVehicleCapture) {
            params.put("vehicleNo", vehicleNumberInput.getText().toString());
        } else {
            params.put("vehicleNo", pinHiddenInput.getText().toString());
        }
        params.put("vehicleType", "FOUR_WHEELER");
        // visitId comes from the "id" argument and is null if that argument was absent.
        params.put("visitId", visitId);
        params.put("note", "");

        // The update goes to a separate endpoint but uses the same Response parsing and progress
        // handling as a new request.
        ApiRequest request = new ApiRequest(ApiUrls.baseUrl + "api/v1/secured/visit/update", params, Request.Method.POST, callback, Response.class);
        request.show("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * Recolours the submit button: green when the window, vehicle number and cab selection are all
     * present, grey when any of them is missing; it also shows or hides the "Others" company
     * input.
     */
    @Override
    public void onDismiss() {
        // The outer check accepts a full vehicle number of 4 or more trimmed characters, while the
        // submit branch still requires 6, so a green button does not mean submission will pass.
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate) && !TextUtils.isEmpty(inTime) && !TextUtils.isEmpty(outTime) &&
                ((!isFullVehicleCapture && pinHiddenInput.getText().toString().trim().length() == 4) ||
                        (isFullVehicleCapture && vehicleNumberInput.getText().toString().trim().length() >= 4)) &&
                cabAdapter.getSelectedPosition() != -1) {
            List<Info> visitorInfo = new ArrayList<>();
            int selectedPosition = cabAdapter.getSelectedPosition();
            // The inner check wants more than 4 untrimmed characters; for "AB12" the outer check
            // passes but this fails, so the list stays empty.
            if ((selectedPosition != -1) &&
                    ((!isFullVehicleCapture && pinHiddenInput.getText().toString().length() == 4 && fromDate != null) ||
                            (isFullVehicleCapture && vehicleNumberInput.getText().toString().length() > 4 && fromDate != null)
                    )) {
                NotifyGateRemoteConfig config = (NotifyGateRemoteConfig) cabs.get(selectedPosition);
                Info info = new Info(config.getDisplayName(), "");
                visitorInfo.add(info);
            }

            // With an empty list and no selectedCab, the button keeps whatever colour it already
            // had.
            if (!visitorInfo.isEmpty()) {
                submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
            } else {
                if (selectedCab != null) {
                    submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.button_green));
                }
            }
        } else {
            // Grey is only a visual cue; the button stays clickable and onClick repeats the
            // checks.
            submitButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
        }
        // The adapter can still be null if loadCabList failed, in which case the "Others" input is
        // left as it is.
        int position = cabAdapter != null ? cabAdapter.getSelectedPosition() : -1;
        if (position != -1) {
            if ("Others".equalsIgnoreCase(((NotifyGateRemoteConfig) cabs.get(position)).getDisplayName())) {
                companyInputLayout.setVisibility(View.VISIBLE);
            } else {
                companyInputLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every view, loads the first three companies, selects today and reads the capture-mode
     * preference; in edit mode it then restores the cab number, company and time from the
     * arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notify_gate_cab, container, false);
        todayChildLayout = (LinearLayout) view.findViewById(R.id.todayChildLinearLayout);
        thirtyMinuteButton = (TextView) view.findViewById(R.id.textViewThirtyMinute);
        oneHourButton = (TextView) view.findViewById(R.id.textViewOneHour);

        thirtyMinuteButton.setOnClickListener(this);
        oneHourButton.setOnClickListener(this);

        pinFirstDigit = (EditText) view.findViewById(R.id.pin_first_edittext);
        pinSecondDigit = (EditText) view.findViewById(R.id.pin_second_edittext);
        pinThirdDigit = (EditText) view.findViewById(R.id.pin_third_edittext);
        pinFourthDigit = (EditText) view.findViewById(R.id.pin_forth_edittext);
        pinHiddenInput = (EditText) view.findViewById(R.id.pin_hidden_edittext);
        otherCompanyInput = (EditText) view.findViewById(R.id.editTextOther);
        vehicleNumberLayout = view.findViewById(R.id.vehicleNumberWrapper);
        vehicleNumberInput = view.findViewById(R.id.editTextVehicleNumber);
        fullVehicleLayout = (LinearLayout) view.findViewById(R.id.ll_full_vehicle_number);
        defaultCabLayout = (LinearLayout) view.findViewById(R.id.ll_cab_default);

        // Typing a company name clears the error that showCompanyError set.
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
        // Must run after the five PIN inputs are bound, since it registers listeners on each of
        // them.
        setPinListeners();

        titleView = view.findViewById(R.id.title);
        titleView.setText("Pre-approve cab");
        datePickText = (TextView) view.findViewById(R.id.textViewDatePick);
        todayButton = (TextView) view.findViewById(R.id.textViewToday);
        tomorrowButton = (TextView) view.findViewById(R.id.textViewTomorrow);
        timeText = (TextView) view.findViewById(R.id.textViewTime);
        workTimeLayout = (RelativeLayout) view.findViewById(R.id.workTime);
        closeButton = (ImageView) view.findViewById(R.id.closeIcon);
        cabIcon = view.findViewById(R.id.ic_cab);
        moreCabsLayout = (LinearLayout) view.findViewById(R.id.moreCabs);
        companyInputLayout = (TextInputLayout) view.findViewById(R.id.inputOtherLayout);
        submitButton = (Button) view.findViewById(R.id.buttonSubmit);
        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.text_input_layout);
        cabList = view.findViewById(R.id.cabList);

        // The cab list scrolls sideways, which is why selections are followed by scrollToPosition.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        cabList.setLayoutManager(layoutManager);

        cabList.setItemAnimator(new DefaultItemAnimator());

        // loadCabList must come before onDismiss, which reads the adapter's selection.
        loadCabList();
        // Setting the initial grey or green state before listeners are attached and before today
        // is chosen.
        onDismiss();
        datePickText.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        tomorrowButton.setOnClickListener(this);
        workTimeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        moreCabsLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // A simulated click runs the onClick today branch: today's date, today-only buttons shown,
        // time cleared.
        todayButton.performClick();

        // Read after the initial onDismiss and today click, so those ran with the default of true.
        isFullVehicleCapture = PreferenceStore.getInstance().getBoolean(getActivity(), "ENABLE_FULL_VEHICLE_CAPTURE_VISIT", false);
        if (isFullVehicleCapture) {
            fullVehicleLayout.setVisibility(View.VISIBLE);
            defaultCabLayout.setVisibility(View.GONE);
        } else {
            fullVehicleLayout.setVisibility(View.GONE);
            defaultCabLayout.setVisibility(View.VISIBLE);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "flag" reads as false, leaving the screen in create mode.
            isEditMode = arguments.getBoolean("flag");
            if (arguments.containsKey("cab_number")) {
                // Setting the hidden input first triggers afterTextChanged, which mirrors the
                // digits and refreshes the button.
                String cabNumber = arguments.getString("cab_number");
                pinHiddenInput.setText(cabNumber);
                // Splitting on the empty string breaks the number into single characters; the
                // piece count then decides how the number is shown.
                List<String> split = Arrays.asList(cabNumber.trim().split(""));
                // More than five pieces means a full number: it is shown read-only in the full
                // layout, whatever the preference said.
                if (split != null && split.size() > 5) {
                    vehicleNumberInput.setText(cabNumber);
                    vehicleNumberInput.setEnabled(false);
                    fullVehicleLayout.setVisibility(View.VISIBLE);
                    defaultCabLayout.setVisibility(View.GONE);
                } else {
                    // Exactly five pieces fills the four boxes from pieces 1 to 4 and disables all
                    // PIN inputs so the number cannot be edited.
                    if (split != null && split.size() == 5) {
                        pinFirstDigit.setText(split.get(1));
                        pinSecondDigit.setText(split.get(2));
                        pinThirdDigit.setText(split.get(3));
                        pinFourthDigit.setText(split.get(4));
                        pinHiddenInput.setEnabled(false);
                        pinFirstDigit.setEnabled(false);
                        pinSecondDigit.setEnabled(false);
                        pinThirdDigit.setEnabled(false);
                        pinFourthDigit.setEnabled(false);
                    }
                    fullVehicleLayout.setVisibility(View.GONE);
                    defaultCabLayout.setVisibility(View.VISIBLE);
                }
            }
            // selectedCab is stored before selectCab so the request builders can fall back to it.
            if (arguments.containsKey("selected_cab")) {
                selectedCab = arguments.getString("selected_cab");
                selectCab(arguments.getString("selected_cab"));
            }
            // Presence of "cab_in_time" guards this, but the label text is read from "cab_time".
            if (arguments.containsKey("cab_in_time")) {
                timeText.setText(arguments.getString("cab_time"));
            }
            if (arguments.containsKey("id")) {
                visitId = arguments.getString("id");
            }
            // The stored start time, in milliseconds, gives the date; it is compared with today
            // and tomorrow to pick the matching day button.
            if (arguments.containsKey("cab_in_time")) {
                toDate = fromDate = new SimpleDateFormat("dd/MM/yyyy").format(arguments.getLong("cab_in_time"));
                Calendar today = Calendar.getInstance();
                String todayDate = new SimpleDateFormat("dd/MM/yyyy").format(today.getTimeInMillis());
                // tomorrow and today are the same Calendar, so this add also moves today;
                // todayDate was formatted before the add, and the next format call reads the moved
                // value, which is tomorrow's date.
                Calendar tomorrow = today;
                tomorrow.add(Calendar.DATE, 1);
                String tomorrowDate = new SimpleDateFormat("dd/MM/yyyy").format(today.getTimeInMillis());

                // A date that is neither today nor tomorrow is shown as "dd/MM/yyyy" text on the
                // date-pick button.
                if (fromDate.equalsIgnoreCase(todayDate)) {
                    onDateOptionSelected(R.id.textViewToday);
                } else if (fromDate.equalsIgnoreCase(tomorrowDate)) {
                    onDateOptionSelected(R.id.textViewTomorrow);
                } else {
                    datePickText.setText(fromDate);
                    onDateOptionSelected(R.id.textViewDatePick);
                }

                // These run after onDateOptionSelected because its today branch clears inTime;
                // both times come from the stored milliseconds as "HH:mm".
                inTime = new SimpleDateFormat("HH:mm").format(arguments.getLong("cab_in_time"));
                outTime = new SimpleDateFormat("HH:mm").format(arguments.getLong("cab_out_time"));
                Logger.error("Morgan", "onCreateView: " + todayDate + "  " + tomorrowDate);
            }
        }

        cabIcon.setBackgroundDrawable(AppUtils.getInstance().getRoundedBackground(getContext(), R.color.color_C4C4C4));
        // The vehicle number watcher is attached last, after any edit-mode text has been set.
        vehicleNumberInput.addTextChangedListener(vehicleNumberWatcher);
        return view;


    }

    /**
     * Any of the four boxes gaining focus passes it to the hidden input and opens the keyboard, so
     * all typing goes into pinHiddenInput.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.pin_first_edittext:
                if (hasFocus) {
                    focusField(pinHiddenInput);
                    showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.pin_second_edittext:
                if (hasFocus) {
                    focusField(pinHiddenInput);
                    showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.pin_third_edittext:
                if (hasFocus) {
                    focusField(pinHiddenInput);
                    showKeyboard(pinHiddenInput);
                }
                break;
            case R.id.pin_forth_edittext:
                if (hasFocus) {
                    focusField(pinHiddenInput);
                    showKeyboard(pinHiddenInput);
                }
                break;
        }
    }

    /**
     * Handles delete for the hidden input: the box for the last character is cleared and the last
     * character is removed; every other key or view is left to normal handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.pin_hidden_edittext:
                    // Only a delete key on key down reaches this; other keys in this case fall
                    // through to default and return false.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // The box that matches the current length is cleared: with "1234", the
                        // fourth box.
                        if (pinHiddenInput.getText().length() == 4)
                            pinFourthDigit.setText("");
                        else if (pinHiddenInput.getText().length() == 3)
                            pinThirdDigit.setText("");
                        else if (pinHiddenInput.getText().length() == 2)
                            pinSecondDigit.setText("");
                        else if (pinHiddenInput.getText().length() == 1)
                            pinFirstDigit.setText("");

                        // Setting shorter text runs afterTextChanged, which re-mirrors the boxes;
                        // with "1234" the text becomes "123".
                        if (pinHiddenInput.length() > 0) {
                            pinHiddenInput.setText(pinHiddenInput.getText().subSequence(0, pinHiddenInput.length() - 1));
                            // Posted so that the cursor moves to the end after the new text is
                            // applied, rather than during the change.
                            pinHiddenInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    pinHiddenInput.setSelection(pinHiddenInput.getText().toString().length());
                                }
                            });
                        }
                        // Returning true consumes the delete so the EditText does not remove a
                        // second character.
                        return true;
                    }
                // Keys not handled above, and any view other than the hidden input, return false.
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Shows the "required" error on the "Others" company field; typing in that field clears it
     * again.
     */
    private void showCompanyError() {
        companyInputLayout.setErrorEnabled(true);
        companyInputLayout.setError(getResources().getString(R.string.cab_company) + " is required.");
    }
}
