/*
 * Shows a month calendar of one daily helper's attendance, colours each past day by the code the
 * server returns, and lets the user inspect or change a single day. onCreateView seeds the
 * selection with today, embeds the calendar as a child fragment and, after a delay, watches it for
 * month changes. Each new month triggers loadAttendance, which fills dateAttendance and
 * dateDrawables and pushes them into the calendar. Tapping a day rewrites the selection fields
 * (fromDateTime, toDateTime, dateLabel, dateForSend, attendanceType), which the two buttons read
 * in onClick. Dialogs opened from the buttons report back through onResult, which reloads the
 * shown month.
 */
package com.app.nobrokerhood.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.AttendanceHistoryResponse;
import com.app.nobrokerhood.models.AttendanceResponse;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the details and mark views and as the result callback for the
 * dialogs they open, so both routes end in onResult.
 */
public class AttendanceFragment extends BaseFragment implements View.OnClickListener, ApiService.ResultCallback {

    private final String logTag = AttendanceFragment.class.getSimpleName();
    com.roomorama.caldroid.CaldroidFragment calendarView;
    /**
     * Last month and year for which attendance was requested. They start at 0, which never equals
     * the calendar's 1-based month, so the first layout pass always loads data.
     */
    int previousMonth = 0;
    int previousYear = 0;
    private View rootView;
    private TextView detailsView, markAttendanceView;
    private View bottomView;
    private DailyHelps dailyHelp;
    /**
     * Start and end of the selected day as unpadded "d/M/yyyy HH:mm" strings, 00:00 to 23:59; they
     * form the date range of the history request.
     */
    private String fromDateTime, toDateTime;
    private String dateLabel;
    /**
     * Selected day as unpadded "d/M/yyyy", e.g. the 5th of March becomes "5/3/" followed by the
     * year; sent to the mark dialog and the history dialog.
     */
    private String dateForSend = "";
    /**
     * Attendance code of the selected day, using the same 0, 1 and 2 codes as the server data.
     */
    private int attendanceType = 0;
    private boolean isProfile = false;
    /**
     * Background icon per day, keyed by midnight Dates; rebuilt for each month and changed in
     * place when a day is selected.
     */
    Map<Date, Drawable> dateDrawables = new HashMap<>();
    /**
     * Raw attendance code per day, with the same midnight keys as dateDrawables; used to restore a
     * day's normal icon when another day is selected.
     */
    Map<Date, Integer> dateAttendance = new HashMap<>();
    private boolean isPresent;

