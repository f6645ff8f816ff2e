/*
 * Runs the second SOS screen: it shows the chosen emergency, counts down and, unless the user
 * cancels first, posts an SOS request, then waits for a guard to acknowledge it. The emergency key
 * from the launching intent picks the icon, the label and the emergencyType code that requestSos
 * sends. The countdown started in onResume calls requestSos near its end. A successful reply
 * stores sosId, and listenForAcknowledgement, showAcknowledgement and dismissSos build their paths
 * and URLs from it. A Firebase listener on the SOS status node triggers a detail fetch once the
 * status reads ACKNOWLEDGED, and onDestroy removes that listener.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SosResponseModel;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class SosStep2Activity extends ScreenshotFeedbackActivity {

    /**
     * Key read from the sosKey intent extra; the default empty value matches no case in
     * showEmergencyType.
     */
    private String sosType = "";
    /**
     * Server code for the emergency, set by showEmergencyType and sent as the emergencyType
     * parameter; it stays empty when sosType matches no known key.
     */
    private String emergencyType = "";
    /**
     * Id returned by a successful SOS request; the dismiss URL, the detail URL and the Firebase
     * status path all append it, so it is empty until requestSos succeeds.
     */
    private String sosId = "";
    private ImageView emergencyTypeImageView, acknowledgeImageView;
    private TextView emergencyTypeTextView, cancelAlertTextView, countDownTextView, dismissTextView, guardNameTextView,
            acknowledgeTextView, helpReachingTextView;
    private ProgressBar acknowledgeProgressBar;
    /**
     * Set when the request call gets a reply of any status, so countdown ends after that reply
     * skip sending another request.
     */
    private boolean sosRequested = false;
    private RelativeLayout greyCardLayout;
    private Animation scaleUpAnimation;
    private RelativeLayout greyCardLayout2 ;
    private CountDownTimer countDownTimer;
    /**
     * Wall-clock time of the last onStop; zero means the screen has not stopped yet, so onResume
     * starts the full countdown.
     */
    private long stoppedAtMillis;
    /**
     * Time left at the last timer tick, used to continue the countdown after a short stop.
     */
    private long remainingMillis = 7000L;
    /**
     * Status node and its listener, kept so onDestroy can detach the listener; both stay null if
     * listening never started.
     */
    private DatabaseReference sosStatusRef;
    private ValueEventListener sosStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_step2);
        sosRequested = false ;
        countDownTextView = findViewById(R.id.countDownTextView);
        emergencyTypeTextView = findViewById(R.id.emergencyTypeTextView);
        guardNameTextView = findViewById(R.id.guardNameTextView);
        emergencyTypeImageView = findViewById(R.id.emergencyTypeImageView);
        cancelAlertTextView = findViewById(R.id.cancelAlertTextView);
        acknowledgeImageView = findViewById(R.id.acknowledgeImageView);
        cancelAlertTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the screen to close, so the timer is cancelled as well to
                // stop a later tick from sending the SOS; countDownTimer is set in onResume, which
                // runs before any click can arrive.
                finish();
                countDownTimer.cancel();
            }
        });
        // The enclosing layout cancels in the same way as the cancel text.
        findViewById(R.id.cancelAlertRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                countDownTimer.cancel();
            }
        });
        dismissTextView = findViewById(R.id.dismissTextView);
        dismissTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSos();
            }
        });
        acknowledgeTextView = findViewById(R.id.acknowledgeTextView);
        helpReachingTextView = findViewById(R.id.helpReachingTextView);

        // Blinking effect for the help-reaching text: it fades in over 300 ms and back out,
        // repeating without end.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        helpReachingTextView.startAnimation(anim);
        // showEmergencyType reads sosType, so the extra has to be stored before that call.
        if (getIntent() != null) {
            if (getIntent().hasExtra("sosKey")) {
                this.sosType = getIntent().getStringExtra("sosKey");
            }
        }

        showEmergencyType();
        acknowledgeProgressBar = findViewById(R.id.acknowledgeProgress);
        greyCardLayout = findViewById(R.id.greyCardRelativeLayout);
        greyCardLayout2 = findViewById(R.id.greyCardRelativeLayout2) ;
        ImageView imageView = findViewById(R.id.animateImageView);
        scaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        imageView.startAnimation(scaleUpAnimation);

        TextView tv_society_security = (TextView) findViewById(R.id.tv_society_security);
        LinearLayout ll_family_members = (LinearLayout) findViewById(R.id.ll_family_members);

        // Commercial societies hide the family members row and label the guards as organization
        // security instead of society security.
        if (AppUtils.isCurrentSocietyCommercial()){
            ll_family_members.setVisibility(View.GONE);
            tv_society_security.setText(getString(R.string.organization_security));
        }else{
            ll_family_members.setVisibility(View.VISIBLE);
            tv_society_security.setText(getString(R.string.society_security));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long remainingTime = 7000L;
        // Continue the countdown if the screen was stopped less than 5 seconds ago
        if (stoppedAtMillis != 0) {
            long elapsedMillis = System.currentTimeMillis() - stoppedAtMillis;
            Log.e("", "");
            // A return within 5 seconds resumes from where the countdown stood, using the time
            // left at the last tick. A longer absence restarts the full 7000 ms.
            if (elapsedMillis < 5000L) {
                remainingTime = remainingMillis;
            }
        }

        // A new timer is made on every resume because onStop cancels the old one. A timer still
        // running after a pause without a stop is cancelled first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer ticks every 1000 ms and is started at once, so the first tick arrives right
        // after resume.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                // The shown number is whole seconds left minus one: with 4500 ms left, 4500 / 1000
                // = 4 and 4 - 1 = 3 is shown. Once 1000 to 1999 ms remain the value is 0, so the
                // grey card is swapped for the second card and the request is sent.
                long timerTime = millisUntilFinished / 1000;
                int timerTimeInSeconds = (int) timerTime - 1;
                if (timerTimeInSeconds == 0) {
                    greyCardLayout.setVisibility(View.GONE);
                    greyCardLayout2.setVisibility(View.VISIBLE);
                    // requestSos returns at once if an earlier request already got a reply, so a
                    // countdown restarted after a long stop does not send a second SOS.
                    requestSos();
                } else {
                    countDownTextView.setText(timerTimeInSeconds+"");
                    Log.e(DoorBaseActivity.TAG, "timer tick : " + timerTime);
                }
            }

            @Override
            public void onFinish() {
                Log.e(DoorBaseActivity.TAG, "timer finished");
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Recorded after cancelling so onResume can measure how long the screen was away.
        stoppedAtMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are set together only when listening started, so either being null means there is
        // nothing to detach.
        if (sosStatusRef != null && sosStatusListener != null) {
            sosStatusRef.removeEventListener(sosStatusListener);
        }
    }

    /**
     * Posts to the dismiss URL for the stored sosId with no body parameters. On status 1 it shows
     * the server message, or a default text when that is empty, and closes the screen; on any
     * other status it shows the server message or a generic error and stays open.
     */
    private void dismissSos() {
        ResponseCallback<Response> dismissSosCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getSts() == 1) {
                     if (!TextUtils.isEmpty(response.getMsg())) {
                        AppUtils.getInstance().showGreenToast(response.getMsg(), SosStep2Activity.this);
                    } else {
                        AppUtils.getInstance().showGreenToast("SOS Dismissed. Security Has Been Notified", SosStep2Activity.this);
                    }
                    finish();
                } else {
                    if (response.getMsg() != null && response.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(response.getMsg(), SosStep2Activity.this);
                    else
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), SosStep2Activity.this);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };
        String url = ApiUrls.SOS_DISMISS_URL + sosId;
        new ApiRequest<>(url, null, Request.Method.POST, dismissSosCallback, Response.class).execute("Please wait...", getSupportFragmentManager());
    }

    /**
     * Fetches the SOS details and, only when the status is 1 and an acknowledger is present, shows
     * the guard name tagged as Security, hides the progress bar and reveals the acknowledgement
     * views. The Firebase listener calls this each time it reads ACKNOWLEDGED, so each such update
     * makes a fresh request.
     */
    private void showAcknowledgement() {
        ResponseCallback<SosResponseModel> acknowledgeCallback = new ResponseCallback<SosResponseModel>() {
            @Override
            public void onSuccess(SosResponseModel sosResponseModel) {
                if (sosResponseModel.getSts() == 1) {
                    if (sosResponseModel.getData().getAcknowledger() != null) {
                        acknowledgeTextView.setVisibility(View.VISIBLE);
                        guardNameTextView.setText(sosResponseModel.getData().getAcknowledger().getName() + "\n(Security)");
                        acknowledgeProgressBar.setVisibility(View.GONE);
                        helpReachingTextView.setVisibility(View.VISIBLE);
                        acknowledgeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (sosResponseModel.getMsg() != null && sosResponseModel.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(sosResponseModel.getMsg(), SosStep2Activity.this);
                    else
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), SosStep2Activity.this);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };
        getSosDetail(acknowledgeCallback);
    }

    /**
     * GETs the detail URL for the current sosId and hands the parsed SosResponseModel to the given
     * callback, passing a Please wait... message and the fragment manager to the request.
     */
    private void getSosDetail(ResponseCallback<SosResponseModel> acknowledgeCallback) {
        String url = null;
        url = ApiUrls.SOS_DETAIL_URL + sosId;
        new ApiRequest<>(url, null, Request.Method.GET, acknowledgeCallback, SosResponseModel.class).execute("Please wait...", getSupportFragmentManager());
    }

    /**
     * Maps the intent key to an icon, a label and the emergencyType code. Keys must match exactly;
     * any other key, including the default empty string, leaves the views as laid out and
     * emergencyType empty.
     */
    private void showEmergencyType() {
        switch (sosType) {
            case "medical":
                emergencyTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_medical_health));
                emergencyTypeTextView.setText(getResources().getString(R.string.medical_health_alert));
                emergencyType = "MEDICAL_HEALTH";
                break;
            case "fire":
                emergencyTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.fire_gas_emergency));
                emergencyTypeTextView.setText(getResources().getString(R.string.fire_gas_leak_alert));
                emergencyType = "FIRE_GASLEAK";
                break;
            case "theif":
                emergencyTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_theif_other));
                emergencyTypeTextView.setText(getResources().getString(R.string.theif_other_alert));
                emergencyType = "THEFT_OTHERS";
                break;
            case "lift":
                emergencyTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_lift));
                emergencyTypeTextView.setText(getResources().getString(R.string.swiming_pool_incident));
                emergencyType = "LIFT";
                break;
            case "swimming":
                emergencyTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.swiming_incident));
                emergencyTypeTextView.setText(getResources().getString(R.string.swiming_pool_incident_alert));
                emergencyType = "SWIMMING_POOL";
                break;
        }
    }

    private void requestSos() {
        // sosRequested is set only when a reply arrives, so this guard blocks calls made after
        // that reply.
        if (sosRequested) {
            return;
        }
        Logger.error("Casey", "requestSOS");
        ResponseCallback<SosResponseModel> requestCallback = new ResponseCallback<SosResponseModel>() {
            @Override
            public void onSuccess(SosResponseModel sosResponseModel) {

                sosRequested = true;
                // Status 1 turns the cancel text into Dismiss, keeps the new id and starts
                // listening for the guard. Any other status shows the server message or a generic
                // error and closes the screen; a network error closes it without a message.
                if (sosResponseModel.getSts() == 1) {
                    cancelAlertTextView.setText("Dismiss");
                    sosId = sosResponseModel.getData().getId();
                    Logger.info("sos requested id", sosId);
                    listenForAcknowledgement();
                } else {
                    if (sosResponseModel.getMsg() != null && sosResponseModel.getMsg().length() > 0)
                        AppUtils.getInstance().showToast(sosResponseModel.getMsg(), SosStep2Activity.this);
                    else
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), SosStep2Activity.this);
                    SosStep2Activity.this.finish();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                SosStep2Activity.this.finish();
            }
        };
        String url = null;
        url = ApiUrls.SOS_REQUEST_URL;
        Map<String, String> params = new HashMap<>();

        // apartmentId is sent only when the app controller and its apartment exist; emergencyType
        // and societyId are always sent.
        if (DoorAppController.getInstance() != null) {
            if (DoorAppController.getInstance().getApartment() != null) {
                params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
            }
        }
        params.put("emergencyType", emergencyType);
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(this));
        new ApiRequest<>(url, params, Request.Method.POST, requestCallback, SosResponseModel.class).execute("Please wait...", getSupportFragmentManager());
    }


    /**
     * Attaches a listener to /society/<societyId>/sos/<sosId>/status, so it must run after sosId
     * is set. Firebase calls onDataChange with the current value on attach and again after every
     * change.
     */
    public void listenForAcknowledgement() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference dbRef;
        if (database != null) {
            dbRef = database.getReference("/society/" + AppUtils.getInstance().getSelectedSocietyId(this) + "/sos/" + sosId + "/status");
        } else {
            dbRef = null;
        }
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.error("Jordan", "onDataChange: REFRESH SERVICES");

                try {

                    Log.e(DoorBaseActivity.TAG, dataSnapshot.toString());
                    // The reference points at the status node, so its snapshots carry the key
                    // status. The value is compared without regard to case, and a missing value
                    // throws on toString; the exception is caught and logged.
                    if (dataSnapshot.getKey().equalsIgnoreCase("status")) {
                        if (dataSnapshot.getValue().toString().equalsIgnoreCase("ACKNOWLEDGED")) {
                            showAcknowledgement(); //  update will be made in this function itself
                        }

                    }

                } catch (Exception e) {
                    Logger.error("Jordan", "onDataChange: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // The reference and listener are saved only after attaching, which pairs them for removal
        // in onDestroy.
        if (dbRef != null) {
            dbRef.addValueEventListener(eventListener);
            sosStatusRef = dbRef;
            sosStatusListener = eventListener;
        }
    }
}
