/*
 * Shows one facility: its name, area, first operating slot, check-in note, open or maintenance
 * status, photo, description and rules, with a button to start booking. newInstance stores the
 * facility data as a Parcelable in the arguments, and onCreate reads it back. The data is rendered
 * once in onViewCreated, after bindViews has looked up the views. The book button hands the
 * facility to the hosting FacilitiesActivity, which opens the booking screen.
 */
package com.app.nobrokerhood.facilities.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.booking.status.BookingStatusHelper;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityListingResponse;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.StringUtils;
import com.bumptech.glide.Glide;

public class FacilityDetailsFragment extends BaseFragment {

    private LinearLayout continueLayout;
    private FacilityListingResponse.Data facilityData;
    private TextView nameView;
    private TextView locationView;
    private TextView timeView;
    private TextView checkinView;
    private TextView statusView;
    private Group bulletGroup;
    private Group maintenanceGroup;
    private Group timeGroup;
    private TextView aboutView;
    private TextView rulesView;
    private ImageView photoView;
    /**
     * Opening is logged in onCreate and booking taps in the book button's handler, both through
     * this sink.
     */
    private EventSink tracker =  new TaggedEventSink("Amenities");


    private void bindViews(View view) {
        continueLayout = view.findViewById(R.id.ll_continue);
        nameView = view.findViewById(R.id.tv_facility_name);
        locationView = view.findViewById(R.id.tv_facility_location);
        timeView = view.findViewById(R.id.tv_booking_time);
        checkinView = view.findViewById(R.id.tv_checkin_message);
        statusView = view.findViewById(R.id.tv_facility_open_status);
        bulletGroup = view.findViewById(R.id.group_bullet);
        TextView facilityTiming = view.findViewById(R.id.tv_facility_time_days);
        maintenanceGroup = view.findViewById(R.id.group_maintenance_labels);
        timeGroup = view.findViewById(R.id.group_time);
        aboutView = view.findViewById(R.id.tv_about);
        rulesView = view.findViewById(R.id.tv_rules_restrictions);
        photoView = view.findViewById(R.id.imageView3);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Assumes the host is FacilitiesActivity, because the cast here is not checked; each tap
        // also logs a booking event.
        view.findViewById(R.id.tv_book_facility).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((FacilitiesActivity) getActivity()).showFacilityBooking(facilityData.getFacility());
                tracker.log("AmenityPageBook");
            }
        });
    }

    public static FacilityDetailsFragment newInstance(FacilityListingResponse.Data details) {

        Bundle args = new Bundle();
        // Kept in the arguments as a Parcelable, so the facility comes back when the fragment is
        // recreated.
        args.putParcelable("Facility.Details", details);
        FacilityDetailsFragment fragment = new FacilityDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void populate() {
        // Without data, every view keeps its layout defaults.
        if (facilityData == null) {
            return;
        }

        // Only the first operation schedule is shown, so the list must hold at least one entry;
        // its open and close strings are joined with " - ".
        String openStartTime = facilityData.getOperationSchedules().get(0).getOpenTimeString();
        String closeTime = facilityData.getOperationSchedules().get(0).getCloseTimeString();
        String facilityTime = openStartTime + " - " +  closeTime;

        String checkinMessage = facilityData.getCheckedInString();
        boolean underMaintenance = facilityData.getFacility().isUnderMaintenance();
        boolean facilityAvailable = facilityData.getFacility().isOpenNow();
        boolean facilityBookable = facilityData.getFacility().isBookable();
        facilityData.getFacility().getBookingApprovalRequired();

        Facility facility = facilityData.getFacility();

        nameView.setText(StringUtils.formatName(facility.getName()));
        locationView.setText(facility.getArea().getName());
        timeView.setText(facilityTime);
        checkinView.setText(checkinMessage);

        Glide.with(this)
                .load(facility.getPhoto())
                .into(photoView);

        // Maintenance overrides everything else: the closed status, the maintenance labels and no
        // booking button. Otherwise the booking button needs the facility to be both bookable and
        // open now, so a bookable but closed facility still hides it.
        if (underMaintenance) {

            // The helper's result goes straight to setTextColor, so it must be a colour int, not a
            // drawable id.
            int openDrawable = BookingStatusHelper.colorForOpenState(false);
            String openStateText = BookingStatusHelper.textForOpenState(false);

            continueLayout.setVisibility(View.GONE);
            statusView.setText(openStateText);
            statusView.setTextColor(openDrawable);
            bulletGroup.setVisibility(View.GONE);
            maintenanceGroup.setVisibility(View.VISIBLE);
            timeGroup.setVisibility(View.GONE);

        } else {

            maintenanceGroup.setVisibility(View.GONE);
            timeGroup.setVisibility(View.VISIBLE);
            bulletGroup.setVisibility(View.VISIBLE);

            if(facilityBookable) {
                continueLayout.setVisibility(View.VISIBLE);
            } else {
                continueLayout.setVisibility(View.GONE);
            }

            if (facilityAvailable) {

                int openDrawable = BookingStatusHelper.colorForOpenState(true);
                String openStateText = BookingStatusHelper.textForOpenState(true);

                statusView.setText(openStateText);
                statusView.setTextColor(openDrawable);
            } else {

                int openDrawable = BookingStatusHelper.colorForOpenState(false);
                String openStateText = BookingStatusHelper.textForOpenState(false);

                statusView.setText(openStateText);
                statusView.setTextColor(openDrawable);
                continueLayout.setVisibility(View.GONE);
            }

            // The bullet row is shown only when there is a check-in message to go with it.
            if(TextUtils.isEmpty(checkinMessage)) {
                bulletGroup.setVisibility(View.GONE);
            }
        }




        // Description and rules are rendered as HTML in every state, including maintenance.
        aboutView.setText(Html.fromHtml(facilityData.getFacility().getInfo()));
        rulesView.setText(Html.fromHtml(facilityData.getFacility().getRules()));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Stays null when the arguments lack the key, and then populate leaves the screen at
            // its defaults.
            facilityData =  args.getParcelable("Facility.Details");
        }
        tracker.log("AmenityPageOpen");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_booking_details, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        populate();
    }
}
