/*
 * Edits the intercom (IVR) number of the selected apartment. onCreate sets the country picker from
 * the society default or the stored number and fills the phone field; a text watcher keeps the
 * clear button in step with the field. Save checks the length for the chosen country and launches
 * OTP verification for the new number. onActivityResult then posts the verified number to
 * SAVE_INTERCOM, refreshes user data and finishes. Clearing a stored number and saving sends
 * "0000000000", which the screen treats as no number. The test row triggers a test IVR call only
 * when the field matches the saved number.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

public class MobileIntercomActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView clearButton;
    EditText phoneEditText;
    private LinearLayout testLayout;
    private CountryCodePicker countryPicker;
    Button saveButton;
    /**
     * Taken once in onCreate; the test and same-number checks compare against this snapshot.
     */
    private Apartment selectedApartment = null;
    /**
     * Stays empty when the apartment has no intercom or holds "0000000000"; saving an empty field
     * removes the number only when this is set.
     */
    private String currentIntercom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // superView is inherited from the base activity and is pointed at the root content frame.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_mobile_intercom);

        selectedApartment = AppUtils.getInstance().getSelectedApartment();
        titleText = findViewById(R.id.toolbarTitleText);
        clearButton = findViewById(R.id.clear_button);

        titleText.setText(getResources().getString(R.string.mobile_intercom));
        countryPicker = findViewById(R.id.ccp);

        countryPicker.setCcpClickable(false);
        countryPicker.showArrow(false);
        String defaultCode = AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode();
        // An empty society code falls back to 91; otherwise it is parsed, so "44" selects code 44.
        int defaultCountryCode = TextUtils.isEmpty(defaultCode) ? 91: Integer.valueOf(defaultCode);
        countryPicker.setCountryForPhoneCode(defaultCountryCode);
        countryPicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());

        AppUtils.getInstance().lockCountryCodeForIndia(countryPicker);


        phoneEditText = findViewById(R.id.numberEditText);

        AppUtils.getInstance().setupPhoneInput(phoneEditText,countryPicker,countryPicker.getSelectedCountryCode());

        if (selectedApartment != null && selectedApartment.getIntercom() != null) {

            // The all-zeros value is shown as an empty field and leaves currentIntercom empty.
            if(selectedApartment.getIntercom().equals("0000000000"))
                phoneEditText.setText("");
            else {
                currentIntercom = selectedApartment.getIntercom();
                // The field gets the number with its prefix stripped, and the picker is switched
                // to the stored number's country code, overriding the society default.
                phoneEditText.setText("" + AppUtils.getInstance().stripPhonePrefix(currentIntercom));
                phoneEditText.setSelection(phoneEditText.getText().length());
                countryPicker.setCountryForPhoneCode(Integer.parseInt(AppUtils.getInstance().getCountryCode(currentIntercom)));
            }

            // Hides the keyboard after a 200 ms delay, and only when the apartment has an intercom
            // value.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideKeyboardIfFocused(MobileIntercomActivity.this);
                }
            }, 200);
        }

        // Sets the clear button's starting state; the text watcher only reacts to later edits.
        if (TextUtils.isEmpty(phoneEditText.getText())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        clearButton.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = findViewById(R.id.intercomSave);
        saveButton.setOnClickListener(this);

        testLayout = findViewById(R.id.testLinearLayout);
        testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedApartment != null) {
                    // The test is refused when nothing is saved or the field is empty. It is also
                    // refused when the saved number, after stripPhonePrefix, differs from the
                    // field text, so an unsaved edit cannot be tested.
                    if (TextUtils.isEmpty(selectedApartment.getIntercom()) || selectedApartment.getIntercom().equals("0000000000") || TextUtils.isEmpty(phoneEditText.getText().toString())) {
                        AppUtils.getInstance().showToast(getString(R.string.toast_save_ivr_number), MobileIntercomActivity.this);
                    } else {
                        //check if both saved and current ivr number is same
                        if (!TextUtils.isEmpty(selectedApartment.getIntercom()) && !TextUtils.isEmpty(phoneEditText.getText().toString()) && !AppUtils.getInstance().stripPhonePrefix(selectedApartment.getIntercom()).equalsIgnoreCase(phoneEditText.getText().toString())) {
                            AppUtils.getInstance().showToast(getString(R.string.toast_save_ivr_number), MobileIntercomActivity.this);
                        } else {
                            sendTestIvrCall();
                        }
                    }

                }
            }
        });

        applyCardBackground();
        setupPhoneTextWatcher();

    }

    private void applyCardBackground() {
        GradientDrawable background = AppUtils.getInstance().createBorderedDrawable(MobileIntercomActivity.this, R.color.white, R.color.green);
        testLayout.setBackgroundDrawable(background);
    }

    /**
     * Posts to TEST_IVR with the apartment id read again from AppUtils, leaving the id out when it
     * is missing. A response status other than 1 is only logged, and network errors are ignored.
     */
    private void sendTestIvrCall() {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {
                if (data.getSts() == 1) {
                    if (selectedApartment != null && selectedApartment.getIntercom() != null)
                        AppUtils.getInstance().showGreenToast("Test IVR is successfully triggered to " + selectedApartment.getIntercom(), MobileIntercomActivity.this);

                    Logger.error(DoorBaseActivity.TAG, "=============IVR call success===========");
                } else {
                    Logger.error(DoorBaseActivity.TAG, "=============IVR call failed ===========");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();

        Apartment apartment = AppUtils.getInstance().getSelectedApartment();

        if (apartment != null && apartment.getId() != null) {
            params.put("id", apartment.getId());
        }
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.TEST_IVR, params, Request.Method.POST, responseCallback, Response.class);
        request.execute("Please wait...",getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The save runs only when the returned activity reports result code 28645 with an
        // ivrNumber extra; the request code is not checked.
        if (resultCode == 28645 && data!=null){
            if(data!=null && data.hasExtra("ivrNumber")){
                saveIntercomNumber(data.getStringExtra("ivrNumber"));

            }
        }
    }
    /**
     * apartmentId is sent as an empty string when there is no apartment id. When the status is 1,
     * user data is refreshed, and only in that callback is the cached apartment updated and the
     * screen finished.
     */
    private void saveIntercomNumber(String intercomNumber) {
        Logger.error("jdoe","saveIntercomNumber");
        Map<String, String> params = new HashMap<>();

        Apartment apartment = AppUtils.getInstance().getSelectedApartment();
        if(apartment!=null &&  !TextUtils.isEmpty(apartment.getId()))
            params.put("apartmentId", apartment.getId());
        else
            params.put("apartmentId", "");

        // Only numbers outside country code 91 send the stored user's email.
        if(!countryPicker.getSelectedCountryCode().equalsIgnoreCase("91"))
            params.put("emailId", AppUtils.getInstance().getStoredUser(this).getPerson().getEmail());
        params.put("phone", ""+AppUtils.getInstance().formatPhoneNumber(intercomNumber,countryPicker.getSelectedCountryCode()));
        Logger.error("jdoe", "saveIntercomNumber params " + params);

        /* params list
         * apartmentId
         * emailId
         * phone
         * */
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response apartment) {
                try {
                    Logger.error("jdoe", "saveIntercomNumber response " + apartment);
                    if (apartment.getSts() == 1) {
                        ContactUpdateListener contactListener = new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {

                                // Only a literal "+91 " prefix is removed before caching, so "+91
                                // 9876543210" is stored as "9876543210" and other prefixes stay.
                                DoorAppController.getInstance().getApartment().setIntercom(intercomNumber.replace("+91 ", ""));

                                // Saving the all-zeros value shows the removed toast; any other
                                // number shows the changed toast.
                                if (intercomNumber.equals("0000000000")) {
                                    AppUtils.getInstance().showGreenToast(MobileIntercomActivity.this.getString(R.string.toast_ivr_removed), MobileIntercomActivity.this);
                                } else {
                                    AppUtils.getInstance().showGreenToast(MobileIntercomActivity.this.getString(R.string.toast_ivr_changed), MobileIntercomActivity.this);
                                }
                                MobileIntercomActivity.this.finish();
                            }
                        };

                        AppUtils.getInstance().refreshUserData(MobileIntercomActivity.this, contactListener);

                    } else {
                        // A failure status shows the server message only when one is present;
                        // otherwise nothing is shown.
                        if (apartment != null && apartment.getMsg() != null && apartment.getMsg().length() > 0)
                            AppUtils.getInstance().showToast(apartment.getMsg(), MobileIntercomActivity.this);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Logger.error("jdoe", "loginUser params "+ params);
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.SAVE_INTERCOM, params, Request.Method.POST, responseCallback, Response.class);
        request.execute("Please wait...",getSupportFragmentManager());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.clear_button:
                phoneEditText.setText("");
                break;


            case R.id.intercomSave:


                // Valid when the code is 91 and the trimmed text is exactly 10 characters, or any
                // other code with more than 8. For example, 9 digits pass under code 44 but fail
                // under 91.
                if ((countryPicker.getSelectedCountryCode().equalsIgnoreCase("91")  && phoneEditText.getText().toString().trim().length() == 10) || ( !countryPicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneEditText.getText().toString().trim().length()>8)) {

                    // The raw stored intercom is compared with the trimmed field text, and an
                    // unchanged number is rejected before any OTP is sent.
                    if (selectedApartment != null && selectedApartment.getIntercom()!= null && selectedApartment.getIntercom().equalsIgnoreCase(phoneEditText.getText().toString().trim())) {

                        AppUtils.getInstance().showToast(getResources().getString(R.string.ivr_same_as_old), MobileIntercomActivity.this);


                    }
                    else {
                        // The full number goes to OTP verification with request code 18645; saving
                        // waits for onActivityResult.
                        String fullPhoneNumber = AppUtils.getInstance().formatPhoneNumber(phoneEditText.getText().toString().trim(), countryPicker.getSelectedCountryCode());
                        OTPVerificationActivity.launch(
                                this,
                                OTPVerificationActivity.OtpType.CHANGE_IVR,
                                fullPhoneNumber,
                                18645
                        );
                    }

                } else {
                    // An empty field with a stored number saves the all-zeros value directly,
                    // without OTP; any other invalid input only shows a toast.
                    if (phoneEditText.getText().toString().trim().length() == 0 && !TextUtils.isEmpty(currentIntercom)) {
                        saveIntercomNumber("0000000000");
                    } else {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.please_enter_10_digit_phone_number), MobileIntercomActivity.this);
                    }
                }
                break;
        }
    }

    private void setupPhoneTextWatcher() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
}
