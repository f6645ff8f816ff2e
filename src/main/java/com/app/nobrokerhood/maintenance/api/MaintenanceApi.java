/*
 * Each public method builds a URL with either query parameters (GET) or form parameters (POST),
 * then hands it to call. call runs a utilities ApiRequest and turns its ResponseCallback into the
 * simpler ApiCallback. The parsed body goes to onSuccess. Any Volley error, including a Gson parse
 * failure, goes to onFailure, and the error itself is dropped. The instance holds no state. Most
 * paths sit under the maintenance prefix on ApiUrls.baseUrl; the gateway, checksum and UPI calls
 * take their full URLs from ApiUrls constants.
 */
package com.app.nobrokerhood.maintenance.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.BankOffersResponse;
import com.app.nobrokerhood.models.ChecksumResponse;
import com.app.nobrokerhood.models.GetPaymentStatusResponse;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceDuesWrapper;
import com.app.nobrokerhood.models.MaintenanceInvoiceDetailsWrapper;
import com.app.nobrokerhood.models.MaintenanceTransactionHistoryWrapper;
import com.app.nobrokerhood.models.MarkPaidResponse;
import com.app.nobrokerhood.models.PaymentGatewayListResponse;
import com.app.nobrokerhood.models.PaymentModeResponse;
import com.app.nobrokerhood.models.PaymentSuccessResponse;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.models.TransactionDetailsResponse;
import com.app.nobrokerhood.models.UpiPaymentInitiateResponse;
import com.app.nobrokerhood.models.UpiPaymentResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maintenance bills API: dues and invoices, offers, payment gateways and their orders, the
 * status of a payment, offline payments (mark as paid) and the transaction history.
 */
public class MaintenanceApi {

    /** The answer of one call: the parsed body, or onFailure when the call failed. */
    public interface ApiCallback<T> {
        void onSuccess(T response);

        void onFailure();
    }

    /**
     * Appended after ApiUrls.baseUrl, so url("dues") gives baseUrl +
     * "api/v1/secured/maintenance/dues".
     */
    private static final String MAINTENANCE = "api/v1/secured/maintenance/";
    private static final int GET = Request.Method.GET;
    private static final int POST = Request.Method.POST;

    private static String url(String path) {
        return ApiUrls.baseUrl + MAINTENANCE + path;
    }

