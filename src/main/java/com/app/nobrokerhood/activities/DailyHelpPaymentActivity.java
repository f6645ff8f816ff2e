/*
 * Shows the payment options for one service by placing a ServicePaymentOptionFragment inside this
 * screen. onCreate reads the "service_id" and "person_name" extras into fields first, because the
 * title set in setupViews and the fragment arguments built in loadPaymentFragment both read those
 * fields. The back button and the system back key both go through onBackPressed.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.ServicePaymentOptionFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

/**
 * to handle the payment options for a user
 */
public class DailyHelpPaymentActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * Null unless the launching intent carries "service_id"; an empty value is treated like a
     * missing one when the fragment is built.
     */
    private String serviceId;
    private String personName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_help_payment);

        // Must run before the two calls below, since both read serviceId and personName.
        readIntentExtras();
        setupViews();
        loadPaymentFragment();
    }

    /**
     * Load the payment fragment
     */
    private void loadPaymentFragment() {
        try {
            Fragment paymentFragment = new ServicePaymentOptionFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Arguments are attached only when a service id is present, so without one the
            // fragment receives no arguments at all, not even "person_name".
            if (!TextUtils.isEmpty(serviceId)) {
                Bundle paymentBundle = new Bundle();
                paymentBundle.putString("service_id", serviceId);
                paymentBundle.putString("person_name", personName);
                paymentFragment.setArguments(paymentBundle);
            }

            // Uses add, so each call to this method puts another fragment into the
            // fragment_pay_now container.
            fragmentTransaction.add(R.id.fragment_pay_now, paymentFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            // Any failure while building or committing is only logged, and the screen stays
            // without a payment fragment.
            Logger.logException(e);
        }
    }

    /**
     * Read the data provided by the calling activity
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("service_id")) {
                serviceId = intent.getStringExtra("service_id");
            }
            if (intent.hasExtra("person_name")) {
                personName = intent.getStringExtra("person_name");
            }
        }
    }


    /**
     * Setup the views
     */
    private void setupViews() {
        findViewById(R.id.back_button).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title);
        String nameStr = AppUtils.capitalizeWords(personName);
        // The title is the payment_details string, a single space, then the name as returned by
        // AppUtils.capitalizeWords.
        textView.setText(getString(R.string.payment_details) + " " + nameStr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while some view holds focus hides the soft keyboard first; the event is still
        // passed on, so taps reach their views as usual.
        if (getCurrentFocus() != null) {
            AppUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the header back button is handled, and it behaves exactly like the system back
            // key.
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }
}
