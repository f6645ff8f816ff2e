/*
 * Hosts the maintenance and payment screens in a single fragment container. On a fresh start,
 * onCreate reads the intent extras first and then chooses the first screen: the club payment list
 * when the resolved selected apartment is empty, otherwise the payments tabs, with the
 * already-paid screen on top when the "extra-screen" extra asks for it. After recreation the
 * restored fragments are left in place. Every touch hides the soft keyboard, activity results are
 * also passed to any ClubPaymentFragment, and Back pops the fragment stack before it closes the
 * activity.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.List;

/**
 * <p>
 * Activity to show maintenance
 */

public class MaintenanceActivity extends ScreenshotFeedbackActivity {

    /**
     * Both default to empty and are set from the intent in onCreate before showPaymentFragment
     * reads them, so that order must hold.
     */
    public String feature_name = "";
    public String invoice_id = "";

    private void showListFragment() {
        getIntent().getStringExtra("title");
        Fragment fragment = new ClubPaymentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so this fragment is the root and Back with an empty
        // stack finishes the activity.
        transaction.add(R.id.frame_maintenance_container, fragment);
        transaction.commit();
    }

    private void showPaymentFragment() {
        String title = getIntent().getStringExtra("title");
        // The title falls back to "Payments" when the intent has none.
        if (title == null) {
            title = "Payments";
        }

        // Both feature flags fall back to false when the setting is unknown.
        boolean isSocietyConnectActive = AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(), false);
        boolean isPrepaidMeterEnabled = AppUtils.isFeatureEnabled(SocietyFeatureEnum.prepaid_meter.name(), false);
        Fragment fragment = MaintenanceTabsFragment.Factory.newInstance(title, isSocietyConnectActive, isPrepaidMeterEnabled, feature_name, invoice_id);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_maintenance_container, fragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Runs before the touch is dispatched. Any exception is logged and the event is still
            // passed to super.
            if (getCurrentFocus() != null) {
                AppUtils.hideKeyboard(MaintenanceActivity.this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return super.dispatchTouchEvent(event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ClubPaymentFragment instances among the current fragments get the result here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ClubPaymentFragment) {
                ClubPaymentFragment clubPaymentFragment = (ClubPaymentFragment) fragment;
                clubPaymentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate undoes the top transaction at once. Only with an empty stack does
        // the default Back behaviour run.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        String selectedSocietyId = getIntent().getStringExtra("societyId");
        String selectedApartmentId = getIntent().getStringExtra("apartmentId");
        String extraScreen = getIntent().getStringExtra("extra-screen");

        // Optional extras passed on to the payments screen
        if(getIntent().hasExtra("feature_name")){
            feature_name = getIntent().getStringExtra("feature_name");
        }

        if (getIntent() != null  && getIntent().hasExtra("invoice_id")) {
            invoice_id = getIntent().getStringExtra("invoice_id");
        }

        if (selectedSocietyId != null && selectedApartmentId != null) {
            Logger.debug("MaintenanceActivity", "onCreate: " + selectedSocietyId + ":" + selectedApartmentId);
        }

        // This flag is true when the resolved selected apartment is empty, and that case leads to
        // the club payment list.
        boolean resolveSelectedApartment = AppUtils.isEmpty(AppUtils.getInstance().resolveSelectedApartment());
        // On recreation the fragment manager has already put the saved fragments back, so adding
        // new ones here would stack duplicates.
        if (savedInstanceState != null) {
            // The fragment manager restores the screens already in the container.
        } else if (resolveSelectedApartment) {
            showListFragment();
        } else {
            showPaymentFragment();
            if ("already-paid".equalsIgnoreCase(extraScreen)) {
                // Shows the already-paid screen on top of the payments screen.
                showAlreadyPaidFragment();
            }
        }
    }

    public void showAlreadyPaidFragment() {
        MaintenanceDetailFragment maintenanceDetailFragment = new MaintenanceDetailFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clears every back-stack entry and then replaces the container, so Back from the detail
        // screen brings back the payments tabs added in onCreate.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame_maintenance_container, maintenanceDetailFragment);
        ft.addToBackStack(MaintenanceDetailFragment.class.getSimpleName());
        ft.commit();
    }
}
