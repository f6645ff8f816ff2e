/*
 * Drives payment of maintenance bills. It takes the invoices the user has checked, asks the
 * backend which gateway to use, then starts a Paytm checksum-and-SDK flow, a Razorpay order or a
 * UPI payment. It then reports the gateway's result back to the server and shows a success or
 * failure page. The fields invoices, partialAmount, paymentMode and webviewFlow carry state
 * between these calls. paymentMode starts as PAY_TM and is only replaced by fetchPaymentGateways,
 * so whether cancelPayment ran first decides which branch checkPaymentStatus takes. Each async
 * callback rechecks view because the screen may detach before the response arrives.
 */
package com.app.nobrokerhood.abcode.bill;

import android.os.Bundle;

import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.callbacks.MaintenanceItem;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.ChecksumResponse;
import com.app.nobrokerhood.models.GetPaymentStatusResponse;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceSummaryRefreshEvent;
import com.app.nobrokerhood.models.PaymentGatewayListResponse;
import com.app.nobrokerhood.models.PaymentSuccessResponse;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.models.UpiPaymentInitiateResponse;
import com.app.nobrokerhood.models.UpiPaymentResponse;
import com.app.nobrokerhood.payment.PaymentGateway;
import com.app.nobrokerhood.payment.listeners.InvoicePresenter;
import com.app.nobrokerhood.payment.listeners.InvoiceView;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.PaytmPayment;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaintenancePaymentPresenter implements InvoicePresenter, PaytmPaymentTransactionCallback {

    MaintenanceApi apiClient;
    InvoiceListHelper invoiceFilter;
    PaytmPayment paytmHelper;
    EventSink analytics;
    InvoiceView view;
    /**
     * Stays null until applyDiscount seeds it; each payment step passes it through
     * invoiceFilter.getCheckedInvoices to get the invoices to pay.
     */
    List<MaintenanceItem> invoices = null;
    /**
     * Set only by applyDiscount and handed as the second argument to view.showAmount and
     * view.showPaymentBreakdown.
     */
    float partialAmount = 0f;
    /**
     * Chosen by fetchPaymentGateways. It decides the Paytm or Razorpay branch in
     * checkPaymentStatus and the HDFC flag sent when a Razorpay order is created.
     */
    private PaymentGateway paymentMode = PaymentGateway.PAY_TM;
    /**
     * Only ever set to true, when a recognised gateway reports a "webview" flow mode; it is then
     * passed to startRazorpayCheckout.
     */
    private boolean webviewFlow = false;
    private boolean showLoader = true;

    /**
     * Leaves every collaborator null; the fields are package-private and must be assigned before
     * any payment method runs.
     */
    MaintenancePaymentPresenter() {
    }

    public MaintenancePaymentPresenter(MaintenanceApi apiClient, InvoiceListHelper filter, PaytmPayment paytmHelper, EventSink analyticsTracker) {
        this.apiClient = apiClient;
        this.invoiceFilter = filter;
        this.paytmHelper = paytmHelper;
        this.analytics = analyticsTracker;
    }

    @Override
    public void attachView(InvoiceView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void checkPaymentStatus(String mobileNumber, String app) {
        List<Invoice> invoices = invoiceFilter.getCheckedInvoices(this.invoices);
        String invoiceAmount = sumInvoiceAmounts(invoices);
        if (invoices == null || invoices.isEmpty()) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        // Paytm needs a server-side checksum; other gateways go through the Razorpay order flow
        if (paymentMode == PaymentGateway.PAY_TM) {
            apiClient.fetchPaytmChecksum(invoices, mobileNumber, app, new MaintenanceApi.ApiCallback<ChecksumResponse>() {
                @Override
                public void onSuccess(ChecksumResponse response) {
                    handleChecksumResponse(response);
                }

                @Override
                public void onFailure() {
                    if (view != null) {
                        view.hideProgress();
                        view.showEmptyState();
                    }
                }
            });
        } else {
            // Here app is passed as the VPA argument, so a non-null app makes the Razorpay order
            // VPA-based rather than amount-based.
            loadInvoices(app, invoices, invoiceAmount);
        }
    }

    /**
     * Only sts == 1 with a non-null data map starts the SDK. Passing this as the callback routes
     * every SDK outcome to onTransactionResponse or the error callbacks below. A rejected checksum
     * also posts a summary refresh before showing the server's message.
     */
    private void handleChecksumResponse(ChecksumResponse response) {
        if (view == null) {
            return;
        }
        view.hideProgress();
        if (response == null) {
            view.showEmptyState();
        } else if (response.getSts() == 1) {
            HashMap<String, String> tokenParams = response.getData();
            if (tokenParams == null) {
                view.showEmptyState();
            } else {
                paytmHelper.startPayment(tokenParams, this);
            }
        } else {
            EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
            String message = response.getMessage();
            if (message != null && !message.isEmpty()) {
                view.showError(message);
            } else {
                view.showEmptyState();
            }
        }
    }

    @Override
    public void onTransactionResponse(Bundle response) {
        // Bundle.getString returns null for a missing key, so the first five values may be null;
        // the gateway, bank transaction id and bank name fall back to "".
        submitPaytmResult(response.getString("ORDERID"),
                response.getString("TXNID"),
                response.getString("STATUS"),
                response.getString("RESPCODE"),
                response.getString("RESPMSG"),
                response.getString("GATEWAYNAME", ""),
                response.getString("BANKTXNID", ""),
                response.getString("BANKNAME", ""));
    }

    /**
     * The server's sts decides whether anything is shown as a result; the gateway's own status
     * then picks the page. For example, sts 1 with status "TXN_FAILURE" posts a refresh, opens
     * showPaymentDetails and logs PaymentFailedPage.
     */
    public void submitPaytmResult(String orderId, String txnId, String status, String respCode, String respMsg, String gatewayName, String banktxnId, String bankName) {
        if (view != null) {
            view.showMessage("Processing payment...");
        }
        apiClient.submitPaytmTransaction(orderId, txnId, status, respCode, respMsg, gatewayName, banktxnId, bankName, new MaintenanceApi.ApiCallback<PaymentSuccessResponse>() {
            @Override
            public void onSuccess(PaymentSuccessResponse response) {
                if (view != null) {
                    view.hideProgress();
                }
                if (response == null) {
                    if (view != null) {
                        view.showEmptyState();
                    }
                } else if (response.getSts() == 1) {
                    EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                    // The comparison is case-sensitive and needs a non-null status, which
                    // onTransactionResponse passes through unchanged from the bundle.
                    if (status.equals("TXN_SUCCESS")) {
                        if (view != null)
                            view.showTransactionDetails(response.getData());
                        if (analytics != null)
                            analytics.log("PaymentSuccessPage");
                    } else {
                        if (view != null)
                            view.showPaymentDetails(response.getData());
                        if (analytics != null)
                            analytics.log("PaymentFailedPage");
                    }
                } else if (view != null) {
                    String message = response.getMsg();
                    if (message != null && !message.isEmpty()) {
                        view.showError(message);
                    } else {
                        view.showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    @Override
    public void onBackPressedCancelTransaction() {
        if (view != null) {
            view.showError("Transaction cancelled.");
        }
    }

    @Override
    public void clientAuthenticationFailed(String message) {
        if (view != null) {
            view.showError(message);
        }
    }

    @Override
    public void applyDiscount(Invoice additional, float discount) {
        if (invoices == null) {
            invoices = new ArrayList<>();
            invoices.add(additional);
        }
        partialAmount = discount;
    }

    @Override
    public void onErrorLoadingWebPage(int errorCode, String message, String url) {
        if (view != null) {
            view.showError(message);
        }
    }

    @Override
    public void onTransactionCancel(String message, Bundle response) {
        if (view != null) {
            view.showError(message);
        }
    }

    @Override
    public void networkNotAvailable() {
        if (view != null) {
            view.showError("Network not available");
        }
    }

    @Override
    public void someUIErrorOccurred(String message) {
        if (view != null) {
            view.showError(message);
        }
    }


    @Override
    public void loadInvoiceDetails(String mobileNumber, String orderId) {
        if (view != null && showLoader) {
            view.showProgress();
        }
        apiClient.getPaymentStatus(mobileNumber, orderId, new MaintenanceApi.ApiCallback<GetPaymentStatusResponse>() {
            @Override
            public void onSuccess(GetPaymentStatusResponse response) {
                if (view != null) {
                    view.hideProgress();
                }
                if (response == null) {
                    if (view != null) {
                        view.showEmptyState();
                    }
                } else if (response.getSts() == 1) {

                    EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                    TransactionDetails details = new TransactionDetails();
                    details.setTransaction(response.getData().getTransaction());
                    details.setInvoices(response.getData().getInvoices());
                    details.setReceipt(response.getData().getReceipt());
                    if (response.getData().getPaymentStatus().equalsIgnoreCase("SUCCESS")) {
                        if (view != null)
                            view.showTransactionDetails(details);
                        if (analytics != null)
                            analytics.log("PaymentSuccessPage");
                    } else {
                        if (view != null)
                            view.showPaymentDetails(details);
                        if (analytics != null)
                            analytics.log("PaymentFailedPage");
                    }
                } else if (view != null) {
                    String message = response.getMsg();
                    if (message != null && !message.isEmpty()) {
                        view.showError(message);
                    } else {
                        view.showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    @Override
    public void retryPayment() {
        List<Invoice> invoices = invoiceFilter.getCheckedInvoices(this.invoices);
        if (invoices != null) {
            view.showInvoices(invoices);
        }
    }

    @Override
    public void cancelPayment(String mobileNumber) {
        fetchPaymentGateways(mobileNumber);
    }

    /**
     * The gateway list is fetched for the "maintenance_bill" context. Its reply decides
     * paymentMode and webviewFlow and then which screen or order step comes next.
     */
    private void fetchPaymentGateways(String mobileNumber) {

        if (view != null) {
            view.showProgress();
        }
        apiClient.getPaymentGateways(mobileNumber, "maintenance_bill", new MaintenanceApi.ApiCallback<PaymentGatewayListResponse>() {
            @Override
            public void onSuccess(PaymentGatewayListResponse response) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                if (response == null) {
                    view.showEmptyState();
                } else if (response.getSts() == 1) {
                    PaymentGatewayListResponse.PaymentGatewayListData paymentData = response.getData();
                    if (paymentData != null) {
                        // The first gateway this app supports wins
                        for (PaymentGatewayListResponse.PaymentMode mode : paymentData.getPaymentGateways()) {
                            if (mode.getName().equalsIgnoreCase("RAZORPAY")) {
                                paymentMode = PaymentGateway.RAZOR_PAY;
                                if (mode.getPaymentFlowMode().equalsIgnoreCase("webview")) {
                                    webviewFlow = true;
                                }
                                break;
                            } else if (mode.getName().equalsIgnoreCase("RAZORPAY_HDFC")) {
                                paymentMode = PaymentGateway.RAZOR_PAY_HDFC;
                                if (mode.getPaymentFlowMode().equalsIgnoreCase("webview")) {
                                    webviewFlow = true;
                                }
                                break;
                            } else if (mode.getName().equalsIgnoreCase("PAYTM")) {
                                paymentMode = PaymentGateway.PAY_TM;
                                if (mode.getPaymentFlowMode().equalsIgnoreCase("webview")) {
                                    webviewFlow = true;
                                }
                                break;
                            }
                        }

                        List<Invoice> invoices = invoiceFilter.getCheckedInvoices(MaintenancePaymentPresenter.this.invoices);
                        // The total is the string sum parsed back to float, so an empty or null
                        // selection gives 0.
                        float total = Float.parseFloat(sumInvoiceAmounts(invoices));
                        if (view != null) {
                            // For club societies with partial payment disabled, several gateways
                            // open the amount screen without a partial amount. A lone RAZORPAY or
                            // RAZORPAY_HDFC gateway skips the screen and creates the order for the
                            // full total.
                            if (AppUtils.isClubSociety(AppUtils.getInstance().resolveSelectedApartment())) {
                                if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.DISABLE_PARTIAL_PAYMENT.name(), false)) {
                                    if (paymentData.getPaymentGateways().size() > 1) {
                                        view.showAmount(total, partialAmount, null);
                                    } else if (paymentMode == PaymentGateway.RAZOR_PAY) {
                                        loadInvoices(null, invoices, total + "");
                                    } else if (paymentMode == PaymentGateway.RAZOR_PAY_HDFC) {
                                        loadInvoices(null, invoices, total + "");
                                    }


                                } else {
                                    routePaymentFlow(invoices, total, paymentData);
                                }
                            } else {
                                routePaymentFlow(invoices, total, paymentData);
                            }
                        }
                    }
                } else {
                    String message = response.getMsg();
                    if (message != null && !message.isEmpty()) {
                        view.showError(message);
                    } else {
                        view.showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    /**
     * The caller must pass non-null invoices and gateway data; view is dereferenced without a
     * check because the only caller has already tested it. Exactly one invoice with
     * SOCIETY_CONNECT enabled shows the breakdown, including the mode name and gateway count.
     * Otherwise a single gateway goes straight to order creation only for RAZOR_PAY_HDFC, and
     * several gateways show the amount screen.
     */
    public void routePaymentFlow(List<Invoice> invoices, float total, PaymentGatewayListResponse.PaymentGatewayListData paymentData) {
        if ((invoices.size() == 1 && AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(), false))) {

            view.showPaymentBreakdown(total, partialAmount, paymentMode.name(), paymentData.getPaymentGateways().size());
        } else if (paymentData.getPaymentGateways().size() == 1) {
            if (paymentMode == PaymentGateway.RAZOR_PAY_HDFC) {
                loadInvoices(null, invoices, total + "");
            }
        } else {
            view.showAmount(total, partialAmount, null);
        }
    }

    @Override
    public void openInvoice(String app) {
        List<Invoice> invoices = invoiceFilter.getCheckedInvoices(this.invoices);
        if (invoices == null || invoices.isEmpty()) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        sumInvoiceAmounts(invoices);
        apiClient.initiateUpiPayment(joinInvoiceIds(invoices), sumInvoiceAmounts(invoices), app, new MaintenanceApi.ApiCallback<UpiPaymentInitiateResponse>() {
            @Override
            public void onSuccess(UpiPaymentInitiateResponse response) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                if (response == null) {
                    view.showEmptyState();
                } else if (response.getSts() == 1) {
                    UpiPaymentInitiateResponse.Data upiPaymentResponse = response.getData();
                    Transaction transaction = upiPaymentResponse.getTransaction();
                    String upiId = upiPaymentResponse.getUpiId();
                    if (transaction != null) {
                        // When app is null, the transaction amount as a string takes the first
                        // slot of showPaymentResult in place of the app.
                        if (app != null) {
                            view.showPaymentResult(app, transaction.getId(), upiId);
                        } else {
                            view.showPaymentResult(transaction.getAmount() + "", transaction.getId(), upiId);
                        }

                    }
                } else {
                    EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                    String message = response.getMsg();
                    if (message != null && !message.isEmpty()) {
                        view.showError(message);
                    } else {
                        view.showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    @Override
    public void payInvoice(String txnId, String amount, String handlerId, String parer) {
        if (txnId == null || txnId.equalsIgnoreCase("null")) {
            if (view != null) {
                view.showError("Payment cancelled.");
            }
            return;
        }
        if (view != null) {
            view.showMessage("Processing payment...");
        }
        apiClient.submitUpiPayment(txnId, amount, handlerId, parer, new MaintenanceApi.ApiCallback<UpiPaymentResponse>() {
            @Override
            public void onSuccess(UpiPaymentResponse response) {
                if (view != null) {
                    view.hideProgress();
                }
                if (response == null) {
                    if (view != null) {
                        view.showEmptyState();
                    }
                } else if (response.getSts() == 1) {
                    EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                    // The third argument carries the UPI status
                    if (handlerId.equalsIgnoreCase("SUCCESS")) {
                        if (view != null)
                            view.showTransactionDetails(response.getData());
                        if (analytics != null)
                            analytics.log("PaymentSuccessPage");
                    } else if (handlerId.equalsIgnoreCase("SUBMITTED")) {
                        if (view != null)
                            view.showTransactionDetails(response.getData());
                    } else {
                        if (view != null)
                            view.showPaymentDetails(response.getData());
                        if (analytics != null)
                            analytics.log("PaymentFailedPage");

                    }
                } else if (view != null) {
                    String message = response.getMsg();
                    if (message != null && !message.isEmpty()) {
                        view.showError(message);
                    } else {
                        view.showEmptyState();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    @Override
    public void loadInvoices(String vpa, List<Invoice> selectedInvoices, String amount) {
        if (selectedInvoices == null) {
            selectedInvoices = invoiceFilter.getCheckedInvoices(invoices);
        }
        if (selectedInvoices == null || selectedInvoices.isEmpty()) {
            return;
        }
        if (view != null && showLoader) {
            view.showProgress();
        }
        // With a VPA the order is created for that VPA, otherwise for the given amount
        Boolean isVpa = vpa != null;
        apiClient.initiateRazorPayOrder(joinInvoiceIds(selectedInvoices), isVpa ? vpa : amount, isVpa, paymentMode == PaymentGateway.RAZOR_PAY_HDFC, new MaintenanceApi.ApiCallback<RazorPayInitiateResponse>() {
            @Override
            public void onSuccess(RazorPayInitiateResponse response) {
                if (analytics != null)
                    analytics.log("RazorPayInitiateSuccess");
                handleRazorPayInitiateResponse(response);
            }

            @Override
            public void onFailure() {
                if (analytics != null)
                    analytics.log("RazorPayInitiateFailed");
                if (view != null) {
                    view.hideProgress();
                    view.showEmptyState();
                }
            }
        });
    }

    /**
     * Checkout starts only for sts == 1 with both data and an order present. A rejection posts a
     * summary refresh and shows the server's message, or the empty state when there is none.
     */
    private void handleRazorPayInitiateResponse(RazorPayInitiateResponse response) {
        if (view != null) {
            view.hideProgress();
            if (response == null) {
                view.showEmptyState();
            } else if (response.getSts() == 1) {
                RazorPayInitiateResponse.RazorPayInitiateResponseData data = response.getData();
                if (data != null) {
                    RazorPayInitiateResponse.RazorPayOrder order = data.getRazorPayOrder();
                    if (order != null && view != null) {
                        view.startRazorpayCheckout(order, data.getExtraFields(), webviewFlow);
                    }

                }
            } else {
                EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                String message = response.getMsg();
                if (message != null && !message.isEmpty()) {
                    view.showError(message);
                } else {
                    view.showEmptyState();
                }
            }
        }
    }

    /**
     * Joins ids with commas and no trailing separator. For example, ids 11, 12 and 13 give
     * "11,12,13"; an empty list gives "" and null also gives "".
     */
    public String joinInvoiceIds(List<Invoice> invoices) {
        if (invoices == null) {
            return "";
        }
        StringBuilder commaSep = new StringBuilder();
        for (int i = 0; i < invoices.size(); i++) {
            commaSep.append(invoices.get(i).getId());
            if ((invoices.size() - 1) != i) {
                commaSep.append(",");
            }
        }
        return commaSep.toString();
    }

    /**
     * Adds the amounts as floats and formats them with String.valueOf. For example, 1500 and 250.5
     * give "1750.5", and an empty list gives "0.0" while null gives "0".
     */
    public String sumInvoiceAmounts(List<Invoice> invoices) {
        if (invoices == null) {
            return "0";
        }
        float amountSum = 0;
        for (int i = 0; i < invoices.size(); i++) {
            amountSum += invoices.get(i).getAmount();
        }
        return String.valueOf(amountSum);
    }
}
