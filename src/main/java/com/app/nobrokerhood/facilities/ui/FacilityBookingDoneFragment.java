/*
 * Shows one facility booking's details and lets the resident cancel it or pay for it. The booking
 * comes in as a parcelable argument set by newInstance and is read in onCreate, where both
 * presenters are also built. onViewCreated binds the views, fills them through updateViews and
 * attaches this fragment to both presenters; onDestroyView detaches them. Cancelling goes through
 * a bottom-sheet confirmation that passes the booking id to the cancel presenter. Paying starts a
 * payment activity with request code 1000, and its result triggers a booking reload whose data,
 * once handed to showBookingDetails, redraws the screen.
 */
package com.app.nobrokerhood.facilities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.booking.status.BookingStatusHelper;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.MaintenanceProgressDialogFragment;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityUnit;
import com.app.nobrokerhood.presenter.CancelBookingPresenterImpl;
import com.app.nobrokerhood.presenter.FacilityBookingPresenterImpl;
import com.app.nobrokerhood.presenter.contract.BookingPresenter;
import com.app.nobrokerhood.presenter.contract.DetailPresenter;
import com.app.nobrokerhood.presenter.contract.DetailView;
import com.app.nobrokerhood.presenter.contract.FacilityBookingActionView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the view for two presenter contracts; most callbacks are left empty, and the ones that
 * act show toasts, the progress dialog, a redraw or a return to the facility list.
 */
public class FacilityBookingDoneFragment extends BaseFragment implements DetailView, FacilityBookingActionView {

