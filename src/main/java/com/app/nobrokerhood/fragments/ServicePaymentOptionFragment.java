/*
 * Collects a payment amount, a payment reason picked from a popup list and an optional comment. It
 * then either opens UpiPaymentFragment or records a cash payment through ApiService. onViewCreated
 * binds the views, reads the service_id and person_name arguments, and attaches the text watchers
 * and the popup click in that order. The pay button runs validateInput, which also stores the
 * trimmed amount in a field that openPayNowFragment and onResult read later. The checked radio
 * button sets the pay button's label and picks the path onClick takes. onResult acts only for
 * cash, logging an analytics event, showing a toast and closing the host activity.
 */
package com.app.nobrokerhood.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ServiceTransactionHistoryActivity;
import com.app.nobrokerhood.adapters.PopUpAdapter;
import com.app.nobrokerhood.common.RadioGroupManager;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as its own click listener, API result callback and popup item callback, so the views,
 * ApiService and PopUpAdapter all call back into this one instance.
 */
public class ServicePaymentOptionFragment extends BaseFragment implements View.OnClickListener, ApiService.ResultCallback, ItemActionCallback<Object> {


    /**
     * amount is written only in validateInput, so it is null until the pay button has been pressed
     * once with text in the field. serviceId stays null when the argument is absent, while
     * personName keeps its empty default.
     */
    private String amount, serviceId, personName = "";

    private View upiLayout;

    private TextInputEditText amountInput, commentInput;

    private TextInputLayout amountLayout;

    private TextInputLayout commentLayout;

    private RadioButton upiRadio;

    private RadioButton cashRadio;

    private View cashPaymentLayout;

    private Button payButton;

    private LinearLayout viewTransactionLayout;

    private HintSpinnerView paymentDetailsSpinner;

    /**
     * Holds only the most recently shown popup; each showOptionsPopup call replaces it, so
     * dismissPopup closes just that one.
     */
    private PopupWindow popupWindow;

