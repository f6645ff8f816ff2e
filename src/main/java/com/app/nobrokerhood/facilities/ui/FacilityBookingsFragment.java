/*
 * Lists the user's amenity bookings and lets them cancel or pay for one. Two presenters share one
 * FacilityApiClient: one fetches the bookings and drives the shimmer, empty, error and list views,
 * and the other carries out the cancellation confirmed in a bottom sheet. Paying opens
 * MaintenanceActivity for the booking's bill, and any return under REQUEST_PAY triggers a refetch.
 * The presenters are built in onCreate, attached in onViewCreated after the views and adapter
 * exist, and detached in onDestroyView.
 */
package com.app.nobrokerhood.facilities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.adapters2.FacilityBookingAdapter;
import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.presenter.CancelBookingPresenterImpl;
import com.app.nobrokerhood.presenter.MyFacilityBookingsPresenterImpl;
import com.app.nobrokerhood.presenter.contract.DetailPresenter;
import com.app.nobrokerhood.presenter.contract.DetailView;
import com.app.nobrokerhood.presenter.contract.FacilityBookingPresenter;
import com.app.nobrokerhood.presenter.contract.MyBookingsView;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceActivity;
import com.app.nobrokerhood.maintenance.ui.MaintenanceProgressDialogFragment;
import com.app.nobrokerhood.models.FacilityBookingView;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FacilityBookingsFragment extends BaseFragment implements MyBookingsView, DetailView {

    /**
     * Request code that lets onActivityResult recognise a return from the payment screen.
     */
    private static final int REQUEST_PAY = 1000;

    private ShimmerFrameLayout shimmerLayout;
    private View emptyView;
    private View errorView;

    private RecyclerView recyclerView;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private FacilityBookingPresenter bookingsPresenter;
    private DetailPresenter cancelPresenter;
    private FacilityBookingAdapter adapter;
    /**
     * A single dialog instance is reused for every setRefreshing(true), so its arguments are set
     * again before each show.
     */
    private MaintenanceProgressDialogFragment progressDialog = new MaintenanceProgressDialogFragment();
    /**
     * Every event logged through this sink is tagged "Amenities".
     */
    private EventSink eventTracker = new TaggedEventSink("Amenities");

    /**
     * Fills a bottom sheet with the booking's name, time range, date and place, then waits for a
     * choice; only the positive button sends a request.
     */
    private void showCancelDialog(final FacilityBookingWrapper booking) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_cancel_booking_confirm);

        // Time joins the booking's own strings as "from - to". The date is formatted from
        // getDate() as milliseconds since the epoch. The place is the area name plus the unit, so
        // area "Block B" and unit 204 give "Block B, Unit 204".
        String time = booking.getBooking().getFromTimeString() + " - " + booking.getBooking().getToTimeString();
        String day = DATE_FORMAT.format(new Date(booking.getBooking().getDate()));
        String address = booking.getFacility().getArea().getName() + ", Unit " + booking.getBooking().getUnit();

        TextView tvFacilityName = dialog.findViewById(R.id.tv_facility_name);
        TextView tvFacilityTime = dialog.findViewById(R.id.tv_facility_time);
        TextView tvFacilityDate = dialog.findViewById(R.id.tv_facility_date);
        TextView tvFacilityLocation = dialog.findViewById(R.id.tv_facility_location);
        ImageView ivFacilityPhoto = dialog.findViewById(R.id.imageView3);

        tvFacilityName.setText(StringUtils.formatName(booking.getFacility().getName()));
        tvFacilityLocation.setText(address);
        tvFacilityTime.setText(time);
        tvFacilityDate.setText(day);
        Glide.with(this).load(booking.getFacility().getPhoto()).into(ivFacilityPhoto);

        // The close icon and the negative button behave the same: each dismisses the sheet and
        // logs a denial.
        dialog.findViewById(R.id.iv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                eventTracker.log("BookingCancelDeny");
            }
        });

        dialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                eventTracker.log("BookingCancelDeny");
            }
        });

        // The sheet is dismissed first; the cancel request then goes out with the booking id
        // through loadDetails, and the confirmation is logged.
        dialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cancelPresenter.loadDetails(booking.getBooking().getId());
                eventTracker.log("BookingCancelConfirm");
            }
        });

        dialog.show();
    }

    /**
     * Fetches with the fixed booking type "FACILITY" plus the person and society ids; unlike the
     * class list, no apartment id is passed. Nothing happens unless the host is
     * FacilitiesActivity.
     */
    private void reloadBookings() {
        if (getActivity() instanceof FacilitiesActivity) {
            String societyId = ((FacilitiesActivity) getActivity()).getSocietyId();
            String personId = AppUtils.getInstance().getStoredUser(getActivity()).getPerson().getId();

            bookingsPresenter.fetchFacilityBookings(personId, "FACILITY", societyId);
        }
    }

    /**
     * Hands the booking's bill id to MaintenanceActivity as invoice_id, along with the currently
     * selected society and apartment. This event is logged through AppUtils rather than the
     * "Amenities" sink.
     */
    private void openPayment(FacilityBookingWrapper booking) {
        Intent intent = new Intent(getActivity(), MaintenanceActivity.class);
        intent.putExtra("invoice_id", booking.getBooking().getBillId());
        intent.putExtra("title", "Payments");
        intent.putExtra("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        intent.putExtra("apartmentId", AppUtils.getInstance().getSelectedApartment().getId());
        startActivityForResult(intent, REQUEST_PAY);
        AppUtils.getInstance().logEventForCategory("BookingCardPay");
    }

    /**
     * In commercial societies the amenity empty texts are replaced with meeting texts; the retry
     * button repeats the normal fetch.
     */
    private void setupStateViews(View view) {
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        emptyView = view.findViewById(R.id.view_empty_ui);
        errorView = view.findViewById(R.id.view_error_ui);
        TextView tvEmptyViewTitle = view.findViewById(R.id.tv_empty_view_title);
        TextView tvEmptyViewMessage = view.findViewById(R.id.tv_empty_view_message);
        tvEmptyViewTitle.setText(R.string.amenity_booking_empty_title);
        tvEmptyViewMessage.setText(R.string.amenity_booking_empty_message);
        if (AppUtils.isCurrentSocietyCommercial()) {
            tvEmptyViewMessage.setText(R.string.meeting_empty_message);
            tvEmptyViewTitle.setText(R.string.meeting_booking_empty_title);
        }
        TextView message = view.findViewById(R.id.tv_retry_button);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadBookings();
            }
        });
    }

    private void setupRecyclerView(View view) {
        adapter = new FacilityBookingAdapter();
        recyclerView = view.findViewById(R.id.rv_facility_bookings);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Same spacing as the class list: margin_16 at the sides and bottom, half of margin_14 on
        // the regular top, and the full margin_14 above the first item and below the last.
        int leftRight = getResources().getDimensionPixelOffset(R.dimen.margin_16);
        int top = getResources().getDimensionPixelOffset(R.dimen.margin_14) / 2;
        int bottom = leftRight;
        int topFirst = getResources().getDimensionPixelOffset(R.dimen.margin_14);
        int bottomLast = topFirst;

        ClassSpacingDecoration decoration = new ClassSpacingDecoration(leftRight, top, bottom, top, topFirst, bottomLast);
        recyclerView.addItemDecoration(decoration);

        // Cancel asks for confirmation and is logged, while pay opens the payment screen at once.
        adapter.setListener(new FacilityBookingAdapter.FacilityBookingListener() {
            @Override
            public void onCancel(FacilityBookingWrapper wrapper) {
                showCancelDialog(wrapper);
                eventTracker.log("BookingCardCancel");
            }

            @Override
            public void onPay(FacilityBookingWrapper wrapper) {
                openPayment(wrapper);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_facility_bookings, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One API client is shared, but each presenter gets its own ActivityHelper. BookingsOpen
        // is logged once per fragment creation, not each time the view is rebuilt.
        FacilityApiClient apiClient = new FacilityApiClient();
        cancelPresenter = new CancelBookingPresenterImpl(apiClient, new ActivityHelper(getActivity()));
        bookingsPresenter = new MyFacilityBookingsPresenterImpl(apiClient, new ActivityHelper(getActivity()));
        eventTracker.log("BookingsOpen");
    }

    /**
     * Mirrors the attach in onViewCreated, so each presenter is tied to the current view's
     * lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bookingsPresenter.detachView();
        cancelPresenter.detachView();
    }

    /**
     * The state views and adapter are set up before the presenters are attached and the first
     * fetch starts, because the callbacks use them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStateViews(view);
        setupRecyclerView(view);
        bookingsPresenter.attachView(this);
        cancelPresenter.attachView(this);
        AppUtils.getInstance().getSelectedSocietyId(getActivity());
        reloadBookings();
    }

    @Override
    public void showLoading() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    @Override
    public void hideContent() {
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
    }

    @Override
    public void showGenericError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showErrorMessage(String message) {
        AppUtils.getInstance().showToast(message, getActivity());
    }

    @Override
    public void showFacilityBookings(List<FacilityBookingView> list) {
        adapter.setItems(list);
    }

    /**
     * hideRefresh and the four callbacks after it each change one view only: hideRefresh hides the
     * empty view, clearList shows the list, showOffline hides the error view, showNoInternet hides
     * the list and hideLoading shows the error view.
     */
    @Override
    public void hideRefresh() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void clearList() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOffline() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternet() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the visibility callbacks, this one triggers a full refetch of the bookings.
     */
    @Override
    public void showContent() {
        reloadBookings();
    }

    /**
     * setArguments and show can both throw IllegalStateException once the fragment state has been
     * saved; that is logged rather than allowed to crash, and dismissing with state loss allowed
     * avoids the same exception.
     */
    @Override
    public void setRefreshing(boolean show) {
        if (show) {
            Bundle args = new Bundle();
            args.putString("TITLE", "Please wait...");
            try {
                progressDialog.setArguments(args);
                progressDialog.show(getFragmentManager(), MaintenanceProgressDialogFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        } else {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Reloads after any return from the payment screen, whatever the result code, so the list
     * shows the bill's current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            reloadBookings();
        }
    }

    /**
     * Success messages use the green toast, unlike the error callbacks above.
     */
    @Override
    public void showMessage(String message) {
        AppUtils.getInstance().showGreenToast(message, getActivity());
    }
}