    /**
     * Requests the helper's attendance history for the selected day range. When entries come back
     * it opens AttendanceDialog with them; an empty or missing list shows a no-records toast
     * instead.
     */
    private void fetchAttendanceHistory(String fromDateTime, String
            toDateTime, String date, String dateForSend) {
        ResponseCallback callback = new ResponseCallback<AttendanceHistoryResponse>() {
            @Override
            public void onSuccess(AttendanceHistoryResponse response) {
                Logger.error(logTag, "onSuccess");
                // Each link of the chain is null-checked, so a partial response falls through to
                // the toast rather than throwing.
                if (response != null && response.getData() != null && response.getData().getAttendances() != null &&
                        response.getData().getAttendances().size() > 0) {
                    AttendanceDialog dialog = new AttendanceDialog();

                    Bundle bundle = new Bundle();
                    bundle.putString("date", date);
                    bundle.putString("visitorId", dailyHelp.getPerson().getId());
                    bundle.putBoolean("isPresent", isPresent);
                    bundle.putString("dateToSend", dateForSend);
                    bundle.putInt("type", attendanceType);
                    bundle.putBoolean("isProfile", isProfile);
                    bundle.putParcelableArrayList("list", response.getData().getAttendances());
                    dialog.setArguments(bundle);
                    // Actions in the dialog are routed to onResult, so the calendar month is
                    // reloaded after a change made there.
                    dialog.setActionListener(AttendanceFragment.this::onResult);
                    dialog.show(getFragmentManager(), "AttendanceDialogFragment");
                } else {
                    AppUtils.getInstance().showToast(getString(R.string.no_records_found), getActivity());
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError error) {
                Logger.error(logTag, "onError");
            }
        };
        Map<String, String> params = new HashMap<>();
        // Apartment and society come from the app-wide selection; the helper's type and person id
        // pick whose history is fetched.
        params.put("apartmentId", AppUtils.getInstance().getSelectedApartment().getId());
        params.put("type", dailyHelp.getAttributes().getType());
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        params.put("fromDateStr", fromDateTime);
        params.put("toDateStr", toDateTime);
        params.put("visitorId", dailyHelp.getPerson().getId());
        Map<String, String> headers = new HashMap<>();
        AppUtils utils = AppUtils.getInstance();
        utils.findCurrentApartment(loadApartments());
        String encodedParams = utils.toQueryString(params);
        String url = ApiUrls.ATTENDANCE_HISTORY_URL + encodedParams;
        ApiRequest<AttendanceHistoryResponse> request = new ApiRequest<>(url, headers,
                Request.Method.GET, callback, AttendanceHistoryResponse.class);
        // Unlike loadAttendance, this request shows a loader while it runs.
        request.executeWithLoader("Loading..", getFragmentManager());
    }

    /**
     * Hooks month changes of the calendar. The commit in onCreateView is asynchronous, so the
     * calendar's views may not exist yet when this is called. The one-second delay gives the child
     * fragment time to create them, and any exception, such as a view still missing, is logged
     * rather than thrown.
     */
    private void attachCalendarListener() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    calendarView.getMonthTitleTextView().setTextAppearance(getContext(), R.style.roboto_medium_default);
                    calendarView.refreshView();
                    // A layout change on the date pager is taken as the signal for a month change;
                    // it also fires on ordinary relayouts, which is why the guard below exists.
                    calendarView.getDateViewPager().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            int calMonth = calendarView.getMonth();
                            int calYear = calendarView.getYear();
                            // The same month and year as last time means only a relayout, so
                            // nothing is reloaded. Otherwise the new month is stored before
                            // loading, so later layout passes within that month are ignored.
                            if (previousMonth == calMonth && previousYear == calYear) {
                                return;
                            } else {
                                previousMonth = calMonth;
                                previousYear = calYear;
                            }
                            // Without a helper from the arguments there is nothing to load. The
                            // maps are cleared first so icons from the previous month do not
                            // linger.
                            if (dailyHelp != null) {
                                dateDrawables.clear();
                                dateAttendance.clear();
                                loadAttendance(calMonth, calYear);
                            }
                            Logger.error("morgan", "month : " + calendarView.getMonth() + ", year : " + calendarView.getYear());
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }, 1000);
    }

    /**
     * Fetches one month of attendance codes for the helper, with a 1-based month, and turns them
     * into calendar icons. The callback walks the returned list as consecutive days from day 1, so
     * element i-1 belongs to day i. When today falls in this month it also sets the mark view for
     * today and resets dateLabel and dateForSend to today.
     */
    private void loadAttendance(int month, int calYear) {
        try {
            ResponseCallback callback = new ResponseCallback<AttendanceResponse>() {
                @Override
                public void onSuccess(AttendanceResponse response) {
                    try {
                        // Only a status of 1 counts as success; any other status leaves the maps
                        // and the calendar as they were.
                        if (response.getSts() == 1) {

                            dateAttendance.clear();
                            if (response.getData() != null && response.getData().size() > 0) {
                                Calendar cal = Calendar.getInstance();
                                // The calendar is lenient, so day 0 resolves to the last day of
                                // the previous month and the first add below lands on day 1. For
                                // month 3, MONTH is set to 2, day 0 becomes the last day of
                                // February, and the first step gives 1 March.
                                cal.set(Calendar.MONTH, month - 1);
                                cal.set(Calendar.YEAR, calYear);
                                cal.set(Calendar.DAY_OF_MONTH, 0);
                                ArrayList<Date> datesInMonth = new ArrayList<Date>();

                                // Attendance codes per day: 0 = absent, 1 = half day, 2 = present
                                for (int i = 1; i <= response.getData().size(); i++) {
                                    // One step per list element, so the list is expected to hold
                                    // one code per day of the month.
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                    // Formatting and reparsing with a date-only pattern drops the
                                    // time of day and gives a midnight Date, so the same day
                                    // always yields an equal key in both maps.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                    String strDate = sdf.format(cal.getTime());
                                    Date calculatedDate = sdf.parse(strDate);
                                    dateAttendance.put(calculatedDate, response.getData().get(i - 1));
                                    // In the current month only days up to today get an icon, so
                                    // future days stay plain. Days of any other month go to the
                                    // next branch.
                                    if (cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && calYear == Calendar.getInstance().get(Calendar.YEAR)) {
                                        Logger.error("taylor", "onSuccess: " + Calendar.getInstance().get(Calendar.DATE) + "  " + cal.get(Calendar.MONTH));
                                        if (cal.get(Calendar.DATE) <= Calendar.getInstance().get(Calendar.DATE)) {
                                            if (response.getData().get(i - 1) == 0) {
                                                dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_absent_attendance));
                                            } else if (response.getData().get(i - 1) == 1) {
                                                dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_half_day_present));
                                            } else {
                                                dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_present_attendance));
                                            }
                                        }
                                    } else if (cal.get(Calendar.DAY_OF_YEAR) <= Calendar.getInstance().get(Calendar.DAY_OF_YEAR) || calYear != Calendar.getInstance().get(Calendar.YEAR)) {
                                        if (response.getData().get(i - 1) == 0) {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_absent_attendance));
                                        } else if (response.getData().get(i - 1) == 1) {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_half_day_present));
                                        } else {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_present_attendance));
                                        }
                                    }
                                    // Today replaces its plain icon with a highlighted one and
                                    // sets the mark view. Absent gets the mark_as_present text on
                                    // a green tint, present gets mark_as_absent on a red tint, and
                                    // half day gets the outlined background with green text.
                                    if (cal.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                                            && calYear == Calendar.getInstance().get(Calendar.YEAR)) {
                                        // Today's code becomes the selection, so the mark view
                                        // acts on today right after loading.
                                        attendanceType = response.getData().get(i - 1);
                                        if (response.getData().get(i - 1) == 0) {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.circular_red_icon));
                                            markAttendanceView.setText(getString(R.string.mark_as_present));
                                            androidx.core.graphics.drawable.DrawableCompat.setTint(markAttendanceView.getBackground(),
                                                    androidx.core.content.ContextCompat.getColor(getContext(), R.color.button_green));
                                            markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                                    R.color.white));
                                        } else if (response.getData().get(i - 1) == 2) {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.green_filled_circle));
                                            markAttendanceView.setText(getString(R.string.mark_as_absent));
                                            androidx.core.graphics.drawable.DrawableCompat.setTint(markAttendanceView.getBackground(),
                                                    androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_bg_red));
                                            markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                                    R.color.white));
                                        } else if (response.getData().get(i - 1) == 1) {
                                            dateDrawables.put(calculatedDate, getResources().getDrawable(R.drawable.ic_half_day_present_selected));
                                            markAttendanceView.setBackground(getResources().getDrawable(R.drawable.have_paid_button_background));
                                            markAttendanceView.setText(getString(R.string.mark_attendance));
                                            markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                                    R.color.button_green));
                                        }

                                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                                        String dayName = formatter.format(cal.getTime());
                                        // MONTH_NAMES is indexed with the 0-based month from
                                        // Date.getMonth.
                                        dateLabel = dayName + ", " + cal.getTime().getDate() + " " + ApiUrls.MONTH_NAMES[cal.getTime().getMonth()] + " " + calYear;
                                        // Uses the 1-based month argument, so the string matches
                                        // the d/M/yyyy form built in onSelectDate.
                                        dateForSend = cal.getTime().getDate() + "/" + month + "/" + calYear;
                                    }
                                }
                                // The maps are handed to the calendar and refreshed only after the
                                // whole month has been processed.
                                calendarView.setBackgroundDrawableForDates(dateDrawables);
                                calendarView.setTextColorForDates(dateAttendance);
                                calendarView.setDisableDates(datesInMonth);
                                calendarView.refreshView();
                                // Shows the bottom bar whenever data arrives, regardless of the
                                // isProfile value read in getBundleData.
                                bottomView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building the icons, including a parse error, is logged
                        // instead of escaping the callback.
                        Logger.logException(e);
                    }
                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                    Logger.logException(error);
                }
            };
            Map<String, String> params = new HashMap<>();
            // The helper id is sent as dailyHelpServiceId, and the month is sent 1-based as
            // received.
            params.put("dailyHelpServiceId", dailyHelp.getPerson().getId());
            params.put("month", month + "");
            params.put("year", calYear + "");
            ResidentApartment selectedApartment = AppUtils.getInstance().findCurrentApartment(loadApartments());
            // Society and apartment are sent only when the cached apartment and its society id are
            // available; otherwise the request goes out without them.
            if (selectedApartment != null && selectedApartment.getSociety() != null && selectedApartment.getSociety().getId() != null) {
                params.put("societyId", selectedApartment.getSociety().getId());
                params.put("apartmentId", selectedApartment.getApartment().getId());
            }
            Map<String, String> headers = new HashMap<>();
            AppUtils utils = AppUtils.getInstance();
            String encodedParams = utils.toQueryString(params);
            String url = ApiUrls.ATTENDANCE_URL + encodedParams;
            ApiRequest<AttendanceResponse> request = new ApiRequest<>(url, headers, Request.Method.GET,
                    callback, AttendanceResponse.class);
            // Runs without a loader, so month changes do not block the screen.
            request.execute();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the cached user data from the encrypted file store and returns its apartment list, or
     * null when nothing is cached.
     */
    private List<ResidentApartment> loadApartments() {
        EncryptedFileStore<UserDataWrapper> fileStore = new
                EncryptedFileStore<>(getContext(), "user_data",
                UserDataWrapper.class, "/db/custom");
        UserDataWrapper wrapper = fileStore.getCached();
        if (wrapper != null)
            return wrapper.getData().getApartments();
        return null;
    }

    /**
     * Reads the helper and the profile flag from the fragment arguments. It sets bottomView's
     * visibility, so it must run after onCreateView has found that view; in profile mode the
     * bottom bar is hidden.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("bundleInviteHelp")) {
            dailyHelp = bundle.getParcelable("bundleInviteHelp");
        }
        if (bundle != null && bundle.containsKey("isProfile")) {
            isProfile = bundle.getBoolean("isProfile");
        }
        if (isProfile) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_details:
                // Uses the range and label of the currently selected day, which start as today.
                fetchAttendanceHistory(fromDateTime, toDateTime, dateLabel, dateForSend);
                break;
            case R.id.tv_mark_as_present:
                // This fragment is passed as the callback, so completing the dialog ends in
                // onResult and a reload.
                AppUtils.getInstance().showAttendanceMarkDialog(getActivity(), attendanceType, dateForSend, dateLabel, this, dailyHelp.getPerson().getId());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        detailsView = rootView.findViewById(R.id.tv_details);
        markAttendanceView = rootView.findViewById(R.id.tv_mark_as_present);
        bottomView = rootView.findViewById(R.id.view_bottom);
        // A new calendar is created on each view creation and replaces whatever is in the frame.
        calendarView = new com.roomorama.caldroid.CaldroidFragment();

        com.roomorama.caldroid.CaldroidListener caldroidListener = new com.roomorama.caldroid.CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view, int position) {
                int day = date.getDate();
                // Date.getMonth is 0-based and getYear counts from 1900, so these give the 1-based
                // month and the full year used in the strings.
                int month = date.getMonth() + 1;
                int year = date.getYear() + 1900;
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                String dayName = formatter.format(date.getTime());
                Calendar today = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.DAY_OF_MONTH, 0);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                // today holds the current instant, so any date earlier today still counts as not
                // after it.
                if (!date.after(today.getTime())) {
                    if (calendarView.getMonth() == month) {

                        fromDateTime = day + "/" + month + "/" + year + " 00:00";
                        toDateTime = day + "/" + month + "/" + year + " 23:59";
                        dateLabel = dayName + ", " + day + " " + ApiUrls.MONTH_NAMES[date.getMonth()] + " " + year;
                        dateForSend = day + "/" + month + "/" + year;
                        // attendanceType is taken from the position argument the listener
                        // receives.
                        attendanceType = position;
                        // Days are matched on day and month only, without the year.
                        SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                        String currentDate = dayMonthFormat.format(date);

                        // Rewrites icons in place: the selected day gets its highlighted icon and
                        // mark-view state, and every other day gets its normal icon from
                        // dateAttendance. Only existing keys are replaced, which is not a
                        // structural change, so the iteration stays valid. Days with no entry,
                        // such as future ones, stay without an icon.
                        for (Map.Entry e : dateDrawables.entrySet()) {
                            // The bottom bar is shown only if the map has at least one entry.
                            bottomView.setVisibility(View.VISIBLE);

                            if (dayMonthFormat.format((Date) e.getKey()).equalsIgnoreCase(currentDate)) {
                                if (attendanceType == 0) {
                                    dateDrawables.put((Date) e.getKey(),
                                            getResources().getDrawable(R.drawable.circular_red_icon));
                                    markAttendanceView.setText(getString(R.string.mark_as_present));
                                    androidx.core.graphics.drawable.DrawableCompat.setTint(markAttendanceView.getBackground(),
                                            androidx.core.content.ContextCompat.getColor(getContext(), R.color.button_green));
                                    markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                            R.color.white));
                                } else if (attendanceType == 2) {
                                    dateDrawables.put((Date) e.getKey(), getResources().getDrawable(R.drawable.green_filled_circle));
                                    markAttendanceView.setText(getString(R.string.mark_as_absent));
                                    androidx.core.graphics.drawable.DrawableCompat.setTint(markAttendanceView.getBackground(),
                                            androidx.core.content.ContextCompat.getColor(getContext(), R.color.color_bg_red));
                                    markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                            R.color.white));
                                } else if (attendanceType == 1) {
                                    dateDrawables.put((Date) e.getKey(), getResources().getDrawable(R.drawable.ic_half_day_present_selected));
                                    markAttendanceView.setText(getString(R.string.mark_attendance));
                                    markAttendanceView.setBackground(getResources().getDrawable(R.drawable.have_paid_button_background));
                                    markAttendanceView.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),
                                            R.color.button_green));
                                }

                            } else if (dateAttendance.containsKey((Date) e.getKey())) {
                                // A code other than 0, 1 or 2 leaves that day's current drawable
                                // unchanged.
                                if (dateAttendance.get((Date) e.getKey()).intValue() == 0) {
                                    dateDrawables.put((Date) e.getKey(),
                                            getResources().getDrawable(R.drawable.ic_absent_attendance));
                                } else if (dateAttendance.get((Date) e.getKey()).intValue() == 1) {
                                    dateDrawables.put((Date) e.getKey(),
                                            getResources().getDrawable(R.drawable.ic_half_day_present));
                                } else if (dateAttendance.get((Date) e.getKey()).intValue() == 2) {
                                    dateDrawables.put((Date) e.getKey(),
                                            getResources().getDrawable(R.drawable.ic_present_attendance));
                                }
                            }
                        }
                        // The calendar is updated after a short delay rather than directly in the
                        // listener; any exception there is logged.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    calendarView.setBackgroundDrawableForDates(dateDrawables);
                                    calendarView.refreshView();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }, 500);
                    }
                }
            }
        };
        // Listeners are wired and arguments read before the calendar is committed, so bottomView's
        // visibility is settled first.
        markAttendanceView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
        calendarView.setCaldroidListener(caldroidListener);
        getBundleData();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        Logger.error("TAG", cal.getActualMaximum(Calendar.DAY_OF_MONTH) + "----------------");
        // The calendar opens on the current month, with Calendar.MONTH converted to 1-based.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        Date date = null;
        Calendar cala = Calendar.getInstance();
        // Today truncated to midnight, the same key form loadAttendance uses.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String strDate = sdf.format(cala.getTime());
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Map<Date, Drawable> backgroundForDateTimeMap = new HashMap<>();
        backgroundForDateTimeMap.put(date, getResources().getDrawable(R.drawable.ic_absent_attendance));
        backgroundForDateTimeMap.put(date, getResources().getDrawable(R.drawable.ic_present_attendance));
        backgroundForDateTimeMap.put(date, getResources().getDrawable(R.drawable.ic_half_day_present));
        calendarView.setBackgroundDrawableForDates(backgroundForDateTimeMap);

        // Seeds the selection with today, using the same string formats as onSelectDate, so the
        // details and mark views work before any day is tapped.
        int day = cala.getTime().getDate();
        int month1 = cala.getTime().getMonth() + 1;
        int year1 = cala.getTime().getYear() + 1900;
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dayName = formatter.format(cala.getTime());
        fromDateTime = day + "/" + month1 + "/" + year1 + " 00:00";
        toDateTime = day + "/" + month1 + "/" + year1 + " 23:59";
        dateLabel = dayName + ", " + day + " " + ApiUrls.MONTH_NAMES[cala.getTime().getMonth()] + " " + year1;
        dateForSend = day + "/" + month1 + "/" + year1;
        args.putInt("month", month);
        args.putInt("year", year);

        // month and year reach the calendar fragment through its arguments, set before it is
        // attached.
        calendarView.setArguments(args);

        androidx.fragment.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.attendanceFrame, calendarView);
        t.commit();
        // Listener attachment waits inside attachCalendarListener, because the commit above has
        // not run yet.
        attachCalendarListener();
        return rootView;
    }

    @Override
    public void onResult(Object result, String from) {
        loadAttendance(calendarView.getMonth(), calendarView.getYear());
    }
}
