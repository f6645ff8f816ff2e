/*
 * Hosts ReferSocietyFragment in refer_society_framelayout, with "bundle_is_from_login" set to
 * true. Each onCreate, including one after recreation, starts a referral data request through
 * ApiService, while the fragment is added only on the first creation.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.ReferSocietyFragment;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;

public class ReferSocietyActivity extends ScreenshotFeedbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_society);
        new ApiService(this).getReferralData(null);
        if (savedInstanceState == null) {
            showReferFragment();
        }
    }

    private void showReferFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment referSocietyFragment = new ReferSocietyFragment();
            Bundle bundle = new Bundle();
            // Every fragment added here gets this flag set to true.
            bundle.putBoolean("bundle_is_from_login", true);
            referSocietyFragment.setArguments(bundle);
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment is added only when onCreate runs without saved state; after a configuration
            // change the restored fragment is kept.
            ft.add(R.id.refer_society_framelayout, referSocietyFragment);
            ft.commit();
        } catch (Exception ex) {
            Logger.error("ReferSocietyActivity", ex.getMessage());
        }
    }
}
