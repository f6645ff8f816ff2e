/*
 * Shows a facility's bookable dates, units and time slots, and submits a booking through a
 * BookingPresenter, acting as that presenter's view. onCreate reads the Facility from the
 * arguments and builds the presenter. onViewCreated attaches the view, binds widgets, builds the
 * three adapters, then calls setupDates, which fills the date grid and asks the presenter for the
 * first date's slots. The presenter answers through callbacks such as showUnits, which selects the
 * first unit and passes its slots to showTimeSlots. Picking a slot enables the book button, and
 * submitBooking reads the current date, slot and unit from the adapters to call bookFacility.
 */
package com.app.nobrokerhood.facilities.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters2.DateSelectorAdapter;
import com.app.nobrokerhood.adapters2.TimeSlotAdapter;
import com.app.nobrokerhood.adapters2.UnitSelectorAdapter;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceProgressDialogFragment;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityBookingDate;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityUnit;
import com.app.nobrokerhood.models.TimeSlot;
import com.app.nobrokerhood.presenter.FacilityBookingPresenterImpl;
import com.app.nobrokerhood.presenter.contract.BookingPresenter;
import com.app.nobrokerhood.presenter.contract.FacilityBookingActionView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StringUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookingTimeSlotsFragment extends BaseFragment implements FacilityBookingActionView {

    private RecyclerView unitsRecycler;
    private RecyclerView timeSlotsRecycler;
    private UnitSelectorAdapter unitAdapter;
    private DateSelectorAdapter dateAdapter;
    private TimeSlotAdapter timeSlotAdapter;
    private ShimmerFrameLayout shimmerLayout;
    private BookingPresenter presenter;
    private Facility facility;
    /**
     * One dialog instance is created per fragment and reused by every showLoading and hideContent
     * call.
     */
    private MaintenanceProgressDialogFragment loadingDialog = new MaintenanceProgressDialogFragment();
    private TextView retryButton;
    private View errorUi;
    private TextView facilityNameText;
    private TextView bookButton;
    private View datePickerEmptySpace;
    private View bookingDatePicker;
    private TextView selectedDateText;
    private TextView pickerDateText;
    private View datePickerLayout;
    private ImageView openDatePickerIcon;
    private ImageView closeDatePickerIcon;
    private View unitsLayout;
    private View pickerChooseDateLayout;
    private View timeSlotEmptyView;
    private View selectTimeLabel;
    private View bookButtonLayout;
    /**
     * Every event logged from this screen goes through this sink under the Amenities tag.
     */
    private EventSink analytics = new TaggedEventSink("Amenities");

    /**
     * Returns silently when no facility came in the arguments or no slot is selected. The date and
     * unit are read from their adapters' current selection, so a date and a unit must already be
     * selected; setupDates and showUnits arrange this.
     */
    private void submitBooking() {
        if (facility == null) {
            return;
        }

        FacilityBookingDate selectedDate = dateAdapter.getSelectedDate();
        TimeSlot selectedSlot = timeSlotAdapter.getSelectedSlot();
        if (selectedSlot == null) {
            return;
        } else {
            FacilityUnit selectedUnit = unitAdapter.getSelectedUnit();

            // The apartment and person ids come from app-wide state in AppUtils, not from the
            // facility; the booking type is sent as the literal FACILITY.
            String selectedApartmentId = AppUtils.getInstance().getSelectedApartment().getId();
            String personId = AppUtils.getInstance().getStoredUser(getActivity()).getPerson().getId();
            String facilityId = facility.getId();
            String startTime = selectedSlot.getStartTimeStr();
            String endTime = selectedSlot.getEndTimeStr();
            String inputDate = selectedDate.getInputDate();
            String societyId = facility.getSocietyId();
            String unit = selectedUnit.getUnit();
            String slotPrice = selectedSlot.getPrice();
            presenter.bookFacility(facilityId, personId, "FACILITY", startTime, endTime, inputDate, societyId, selectedApartmentId, unit, slotPrice);
        }
    }

    /**
     * Disables the button and greys it out; enableBookButton is its counterpart, and the two are
     * switched only by slot selection and reloads.
     */
    private void disableBookButton() {
        bookButton.setEnabled(false);
        bookButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.grey_999999_button));
    }

    /**
     * Stamps each slot with the facility's GST rate and clears its checked state, so a slot chosen
     * under an earlier unit or date does not stay checked. The facility field is assigned inside
     * the loop, so an empty list leaves it unchanged. An empty list shows the empty view and hides
     * the slot list through hideLoading. A non-empty list hides the empty view and shows the label
     * through showNoUnits, then shows the list. In both cases the button stays disabled until
     * onSlotSelected fires.
     */
    private void showTimeSlots(List<TimeSlot> timeSlots, Facility facility) {
        for (TimeSlot t : timeSlots) {
            this.facility = facility;
            t.setApplicableGst(facility.getApplicableGst());
            t.setChecked(false);
        }

        if (timeSlots.isEmpty()) {
            showEmptySlots();
            hideLoading();
        } else {
            showNoUnits();
            showTimeSlotsList();
            timeSlotAdapter.setSlots(timeSlots);
        }
        disableBookButton();
    }

    private void enableBookButton() {
        bookButton.setEnabled(true);
        bookButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.green_button));
    }

    /**
     * Looks up every widget the other methods touch, so it must run before the recycler setup and
     * setupDates. The date picker overlay opens from the date row or its open icon, and closes
     * from the close icon, the empty space around it, or the choose-date header.
     */
    private void bindViews(View view) {
        bookButtonLayout = view.findViewById(R.id.ll_book_button);
        selectTimeLabel = view.findViewById(R.id.tv_select_time_label);
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        retryButton = view.findViewById(R.id.tv_retry_button);
        errorUi = view.findViewById(R.id.view_error_ui);
        facilityNameText = view.findViewById(R.id.tv_facility_name);
        bookButton = view.findViewById(R.id.tv_book_button);
        datePickerEmptySpace = view.findViewById(R.id.view_date_picker_empty_space);
        bookingDatePicker = view.findViewById(R.id.rl_booking_date_picker);
        selectedDateText = view.findViewById(R.id.tv_selected_date);
        pickerDateText = view.findViewById(R.id.tv_picker_choose_date);
        datePickerLayout = view.findViewById(R.id.rl_date_picker);
        openDatePickerIcon = view.findViewById(R.id.iv_open_date_picker);
        closeDatePickerIcon = view.findViewById(R.id.iv_close_date_picker);
        unitsLayout = view.findViewById(R.id.ll_units);
        pickerChooseDateLayout = view.findViewById(R.id.rl_picker_choose_date);
        timeSlotEmptyView = view.findViewById(R.id.view_time_slot_empty_view);

        datePickerEmptySpace.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bookingDatePicker.setVisibility(View.GONE);
            }
        });

        datePickerLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bookingDatePicker.setVisibility(View.VISIBLE);
            }
        });

        openDatePickerIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bookingDatePicker.setVisibility(View.VISIBLE);
            }
        });

        closeDatePickerIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bookingDatePicker.setVisibility(View.GONE);
            }
        });

        // The event is logged after submitBooking even when that call returned early because no
        // slot was chosen.
        bookButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitBooking();
                analytics.log("FinalBookButton");
            }
        });

        view.findViewById(R.id.iv_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        pickerChooseDateLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                bookingDatePicker.setVisibility(View.GONE);
            }
        });

        // Retry asks the presenter to refresh slots by facility id only; no date is passed here.
        retryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.refreshTimeSlots(facility.getId());
            }
        });
    }

    /**
     * The facility is stored under the key "facility", which onCreate reads back; a fragment built
     * any other way has a null facility.
     */
    public static BookingTimeSlotsFragment newInstance(Facility facility) {
        Bundle args = new Bundle();
        args.putParcelable("facility", facility);
        BookingTimeSlotsFragment fragment = new BookingTimeSlotsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one FacilityBookingDate per day, starting today, for getFutureBookingLimit days. Each
     * day is formatted with five English-locale patterns: the dd/MM/yyyy input date is what goes
     * to the presenter, and the other four feed the date cells and the headers. At least one day
     * is expected, since the first entry is selected and read after the loop.
     */
    private void setupDates() {
        List<FacilityBookingDate> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat displaySdf = new SimpleDateFormat("EEEE, dd MMM", Locale.ENGLISH);
        SimpleDateFormat dayOfWeekSdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
        SimpleDateFormat monthSdf = new SimpleDateFormat("MMM", Locale.ENGLISH);
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd", Locale.ENGLISH);

        for (int i = 0; i < facility.getFutureBookingLimit(); i++) {
            Date rawDate = new Date(calendar.getTimeInMillis());
            String inputDate = inputSdf.format(rawDate);
            String displayDate = displaySdf.format(rawDate);
            String dayOfWeek = dayOfWeekSdf.format(rawDate);
            String month = monthSdf.format(rawDate);
            String date = dateSdf.format(rawDate);
            // Only the first entry is relabelled: the display text is split at its comma, and the
            // weekday part is replaced by Today, while the leading space of the day-and-month part
            // is kept, giving text of the form Today, day month.
            if (i == 0) {
                String[] dayDate = displayDate.split(",");
                dayDate[0] = "Today,";
                displayDate = dayDate[0] + dayDate[1];
            }
            FacilityBookingDate newDate = new FacilityBookingDate(inputDate, displayDate, false, dayOfWeek, month, date, FacilityBookingDate.TimeSlotViewType.NORMAL);
            dates.add(newDate);
            // Adding to DAY_OF_MONTH rolls over into the next month or year, so a limit that
            // crosses a month end still yields consecutive days.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        facilityNameText.setText(StringUtils.capitalize(facility.getName()));
        // The first date is marked selected before setDates, so the grid, both header texts and
        // the slot request all agree on the same day.
        dates.get(0).setSelected(true);
        selectedDateText.setText(dates.get(0).getDisplayDate());
        pickerDateText.setText(dates.get(0).getDisplayDate());
        dateAdapter.setDates(dates);
        presenter.loadTimeSlots(facility.getId(), dates.get(0).getInputDate());
    }

    /**
     * Choosing a date updates both header texts and reloads slots for that day's input date. Taps
     * are ignored when no facility was passed in. The grid has five columns with margin_3 spacing
     * on the left and right only.
     */
    private void setupDatesRecycler(View view) {
        dateAdapter = new DateSelectorAdapter();
        dateAdapter.setListener(new DateSelectorAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(FacilityBookingDate date) {
                if (facility != null) {
                    selectedDateText.setText(date.getDisplayDate());
                    pickerDateText.setText(date.getDisplayDate());
                    presenter.loadTimeSlots(facility.getId(), date.getInputDate());
                }
            }
        });
        RecyclerView datesRecycler = view.findViewById(R.id.rv_booking_dates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        datesRecycler.setLayoutManager(gridLayoutManager);
        datesRecycler.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_3), 0, getResources().getDimensionPixelOffset(R.dimen.margin_3), 0));
        datesRecycler.setAdapter(dateAdapter);
    }

    /**
     * Choosing a unit redraws the slots that unit already holds, with no presenter call. The grid
     * has three columns with margin_6 spacing on the left and top; the first row gets no top
     * spacing.
     */
    private void setupUnitsRecycler(View view) {
        unitAdapter = new UnitSelectorAdapter();
        unitAdapter.setListener(new UnitSelectorAdapter.UnitSelectListener() {
            @Override
            public void onUnitSelected(FacilityUnit unit) {
                showTimeSlots(unit.getTimeSlots(), facility);
            }
        });
        unitsRecycler = view.findViewById(R.id.rv_facility_units);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        unitsRecycler.setLayoutManager(gridLayoutManager);
        unitsRecycler.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_6), getResources().getDimensionPixelOffset(R.dimen.margin_6), 0, 0));
        unitsRecycler.setAdapter(unitAdapter);
    }

    private void setupTimeSlotsRecycler(View view) {
        timeSlotAdapter = new TimeSlotAdapter();
        timeSlotsRecycler = view.findViewById(R.id.rv_time_slots);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        timeSlotsRecycler.setLayoutManager(linearLayoutManager);
        timeSlotsRecycler.setAdapter(timeSlotAdapter);
        timeSlotsRecycler.setHasFixedSize(true);

        // Selecting any slot is the only path that enables the book button.
        timeSlotAdapter.setListener(new TimeSlotAdapter.TimeSlotListener() {
            @Override
            public void onSlotSelected(TimeSlot slot) {
                enableBookButton();
            }
        });
    }

    /**
     * Restores the unit list, the time label and the book button row that showCancelDialog hides.
     */
    @Override
    public void showCancelled() {
        unitsRecycler.setVisibility(View.VISIBLE);
        unitsLayout.setVisibility(View.VISIBLE);
        selectTimeLabel.setVisibility(View.VISIBLE);
        bookButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True shows the shimmer placeholder and starts its animation; false stops it, then hides it.
     */
    @Override
    public void setButtonEnabled(boolean enabled) {
        if (enabled) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the booking result to the host activity only when it is a FacilitiesActivity; any
     * other host gets nothing.
     */
    @Override
    public void showBookingDetails(FacilityBookingWrapper booking) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FacilitiesActivity) {
            ((FacilitiesActivity) activity).showBookingDetails(booking);
        }
    }

    @Override
    public void showCancelDialog() {
        unitsRecycler.setVisibility(View.GONE);
        unitsLayout.setVisibility(View.GONE);
        selectTimeLabel.setVisibility(View.GONE);
        bookButtonLayout.setVisibility(View.GONE);
    }

    /**
     * The same dialog is shown with a fixed title each time. If the fragment manager cannot
     * commit, for example after state is saved, the IllegalStateException is logged instead of
     * crashing the screen.
     */
    @Override
    public void showLoading() {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", "Please wait...");
        try {
            loadingDialog.setArguments(bundle);
            loadingDialog.show(getFragmentManager(), MaintenanceProgressDialogFragment.class.getSimpleName());
        } catch (IllegalStateException ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void hideContent() {
        // Dismisses with state loss allowed, so it still works after the host has saved its state.
        loadingDialog.dismissAllowingStateLoss();
    }

    @Override
    public void showGenericError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        AppUtils.getInstance().showToast(errorMessage, getActivity());
    }

    /**
     * Hides the slot list; showTimeSlots also calls it when a unit has no slots.
     */
    @Override
    public void hideLoading() {
        timeSlotsRecycler.setVisibility(View.GONE);
    }

    public void showEmptySlots() {
        timeSlotEmptyView.setVisibility(View.VISIBLE);
        selectTimeLabel.setVisibility(View.GONE);
    }

    public void showTimeSlotsList() {
        timeSlotsRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the unit grid, marks the first unit selected and shows its slots, so at least one unit
     * is expected.
     */
    @Override
    public void showUnits(List<FacilityUnit> units, Facility facility) {
        unitAdapter.setUnits(units);
        units.get(0).setSelected(true);
        showTimeSlots(units.get(0).getTimeSlots(), facility);
    }

    @Override
    public void showNoUnits() {
        timeSlotEmptyView.setVisibility(View.GONE);
        selectTimeLabel.setVisibility(View.VISIBLE);
    }

    /**
     * showSuccess makes the error view visible and showProgress hides it; they are the only
     * methods here that touch that view.
     */
    @Override
    public void showSuccess() {
        errorUi.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        errorUi.setVisibility(View.GONE);
    }

    @Override
    public void showBookingForm() {
        unitsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissForm() {
        unitsLayout.setVisibility(View.GONE);
    }

    /**
     * The facility stays null when no arguments were set. The presenter is created here so that it
     * exists before onViewCreated attaches this view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            facility = args.getParcelable("facility");
        }
        presenter = new FacilityBookingPresenterImpl(new FacilityApiClient(), new ActivityHelper(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_booking_time_slots, container, false);
    }

    /**
     * Detaching here matches the attach in onViewCreated, so presenter callbacks stop reaching
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    /**
     * Order matters here. All three adapters must exist before setupDates, because it calls
     * dateAdapter.setDates and starts a slot load whose callbacks use the unit and slot adapters.
     * The book button starts disabled until a slot is picked.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(this);
        bindViews(view);
        setupTimeSlotsRecycler(view);
        setupUnitsRecycler(view);
        setupDatesRecycler(view);
        setupDates();
        disableBookButton();
    }
}