    private TextView facilityNameView;
    private TextView timeView;
    private TextView dateView;
    private TextView locationView;
    private TextView statusView;
    private TextView cancelButton;
    private TextView amountView;
    private TextView payButton;
    private ImageView photoView;
    private TextView bookingStatusView;
    private TextView statusMessageView;
    private DetailPresenter cancelPresenter;
    private BookingPresenter bookingPresenter;
    /**
     * The booking on screen. It stays null when no arguments were set, and then updateViews draws
     * nothing.
     */
    private FacilityBookingWrapper bookingWrapper;
    private ImageView amountIconView;
    /**
     * A single dialog instance reused by every setRefreshing call; its arguments are set again
     * before each show.
     */
    private MaintenanceProgressDialogFragment progressDialog = new MaintenanceProgressDialogFragment();
    /**
     * Static and shared by all instances; it formats the booking date as a three-letter English
     * month, two-digit day and four-digit year.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    /**
     * Tags every event logged by this screen with the "Amenities" category.
     */
    private EventSink tracker = new TaggedEventSink("Amenities");

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before updateViews, because updateViews writes into the fields it
        // assigns; presenters are attached last so their callbacks find bound views.
        bindViews(view);
        updateViews();
        cancelPresenter.attachView(this);
        bookingPresenter.attachView(this);
    }

    private void showCancelDialog(FacilityBookingWrapper booking) {
        final BottomSheetDialog cancelDialog = new BottomSheetDialog(getActivity());
        cancelDialog.setCancelable(true);
        cancelDialog.setContentView(R.layout.dialog_cancel_booking_confirm);
        // Joins the booking's from and to times with " - ", the same format updateViews uses for
        // the main card.
        String time = booking.getBooking().getFromTimeString() + " - " + booking.getBooking().getToTimeString();
        long dateMillis = booking.getBooking().getDate();
        String date = dateFormat.format(new Date(dateMillis));
        // Builds the location as the area name, a comma, then "Unit " and the booking's unit.
        String location = booking.getFacility().getArea().getName() + ", Unit " + booking.getBooking().getUnit();

        facilityNameView = (TextView) cancelDialog.findViewById(R.id.tv_facility_name);
        TextView timeView = (TextView) cancelDialog.findViewById(R.id.tv_facility_time);
        TextView dateView = (TextView) cancelDialog.findViewById(R.id.tv_facility_date);
        TextView locationView = (TextView) cancelDialog.findViewById(R.id.tv_facility_location);
        ImageView photoView = (ImageView) cancelDialog.findViewById(R.id.imageView3);
        CardView cardView = (CardView) cancelDialog.findViewById(R.id.cv_facility_details);

        facilityNameView.setText(booking.getFacility().getName());
        locationView.setText(location);
        timeView.setText(time);
        dateView.setText(date);
        // Hides the details card inside the dialog, leaving the name, time, date, location and
        // photo it fills.
        cardView.setVisibility(View.GONE);
        Glide.with(this)
                .load(booking.getFacility().getPhoto())
                .into(photoView);

        // The cross icon and the negative button behave the same way: they close the sheet and log
        // a declined cancellation.
        cancelDialog.findViewById(R.id.cross_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                tracker.log("BookingCancelDeny");
            }
        });
        cancelDialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                tracker.log("BookingCancelDeny");
            }
        });
        // Closes the sheet before asking the cancel presenter to act on this booking's id, then
        // logs the confirmation.
        cancelDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                cancelPresenter.loadDetails(booking.getBooking().getId());
                tracker.log("BookingCancelConfirm");
            }
        });
        cancelDialog.show();
    }

    /**
     * Does nothing when the host activity is not a FacilitiesActivity. force is false from the "my
     * bookings" link and true from showContent.
     */
    private void showFacilitiesList(boolean force) {
        FragmentActivity activity = getActivity();
        if (activity instanceof FacilitiesActivity) {
            FacilitiesActivity a = (FacilitiesActivity) activity;
            a.showScreen(force, true, FacilitiesTabs.FacilityTabType.FACILITY);
        }
    }

    /**
     * The invoice id comes from the booking's bill id. Request code 1000 must match the check in
     * onActivityResult, or no reload happens after payment.
     */
    private void openPaymentScreen() {
        Intent intent = new Intent(getActivity(), MaintenanceActivity.class);
        intent.putExtra("invoice_id", bookingWrapper.getBooking().getBillId());
        intent.putExtra("title", "Payments");
        intent.putExtra("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        intent.putExtra("apartmentId", AppUtils.getInstance().getSelectedApartment().getId());
        startActivityForResult(intent, 1000);
    }

    private void bindViews(View view) {
        bookingStatusView = view.findViewById(R.id.tv_booking_status);
        facilityNameView = view.findViewById(R.id.tv_facility_name);
        timeView = view.findViewById(R.id.tv_facility_time);
        dateView = view.findViewById(R.id.tv_facility_date);
        locationView = view.findViewById(R.id.tv_facility_location);
        statusView = view.findViewById(R.id.bookingStatusTextView);
        statusMessageView = view.findViewById(R.id.bookingStatusMessageTextView);
        cancelButton = view.findViewById(R.id.tv_cancel_button);
        photoView = view.findViewById(R.id.imageView3);
        amountView = view.findViewById(R.id.tv_amount);
        amountIconView = view.findViewById(R.id.iv_amount);
        payButton = view.findViewById(R.id.tv_pay_button);
        // A debounced listener, so repeated taps on "my bookings" do not switch screens several
        // times.
        view.findViewById(R.id.tv_my_bookings).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showFacilitiesList(false);
            }
        });
        view.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog(bookingWrapper);
                tracker.log("BookingCardCancel");
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getInstance().logEventForCategory("BookingCardPay");
                openPaymentScreen();
            }
        });
    }

    /**
     * The "Facility.Booking" key must match the one onCreate reads, or bookingWrapper stays null.
     */
    public static FacilityBookingDoneFragment newInstance(FacilityBookingWrapper booking) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Facility.Booking", booking);
        FacilityBookingDoneFragment fragment = new FacilityBookingDoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateViews() {
        FacilityBookingWrapper booking = bookingWrapper;
        if (booking == null) {
            return;
        }
        String time = booking.getBooking().getFromTimeString() + " - " + booking.getBooking().getToTimeString();
        long dateMillis = booking.getBooking().getDate();
        String date = dateFormat.format(new Date(dateMillis));
        String status = booking.getBooking().getBookingStatus();
        String paymentStatus = booking.getBooking().getPaymentStatus();
        // When a payment status is present it takes precedence over the booking status for the
        // title and message, while the colour and the top label use the booking status alone.
        String longStatusMsg = BookingStatusHelper.titleForStatus(TextUtils.isEmpty(paymentStatus) ? status : paymentStatus);
        String shortStatusMsg = BookingStatusHelper.messageForStatus(TextUtils.isEmpty(paymentStatus) ? status : paymentStatus);
        boolean isPast = booking.isPastBooking();
        String location = booking.getFacility().getArea().getName() + ", Unit " + booking.getBooking().getUnit();
        int statusColor = BookingStatusHelper.colorForStatus(status);
        facilityNameView.setText(StringUtils.capitalizeWords(booking.getFacility().getName()));
        locationView.setText(location);
        timeView.setText(time);
        dateView.setText(date);
        statusView.setText(longStatusMsg);
        statusMessageView.setText(shortStatusMsg);
        statusView.setTextColor(statusColor);
        // payAmount (from the invoice amount) feeds the pay button and payRs (from the total
        // amount) feeds the amount view. Each stays empty when the invoice is missing or its value
        // is zero, and the matching view then keeps its previous text.
        String payAmount = "";
        String payRs = "";
        if (booking.getBooking().getInvoice() != null && booking.getBooking().getInvoice().getAmount() != 0) {
            payAmount = getString(R.string.Rs) + " " + String.valueOf(booking.getBooking().getInvoice().getAmount());
        }
        if (booking.getBooking().getInvoice() != null && booking.getBooking().getInvoice().getTotalAmount() != 0) {
            payRs = getString(R.string.Rs) + " " + String.valueOf(booking.getBooking().getInvoice().getTotalAmount());
        }
        if (!TextUtils.isEmpty(payRs)) {
            amountView.setText(payRs);
        }
        if (!TextUtils.isEmpty(payAmount)) {
            // Inserts the currency-prefixed amount into the R.string.pay format; with no amount
            // the button keeps its existing text.
            payButton.setText(String.format(getString(R.string.pay), payAmount));
        }
        // A past booking, or a booking status equal to CANCELLED in any case, hides both buttons
        // but leaves the amount views as they were. Otherwise the payment status is matched:
        // PAYMENT_PENDING shows pay and cancel, and PAYMENT_PARTIAL_PENDING shows pay alone.
        // Failing both, a total with no plain amount shows the amount alone, and anything else
        // shows cancel alone. For example, an empty payment status with invoice amount 0 and total
        // 500 shows only the amount view, reading the currency string followed by 500.
        if (isPast || (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(BookingPaymentStatus.CANCELLED.name()))) {
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(paymentStatus) && paymentStatus.equalsIgnoreCase(BookingPaymentStatus.PAYMENT_PENDING.name())) {
                showPayAndCancel();
            } else if (!TextUtils.isEmpty(paymentStatus) && paymentStatus.equalsIgnoreCase(BookingPaymentStatus.PAYMENT_PARTIAL_PENDING.name())) {
                showPayOnly();
            } else if (!TextUtils.isEmpty(payRs) && TextUtils.isEmpty(payAmount)) {
                showAmountOnly();
            } else {
                showCancelOnly();
            }
        }
        bookingStatusView.setText(BookingStatusHelper.labelForStatus(status));
        // Reads the photo from the field rather than the local copy; both refer to the same
        // booking here.
        Glide.with(this)
                .load(bookingWrapper.getFacility().getPhoto())
                .into(photoView);
    }

    /**
     * Replaces the held booking and redraws every view from it, which is how a reloaded booking
     * reaches the screen.
     */
    @Override
    public void showBookingDetails(FacilityBookingWrapper booking) {
        bookingWrapper = booking;
        updateViews();
    }

    @Override
    public void showCancelled() {
        //not implemented for show in this fragment
    }

    /**
     * The four layout helpers set cancel, pay, the amount icon and the amount text together, so
     * whichever updateViews picks fully overrides the previous visibility of all four.
     */
    public void showCancelOnly() {
        cancelButton.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.GONE);
        amountIconView.setVisibility(View.GONE);
        amountView.setVisibility(View.GONE);
    }

    public void showPayOnly() {
        payButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        amountIconView.setVisibility(View.VISIBLE);
        amountView.setVisibility(View.VISIBLE);
    }

    public void showAmountOnly() {
        cancelButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        amountIconView.setVisibility(View.VISIBLE);
        amountView.setVisibility(View.VISIBLE);
    }

    public void showPayAndCancel() {
        payButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        amountIconView.setVisibility(View.VISIBLE);
        amountView.setVisibility(View.VISIBLE);
    }

    /**
     * The generic error uses the default toast style; showMessage below uses the green one.
     */
    @Override
    public void showGenericError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showMessage(String message) {
        AppUtils.getInstance().showGreenToast(message, getActivity());
    }

    @Override
    public void showErrorMessage(String error) {
        AppUtils.getInstance().showToast(error, getActivity());
    }

    /**
     * Forces a return to the facility list screen.
     */
    @Override
    public void showContent() {
        showFacilitiesList(true);
    }

    @Override
    public void hideContent() {
        //unimplemented
    }

    @Override
    public void showCancelDialog() {
        //unimplemented
    }

    @Override
    public void showLoading() {
        //unimplemented
    }

    @Override
    public void hideLoading() {
        //unimplemented
    }

    @Override
    public void showUnits(List<FacilityUnit> unitList, Facility facility) {
        //unimplemented
    }

    @Override
    public void showNoUnits() {
        //unimplemented
    }

    @Override
    public void showSuccess() {
        //unimplemented
    }

    @Override
    public void showProgress() {
        //unimplemented
    }

    @Override
    public void showBookingForm() {
        //unimplemented
    }

    @Override
    public void dismissForm() {
        //unimplemented
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        //not implemented for show in this fragment
    }

    /**
     * Any result from the payment screen, whatever the result code, reloads the booking by id so
     * the status and buttons reflect the payment outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            bookingPresenter.loadBooking(bookingWrapper.getBooking().getId());
        }
    }

    /**
     * Values are compared by name and without regard to case against the status strings on the
     * booking.
     */
    public enum BookingPaymentStatus {
        PAYMENT_PENDING, PAYMENT_PARTIAL_PENDING, PAYMENT_SUCCESSFULL, CANCELLED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookingWrapper = bundle.getParcelable("Facility.Booking");
        }
        // Each presenter gets its own API client and an ActivityHelper tied to the host activity,
        // so both exist before onViewCreated attaches them.
        cancelPresenter = new CancelBookingPresenterImpl(new FacilityApiClient(), new ActivityHelper(getActivity()));
        bookingPresenter = new FacilityBookingPresenterImpl(new FacilityApiClient(), new ActivityHelper(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_booking_done, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops presenter callbacks from reaching views that no longer exist once
        // the view hierarchy is gone.
        cancelPresenter.detachView();
        bookingPresenter.detachView();
    }

    /**
     * true shows the shared dialog titled "Please wait...", and false dismisses it. If show throws
     * IllegalStateException, such as after the host state is saved, the exception is logged and
     * not rethrown. Dismissal allows state loss for the same reason.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", "Please wait...");
            try {
                progressDialog.setArguments(bundle);
                progressDialog.show(getFragmentManager(),
                        MaintenanceProgressDialogFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }
}
