/*
 * Collects the date or date range for a guest visit, shows the contacts being invited, and posts
 * the invitation or a reschedule to the server. In onCreateView the views are bound, the continue
 * button's listener is set, the "today" tab is clicked by default, and then getBundleData loads
 * contacts from the host activity and may replace that default. For a VisitorsActivity host it may
 * also pre-fill the dates and switch to reschedule mode. A single-day visit keeps its dates in
 * oneDayInDate and oneDayOutDate; a long-duration visit, chosen with the checkbox, keeps them in
 * fromDate and toDate. Every date string is written as dd/MM/yyyy, and the continue click picks
 * one pair by the checkbox state and sends it. removeContact keeps the selection state of the
 * other contact-picking fragments in the same fragment manager in step with this list.
 */
package com.app.nobrokerhood.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.adapters.InviteContactsAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.DatePickerListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.VisitorInfo;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so that the day tabs, date-range layouts, checkbox and continue
 * button all go through one onClick switch keyed by view id.
 */
public class InviteGuestFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = InviteGuestFragment.class.getName();
    private LinearLayout llToday, llTomorrow, llDatePick;
    private ImageView todayIV, tomorrowIV, pickDateIV, fromDateIV, toDateIV;
    private TextView textViewToday, textViewTomorrow, textViewDatePick, textViewFromDate, textViewToDate, showMoreTV;
    /**
     * Date strings in dd/MM/yyyy form, or null until chosen. The oneDay pair is used while the
     * long-duration checkbox is unchecked, the from/to pair while it is checked.
     */
    private String oneDayInDate, oneDayOutDate, fromDate, toDate;
    private RecyclerView selectedRecycler;
    /**
     * Created or refreshed in getBundleData. The show-more link and removeContact refresh it after
     * changing its state or its list.
     */
    public InviteContactsAdapter adapter;
    private Button continueButton;
    private CheckBox longDurationCheckBox;
    private LinearLayout daySelectionLayout;
    private LinearLayout dateSelectionLayout, toDateLayout, fromDateLayout;
    /**
     * Read from the "bundleTitleKey" argument in the VisitorsActivity branch of getBundleData.
     * submitInvite uses it to choose postReschedule over postInvite.
     */
    private boolean isReschedule;
    /**
     * Taken from the "id" argument and sent only by postReschedule, as the visitId parameter.
     */
    private String visitId;

    /**
     * Only the continue button is wired here; bindViews already sets this fragment as the listener
     * for the tabs, date layouts and checkbox.
     */
    private void setListeners() {
        continueButton.setOnClickListener(this);
    }


    /**
     * Sets the continue button's look from the current mode. In long-duration mode it gets the
     * grey rounded drawable until both fromDate and toDate are set, then the ripple. In single-day
     * mode it gets the ripple once oneDayInDate is set; if oneDayInDate is empty the background is
     * left as it was.
     */
    private void updateContinueButton() {
        if (longDurationCheckBox.isChecked()) {
            if (TextUtils.isEmpty(fromDate)) {
                //    Disabled color C4C4C4
                continueButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                return;
            } else if (TextUtils.isEmpty(toDate)) {
                //    Disabled color C4C4C4
                continueButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                return;
            } else {
                continueButton.setBackgroundResource(R.drawable.ripple);
            }
        } else {
            if (TextUtils.isEmpty(oneDayInDate)) {
                return;
            } else {
                continueButton.setBackgroundResource(R.drawable.ripple);
            }
        }
    }

    /**
     * Must run before any other method here, since they all use the fields it fills. It also
     * registers this fragment as click listener, so a performClick on a tab or the checkbox goes
     * through onClick.
     */
    private void bindViews(View v) {
        continueButton = v.findViewById(R.id.buttonContinue);
        showMoreTV = v.findViewById(R.id.showMoreContacts);
        // The show-more link hides itself, sets selectionEnabled on the adapter and rebinds every
        // row.
        showMoreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "SeeMoreGuest", new HashMap<>());
                showMoreTV.setVisibility(View.GONE);
                adapter.selectionEnabled = true;
                adapter.notifyDataSetChanged();
            }
        });
        textViewDatePick = v.findViewById(R.id.textViewDatePick);
        textViewTomorrow = v.findViewById(R.id.textViewTomorrow);
        textViewToday = v.findViewById(R.id.textViewToday);
        textViewFromDate = v.findViewById(R.id.textViewFromDate);
        textViewToDate = v.findViewById(R.id.textViewToDate);
        TextView textViewDateRange = v.findViewById(R.id.textViewDateRange);
        TextView textViewDayVisit = v.findViewById(R.id.textViewDayVisit);
        llToday = v.findViewById(R.id.llToday);
        llTomorrow = v.findViewById(R.id.llTomorrow);
        llDatePick = v.findViewById(R.id.llDatePick);
        llToday.setOnClickListener(this);
        llTomorrow.setOnClickListener(this);
        llDatePick.setOnClickListener(this);
        todayIV = v.findViewById(R.id.todayIV);
        tomorrowIV = v.findViewById(R.id.tomorrowIV);
        pickDateIV = v.findViewById(R.id.pickDateIV);
        daySelectionLayout = v.findViewById(R.id.linearLayoutDaySelection);
        dateSelectionLayout = v.findViewById(R.id.linearLayoutDateSelection);
        toDateLayout = v.findViewById(R.id.linearLayoutToDate);
        fromDateLayout = v.findViewById(R.id.linearLayoutFromDate);
        selectedRecycler = v.findViewById(R.id.selected_recycler_view);
        longDurationCheckBox = v.findViewById(R.id.checkboxLongDuration);
        fromDateIV = v.findViewById(R.id.imageViewFromDate);
        toDateIV = v.findViewById(R.id.imageViewToDate);
        toDateLayout.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);
        longDurationCheckBox.setOnClickListener(this);
    }

    /**
     * Shared with the adapter. getBundleData replaces it with the host activity's list, and
     * removeContact removes from it. Under any other host it stays empty.
     */
    private List<Contact> contacts = new ArrayList<>();

    /**
     * Fills the contacts and pre-sets the dates from the host activity. Under any other host
     * nothing here runs, so the list stays empty and the default "today" choice from onCreateView
     * stands.
     */
    private void getBundleData() {
        if (getActivity() instanceof InviteGuestActivity) {
            contacts = ((InviteGuestActivity) getActivity()).getSelectedContacts();
            // Label example: with 1 contact in a non-commercial society it reads "Invite 1 Guest",
            // with 3 contacts "Invite 3 Guests"; in a commercial society the word is "Visitor" or
            // "Visitors".
            continueButton.setText(new StringBuilder().append("Invite " + contacts.size()).append(contacts.size() == 1 ? AppUtils.isCurrentSocietyCommercial() ? " Visitor" : " Guest" : AppUtils.isCurrentSocietyCommercial() ? " Visitors" : " Guests"));
            selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setItemAnimator(new DefaultItemAnimator());
            // A new adapter is made only the first time; when the view is built again the existing
            // adapter gets the new list through updateList. The cast requires the host to return
            // an ArrayList.
            if (adapter == null) {
                adapter = new InviteContactsAdapter((ArrayList<Contact>) contacts, this);
            } else {
                adapter.updateList((ArrayList<Contact>) contacts);
            }
            selectedRecycler.setAdapter(adapter);
            Logger.error("Morgan", "getBundleData: " + contacts.toString());

        } else if (getActivity() instanceof VisitorsActivity) {
            // In this branch the existing visit's times, passed as millisecond timestamps in the
            // arguments, pre-fill the date fields.
            contacts = ((VisitorsActivity) getActivity()).getContacts();

            long oldEnterTime = 0;
            long oldExitTime = 0;
            Calendar enterTime = null, exitTime = null, now = null;
            Bundle bundle = getArguments();
            // Each timestamp is formatted twice: as "dd MMM, yyyy" for the label and as
            // "dd/MM/yyyy" for the value sent to the API.
            if (bundle != null && bundle.containsKey("guest_in_time")) {
                oldEnterTime = bundle.getLong("guest_in_time");
                Date date = new Date(oldEnterTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                String dateString = simpleDateFormat.format(date);
                textViewFromDate.setText(dateString);
                SimpleDateFormat apiDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String apiDate = apiDateFormat.format(date);
                fromDate = apiDate;
            }
            if (bundle != null && bundle.containsKey("guest_out_time")) {
                oldExitTime = bundle.getLong("guest_out_time");
                Date date = new Date(oldExitTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                String dateString = simpleDateFormat.format(date);
                textViewToDate.setText(dateString);
                SimpleDateFormat apiDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String apiDate = apiDateFormat.format(date);
                toDate = apiDate;
            }
            // The mode is chosen only when both timestamps are non-zero. The calendar day, month
            // and year are compared in the default time zone: same day means single-day mode,
            // different days mean long-duration mode.
            if (oldEnterTime != 0 && oldExitTime != 0) {
                now = Calendar.getInstance();
                enterTime = Calendar.getInstance();
                enterTime.setTimeInMillis(oldEnterTime);
                exitTime = Calendar.getInstance();
                exitTime.setTimeInMillis(oldExitTime);
                boolean day = enterTime.get(Calendar.DATE) == exitTime.get(Calendar.DATE);
                boolean month = enterTime.get(Calendar.MONTH) == exitTime.get(Calendar.MONTH);
                boolean year = enterTime.get(Calendar.YEAR) == exitTime.get(Calendar.YEAR);
                if (day && month && year) {

                    // isToday is computed before now is moved forward one day, because the add
                    // changes now in place and the next test compares against tomorrow. Swapping
                    // the order would break both tests.
                    boolean isToday = now.get(Calendar.DATE) == enterTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == enterTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == enterTime.get(Calendar.YEAR);
                    now.add(Calendar.DAY_OF_MONTH, 1);
                    boolean isTommorrow = enterTime.get(Calendar.DATE) == now.get(Calendar.DATE) && enterTime.get(Calendar.MONTH) == now.get(Calendar.MONTH) && enterTime.get(Calendar.YEAR) == now.get(Calendar.YEAR);
                    if (isToday) {
                        // The click goes through onClick to updateDayTabs, which sets oneDayInDate
                        // and oneDayOutDate to today's or tomorrow's date.
                        llToday.performClick();
                    } else if (isTommorrow) {
                        llTomorrow.performClick();
                    } else {
                        // For a same-day visit on some other date, both dates are set directly and
                        // the pick-date tab is highlighted without opening a picker. updateDayTabs
                        // does not touch the label in that case, so the text set just after it
                        // remains.
                        SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                        String defaultDateString = defaultDateFormat.format(enterTime.getTime());
                        String displayDateString = displayDateFormat.format(enterTime.getTime());
                        oneDayInDate = defaultDateString;
                        oneDayOutDate = defaultDateString;
                        updateDayTabs(llDatePick.getId());
                        textViewDatePick.setText(displayDateString);
                    }


                } else {
                    // performClick flips the checkbox and then runs onClick, which shows the range
                    // layout. fromDate and toDate were filled above, so the button gets the ripple
                    // there.
                    longDurationCheckBox.performClick();
                }

            }
            // This branch always builds a fresh adapter over the VisitorsActivity list, unlike the
            // InviteGuestActivity branch, which reuses one.
            continueButton.setText(new StringBuilder().append("Invite " + contacts.size()).append(contacts.size() == 1 ? AppUtils.isCurrentSocietyCommercial() ? " Visitor" : " Guest" : AppUtils.isCurrentSocietyCommercial() ? " Visitors" : " Guests"));
            selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            selectedRecycler.setItemAnimator(new DefaultItemAnimator());
            adapter = new InviteContactsAdapter(contacts, this);
            selectedRecycler.setAdapter(adapter);
            if (isReschedule) adapter.removable = false;
            // When "bundleTitleKey" is true the screen is in reschedule mode: contacts cannot be
            // removed, and the button reads "Reschedule" with the ripple background whatever the
            // dates are.
            Bundle args = getArguments();
            if (args != null) {
                isReschedule = args.getBoolean("bundleTitleKey", false);
                visitId = args.getString("id");
                if (isReschedule) {
                    adapter.removable = false;
                    continueButton.setText("Reschedule");
                    continueButton.setBackgroundResource(R.drawable.ripple);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before listeners are set, the default "today" tab is
        // clicked so oneDayInDate is never empty at start, and getBundleData runs last so that
        // pre-filled dates override that default.
        View v = inflater.inflate(R.layout.activity_invite_guest_notify_gate, container, false);
        bindViews(v);
        setListeners();
        llToday.performClick();
        getBundleData();
        TextView textTitle = v.findViewById(R.id.toolbar).findViewById(R.id.textViewTitle);
        textTitle.setText(AppUtils.isCurrentSocietyCommercial() ? "Invite Visitor" : "Invite Guest");
        // Under VisitorsActivity the fragment sits in a frame of that activity, so back hides the
        // frame; under any other host it triggers the activity's back handling.
        v.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof VisitorsActivity) {
                    ((VisitorsActivity) getActivity()).hideInviteFrame();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            switch (id) {
                case R.id.linearLayoutFromDate:
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    gradientDrawable.setCornerRadius(6);
                    gradientDrawable.setColor(getResources().getColor(R.color.button_green));


                    DatePickerFragment fromDatePickerFragment = new DatePickerFragment();
                    // The from-date picker is limited to dates up to three months from now by its
                    // maxDate; no minDate is set here.
                    fromDatePickerFragment.maxDate = AppUtils.addMonths(3, new Date()).getTime();
                    fromDatePickerFragment.setDateSetListener(new DatePickerListener() {
                        @Override
                        public void onDateSet(int day, int month, int year) {
                            Calendar calInDate = Calendar.getInstance();
                            calInDate.set(year, month, day);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                            String dateString = simpleDateFormat.format(calInDate.getTime());
                            SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            // Clears toDate when it is not after the new from date. calInDate
                            // keeps the current time of day while the parsed toDate is at
                            // midnight, so choosing the same calendar day as toDate also clears
                            // it; the range must end on a later day.
                            if (!TextUtils.isEmpty(toDate)) {
                                try {
                                    Date time = calInDate.getTime();
                                    Date date = defaultDateFormat.parse(toDate);
                                    if (time.after(date) || time.equals(date)) {
                                        textViewToDate.setText(R.string.to_date);
                                        toDate = null;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // If toDate was cleared just above, updateContinueButton turns the
                            // button grey again until a new to date is picked.
                            fromDate = defaultDateFormat.format(calInDate.getTime());
                            Log.e(TAG, "setDate: " + fromDate);
                            textViewFromDate.setText(dateString);
                            fromDateIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.button_green));
                            updateContinueButton();
                        }
                    });
                    fromDatePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                    break;
                case R.id.linearLayoutToDate:
                    try {
                        // A to date can be picked only after a from date, because the to-date
                        // picker's bounds are derived from it.
                        if (fromDate == null) {
                            AppUtils.getInstance().showToast(getString(R.string.please_select_from_date), getActivity());
                            break;
                        }
                        GradientDrawable graidentDrawable = new GradientDrawable();
                        graidentDrawable.setShape(GradientDrawable.RECTANGLE);
                        graidentDrawable.setCornerRadius(6);
                        graidentDrawable.setColor(getResources().getColor(R.color.button_green));

                        DatePickerFragment toDateDatePickerFragment = new DatePickerFragment();
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        // Bounds example: a fromDate string is parsed to midnight of that day,
                        // which is the minDate, and maxDate is three months after that, matching
                        // the from-date picker's window.
                        Date date = format.parse(fromDate);
                        toDateDatePickerFragment.minDate = date.getTime();
                        toDateDatePickerFragment.maxDate = AppUtils.addMonths(3, date).getTime();
                        toDateDatePickerFragment.setDateSetListener(new DatePickerListener() {
                            @Override
                            public void onDateSet(int day, int month, int year) {
                                Calendar calInDate = Calendar.getInstance();
                                calInDate.set(year, month, day);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                                String dateString = simpleDateFormat.format(calInDate.getTime());
                                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                // The picker's minDate, midnight of fromDate, is the only bound
                                // applied, so toDate may fall on the same day as fromDate.
                                toDate = defaultDateFormat.format(calInDate.getTime());
                                Log.e(TAG, "setDate: " + toDate);
                                textViewToDate.setText(dateString);
                                toDateIV.setColorFilter(ContextCompat.getColor(getActivity(), R.color.button_green));
                                updateContinueButton();
                            }
                        });
                        toDateDatePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.buttonContinue:
                    // Ignores the click when the background is a plain ColorDrawable in the
                    // disabled grey.
                    if (continueButton.getBackground() instanceof ColorDrawable && ((ColorDrawable) continueButton.getBackground()).getColor() == getContext().getResources().getColor(R.color.color_C4C4C4))
                        return;
                    //validate parameters
                    if (longDurationCheckBox.isChecked()) {
                        if (TextUtils.isEmpty(fromDate)) {
                            AppUtils.getInstance().showToast(getString(R.string.please_select_from_date), getContext());
                            break;
                        } else if (TextUtils.isEmpty(toDate)) {
                            AppUtils.getInstance().showToast(getString(R.string.please_select_to_date), getContext());
                            break;
                        } else {
                            //post action
                        }
                    } else {
                        if (TextUtils.isEmpty(oneDayInDate)) {
                            AppUtils.getInstance().showToast(getString(R.string.please_tell_us_when_to_allow_entry), getContext());
                            break;
                        } else {
                            //post action
                        }
                    }


                    // Reached only when the dates for the current mode are all present.
                    submitInvite();
                    break;

                // Goes back through the host activity's back handling.
                case R.id.buttonAddMore:
                    getActivity().onBackPressed();
                    break;
                // updateDayTabs sets oneDayInDate to today's or tomorrow's date first, so
                // updateContinueButton then finds it set and shows the ripple.
                case R.id.llToday:
                    updateDayTabs(v.getId());
                    updateContinueButton();
                    break;
                case R.id.llTomorrow:
                    updateDayTabs(v.getId());
                    updateContinueButton();
                    break;
                case R.id.llDatePick:

                    // The single-day picker gets no min or max date here. Its listener keeps the
                    // clicked view, so updateDayTabs receives the pick-date tab's id once a date
                    // is chosen.
                    DatePickerFragment datePickerFragment = new DatePickerFragment();
                    datePickerFragment.setDateSetListener(new DatePickerListener() {
                        @Override
                        public void onDateSet(int day, int month, int year) {
                            Calendar calInDate = Calendar.getInstance();
                            calInDate.set(year, month, day);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
                            String dateString = simpleDateFormat.format(calInDate.getTime());
                            SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            oneDayInDate = defaultDateFormat.format(calInDate.getTime());
                            // A single-day visit enters and leaves on the same date, so the out
                            // date copies the in date.
                            oneDayOutDate = oneDayInDate;
                            textViewDatePick.setText(dateString);
                            updateDayTabs(v.getId());
                            updateContinueButton();
                        }
                    });
                    datePickerFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
                    break;
                case R.id.checkboxLongDuration:
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked
                    // gives the new state.
                    if (longDurationCheckBox.isChecked()) {
                        AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "LongDurationVisit-select", new HashMap<>());
                        dateSelectionLayout.setVisibility(View.VISIBLE);
                        daySelectionLayout.setVisibility(View.GONE);
                    } else {
                        AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "LongDurationVisit-unSelect", new HashMap<>());
                        dateSelectionLayout.setVisibility(View.GONE);
                        daySelectionLayout.setVisibility(View.VISIBLE);
                        // Leaving long-duration mode clears the single-day date, so a day must be
                        // chosen again before the continue check passes.
                        oneDayInDate = null;
                    }
                    // 0 matches no tab id, so updateDayTabs takes its default branch and shows all
                    // three tabs unselected.
                    updateDayTabs(0);
                    // Repeats updateContinueButton's long-duration rule so the button turns grey
                    // or ripple at once when the range layout is shown.
                    if (longDurationCheckBox.isChecked()) {
                        if (TextUtils.isEmpty(fromDate)) {
                            //    Disabled color C4C4C4
                            continueButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                            return;
                        } else if (TextUtils.isEmpty(toDate)) {
                            //    Disabled color C4C4C4
                            continueButton.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.color_C4C4C4));
                            return;
                        } else {
                            continueButton.setBackgroundResource(R.drawable.ripple);

                            return;
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            // Exceptions from any case end here and are only logged; the screen keeps its current
            // state.
            Logger.logException(e);
        }
    }

    /**
     * Highlights the tab whose id is given: it gets the white-and-green bordered drawable, green
     * text and icon, and elevation 10 on API 21 and above, while the other two get the grey
     * bordered drawable. The today and tomorrow cases also set the single-day dates, but the
     * pick-date case does not, so its caller must set them.
     */
    private void updateDayTabs(int id) {
        GradientDrawable selectedGradientDrawable = new GradientDrawable();
        selectedGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedGradientDrawable.setCornerRadius(6);
        selectedGradientDrawable.setColor(getResources().getColor(R.color.button_green));
        selectedGradientDrawable.mutate();

        GradientDrawable defaultGradientDrawAble = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_FAFAFA, R.color.color_DDDDDD);

        GradientDrawable colorBorderGradientDrawable = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white, R.color.green);

        switch (id) {
            case R.id.llToday:
                AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteGuest-today", new HashMap<>());
                textViewDatePick.setText("Pick a date");
                todayIV.setColorFilter(getResources().getColor(R.color.green));
                tomorrowIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                pickDateIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                llToday.setBackgroundDrawable(colorBorderGradientDrawable);
                textViewToday.setTextColor(getResources().getColor(R.color.green));
                llTomorrow.setBackgroundDrawable(defaultGradientDrawAble);
                textViewTomorrow.setTextColor(getResources().getColor(R.color.default_text_color));
                llDatePick.setBackgroundDrawable(defaultGradientDrawAble);
                textViewDatePick.setTextColor(getResources().getColor(R.color.default_text_color));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    llToday.setElevation(10);
                    llTomorrow.setElevation(0);
                    llDatePick.setElevation(0);
                }
                // Today's date in dd/MM/yyyy, used as both the in date and the out date.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                oneDayInDate = defaultDateFormat.format(cal.getTime());
                oneDayOutDate = oneDayInDate;
                break;
            case R.id.llTomorrow:
                AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteGuest-tomorrow", new HashMap<>());
                textViewDatePick.setText("Pick a date");
                todayIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                tomorrowIV.setColorFilter(getResources().getColor(R.color.green));
                pickDateIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                llTomorrow.setBackgroundDrawable(colorBorderGradientDrawable);
                textViewTomorrow.setTextColor(getResources().getColor(R.color.green));
                llToday.setBackgroundDrawable(defaultGradientDrawAble);
                textViewToday.setTextColor(getResources().getColor(R.color.default_text_color));
                llDatePick.setBackgroundDrawable(defaultGradientDrawAble);
                textViewDatePick.setTextColor(getResources().getColor(R.color.default_text_color));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    llToday.setElevation(0);
                    llTomorrow.setElevation(10);
                    llDatePick.setElevation(0);
                }
                Calendar tomorrow = Calendar.getInstance();
                // Adding to DAY_OF_MONTH carries into the month and year, so on the last day of a
                // month tomorrow is the first day of the next month.
                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                SimpleDateFormat tomorrowFormat = new SimpleDateFormat("dd/MM/yyyy");
                oneDayInDate = tomorrowFormat.format(tomorrow.getTime());
                oneDayOutDate = oneDayInDate;

                break;
            // Dates are not set here; the picker listener and getBundleData set oneDayInDate and
            // oneDayOutDate before calling.
            case R.id.llDatePick:
                AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteGuest-PickedDate", new HashMap<>());
                todayIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                tomorrowIV.setColorFilter(getResources().getColor(R.color.default_text_color));
                pickDateIV.setColorFilter(getResources().getColor(R.color.green));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    llToday.setElevation(0);
                    llTomorrow.setElevation(0);
                    llDatePick.setElevation(10);
                }
                llDatePick.setBackgroundDrawable(colorBorderGradientDrawable);
                textViewDatePick.setTextColor(getResources().getColor(R.color.green));
                llToday.setBackgroundDrawable(defaultGradientDrawAble);
                textViewToday.setTextColor(getResources().getColor(R.color.default_text_color));
                llTomorrow.setBackgroundDrawable(defaultGradientDrawAble);
                textViewTomorrow.setTextColor(getResources().getColor(R.color.default_text_color));
                break;
            // Reached with id 0 from the checkbox handler: no tab is highlighted and the pick-date
            // label goes back to "Pick a date".
            default:
                llToday.setBackgroundDrawable(defaultGradientDrawAble);
                textViewToday.setTextColor(getResources().getColor(R.color.default_text_color));
                llTomorrow.setBackgroundDrawable(defaultGradientDrawAble);
                textViewTomorrow.setTextColor(getResources().getColor(R.color.default_text_color));
                llDatePick.setBackgroundDrawable(defaultGradientDrawAble);
                textViewDatePick.setTextColor(getResources().getColor(R.color.default_text_color));
                textViewDatePick.setText("Pick a date");
                todayIV.setColorFilter(getResources().getColor(R.color.green));
                tomorrowIV.setColorFilter(getResources().getColor(R.color.green));
                pickDateIV.setColorFilter(getResources().getColor(R.color.green));
                break;

        }
    }

    /**
     * Builds one VisitorInfo per contact from its name, its first phone number formatted with its
     * country code, and that country code. A contact with an empty phone list makes get(0) throw,
     * which onClick's catch logs, and no request is sent.
     */
    private void submitInvite() {
        List<VisitorInfo> infos = new ArrayList<>();
        for (Contact contact : contacts) {
            String countryCode = contact.getCountryCode();
            String number = contact.getPhoneList().get(0);
            String phoneNumber = AppUtils.getInstance().formatPhoneNumber(number, countryCode);
            infos.add(new VisitorInfo(contact.getName(), phoneNumber, countryCode));
        }
        // Both branches send the same list and the same date fields; only the endpoint and the
        // extra parameter differ.
        if (isReschedule)
            postReschedule(infos);
        else
            postInvite(infos);
        Logger.error("s", "s");
    }

    private void postInvite(List<VisitorInfo> infos) {
        // On sts 1 the visitor is told the invitation was sent. Under VisitorsActivity the invite
        // frame is hidden; otherwise VisitorsActivity is started with "bundleTitleKey" true and
        // the current activity is finished. Any other sts shows the server message, or a generic
        // message when it is null or empty.
        ResponseCallback callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                    AppUtils.getInstance().showGreenToast(getString(R.string.invitation_send_to_expected_visitors), getContext());
                    if (getActivity() instanceof VisitorsActivity) {
                        ((VisitorsActivity) getActivity()).hideInviteFrame();
                    } else {
                        Intent intent = new Intent(DoorAppController.getInstance(), VisitorsActivity.class);
                        intent.putExtra("bundleTitleKey", true);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), getContext());
                    } else
                        AppUtils.getInstance().showToast("Something went wrong", getContext());

                }
            }

            @Override
            public void onError(VolleyError error) {
                AppUtils.getInstance().showToast("Something went wrong", getContext());
            }
        };

        // visitorInfo is the Gson JSON array of the VisitorInfo list. The expected in/out times
        // follow the checkbox, as in the continue check, and the vehicle and note fields are sent
        // empty.
        String visitInfo = new Gson().toJson(infos);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("expectedInTime", longDurationCheckBox.isChecked() ? fromDate : oneDayInDate);
        postParams.put("expectedOutTime", longDurationCheckBox.isChecked() ? toDate : oneDayOutDate);
        postParams.put("visitorInfo", visitInfo);
        postParams.put("visitorType", "GUEST");
        postParams.put("vehicleType", "");
        postParams.put("note", "");
        postParams.put("vehicleNo", "");
        // apartmentId is added only when the controller, its apartment and that apartment's id are
        // all non-null; otherwise the request goes without it.
        if (DoorAppController.getInstance() != null && DoorAppController.getInstance().getApartment() != null && DoorAppController.getInstance().getApartment().getId() != null) {
            postParams.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
        }
        // executeWithProgress shows a "Please wait..." progress dialog through the activity's
        // fragment manager while the POST runs.
        new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/visit/request", postParams, Request.Method.POST, callback, Response.class).executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    private void postReschedule(List<VisitorInfo> infos) {
        // A non-1 sts shows the server message or a generic message and returns early. On success
        // under VisitorsActivity the frame is hidden, a green toast is shown and the
        // expected-visitors list is refreshed with an empty argument; under any other host
        // VisitorsActivity is started without extras and the current activity is finished.
        ResponseCallback callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() != 1) {
                    if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), getContext());
                    } else
                        AppUtils.getInstance().showToast("Something went wrong", getContext());
                    return;
                }
                if (getActivity() instanceof VisitorsActivity) {
                    ((VisitorsActivity) getActivity()).hideInviteFrame();
                    AppUtils.getInstance().showGreenToast(getString(R.string.invitation_rescheduled_message), getContext());
                    ((VisitorsActivity) getActivity()).refreshExpectedVisitors("");
                } else {
                    Intent intent = new Intent(DoorAppController.getInstance(), VisitorsActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // Same parameters as postInvite plus visitId; apartmentId is not sent, and the POST goes
        // to the visit update endpoint.
        String visitInfo = new Gson().toJson(infos);
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("expectedInTime", longDurationCheckBox.isChecked() ? fromDate : oneDayInDate);
        postParams.put("expectedOutTime", longDurationCheckBox.isChecked() ? toDate : oneDayOutDate);
        postParams.put("visitorInfo", visitInfo);
        postParams.put("visitorType", "GUEST");
        postParams.put("vehicleType", "");
        postParams.put("note", "");
        postParams.put("vehicleNo", "");
        postParams.put("visitId", visitId);
        new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/secured/visit/update", postParams, Request.Method.POST, callback, Response.class).executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * Removes the contact here, rebinds the list and relabels the button, then walks every
     * fragment in the activity's support fragment manager so the matching contact is also
     * unselected in the other contact lists.
     */
    public void removeContact(Contact contact) {
        contacts.remove(contact);
        adapter.notifyDataSetChanged();
        continueButton.setText(new StringBuilder().append("Invite " + contacts.size()).append(contacts.size() == 1 ? AppUtils.isCurrentSocietyCommercial() ? " Visitor" : " Guest" : AppUtils.isCurrentSocietyCommercial() ? " Visitors" : " Guests"));
        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
        Logger.error("", "");
        if (fragmentList != null) {
            InviteGuestTabFragment selectionFragment = null;
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof InviteContactFragment) {
                    InviteContactFragment contactListFragment = ((InviteContactFragment) fragment);
                    // indexOf matches through the Contact's equals, so the copy in the other list
                    // must compare equal to the removed contact. Only a match is unselected and
                    // lowers the badge count by one.
                    int contactIndex = contactListFragment.getContacts().indexOf(contact);
                    if (contactIndex >= 0) {
                        contactListFragment.getContacts().get(contactIndex).setSelected(false);
                        contactListFragment.getContactsAdapter().notifyDataSetChanged();
                        contactListFragment.setBadgeCount(contactListFragment.getBadgeCount() - 1);
                        contactListFragment.updateTabBadge();
                    }
                    continue;
                }
                if (fragment instanceof CallLogFragment) {
                    CallLogFragment contactListFragment = ((CallLogFragment) fragment);
                    int contactIndex = contactListFragment.getContacts().indexOf(contact);
                    if (contactIndex >= 0) {
                        contactListFragment.getContacts().get(contactIndex).setSelected(false);
                        contactListFragment.getAdapter().notifyDataSetChanged();
                        contactListFragment.setBadgeCount(contactListFragment.getBadgeCount() - 1);
                        contactListFragment.updateBadge();
                    }
                    continue;
                }
                if (fragment instanceof AddContactFragment) {
                    AddContactFragment contactRemovalFragment = ((AddContactFragment) fragment);
                    // AddContactFragment keeps its own list of contacts, so the contact is removed
                    // from it instead of being unselected, and the badge is refreshed.
                    contactRemovalFragment.getContacts().remove(contact);
                    contactRemovalFragment.getContactAdapter().notifyDataSetChanged();
                    contactRemovalFragment.updateBadge();
                    continue;
                }
                // Each InviteGuestTabFragment found unselects its copy; the reference is kept so
                // its button text can be refreshed after the loop.
                if (fragment instanceof InviteGuestTabFragment) {
                    selectionFragment = ((InviteGuestTabFragment) fragment);
                    if (selectionFragment.contacts != null) {
                        int contactIndex = selectionFragment.contacts.indexOf(contact);
                        if (contactIndex >= 0) {
                            selectionFragment.contacts.get(contactIndex).setSelected(false);
                        }
                    }
                    continue;
                }
            }
            // The add button text is refreshed once, using the last InviteGuestTabFragment
            // found.
            if (selectionFragment != null)
                selectionFragment.updateAddButtonText();
        }
        // Once the last contact is removed, the back stack is popped so the screen closes, and the
        // recycler is hidden.
        if (contacts.size() == 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            selectedRecycler.setVisibility(View.GONE);
        }
    }
}
