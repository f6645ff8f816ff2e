/*
 * Shows the stored user's class bookings in a list and lets them unsubscribe from one. The booking
 * presenter is built in onCreate, attached once the views exist in onViewCreated and detached in
 * onDestroyView. While attached, it drives the shimmer, empty, error and list views through the
 * ClassBookingListView callbacks. Tapping a booking opens a confirm dialog whose positive button
 * sends the unsubscribe request through a second presenter that shares the same API client.
 * refreshClasses reloads this list and also posts a ClassListingRefreshEvent so other EventBus
 * subscribers can refresh.
 */
package com.app.nobrokerhood.facilities.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.adapters2.ClassBookingAdapter;
import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.presenter.ClassBookingPresenterImpl;
import com.app.nobrokerhood.presenter.ClassSubscriptionPresenterImpl;
import com.app.nobrokerhood.presenter.contract.ClassActionPresenter;
import com.app.nobrokerhood.presenter.contract.ClassActionView;
import com.app.nobrokerhood.presenter.contract.ClassBookingListView;
import com.app.nobrokerhood.presenter.contract.ClassBookingPresenter;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceProgressDialogFragment;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.ClassBookingView;
import com.app.nobrokerhood.models.ClassListingRefreshEvent;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ClassBookingsFragment extends BaseFragment implements ClassBookingListView, ClassActionView {

    /**
     * Loading placeholder; showLoading and hideContent switch both its visibility and its shimmer
     * animation together.
     */
    private ShimmerFrameLayout shimmerLayout;
    private View emptyView;
    private View errorView;

    private RecyclerView recyclerView;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    private ClassBookingPresenter bookingsPresenter;
    private ClassActionPresenter subscriptionPresenter;
    private ClassBookingAdapter adapter;
    /**
     * A single dialog instance is reused for every setRefreshing(true), so its arguments are set
     * again before each show.
     */
    private MaintenanceProgressDialogFragment progressDialog = new MaintenanceProgressDialogFragment();
    /**
     * Every analytics event from this screen goes through a sink tagged "Classes".
     */
    private EventSink eventTracker = new TaggedEventSink("Classes");

    /**
     * Fetches only when hosted by FacilitiesActivity, which supplies the society and apartment
     * ids; under any other host nothing is requested and the views keep their current state. The
     * person id is read from the stored user, so that user and its person must be present.
     */
    private void reloadBookings() {
        if (getActivity() instanceof FacilitiesActivity) {
            String societyId = ((FacilitiesActivity) getActivity()).getSocietyId();
            String personId = AppUtils.getInstance().getStoredUser(getActivity()).getPerson().getId();
            String apartmentId = ((FacilitiesActivity) getActivity()).getApartmentId();
            bookingsPresenter.fetchClassBookings(personId, societyId, apartmentId);
        }
    }

    /**
     * Binds the state views from the layout and sets the class-specific empty texts; the retry
     * button runs the same fetch as the first load.
     */
    private void setupStateViews(View view) {
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        emptyView = view.findViewById(R.id.view_empty_ui);
        errorView = view.findViewById(R.id.view_error_ui);
        TextView tvEmptyViewTitle = view.findViewById(R.id.tv_empty_view_title);
        TextView tvEmptyViewMessage = view.findViewById(R.id.tv_empty_view_message);
        tvEmptyViewTitle.setText(R.string.class_booking_empty_title);
        tvEmptyViewMessage.setText(R.string.class_booking_empty_message);
        TextView message = view.findViewById(R.id.tv_retry_button);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadBookings();
            }
        });
    }

    private void setupRecyclerView(View view) {
        adapter = new ClassBookingAdapter();
        recyclerView = view.findViewById(R.id.rv_class_bookings);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Pixel spacing: sides and bottom use margin_16, the regular top is half of margin_14 with
        // integer division (21px gives 10px), and the first item's top and last item's bottom use
        // the full margin_14.
        int leftRight = getResources().getDimensionPixelOffset(R.dimen.margin_16);
        int top = getResources().getDimensionPixelOffset(R.dimen.margin_14) / 2;
        int bottom = leftRight;
        int topFirst = getResources().getDimensionPixelOffset(R.dimen.margin_14);
        int bottomLast = topFirst;

        ClassSpacingDecoration decoration = new ClassSpacingDecoration(leftRight, top, bottom, top, topFirst, bottomLast);
        recyclerView.addItemDecoration(decoration);

        // Any tap on a booking card asks for confirmation before unsubscribing.
        adapter.setListener(new ClassBookingAdapter.ClassClickListener() {
            @Override
            public void onClassClick(Class bookingClass) {
                showUnsubscribeDialog(bookingClass);
            }
        });
    }

    /**
     * Only the positive button starts the unsubscribe; cancelling the dialog just records an
     * analytics event.
     */
    private void showUnsubscribeDialog(final Class bookingClass) {
        ClassConfirmDialog dialog = new ClassConfirmDialog(getActivity(), bookingClass, true, false);
        dialog.setListener(new ClassConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveButtonClick() {
                unsubscribe(bookingClass);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                eventTracker.log("UnsubscribeCancel");
            }
        });
        dialog.show();
    }

    /**
     * Sends the request for this class id with the current person and apartment ids; the outcome
     * comes back through the ClassActionView callbacks this fragment implements.
     */
    private void unsubscribe(Class bookingClass) {
        if (getActivity() instanceof FacilitiesActivity) {
            String personId = AppUtils.getInstance().getStoredUser(getActivity()).getPerson().getId();
            String classId = bookingClass.getId();
            String apartmentId = ((FacilitiesActivity) getActivity()).getApartmentId();
            subscriptionPresenter.loadPastBookings(personId, classId, apartmentId);
        }

        // Logged even when the host is not FacilitiesActivity and no request was sent.
        eventTracker.log("UnsubscribeTap");
    }

    /**
     * Reloads this list and posts a refresh event on the default EventBus so class listings
     * elsewhere can update as well.
     */
    @Override
    public void refreshClasses() {
        reloadBookings();
        EventBus.getDefault().post(new ClassListingRefreshEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_class_bookings, container, false);
    }

    /**
     * The presenters are created before any view exists and share one API client and one
     * ActivityHelper; they are attached to this fragment only in onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClassApiClient apiClient = new ClassApiClient();
        ActivityHelper activityHelper = new ActivityHelper(getActivity());
        bookingsPresenter = new ClassBookingPresenterImpl(apiClient, activityHelper);
        subscriptionPresenter = new ClassSubscriptionPresenterImpl(apiClient, activityHelper);
    }

    /**
     * Detaching here mirrors the attach in onViewCreated, tying each presenter to the lifetime of
     * the current view rather than of the fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bookingsPresenter.detachView();
        subscriptionPresenter.detachView();
    }

    /**
     * Order matters: the state views and adapter must exist before the presenters are attached and
     * the first fetch starts, because the callbacks touch shimmerLayout, the state views and the
     * adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStateViews(view);
        setupRecyclerView(view);
        bookingsPresenter.attachView(this);
        subscriptionPresenter.attachView(this);
        reloadBookings();
        eventTracker.log("SubscribedClasses");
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
    public void showClassBookings(List<ClassBookingView> list) {
        adapter.setItems(list);
    }

    @Override
    public void showClassDetails(Class bookingClass) {
        // no-op
    }

    /**
     * hideRefresh and the four callbacks after it each change one view only: hideRefresh hides the
     * empty view, clearList shows the list, showOffline hides the error view, showNoInternet hides
     * the list and hideLoading shows the error view. Which state ends up on screen depends on the
     * order in which the presenter calls them.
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
     * setArguments and show can both throw IllegalStateException once the fragment state has been
     * saved; that is logged rather than allowed to crash. Dismissing with state loss allowed
     * avoids the same exception on hide.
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
     * Success messages use the green toast, unlike the error callbacks above.
     */
    @Override
    public void showMessage(String message) {
        AppUtils.getInstance().showGreenToast(message, getActivity());
    }
}