    /**
     * Arguments alternate key, value; an odd count throws when the last key has no partner. A null
     * value is sent as empty text, and Uri.Builder percent-encodes each pair. For example,
     * withQuery(u, "societyId", "s1", "apartmentId", null) gives u?societyId=s1&apartmentId=.
     */
    private static String withQuery(String url, String... pairs) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.appendQueryParameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return builder.build().toString();
    }

    /**
     * Uses the same key/value pairing for the form body; a repeated key keeps its last value.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return map;
    }

    /**
     * A null params map becomes an empty map inside ApiRequest. The callback must not be null,
     * because it is called on every outcome.
     */
    private static <T> void call(String url, Map<String, String> params, int method, Class<T> type, final ApiCallback<T> callback) {
        new ApiRequest<T>(url, params, method, new ResponseCallback<T>() {
            @Override
            public void onSuccess(T response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onFailure();
            }
        }, type).execute();
    }

    public void fetchDues(String societyId, String apartmentId, ApiCallback<MaintenanceDuesWrapper> callback) {
        call(withQuery(url("dues"), "societyId", societyId, "apartmentId", apartmentId), null, GET, MaintenanceDuesWrapper.class, callback);
    }

    /**
     * Parses into the same wrapper type as fetchDues; only the path differs.
     */
    public void fetchInvoices(String societyId, String apartmentId, ApiCallback<MaintenanceDuesWrapper> callback) {
        call(withQuery(url("invoices"), "societyId", societyId, "apartmentId", apartmentId), null, GET, MaintenanceDuesWrapper.class, callback);
    }

    public void fetchBankOffers(ApiCallback<BankOffersResponse> callback) {
        call(url("bank-offers"), null, GET, BankOffersResponse.class, callback);
    }

    /** One invoice: by (payment id, receipt id), or the order of an amount with an offer applied. */
    public void fetchInvoiceDetails(String id, String ref, ApiCallback<MaintenanceInvoiceDetailsWrapper> callback) {
        // A null ref is sent as an empty value.
        call(withQuery(url("invoice-details"), "id", id, "ref", ref), null, GET, MaintenanceInvoiceDetailsWrapper.class, callback);
    }

    public void fetchPaytmChecksum(List<Invoice> invoices, String mobileNumber, String app, ApiCallback<ChecksumResponse> callback) {
        // Joins the invoice ids with commas and no leading comma; ids 11 and 12 give "11,12". An
        // empty list sends "".
        StringBuilder ids = new StringBuilder();
        for (Invoice invoice : invoices) {
            if (ids.length() > 0) ids.append(',');
            ids.append(invoice.getId());
        }
        call(ApiUrls.URL_PAY_TM_CHECKSUM, params("invoiceIds", ids.toString(), "mobile", mobileNumber, "app", app), POST, ChecksumResponse.class, callback);
    }

    public void submitPaytmTransaction(String orderId, String txnId, String status, String respCode, String respMsg,
                                       String gatewayName, String bankTxnId, String bankName, ApiCallback<PaymentSuccessResponse> callback) {
        call(url("paytm-transaction"), params("orderId", orderId, "txnId", txnId, "status", status, "respCode", respCode,
                "respMsg", respMsg, "gatewayName", gatewayName, "bankTxnId", bankTxnId, "bankName", bankName),
                POST, PaymentSuccessResponse.class, callback);
    }

    public void getPaymentStatus(String mobileNumber, String orderId, ApiCallback<GetPaymentStatusResponse> callback) {
        call(withQuery(url("payment-status"), "mobile", mobileNumber, "orderId", orderId), null, GET, GetPaymentStatusResponse.class, callback);
    }

    public void getPaymentGateways(String mobileNumber, String identifier, ApiCallback<PaymentGatewayListResponse> callback) {
        call(withQuery(ApiUrls.PAYMENT_GATEWAY_LIST_URL, "mobile", mobileNumber, "identifier", identifier), null, GET, PaymentGatewayListResponse.class, callback);
    }

    public void initiateUpiPayment(String invoiceIds, String amount, String app, ApiCallback<UpiPaymentInitiateResponse> callback) {
        call(ApiUrls.URL_UPI_PAYMENT_INITIATE, params("invoiceIds", invoiceIds, "amount", amount, "app", app), POST, UpiPaymentInitiateResponse.class, callback);
    }

    public void submitUpiPayment(String txnId, String txnRef, String status, String responseCode, ApiCallback<UpiPaymentResponse> callback) {
        call(ApiUrls.UPI_PAYMENT_STATUS, params("txnId", txnId, "txnRef", txnRef, "Status", status, "responseCode", responseCode), POST, UpiPaymentResponse.class, callback);
    }

    /** Opens a Razorpay order for the invoices: for an amount, or for a UPI address when isVpa. */
    public void initiateRazorPayOrder(String invoiceIds, String amountOrVpa, Boolean isVpa, boolean hdfc, ApiCallback<RazorPayInitiateResponse> callback) {
        // A null isVpa counts as false. The key then switches: an isVpa of null with "500" sends
        // amount=500&isVpa=false, while an isVpa of true sends the text under "vpa" with
        // isVpa=true.
        boolean vpa = isVpa != null && isVpa;
        // hdfc selects the other initiate endpoint; the params are the same either way.
        call(hdfc ? ApiUrls.URL_RAZOR_PAY_HDFC_INITIATE : ApiUrls.URL_RAZOR_PAY_INITIATE,
                params("invoiceIds", invoiceIds, vpa ? "vpa" : "amount", amountOrVpa, "isVpa", String.valueOf(vpa)),
                POST, RazorPayInitiateResponse.class, callback);
    }

    public void markInvoicesPaid(String societyId, String amount, String partialAmount, String invoiceIds, String type, String reference,
                                 String chequeNo, String remarks, String attachments, ApiCallback<MarkPaidResponse> callback) {
        // Every field is sent as text, and null fields go as empty values.
        call(url("mark-paid"), params("societyId", societyId, "amount", amount, "partialAmount", partialAmount, "invoiceIds", invoiceIds,
                "type", type, "reference", reference, "chequeNo", chequeNo, "remarks", remarks, "attachments", attachments),
                POST, MarkPaidResponse.class, callback);
    }

    public void fetchPaymentModes(ApiCallback<PaymentModeResponse> callback) {
        call(url("payment-modes"), null, GET, PaymentModeResponse.class, callback);
    }

    public void getTransactionDetails(String societyId, String transactionId, ApiCallback<TransactionDetailsResponse> callback) {
        call(withQuery(url("transaction-details"), "societyId", societyId, "transactionId", transactionId), null, GET, TransactionDetailsResponse.class, callback);
    }

    public void getTransactionHistory(String societyId, String apartmentId, ApiCallback<MaintenanceTransactionHistoryWrapper> callback) {
        call(withQuery(url("transactions"), "societyId", societyId, "apartmentId", apartmentId), null, GET, MaintenanceTransactionHistoryWrapper.class, callback);
    }
}
