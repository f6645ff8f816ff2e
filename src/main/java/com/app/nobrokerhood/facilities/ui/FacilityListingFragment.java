/*
 * Lists the society's facilities and routes taps to the host activity, acting as the view of a
 * FacilityListingPresenter. onCreate builds the presenter and logs the open event. onViewCreated
 * binds the views, builds the list, attaches the presenter, then requests facilities using the
 * society id from FacilitiesActivity. The presenter then drives the shimmer, empty and error views
 * through the view callbacks.
 */
package com.app.nobrokerhood.facilities.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters2.FacilityListingAdapter;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.api.FacilityApiClient;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.FacilityListingResponse;
import com.app.nobrokerhood.presenter.FacilityListingPresenterImpl;
import com.app.nobrokerhood.presenter.contract.FacilityListingPresenter;
import com.app.nobrokerhood.presenter.contract.FacilityListingView;
import com.app.nobrokerhood.utilities.ActivityHelper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

public class FacilityListingFragment extends BaseFragment implements FacilityListingView {

    private FacilityListingAdapter listAdapter;
    private ShimmerFrameLayout shimmerLayout;
    private View emptyUi;
    private FacilityListingPresenter presenter;
    private View errorUi;
    private EventSink analytics = new TaggedEventSink("Amenities");

    /**
     * The society id is only available when the host is a FacilitiesActivity; under any other host
     * nothing is fetched and only a debug line is written. The retry button follows the same path.
     */
    private void loadFacilities() {
        // fetch facilities
        String societyId;
        if (getActivity() instanceof FacilitiesActivity) {
            societyId = ((FacilitiesActivity) getActivity()).getSocietyId();
            presenter.fetchFacilities(societyId);
        } else {
            Logger.debug("FacilityListingFragment", "Activity is not facilities activity");
        }
    }

    /**
     * The shared empty view's title and message are overwritten with the amenity-specific strings,
     * and retry re-runs the whole fetch.
     */
    private void bindViews(View view) {
        shimmerLayout = view.findViewById(R.id.shimmerFrameLayout);
        emptyUi = view.findViewById(R.id.view_empty_ui);
        errorUi = view.findViewById(R.id.view_error_ui);

        TextView title = view.findViewById(R.id.tv_empty_view_title);
        TextView msg = view.findViewById(R.id.tv_empty_view_message);

        title.setText(R.string.amenity_empty_title);
        msg.setText(R.string.amenity_empty_message);

        view.findViewById(R.id.tv_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFacilities();
            }
        });
    }

    public static FacilityListingFragment newInstance() {
        Bundle args = new Bundle();
        FacilityListingFragment fragment = new FacilityListingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Half of the margin_14 offset is passed alongside the full value. Integer division drops any
     * remainder, so an odd pixel size such as 15 gives 7.
     */
    private void setupList(View view) {
        int bottom = getResources().getDimensionPixelOffset(R.dimen.margin_14);
        int sides = getResources().getDimensionPixelOffset(R.dimen.margin_16);
        int half = bottom / 2;

        RecyclerView facilityList = view.findViewById(R.id.rv_facilities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        facilityList.setLayoutManager(layoutManager);
        facilityList.setItemAnimator(new DefaultItemAnimator());
        facilityList.addItemDecoration(new ClassSpacingDecoration(sides, half, sides, half, bottom, bottom));
        listAdapter = new FacilityListingAdapter();
        facilityList.setAdapter(listAdapter);

        // A card tap passes the whole listing entry to the details screen, while the book button
        // passes only its Facility to the booking screen. Both events are logged even when the
        // host is not a FacilitiesActivity and nothing opens.
        listAdapter.setListener(new FacilityListingAdapter.FacilityActionListener() {
            @Override
            public void onFacilityOpened(int position, FacilityListingResponse.Data facility) {
                FragmentActivity activityContext = getActivity();
                if (activityContext instanceof FacilitiesActivity) {
                    ((FacilitiesActivity) activityContext).showFacilityDetails(facility);
                }
                analytics.log("AmenityCardClick");
            }

            @Override
            public void onBookClicked(int position, FacilityListingResponse.Data facility) {
                FragmentActivity activityContext = getActivity();
                if (activityContext instanceof FacilitiesActivity) {
                    ((FacilitiesActivity) activityContext).showFacilityBooking(facility.getFacility());
                }
                analytics.log("BookButtonClick");
            }
        });
    }

    @Override
    public void showFacilities(List<FacilityListingResponse.Data> list) {
        listAdapter.setFacilities(list);
    }

    @Override
    public void showLoading() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
    }

    /**
     * Hides the shimmer before stopping it; showLoading makes it visible before starting it.
     */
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
    public void showErrorMessage(String errorMessage) {
        AppUtils.getInstance().showToast(errorMessage, getActivity());
    }

    /**
     * hideRefresh and showEmptyState hide and show the empty view. clearList and hideLoading hide
     * and show the error view.
     */
    @Override
    public void hideRefresh() {
        emptyUi.setVisibility(View.GONE);
    }

    @Override
    public void clearList() {
        errorUi.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        errorUi.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        emptyUi.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FacilityListingPresenterImpl(new FacilityApiClient(), new ActivityHelper(getActivity()));
        analytics.log("OpenAmenities");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_listing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    /**
     * Views and the adapter are set up before the presenter is attached and the fetch starts, so
     * early callbacks such as showFacilities find listAdapter and the layouts ready.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList(view);
        presenter.attachView(this);
        loadFacilities();
    }
}
