package com.app.nobrokerhood.facilities.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.Class;
import com.app.nobrokerhood.models.ClassDetails;
import com.app.nobrokerhood.models.Facility;
import com.app.nobrokerhood.models.FacilityBookingWrapper;
import com.app.nobrokerhood.models.FacilityListingResponse;

/**
 * Host of the amenities and classes screens: the tabs (FacilitiesFragment), a facility's details,
 * its time slots, a booking's confirmation and the "my bookings" tabs (FacilitiesTabs). The
 * fragments read the society and apartment from here.
 */
public class FacilitiesActivity extends DoorBaseActivity {

    /** Where a deep link lands: my facility bookings, the classes tab, or my class bookings. */
    public enum DeepLinkType {FACILITY, CLASS, CLASS_UNSUBSCRIBE}

    private static final String EXTRA_SOCIETY_ID = "society_id";
    private static final String EXTRA_APARTMENT_ID = "apartment_id";
    private static final String EXTRA_FROM_DEEPLINK = "from_deeplink";
    private static final String EXTRA_DEEPLINK_TYPE = "deeplink_type";

    private String societyId;
    private String apartmentId;

    public static Intent createIntent(Context context, String societyId, String apartmentId, boolean fromDeeplink, DeepLinkType type) {
        Intent intent = new Intent(context, FacilitiesActivity.class);
        intent.putExtra(EXTRA_SOCIETY_ID, societyId);
        intent.putExtra(EXTRA_APARTMENT_ID, apartmentId);
        intent.putExtra(EXTRA_FROM_DEEPLINK, fromDeeplink);
        intent.putExtra(EXTRA_DEEPLINK_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facilities);
        // The ids are read before the restore check, so the getters also work after recreation.
        societyId = getIntent().getStringExtra(EXTRA_SOCIETY_ID);
        apartmentId = getIntent().getStringExtra(EXTRA_APARTMENT_ID);
        if (savedInstanceState != null) {
            // On recreation the FragmentManager restores its own fragments. Adding a start screen
            // again would replace the restored one.
            return;
        }
        // FACILITY opens facility bookings and CLASS_UNSUBSCRIBE opens class bookings. CLASS opens
        // the listing's class tab (index 1). No type opens tab 0 with the "title" extra.
        DeepLinkType type = (DeepLinkType) getIntent().getSerializableExtra(EXTRA_DEEPLINK_TYPE);
        if (type == DeepLinkType.FACILITY) {
            // Start screens skip the back stack, so back from them closes the activity.
            replace(FacilitiesTabs.newInstance(FacilitiesTabs.FacilityTabType.FACILITY), false);
        } else if (type == DeepLinkType.CLASS_UNSUBSCRIBE) {
            replace(FacilitiesTabs.newInstance(FacilitiesTabs.FacilityTabType.CLASS), false);
        } else {
            replace(FacilitiesFragment.newInstance(type == DeepLinkType.CLASS ? 1 : 0, getIntent().getStringExtra("title")), false);
        }
    }

    public String getSocietyId() {
        return societyId;
    }

    public String getApartmentId() {
        return apartmentId;
    }

    /**
     * Opens the bookings tabs (or, without showBookings, the listing tabs) on the given tab; force
     * first drops every screen above the first one.
     */
    public void showScreen(boolean force, boolean showBookings, FacilitiesTabs.FacilityTabType tabType) {
        if (force) {
            // Pops every back-stack entry, leaving only the start screen beneath the new one.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (showBookings) {
            replace(FacilitiesTabs.newInstance(tabType), true);
        } else {
            // The listing tab index is 1 for CLASS and 0 otherwise. No title is passed.
            replace(FacilitiesFragment.newInstance(tabType == FacilitiesTabs.FacilityTabType.CLASS ? 1 : 0, null), true);
        }
    }

    public void showFacilityDetails(FacilityListingResponse.Data facility) {
        replace(FacilityDetailsFragment.newInstance(facility), true);
    }

    public void showFacilityBooking(Facility facility) {
        replace(BookingTimeSlotsFragment.newInstance(facility), true);
    }

    public void showBookingDetails(FacilityBookingWrapper booking) {
        replace(FacilityBookingDoneFragment.newInstance(booking), true);
    }

    /** A class's details: the confirm sheet with its details shown, subscribing if not yet. */
    public void showClassDetails(ClassDetails classDetails) {
        ClassConfirmDialog dialog = new ClassConfirmDialog(this, classDetails.getClassData(), true, !classDetails.getClassData().isSubscribed());
        // The listener only dismisses the sheet, and the screen underneath stays.
        dialog.setListener(dialog::dismiss);
        dialog.show();
    }

    /** After subscribing: my class bookings. */
    public void showClassBookingDone(Class classObject) {
        showScreen(false, true, FacilitiesTabs.FacilityTabType.CLASS);
    }

    private void replace(Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            // Each entry is named after the fragment's class, for example
            // "FacilityDetailsFragment".
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commit() is asynchronous, so the fragment appears on a later frame.
        transaction.commit();
    }
}