    /**
     * Refilled in bindViews from stored JSON; if parsing fails it keeps the empty list assigned
     * here and the popup shows no options.
     */
    private List<String> paymentOptions = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_daily_help_payment_option, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because the watcher and click setup below dereference the bound
        // views and would throw on null fields otherwise.
        bindViews(view);
        readArguments();
        setupTextWatchers();
        setupPaymentDetailsClick();
    }

    private void dismissPopup() {
        // The popup exists only after the payment-details field has been tapped, so the null check
        // covers selections before that.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Opens UPI fragment to making payment
     *
     * @param amount Amount to be paid
     */
    private void openPayNowFragment(String amount, String paymentDesc) {

        Fragment fragment = new UpiPaymentFragment();
        try {

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("Amount", amount);
            // service_id and payment_desc are added only when a service id was passed in, so
            // without one the UPI fragment gets just the amount and the description is dropped.
            if (!TextUtils.isEmpty(serviceId)) {
                bundle.putString("service_id", serviceId);
                bundle.putString("payment_desc", paymentDesc);
                fragment.setArguments(bundle);
            }

            fragment.setArguments(bundle);

            // Hiding instead of replacing keeps this fragment's entered values, and the back stack
            // entry lets Back remove the UPI fragment and show this one again.
            transaction.hide(this);
            transaction.add(R.id.fragment_pay_now, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            // Any exception, such as the fragment no longer being attached to an activity, is
            // logged and no navigation happens.
            Logger.logException(e);
        }
    }

    /**
     * Read arguments sent by caller
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is read only when present, so missing arguments leave the field defaults
            // untouched.
            if (bundle.containsKey("service_id")) {
                serviceId = bundle.getString("service_id");
            }
            if (bundle.containsKey("person_name")) {
                personName = bundle.getString("person_name");
            }
        }
    }

    private void setupPaymentDetailsClick() {
        try {
            // The click goes on the spinner's inner text field, so tapping it opens the option
            // list instead of starting text entry.
            paymentDetailsSpinner.getTextInputEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsPopup(v, paymentOptions);
                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupTextWatchers() {
        try {
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Editing the amount clears any error shown by validateInput.
                    amountLayout.setError(null);
                    amountLayout.setErrorEnabled(false);
                    // The label is updated only for non-empty text, so clearing the field keeps
                    // the last label shown.
                    if (!TextUtils.isEmpty(s)) {
                        if (upiRadio.isChecked()) {
                            updatePayButtonText(false);
                        } else if (cashRadio.isChecked()) {
                            updatePayButtonText(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // onItemAction writes the chosen option into this field, which fires this watcher and
            // clears the "please select" error.
            paymentDetailsSpinner.getTextInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    paymentDetailsSpinner.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            commentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    commentLayout.setError(null);
                    commentLayout.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void bindViews(View view) {
        amountLayout = view.findViewById(R.id.input_layout_amount);
        amountInput = view.findViewById(R.id.editText_amount);
        commentInput = view.findViewById(R.id.editText_comment);
        upiLayout = view.findViewById(R.id.cl_upi_payment);
        upiRadio = view.findViewById(R.id.rb_upi);
        cashPaymentLayout = view.findViewById(R.id.cl_cash_payment);
        cashRadio = view.findViewById(R.id.rb_cash_payment);
        payButton = view.findViewById(R.id.button_make_upi_payment);
        viewTransactionLayout = view.findViewById(R.id.ll_view_transaction);
        commentLayout = view.findViewById(R.id.input_layout_comment);
        paymentDetailsSpinner = view.findViewById(R.id.hint_spinner_payment_details);
        // Starts from the root layout so that touching anything outside an EditText hides the
        // keyboard.
        setupHideKeyboardOnTouch(view.findViewById(R.id.constraintMain));

        payButton.setOnClickListener(this);
        upiLayout.setOnClickListener(this);
        cashPaymentLayout.setOnClickListener(this);
        cashRadio.setOnClickListener(this);
        upiRadio.setOnClickListener(this);
        viewTransactionLayout.setOnClickListener(this);

        RadioGroupManager radioGroupManager = new RadioGroupManager();
        // upiRadio is checked after grouping, so UPI is the default payment mode whenever the view
        // is created.
        radioGroupManager.addButtons(upiRadio, cashRadio);
        upiRadio.setChecked(true);

        // Reads the option list saved in preferences, falling back to the list from
        // AppUtils.loadPaymentReasons when none is stored.
        String paymentOptionsJson = PreferenceStore.getInstance().getString(getActivity(), "payNowServiceOptions", AppUtils.getInstance().loadPaymentReasons());
        try {
            JSONArray array = new JSONArray(paymentOptionsJson);
            com.google.android.gms.common.util.ArrayUtils.concat(new JSONArray[]{array});
            paymentOptions = new ArrayList<>();
            // The array is copied in reverse, and the popup's reversed layout flips it back:
            // ["A","B","C"] becomes list [C,B,A], which displays top to bottom as A, B, C.
            for (int i = array.length() - 1; i >= 0; i--) {
                paymentOptions.add(array.getString(i));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private boolean validateInput(String commentText) {
        // Every check runs even after one fails, so all invalid fields show their errors at the
        // same time.
        boolean result = true;


        if (TextUtils.isEmpty(amountInput.getText())) {
            amountLayout.setError(getString(R.string.please_enter_amount));
            result = false;
        }

        if (!TextUtils.isEmpty(amountInput.getText())) {
            amount = amountInput.getText().toString().trim();
            // The exact text "0" and text that is not a number, such as a lone ".", are rejected
            // here. The limit below compares the parsed value, so 100000 passes and 100000.5 fails.
            float value;
            try {
                value = Float.parseFloat(amount);
            } catch (NumberFormatException e) {
                value = Float.NaN;
            }
            if ("0".equalsIgnoreCase(amount) || Float.isNaN(value)) {
                amountLayout.setError(getString(R.string.invalid_amount));
                result = false;
            } else if (value > 100000) {
                amountLayout.setError(getString(R.string.amount_should_be_less));
                result = false;
            }
        }

        // An empty payment-details field means no option has been picked from the popup.
        if (TextUtils.isEmpty(paymentDetailsSpinner.getText())) {
            paymentDetailsSpinner.setError(getString(R.string.please_select_option));
            result = false;
        }


        // commentText already carries the " - " prefix added in onClick, so a 447-character
        // comment becomes 450 and passes, while 448 becomes 451 and fails.
        if (commentText.length() > 450) {
            commentLayout.setError(getString(R.string.error_long_desc));
            result = false;
        }

        return result;
    }

    private void showOptionsPopup(View anchorView, List<String> options) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.layout_popup_list, null);
            // The anchor given here is only a placeholder content view; setContentView below swaps
            // in the inflated list before showing.
            popupWindow = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RecyclerView rvOptions = popupView.findViewById(R.id.recycler_view_pop_up);
            PopUpAdapter popUpAdapter = new com.app.nobrokerhood.adapters.PopUpAdapter(options, getActivity());
            rvOptions.setItemAnimator(new DefaultItemAnimator());
            // The reversed vertical layout puts position 0 at the bottom, which undoes the
            // reversal done in bindViews.
            rvOptions.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
            // Selecting a row calls onItemAction, which fills the spinner and dismisses this
            // popup.
            popUpAdapter.setListener(this);
            rvOptions.setAdapter(popUpAdapter);
            popupWindow.setContentView(popupView);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_corner_white));
            popupWindow.setElevation(2f);
            // Outside-touchable, so tapping elsewhere closes the popup without a selection.
            popupWindow.setOutsideTouchable(true);
            // Matches the popup width to the payment-details spinner so the list lines up under
            // it.
            int popupWidth = paymentDetailsSpinner.getWidth();
            popupWindow.setWidth(popupWidth);

            popupWindow.showAsDropDown(anchorView);
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    private void updatePayButtonText(boolean isCashPayment) {
        // With no amount entered the label is left as it is.
        if (!TextUtils.isEmpty(amountInput.getText())) {
            String amount = amountInput.getText().toString().trim();
            if (!isCashPayment) {
                try {
                    // Shows the formatted amount for UPI, while cash uses a fixed label even when
                    // the text is not yet a number.
                    payButton.setText("Pay " + CurrencyFormatter.formatRupees(
                            Float.parseFloat(amount), true));
                } catch (NumberFormatException e) {
                    // Text that is not yet a number, such as a lone ".", keeps the current label.
                }
            } else {
                payButton.setText("Record Cash Payment");
            }
        }
    }

    @Override
    public void onItemAction(Object item, View view, int position) {
        if (paymentDetailsSpinner != null) {
            // toString of the adapter item becomes the payment reason that onClick later reads
            // into the description.
            paymentDetailsSpinner.setText(item.toString());
        }
        dismissPopup();
    }

    public void setupHideKeyboardOnTouch(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons and radio rows still
                    // receive their clicks.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboardOnTouch(innerView);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_make_upi_payment:
                String comment;
                // The comment is prefixed only when one was entered, so an empty comment adds
                // nothing to the description.
                if (TextUtils.isEmpty(commentInput.getText())) {
                    comment = "";
                } else {
                    comment = " - " + commentInput.getText().toString().trim();
                }
                if (validateInput(comment)) {
                    // For example, reason "Salary" with comment "advance" gives "Salary -
                    // advance".
                    String paymentDesc = paymentDetailsSpinner.getText().trim() + comment;
                    if (upiRadio.isChecked()) {
                        // Passes the amount field that validateInput just set from the trimmed
                        // input.
                        openPayNowFragment(amount, paymentDesc);
                    } else if (cashRadio.isChecked()) {
                        // The result arrives at onResult, which finishes the activity after a
                        // successful cash record.
                        new ApiService(getActivity(), this, "CashPayment").createServicePayment(getActivity(), ApiUrls.PaymentMode.CASH.toString(), amount, paymentDesc
                                , serviceId, getFragmentManager());
                    }
                }
                break;
            case R.id.cl_upi_payment:
                // Tapping the surrounding row checks the radio and updates the label, just as
                // tapping the radio itself does.
                upiRadio.setChecked(true);
                updatePayButtonText(false);
                break;
            case R.id.cl_cash_payment:
                cashRadio.setChecked(true);
                updatePayButtonText(true);
                break;

            case R.id.rb_cash_payment:
                updatePayButtonText(true);
                break;

            case R.id.rb_upi:
                updatePayButtonText(false);
                break;

            case R.id.ll_view_transaction:
                // serviceId and personName are the values read from the arguments; serviceId may
                // be null if none was passed.
                Intent intent = new Intent(getActivity(), ServiceTransactionHistoryActivity.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("person_name", personName);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResult(Object result, String apiTag) {
        try {
            // apiTag is not checked; the cash radio state decides whether the result is treated as
            // a recorded cash payment.
            if (cashRadio.isChecked()) {
                HashMap<String, String> eventPrams = new HashMap<>();
                eventPrams.put("amount", amount);
                eventPrams.put("serviceId", serviceId);
                AppUtils.getInstance().logAnalyticsEvent("ServicePayment", "paidViaCash", eventPrams);
                AppUtils.getInstance().showGreenToast("Cash Payment Recorded", getActivity());
                // Closes the host activity, removing this fragment along with it, once the cash
                // payment is recorded.
                getActivity().finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
