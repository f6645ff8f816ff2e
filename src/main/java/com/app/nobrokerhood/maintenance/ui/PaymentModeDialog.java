/*
 * Bottom sheet that asks the payer to choose between UPI and online payment for a given amount and
 * reports the choice to a listener. The constructor sets the layout so that setupViews, run from
 * onCreate, can look up the views; tapping an option row checks its radio button, UPI starts
 * checked, and the pay button dismisses the sheet before calling the listener. A warning banner's
 * text and visibility come from stored preferences.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.common.RadioGroupManager;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;

public class PaymentModeDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {

    public enum PaymentMethod {
        UPI,
        ONLINE
    }

    public interface PaymentMethodListener {
        void onPaymentMethodSelected(PaymentMethod method);
    }

    private View upiOption;
    private View netBankingOption;
    private ImageView closeButton;
    private RadioButton upiRadio;
    private RadioButton netBankingRadio;
    private Button payButton;
    private LinearLayout warningLayout;
    private TextView upiWarningView;

    private PaymentMethodListener listener;
    private float amount;

    public PaymentModeDialog(Context context, float amount) {
        super(context);
        setContentView(R.layout.dialog_payment_mode);
        this.amount = amount;
    }

    private void setupViews() {
        upiOption = findViewById(R.id.cl_upi);
        netBankingOption = findViewById(R.id.cl_net_banking);
        closeButton = findViewById(R.id.iv_close);
        upiRadio = findViewById(R.id.rb_upi);
        netBankingRadio = findViewById(R.id.rb_net_banking);
        payButton = findViewById(R.id.btn_pay);
        warningLayout = findViewById(R.id.ll_payment_warning);
        upiWarningView = findViewById(R.id.tv_upi_warning);
        // The button label is "Pay " followed by the amount formatted by CurrencyFormatter.
        payButton.setText("Pay " + CurrencyFormatter.formatRupees(amount, true));

        // Setup click listeners for options
        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == upiOption) {
                    upiRadio.setChecked(true);
                } else if (v == netBankingOption) {
                    netBankingRadio.setChecked(true);
                }
            }
        };

        upiOption.setOnClickListener(optionClickListener);
        netBankingOption.setOnClickListener(optionClickListener);

        // Add radio buttons to RadioGroupManager
        RadioGroupManager radioGroupManager = new RadioGroupManager();
        radioGroupManager.addButtons(upiRadio, netBankingRadio);

        // Set UPI as default checked
        upiRadio.setChecked(true);

        // Setup close button
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });

        // Setup pay button
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The sheet is dismissed even with no listener set; any state other than UPI
                // checked is reported as ONLINE.
                dismiss();
                if (listener != null) {
                    if (upiRadio.isChecked()) {
                        listener.onPaymentMethodSelected(PaymentMethod.UPI);
                    } else {
                        listener.onPaymentMethodSelected(PaymentMethod.ONLINE);
                    }
                }
            }
        });
        // The message falls back to the low-success-rate string when no preference is stored.
        upiWarningView.setText(PreferenceStore.getInstance().getString(getContext(),"payment_warning_message",getContext().getString(R.string.low_success_rate)));
        // The flag is stored as a string and Boolean.valueOf is true only for "true" in any letter
        // case, so a missing key shows the warning and any other stored text hides it.
        if(Boolean.valueOf(PreferenceStore.getInstance().getString(getContext(),"payment_warning_enable","true"))){
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            warningLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();

    }

    /**
     * Can be set any time before the pay tap, since the listener is read only when the button is
     * clicked.
     */
    public void setListener(PaymentMethodListener listener) {
        this.listener = listener;
    }
}
