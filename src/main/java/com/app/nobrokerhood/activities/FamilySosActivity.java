package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SosResponseModel;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A family member's SOS, opened by the push dispatcher for deepLink sos/requested with the "sosId"
 * extra: shows the alert and, from the SOS detail whenever the SOS's status changes in the database,
 * the guard who acknowledged it. The dispatcher's sos/cancelled event (sts 2022, msg = the SOS id)
 * closes it.
 */
public class FamilySosActivity extends ScreenshotFeedbackActivity {
    private String sosId;
    private DatabaseReference statusRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_sos);
        sosId = getIntent().getStringExtra("sosId");
        findViewById(R.id.closeTextView).setOnClickListener(v -> finish());
        // Registered for the screen's whole life, so a cancel arrives even while the screen is in
        // the background. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        statusRef = FirebaseDatabase.getInstance().getReference("/society/" + AppUtils.getInstance().getSelectedSocietyId(this) + "/sos/" + sosId + "/status");
        // A value listener fires once with the current value when attached, so the acknowledger is
        // fetched straight away and then on every status change.
        statusRef.addValueEventListener(statusListener);
    }

    /** Follows the SOS's status node (as SosStep2Activity does): each change reads the SOS again for its acknowledger. */
    private final ValueEventListener statusListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The status value itself is not read. Only the SOS detail decides what shows.
            showAcknowledgement();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private void showAcknowledgement() {
        new ApiRequest<>(ApiUrls.SOS_DETAIL_URL + sosId, null, Request.Method.GET, new ResponseCallback<SosResponseModel>() {
            @Override
            public void onSuccess(SosResponseModel response) {
                // Nothing changes until the detail names an acknowledger. A failed or non-1 reply
                // leaves the view as it was.
                if (response.getSts() == 1 && response.getData() != null && response.getData().getAcknowledger() != null) {
                    TextView ack = findViewById(R.id.acknowledgeTextView);
                    ack.setText(getString(R.string.sos_acknowledged_by, response.getData().getAcknowledger().getName()));
                    ack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, SosResponseModel.class).execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Response response) {
        // Only the cancel event for this SOS closes the screen. Other ids and codes are ignored.
        if (response.getSts() == 2022 && response.getMsg() != null && response.getMsg().equals(sosId)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both the bus and the database listener hold this screen until they are removed here.
        EventBus.getDefault().unregister(this);
        statusRef.removeEventListener(statusListener);
        super.onDestroy();
    }
}
