/*
 * Shows the class listing tab: a RecyclerView of class cards fed by a list presenter, plus
 * subscribe and unsubscribe actions handled by a second booking presenter. Both presenters share
 * one API client and ActivityHelper. They are created in onCreate, attached in onViewCreated and
 * detached in onDestroyView, and they drive the screen through the ClassDetailsView and
 * ClassActionView callbacks implemented here. Card actions open a ClassConfirmDialog whose confirm
 * button starts the presenter call. The society and apartment ids come from the hosting
 * FacilitiesActivity and the user id from the stored user, so under any other host loading only
 * logs a debug line.
 */
package com.app.nobrokerhood.facilities.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.adapters2.ClassListingAdapter;
import com.app.nobrokerhood.api.ClassApiClient;
import com.app.nobrokerhood.presenter.ClassListingPresenterImpl;
import com.app.nobrokerhood.presenter.ClassSubscriptionPresenterImpl;
import com.app.nobrokerhood.presenter.contract.ClassActionPresenter;
import com.app.nobrokerhood.presenter.contract.ClassActionView;
import com.app.nobrokerhood.presenter.contract.ClassDetailsPresenter;
import com.app.nobrokerhood.presenter.contract.ClassDetailsView;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.ui.MaintenanceProgressDialogFragment;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.ClassDetails;
import com.app.nobrokerhood.models.ClassListingRefreshEvent;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class ClassListingFragment extends BaseFragment implements ClassDetailsView, ClassActionView {

    private ClassDetailsPresenter listPresenter;
    private ClassActionPresenter bookingPresenter;
    private RecyclerView recyclerView;
    private ClassListingAdapter adapter;
    /**
     * One instance is reused for every show and dismiss in setRefreshing.
     */
    private MaintenanceProgressDialogFragment progressDialog = new MaintenanceProgressDialogFragment();
    private ShimmerFrameLayout shimmerLayout;
    private View emptyView;
    private View errorView;
    private EventSink tracker =  new TaggedEventSink("Classes");

    /**
     * Navigation goes through the host activity; outside FacilitiesActivity the tap is only logged
     * for debugging.
     */
    private void openClassDetails(ClassDetails classDetails) {
        if (getActivity() instanceof FacilitiesActivity) {
            ((FacilitiesActivity) getActivity()).showClassDetails(classDetails);
        } else {
            Logger.debug("ClassListingFragment", "Activity is not facilities activity");
        }
    }

    /**
     * clear goes straight to the presenter: the first load passes false, while retry, presenter
     * refresh and the refresh event pass true.
     */
    private void loadClasses(boolean clear) {
        if (getActivity() instanceof FacilitiesActivity) {
            final String societyId = ((FacilitiesActivity) getActivity()).getSocietyId();
            final String apartmentID = ((FacilitiesActivity) getActivity()).getApartmentId();
            // The user id is the person id of the user stored on the device, read again on every
            // load.
            String userId = AppUtils.getInstance()
                    .getStoredUser(getActivity())
                    .getPerson()
                    .getId();

            listPresenter.loadClassDetails(societyId, userId, apartmentID, clear);
        } else {
            Logger.debug("ClassListingFragment", "Activity is not facilities activity");
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_classes);
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        emptyView = view.findViewById(R.id.view_empty_ui);
        errorView = view.findViewById(R.id.view_error_ui);

        // Setting empty view texts
        TextView emptyViewTitleTv = view.findViewById(R.id.tv_empty_view_title);
        TextView emptyViewMessageTv = view.findViewById(R.id.tv_empty_view_message);
        emptyViewTitleTv.setText(R.string.class_empty_title);
        emptyViewMessageTv.setText(R.string.class_empty_message);

        TextView retryTv = view.findViewById(R.id.tv_retry_button);
        // Retry always reloads from scratch, with clear set to true.
        retryTv.setOnClickListener(v -> {
            this.loadClasses(true);
        });
    }

    public static ClassListingFragment newInstance() {

        Bundle args = new Bundle();

        ClassListingFragment fragment = new ClassListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecycler(View view) {
        // For a margin of 14 px, innerMargin is 7, so two neighbouring cards are 7 + 7 = 14 px
        // apart, the same as the space above the first card and below the last. Both sides get the
        // edge margin. An odd margin loses a pixel to integer division, so 15 gives a gap of 14.
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin_14);
        int edgeMargin = getResources().getDimensionPixelOffset(R.dimen.margin_16);
        int innerMargin = margin/2;

        ClassSpacingDecoration classSpacingDecoration = new ClassSpacingDecoration(
                edgeMargin,
                innerMargin,
                edgeMargin,
                innerMargin,
                margin,
                margin);

        adapter = new ClassListingAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(classSpacingDecoration);
        recyclerView.setAdapter(adapter);
        // Subscribe and unsubscribe only open a confirmation dialog; the presenter call waits for
        // that dialog's confirm button.
        adapter.setListener(new ClassListingAdapter.ClassActionListener() {
            @Override
            public void onSubscribe(ClassDetails classDetails) {
                showSubscribeDialog(classDetails);
            }

            @Override
            public void onOpen(ClassDetails classDetails) {
                openClassDetails(classDetails);
                tracker.log("ClassCardTap");
            }

            @Override
            public void onUnsubscribe(ClassDetails classDetails) {
                showUnsubscribeDialog(classDetails);
            }
        });
    }

    private void showSubscribeDialog(ClassDetails classDetails) {
        // showDetails is true, so the dialog repeats the class card; subscribing is true, so it
        // asks the subscribe question.
        ClassConfirmDialog dialog = new ClassConfirmDialog(getActivity(), classDetails.getClassData(), true, true);
        dialog.setListener(new ClassConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveButtonClick() {
                subscribeClass(classDetails);
            }
        });
        dialog.show();
    }

    private void showUnsubscribeDialog(ClassDetails classDetails) {
        ClassConfirmDialog dialog = new ClassConfirmDialog(getActivity(), classDetails.getClassData(), true, false);
        dialog.setListener(new ClassConfirmDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveButtonClick() {
                unsubscribeClass(classDetails);
            }
        });
        // Fires only when the dialog is cancelled, for example by its back arrow, and not when the
        // negative button dismisses it, so that path is not logged.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tracker.log("UnsubscribeCancel");
            }
        });
        dialog.show();
    }

    /**
     * Sends the user, class and apartment ids to the booking presenter's loadUpcomingBookings. The
     * tap is logged even when the host is not FacilitiesActivity and no request is sent.
     */
    private void subscribeClass(ClassDetails classDetails) {
        if (getActivity() instanceof FacilitiesActivity) {
            String userId = AppUtils.getInstance()
                    .getStoredUser(getActivity())
                    .getPerson()
                    .getId();
            String classId = classDetails.getClassData().getId();
            String apartmentId = ((FacilitiesActivity) getActivity()).getApartmentId();
            bookingPresenter.loadUpcomingBookings(userId, classId, apartmentId);
        }
        tracker.log("SubscribeTap");
    }

    /**
     * Mirrors subscribeClass, but passes the same three ids to the presenter's loadPastBookings
     * and logs its own event.
     */
    private void unsubscribeClass(ClassDetails classDetails) {
        if (getActivity() instanceof FacilitiesActivity) {
            String userId = AppUtils.getInstance()
                    .getStoredUser(getActivity())
                    .getPerson()
                    .getId();
            String classId = classDetails.getClassData().getId();
            String apartmentId = ((FacilitiesActivity) getActivity()).getApartmentId();

            bookingPresenter.loadPastBookings(userId, classId, apartmentId);
        }
        tracker.log("UnsubscribeTap");
    }

    @Override
    public void showClassDetails(List<ClassDetails> classes) {
        adapter.setClasses(classes);
    }

    @Override
    public void refreshClasses() {
        loadClasses(true);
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
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong),getActivity());

    }

    @Override
    public void showErrorMessage(String message) {
        AppUtils.getInstance().showToast(message,getActivity());
    }

    @Override
    public void hideRefresh() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showOfflineState() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearList() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void hideSwipeRefresh() {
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
     * Receives every ClassListingRefreshEvent on the default bus while registered, between
     * onCreate and onDestroy, including the one this fragment posts itself.
     */
    @Subscribe
    public void onClassSummaryRefreshEvent(ClassListingRefreshEvent event){
        loadClasses(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ClassApiClient apiClient = new ClassApiClient();
        ActivityHelper activityHelper = new ActivityHelper(getActivity());
        listPresenter = new ClassListingPresenterImpl(apiClient, activityHelper);
        bookingPresenter = new ClassSubscriptionPresenterImpl(apiClient, activityHelper);
        // The bus registration lasts for the whole fragment, unlike the presenters, which are tied
        // to the view.
        EventBus.getDefault().register(this);
        tracker.log("OpenClasses");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_listing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching keeps presenter callbacks away from views destroyed with the layout;
        // onViewCreated attaches the presenters again.
        listPresenter.detachView();
        bookingPresenter.detachView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupRecycler(view);

        // Views and the adapter must exist before attaching, because presenter callbacks use them.
        // The first load then runs without clearing.
        listPresenter.attachView(this);
        bookingPresenter.attachView(this);

        loadClasses(false);
    }

    @Override
    public void showClassDetails(Class classObject) {
        EventBus.getDefault().post(new ClassListingRefreshEvent());
        if (getActivity() instanceof FacilitiesActivity) {
            ((FacilitiesActivity) getActivity()).showClassBookingDone(classObject);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {

        if (refreshing) {

            Bundle dialogBundle = new Bundle();
            dialogBundle.putString("TITLE", "Please wait...");
            // Showing after the state is saved, or while this dialog fragment is already added,
            // can throw IllegalStateException; it is logged instead of crashing.
            try {
                progressDialog.setArguments(dialogBundle);
                progressDialog.show(getFragmentManager(), MaintenanceProgressDialogFragment.class.getSimpleName());
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }

        } else {
            progressDialog.dismissAllowingStateLoss();
        }

    }

    @Override
    public void showMessage(String message) {
        AppUtils.getInstance().showGreenToast(message, getActivity());
    }
}
