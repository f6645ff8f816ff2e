/*
 * Takes a UPI ID from the user and pays a service amount by first creating a server-side payment
 * and then handing it to a UPI app. onViewCreated binds views, reads the amount, service id and
 * description arguments, lists UPI handles from stored or default config, and pre-fills a UPI ID
 * saved for this service. The pay button validates the ID and asks ApiService to create the
 * payment. The "InitiatePayment" result starts UpiPaymentHelper with the server's id, and the
 * helper's outcome callbacks report to the server under "UpdateStatus". transactionId and
 * selectedUpiId are filled along this path and reused by each later step.
 */
package com.app.nobrokerhood.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.UpiAdapter;
import com.app.nobrokerhood.models.ServicePaymentResponse;
import com.app.nobrokerhood.models.ServicePaymentResponseData;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.UpiPaymentHelper;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UpiPaymentFragment extends BaseFragment implements View.OnClickListener, UpiPaymentHelper.UpiPaymentListener, PaytmPaymentTransactionCallback, ApiService.ResultCallback {


    /**
     * The raw amount string from the arguments, default "0". It is sent to the server and the
     * helper unparsed.
     */
    private String amount;
    private TextInputEditText upiIdEditText;
    private TextView amountText;
    private TextInputLayout upiInputLayout;
    private String serviceId;
    private String paymentDescription;
    private UpiPaymentHelper paytmHelper;
    /**
     * Captured when pay is pressed and reused for the status update, analytics and the helper.
     */
    private String selectedUpiId;
    private RecyclerView upiListView;
    private UpiAdapter upiAdapter;
    private AppCompatCheckBox saveUpiCheckBox;
    /**
     * The server's payment id from the "InitiatePayment" result; every status update refers to it.
     */
    private String transactionId;
    private String selectedUpiHandle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_daily_help_payment_upi, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        readArguments();
        addUpiIdWatcher();
        loadUpiApps();
        // A UPI ID saved after an earlier successful payment is stored under the serviceId key and
        // is pre-filled here.
        String upiId = PreferenceStore.getInstance().getString(getActivity(), serviceId, "");
        if(!TextUtils.isEmpty(upiId)) {
            upiIdEditText.setText(upiId);
        }
    }

    /**
     * Reads and stores all arguments passed to this fragment
     */
    private void readArguments() {
        // Each key is read only if present. All three reads share one try, so an unparseable
        // amount is logged and the later keys are not read.
        Bundle args = getArguments();
        if (args != null) {
            try {
                if (args.containsKey("Amount")) {
                    amount = args.getString("Amount", "0");
                    // The amount is parsed as a float only for the rupee display; the string field
                    // is what gets paid.
                    amountText.setText(CurrencyFormatter.formatRupees(Float.parseFloat(amount), true));
                }
                if (args.containsKey("service_id")) {
                    serviceId = args.getString("service_id");
                }
                if (args.containsKey("payment_desc")) {
                    paymentDescription = args.getString("payment_desc");
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }

    }


    private void loadUpiApps() {
        // Reads a JSON array of handle strings from "upiListForPayNow", falling back to the
        // AppUtils config. Malformed JSON is logged and the list stays without an adapter.
        String upiString = PreferenceStore.getInstance().getString(getActivity(), "upiListForPayNow", AppUtils.getInstance().loadUpiConfig());
        try {
            JSONArray upiArray = new JSONArray(upiString);
            List<String> upiApps = new ArrayList<String>();
            for (int count = 0; count < upiArray.length(); count++) {
                upiApps.add(upiArray.getString(count));
            }
            upiAdapter = new UpiAdapter(upiApps);
            upiListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            upiListView.setItemAnimator(new DefaultItemAnimator());
            upiListView.setAdapter(upiAdapter);
            upiAdapter.setListener(new ItemActionCallback<Object>() {
                @Override
                public void onItemAction(Object object, View view, int position) {
                    // Tapping a handle replaces everything from the first "@" with it. For a
                    // handle "@h" and text "name@old": "name@old@h" has "@old@h" replaced, giving
                    // "name@h". For text "name", the appended "@h" is the first "@", so the result
                    // is also "name@h".
                    selectedUpiHandle = object.toString();
                    String oldUpi = TextUtils.isEmpty(upiIdEditText.getText()) ? "" : upiIdEditText.getText().toString();
                    // With an empty field the tap only records the handle.
                    if (!TextUtils.isEmpty(upiIdEditText.getText())) {

                        oldUpi += selectedUpiHandle;
                        oldUpi = oldUpi.replace(oldUpi.substring(oldUpi.indexOf("@"), oldUpi.length()), selectedUpiHandle);
                        upiIdEditText.setText(oldUpi);
                        upiIdEditText.setSelection(upiIdEditText.getText().length());

                    }
                }
            });

        } catch (JSONException je) {
            Logger.logException(je);
        }

    }

    private void addUpiIdWatcher() {
        upiIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit clears the error shown by a failed pay attempt.
                upiInputLayout.setError(null);
                upiInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    private void bindViews(View view) {
        view.findViewById(R.id.btn_pay_now).setOnClickListener(this);
        amountText = view.findViewById(R.id.text_amount);
        upiIdEditText = view.findViewById(R.id.editText_upi);
        upiInputLayout = view.findViewById(R.id.input_layout_upi_id);
        saveUpiCheckBox= view.findViewById(R.id.saveCheckbox);
        upiListView = view.findViewById(R.id.recycler_view_upi);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay_now) {
            String upiId = upiIdEditText.getText().toString().trim();
            this.selectedUpiId = upiId;
            if(!TextUtils.isEmpty(upiId)) {
                // The whole string must match: 2 to 256 letters, digits, dots or hyphens, then
                // "@", then 3 to 65 letters. "ab.c@bank" passes, while "a@bank" and "abc@b1" fail.
                String pattern = "[a-zA-Z0-9\\.\\-]{2,256}\\@[a-zA-Z][a-zA-Z]{2,64}";

                if(upiId.matches(pattern)) {
                    startPayment(amount, upiId);
                } else {
                    upiInputLayout.setError(getString(R.string.please_enter_valid_upi));
                }
            } else {
                upiInputLayout.setError(getString(R.string.please_enter_upi_id));
            }


        }

    }



    private void startPayment(String amount, String upiId) {
        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("amount",this.amount);
        hashMap.put("serviceId",this.serviceId);
        hashMap.put("upiId",this.selectedUpiId);
        AppUtils.getInstance().logAnalyticsEvent("ServicePayment","paidViaUpi",hashMap);
        // The amount argument goes to the server while the analytics map uses the field; onClick
        // passes the field, so they agree. The request is tagged "InitiatePayment", and its result
        // comes back through onResult.
        new  ApiService(getActivity(), this, "InitiatePayment").createServicePayment(getActivity(), ApiUrls.PaymentMode.UPI.toString(), amount, this.paymentDescription, this.serviceId, getFragmentManager() );
    }



    /**
     * Sends the server payment id with the UPI ID under the "UpdateStatus" tag; onResult shows the
     * server's message.
     */
    private void updateTransactionStatus(String id, String status, String message) {
        new  ApiService(getActivity(), this, "UpdateStatus").updateServicePaymentStatus(id, this.selectedUpiId, status, message);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        AppUtils.getInstance().showToast(getString(R.string.payment_failed), getActivity());
    }

    @Override
    public void onLaunchFailed() {
        AppUtils.getInstance().showToast("No UPI app is available to make this payment", getActivity());
    }

    @Override
    public void onResponseMissing() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void onPaymentSubmitted(String s, String substatus, String requestId, String txnId) {
        // The helper's requestId goes into the status slot and its first string into the message
        // slot; the failure and success callbacks do the same.
        updateTransactionStatus(transactionId, requestId, s);
    }

    @Override
    public void onPaymentFailed(String s, String substatus, String requestId, String txnId) {
        updateTransactionStatus(transactionId, requestId, s);
    }

    @Override
    public void onPaymentSuccess(String s, String substatus, String requestId, String txnId) {
        // The ID is saved only after a success and only when the box is ticked, keyed by serviceId
        // for the next visit.
        if (saveUpiCheckBox.isChecked()) {
            PreferenceStore.getInstance().saveString(getActivity(), serviceId, upiIdEditText.getText().toString());
        }
        updateTransactionStatus(transactionId, requestId, s);

    }

    /**
     * These SDK callbacks are empty; only a cancel shows a toast.
     */
    @Override
    public void someUIErrorOccurred(String message) {

    }

    @Override
    public void clientAuthenticationFailed(String message) {

    }

    @Override
    public void networkNotAvailable() {

    }

    @Override
    public void onErrorLoadingWebPage(int errorCode, String message, String url) {

    }

    @Override
    public void onTransactionResponse(Bundle bundle) {

    }

    @Override
    public void onTransactionCancel(String message, Bundle bundle) {
        AppUtils.getInstance().showToast(getString(R.string.payment_failed), getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // paytmHelper is created only in the "InitiatePayment" result, so it exists only after a
        // payment has started.
        paytmHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(Object response, String tag) {
        try {
            if(tag.equalsIgnoreCase("InitiatePayment")) {
                // Starting Payment Work
                paytmHelper = new UpiPaymentHelper(this);
                paytmHelper.setListener(this);
                ServicePaymentResponseData paymentResponse = (ServicePaymentResponseData)response;
                transactionId = paymentResponse.getId();
                paytmHelper.setListener(this);
                paytmHelper.startPayment(String.valueOf(amount), transactionId, selectedUpiId);
            }else  if(tag.equalsIgnoreCase("UpdateStatus")) {
                // Update status
                ServicePaymentResponse servicePaymentResponse = (ServicePaymentResponse)response;
                ServicePaymentResponseData paymentResponse = servicePaymentResponse.getData();

                // Success is recognised only by this exact message text (any case), which also
                // finishes the host activity.
                if("Payment successful".equalsIgnoreCase(servicePaymentResponse.getMsg()) ) {
                    AppUtils.getInstance().showGreenToast(servicePaymentResponse.getMsg(),getActivity());
                    getActivity().finish();
                } else {
                    AppUtils.getInstance().showToast(servicePaymentResponse.getMsg(), getActivity());
                }
                // Analytics are logged for both outcomes, with the server's message as the event
                // name and the server's amount.
                HashMap<String,String> hashMap = new HashMap<String,String>();
                hashMap.put("amount",paymentResponse.getAmount());
                hashMap.put("serviceId",this.serviceId);
                hashMap.put("upiId",this.selectedUpiId);
                AppUtils.getInstance().logAnalyticsEvent("ServicePayment", servicePaymentResponse.getMsg(),hashMap);
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }



}
