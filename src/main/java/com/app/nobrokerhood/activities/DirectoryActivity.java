/*
 * Menu screen that opens the resident, staff, committee, emergency and guard directories and the
 * call log. onCreate sets the header and the tap listeners, then requests the current resident's
 * records for the selected society. onClick runs two switches in turn: the first stops unverified
 * users before the five directory screens, and the second logs an analytics event and starts the
 * chosen screen; the call log does its own verification check in the second switch.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.StaffDirectoryActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;

import java.util.HashMap;

/**
 * gives the list of directories that can be opened
 */
public class DirectoryActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        superView = findViewById(android.R.id.content);

        setupHeader();
        setupDirectoryButtons();


        //fetch the resident
        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
        String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
        // Both requests are started here with null as their last argument, and this screen reads
        // none of their results.
        AppUtils.getInstance().fetchResident(personId, societyId, null);
        AppUtils.getInstance().fetchResidentDetails(personId, societyId, null);
    }


    /**
     * Setup the header section
     */
    private void setupHeader() {
        View headerView = findViewById(R.id.header_include_in_activity);
        headerView.findViewById(R.id.back_button).setOnClickListener(this);
        TextView tv = (TextView) headerView.findViewById(R.id.title);
        tv.setText("Society Directory");
        // A "title" extra from the launching intent replaces the default header text.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            tv.setText(getIntent().getStringExtra("title"));
        }
    }


    /**
     * Setup the buttons to load the directory activity
     */
    private void setupDirectoryButtons() {
        // Each entry row is a plain view whose tap is routed to onClick by its id.
        View residentButton = findViewById(R.id.residentRelativeLayout);
        residentButton.setOnClickListener(this);

        View staffButton = findViewById(R.id.staffRelativeLayout);
        staffButton.setOnClickListener(this);

        View committeeButton = findViewById(R.id.societyCommiteeRelativeLayout);
        committeeButton.setOnClickListener(this);

        View emergencyButton = findViewById(R.id.emergencyRelativeLayout);
        emergencyButton.setOnClickListener(this);

        View guardDirectoryButton = findViewById(R.id.guardsRelativeLayout);
        guardDirectoryButton.setOnClickListener(this);

        View callLogsButton = findViewById(R.id.callLogs);
        callLogsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;

            case R.id.residentRelativeLayout:
            case R.id.staffRelativeLayout:
            case R.id.emergencyRelativeLayout:
            case R.id.guardsRelativeLayout:
            case R.id.societyCommiteeRelativeLayout:
                // A missing preference counts as unverified, and the early return keeps the second
                // switch from opening the screen.
                if (!PreferenceStore.getInstance().getBoolean(v.getContext(), "userVerifiedPref", false)) {
                    AppUtils.getInstance().showAccountVerificationAlert(v.getContext());
                    return;
                }
                break;
        }


        // Reached for every id except the gated ones from unverified users; the back button has no
        // case here, so it only finishes.
        switch (v.getId()) {
            case R.id.residentRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "ResidentDirectory", new HashMap<>());
                Intent residentIntent = new Intent(DirectoryActivity.this, ResidentDirectoryActivity.class);
                startActivity(residentIntent);
                break;

            case R.id.staffRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "StaffDirectory", new HashMap<>());
                Intent staffIntent = new Intent(DirectoryActivity.this, StaffDirectoryActivity.class);
                startActivity(staffIntent);
                break;

            case R.id.societyCommiteeRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "SocietyCommiteeDirectory", new HashMap<>());
                Intent societyCommiteeIntent = new Intent(DirectoryActivity.this, SocietyCommiteeActivity.class);
                startActivity(societyCommiteeIntent);
                break;

            case R.id.emergencyRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "SocietyCommiteeDirectory", new HashMap<>());
                Intent emergencyIntent = new Intent(DirectoryActivity.this, EmergencyDirectoryActivity.class);
                startActivity(emergencyIntent);
                break;

            case R.id.guardsRelativeLayout:
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "GuardDirectory", new HashMap<>());
                Intent guardIntent = new Intent(DirectoryActivity.this, GuardsDirectoryActivity.class);
                startActivity(guardIntent);
                break;

            // The call log is not in the first switch, so it repeats the same verification check
            // before opening.
            case R.id.callLogs:
                if (!PreferenceStore.getInstance().getBoolean(v.getContext(), "userVerifiedPref", false)) {
                    AppUtils.getInstance().showAccountVerificationAlert(v.getContext());
                    return;
                }
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "CallLog", new HashMap<>());
                Intent callLogsIntent = new Intent(DirectoryActivity.this, ActivityCallLogs.class);
                startActivity(callLogsIntent);
                break;

        }
    }
}
