/*
 * Shows one maintenance invoice as a list of line items followed by a total row. From this screen
 * the user can download or share the bill PDF and start paying it. newInstance or
 * newInstanceWithFee packs the invoice, the pay flag and the fee percentage into arguments, which
 * onCreate reads before building a receipt presenter and a payment presenter. onViewCreated binds
 * the views, attaches both presenters and then calls applyDiscount. The presenters drive the
 * screen back through the view callbacks here: amount and payment-mode dialogs, Razorpay or UPI
 * checkout, progress and result screens. Every UPI outcome and every Razorpay return is handed
 * back to the presenter, which decides what to show next.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.callbacks.InvoiceBreakupItem;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.InvoiceBreakupFooter;
import com.app.nobrokerhood.models.RazorPayInitiateResponse;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.payment.PaymentGateway;
import com.app.nobrokerhood.adapters3.InvoiceBreakupAdapter;
import com.app.nobrokerhood.abcode.bill.InvoiceFileDownloader;
import com.app.nobrokerhood.abcode.bill.InvoiceListHelper;
import com.app.nobrokerhood.abcode.bill.MaintenancePaymentPresenter;
import com.app.nobrokerhood.payment.listeners.InvoicePresenter;
import com.app.nobrokerhood.payment.listeners.InvoiceView;
import com.app.nobrokerhood.payment.listeners.ReceiptPresenter;
import com.app.nobrokerhood.payment.listeners.ReceiptView;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.PaytmPayment;
import com.app.nobrokerhood.utilities.RazorPayPaymentActivity;
import com.app.nobrokerhood.utilities.RazorPaySdkActivity;
import com.app.nobrokerhood.utilities.UpiPaymentHelper;
import com.razorpay.PaymentData;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Shows the breakup of the bill on the maintenance payment screen
 */

public class InvoiceFragment extends BaseFragment implements ReceiptView,
        InvoiceView, UpiPaymentHelper.UpiPaymentListener {
    /**
     * Analytics sink used for the share, download and pay-cancel events logged from this screen.
     */
    private EventSink analytics = new TaggedEventSink();
    private String societyId;
    private FrameLayout footerLayout;
    private ImageView shareButton, downloadButton;
    private TextView titleView, paidLabel, payButton;
    private RecyclerView recyclerView;
    private ReceiptPresenter invoiceApi;
    private InvoicePresenter presenter;
    /**
     * Holds the order id of the last Razorpay checkout, so that after the checkout returns, either
     * through onActivityResult or through the SDK callbacks, the invoice details can be reloaded
     * for that order.
     */
    private String razorPayOrderId = "";
    private UpiPaymentHelper paymentHelper;
    private Invoice invoice = null;
    private boolean allowPayment = false;
    /**
     * Stays 0 when the fragment was built with newInstance, because onCreate falls back to 0 when
     * the key is absent.
     */
    private float processingFeePercentage = 0;
    /**
     * Created in onCreate and shared by showMessage, showProgress and hideProgress, so those
     * callbacks rely on onCreate having run.
     */
    private ProgressDialog2 progressDialog = null;

    /**
     * First step of the pay flow: the user picks an amount of at least the given minimum. If the
     * gateway argument equals RAZOR_PAY_HDFC's name and isTdsEnabled is exactly 1, the amount goes
     * straight to the presenter. Otherwise the payment-mode dialog opens.
     */
    private void showGatewayDialog(float minimum, float max, String gateway, int isTdsEnabled) {
        PartialAmountDialog pd = new PartialAmountDialog(getActivity(), minimum);
        pd.setListener(new PartialAmountDialog.AmountSelectionListener() {
            @Override
            public void onAmountSelected(float amount, String orderId) {
                if (PaymentGateway.RAZOR_PAY_HDFC.name().equals(gateway) && isTdsEnabled == 1) {
                    // The amount is sent as text built by string concatenation, so 1500f becomes
                    // "1500.0" and 250.5f becomes "250.5".
                    presenter.loadInvoices(orderId, null, "" + amount);
                } else {
                    InvoiceFragment.this.showPaymentMethodDialog(amount, max, orderId);
                }
            }
        });
        pd.show(getActivity().getSupportFragmentManager(), "Payment");
    }

    /**
     * Second step of the pay flow. Choosing UPI opens the order through the presenter, and any
     * other method asks the presenter for the payment status with an empty first argument.
     */
    private void showPaymentMethodDialog(float amount, float max, String orderId) {
        PaymentModeDialog pd = new PaymentModeDialog(getActivity(), amount);
        pd.setListener(new PaymentModeDialog.PaymentMethodListener() {
            @Override
            public void onPaymentMethodSelected(PaymentModeDialog.PaymentMethod method) {
                if (method == PaymentModeDialog.PaymentMethod.UPI) {
                    presenter.openInvoice(orderId);
                } else {
                    presenter.checkPaymentStatus("", orderId);
                }
            }
        });
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Logged from the dialog's dismiss listener rather than from a cancel button.
                analytics.log("PayCancelButton");
            }
        });
        pd.show();
    }

    /**
     * Downloads the bill pdf
     *
     * @param bill_id   Unique id
     * @param societyId Society id
     */
    private void downloadPdf(String bill_id, String societyId) {
        // When either id is null, nothing happens. Without storage permission the method asks for
        // it with request code 34 and stops; onRequestPermissionsResult calls it again once the
        // permission is granted.
        if (bill_id != null && societyId != null) {
            if (!AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34);
                return;
            }

            invoiceApi.downloadReceipt(bill_id, societyId);
        }
    }

    /**
     * The share and download clicks read invoice.getId() when tapped, so they need the invoice
     * argument to be non-null. The debounced listeners keep rapid repeat taps from triggering an
     * action twice.
     */
    private void bindViews(View v) {
        footerLayout = v.findViewById(R.id.fl_footer);
        titleView = v.findViewById(R.id.tv_invoice_title);
        shareButton = v.findViewById(R.id.iv_share);
        downloadButton = v.findViewById(R.id.iv_download);
        paidLabel = v.findViewById(R.id.tv_have_paid);
        payButton = v.findViewById(R.id.tv_pay_due_amount);
        v.findViewById(R.id.iv_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                getActivity().onBackPressed();
            }
        });
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.log("InvoicePageShare");
                shareInvoicePdf(invoice.getId(), societyId);
            }
        });
        downloadButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.log("InvoicePageDownload");
                downloadPdf(invoice.getId(), societyId);
            }
        });
        paidLabel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.retryPayment();
            }
        });
        payButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.cancelPayment(societyId);
            }
        });
    }

    /**
     * Puts the invoice and the pay flag into the arguments bundle, so the fragment reads them back
     * in onCreate.
     */
    public static InvoiceFragment newInstance(Invoice invoice, boolean showPay) {
        Bundle args = new Bundle();
        args.putParcelable("invoice", invoice);
        args.putBoolean("allow_payment", showPay);
        InvoiceFragment fragment = new InvoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, plus the processing-fee percentage that onViewCreated passes to
     * applyDiscount.
     */
    public static InvoiceFragment newInstanceWithFee(Invoice invoice, boolean showPay, float processingFeePercentage) {
        Bundle args = new Bundle();
        args.putParcelable("invoice", invoice);
        args.putBoolean("allow_payment", showPay);
        args.putFloat("processing_fee_percentage", processingFeePercentage);
        InvoiceFragment fragment = new InvoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the invoice or its society is null, the method only logs and returns. In that case the
     * footer stays visible even when payment is not allowed, and the title and pay text are left
     * unset.
     */
    private void populateInvoiceUi() {
        if (invoice == null) {
            Logger.debug("MaintenanceInvoiceFragm", "setDataInUi: invoice is null");
            return;
        }

        if (invoice.getSociety() == null) {
            Logger.debug("MaintenanceInvoiceFragm", "setDataInUi: society is null");
            return;
        }

        // Hides the whole footer, pay button included, when the fragment was created with showPay
        // false.
        if (!allowPayment) {
            footerLayout.setVisibility(View.GONE);
        }
        titleView.setText(invoice.getTitle());
        payButton.setText("Pay " + CurrencyFormatter.formatRupees(invoice.getAmount(), true));
    }

    private void setupBillsList(View view) {
        if (invoice == null) {
            return;
        }
        // The line items are copied into a new list so that the total row can be added without
        // changing the invoice's own list.
        List<InvoiceBreakupItem> items = new ArrayList<>();
        if (invoice.getLineItems() != null) {
            items.addAll(invoice.getLineItems());
        }

        // The total row always comes last. When there are no line items, the list shows only this
        // row.
        items.add(new InvoiceBreakupFooter(invoice.getAmount()));

        InvoiceBreakupAdapter adapter = new InvoiceBreakupAdapter();
        adapter.setItems(items);

        // recyclerView is assigned only here, so it stays null when there is no invoice.
        recyclerView = view.findViewById(R.id.rv_bills);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void setupPaymentHelper() {
        // The helper is built with this fragment and this fragment is its listener, so UPI results
        // come back through onPaymentSubmitted, onPaymentFailed and onPaymentSuccess.
        paymentHelper = new UpiPaymentHelper(this);
        paymentHelper.setListener(this);
    }

    private void shareInvoicePdf(String bill_id, String societyId) {
        if (bill_id != null && societyId != null) {
            if (!AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Uses request code 68, which onRequestPermissionsResult maps back to sharing, as
                // 34 maps back to downloading.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 68);
                return;
            }

            invoiceApi.loadReceipt(bill_id, societyId);
        }
    }

    @Override
    public void showMessage(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void showTransactionDetails(TransactionDetails details) {
        // Clears the whole back stack before replacing the container, so Back from the status
        // screen does not return to this invoice.
        MaintenancePaymentStatusFragment fragment = MaintenancePaymentStatusFragment.newInstance(details);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame_maintenance_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showPaymentDetails(TransactionDetails details) {
        // Uses the same stack clearing as showTransactionDetails, but shows the payment-failed
        // screen instead.
        PaymentFailedFragment fragment = PaymentFailedFragment.newInstance(details);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame_maintenance_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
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
    public void showInvoices(List<Invoice> invoices) {
        // The list is copied into an ArrayList because MarkAsPaidFragment.newInstance takes one.
        // The back-stack entry is named after that class so it can be popped by name.
        MarkAsPaidFragment fragment = MarkAsPaidFragment.newInstance(new ArrayList<Invoice>(invoices));
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frame_maintenance_container, fragment);
        ft.addToBackStack(MarkAsPaidFragment.class.getSimpleName());
        ft.commit();
    }

    @Override
    public void onPaymentSubmitted(String orderId, String upi_response, String status, String payment_method) {
        // Submitted, failed and successful UPI results all go to payInvoice unchanged; the status
        // argument is what tells them apart.
        presenter.payInvoice(orderId, upi_response, status, payment_method);
    }

    @Override
    public void onPaymentFailed(String orderId, String upi_response, String status, String payment_method) {
        presenter.payInvoice(orderId, upi_response, status, payment_method);
    }

    @Override
    public void showPaymentBreakdown(final float minimum, final float max, final String orderId, int isTdsEnabled) {
        // The third argument, named orderId here, is what showGatewayDialog compares against the
        // RAZOR_PAY_HDFC gateway name.
        showGatewayDialog(minimum, max, orderId, isTdsEnabled);
    }

    @Override
    public void onPaymentSuccess(String orderId, String upi_response, String status, String payment_method) {
        presenter.payInvoice(orderId, upi_response, status, payment_method);
    }

    @Override
    public void showError(String message) {
        AppUtils.getInstance().showToast(message, getActivity());
    }

    @Override
    public void showProgress() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void showEmptyState() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showReceiptFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is shared through the app's FileProvider authority, not as a raw file path.
        // guessContentTypeFromName returns null for an unknown extension, which leaves the intent
        // without a type.
        Uri pdf = FileProvider.getUriForFile(getActivity(), "com.app.nobrokerhood.provider", file);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, pdf);
        startActivity(Intent.createChooser(intent, "Share File"));
    }

    @Override
    public void showError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    /**
     * Every result is forwarded to the UPI helper first. Code 23445 is the request code
     * startRazorpayCheckout uses, and on that code the invoice details are reloaded whatever
     * resultCode says, so the presenter decides the outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23445) {
            String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
            presenter.loadInvoiceDetails(selectedSocietyId, razorPayOrderId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The society id comes from the host activity's intent, not from this fragment's
        // arguments.
        societyId = getActivity().getIntent().getStringExtra("societyId");
        getActivity().getIntent().getStringExtra("apartmentId");

        invoice = getArguments().getParcelable("invoice");
        processingFeePercentage = getArguments().getFloat("processing_fee_percentage", 0);
        allowPayment = getArguments().getBoolean("allow_payment", false);

        // Both presenters are built here but attached only in onViewCreated and detached in
        // onDestroyView, so their callbacks reach this fragment only while its view exists.
        invoiceApi = new InvoiceFileDownloader(new ApiClient(getActivity()));
        presenter = new MaintenancePaymentPresenter(new MaintenanceApi(),
                new InvoiceListHelper(), new PaytmPayment(getActivity()),
                new TaggedEventSink());
        progressDialog = new ProgressDialog2(getActivity(), "Please wait...");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maintenance_invoice, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing is dismissed here, so it does not outlive the fragment's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The presenters are detached before super.onDestroyView, so no callback arrives while the
        // views are being torn down.
        invoiceApi.detachView();
        presenter.detachView();
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 34:
                // When the permission is granted, the original action is repeated, and this time
                // it passes the permission check. An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPdf(invoice.getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }
                break;
            case 68:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareInvoicePdf(invoice.getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the list and the labels are filled. Both presenters are
        // attached before applyDiscount, so any callback it makes finds the view in place.
        bindViews(view);
        setupBillsList(view);
        populateInvoiceUi();
        setupPaymentHelper();
        invoiceApi.attachView(this);
        presenter.attachView(this);
        presenter.applyDiscount(invoice, processingFeePercentage);
    }

    @Override
    public void showPreview(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read-grant flag lets the PDF viewer open the FileProvider URI. resolveActivity is
        // checked first, so a missing viewer shows a toast instead of throwing
        // ActivityNotFoundException.
        Uri pdf = FileProvider.getUriForFile(getActivity(), "com.app.nobrokerhood.provider", file);
        intent.setDataAndType(pdf, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = getActivity().getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            AppUtils.getInstance().showToast("PDF reader app not available", getActivity());
        }
    }

    @Override
    public void showAmount(float minimum, float max, String orderId) {
        // Skips the amount dialog and passes the minimum as the amount to pay.
        showPaymentMethodDialog(minimum, max, orderId);
    }

    @Override
    public void startRazorpayCheckout(RazorPayInitiateResponse.RazorPayOrder razorPayOrder, RazorPayInitiateResponse.ExtraFields extraFields, boolean isRazorFlow) {
        // The order id is stored before either checkout path starts, because both paths reload the
        // invoice details with it afterwards.
        razorPayOrderId = razorPayOrder.getId();
        if (isRazorFlow) {
            Intent razorPayIntent = new Intent(getContext(), RazorPayPaymentActivity.class);
            razorPayIntent.putExtra("extra.razorpayorder", razorPayOrder);
            razorPayIntent.putExtra("extra.extra_fields", extraFields);
            // The result comes back in onActivityResult under request code 23445.
            startActivityForResult(razorPayIntent, 23445);
        } else {
            RazorPaySdkActivity.startCheckout(getActivity(), razorPayOrderId, razorPayOrder, new RazorPaySdkActivity.RazorPayCallback() {
                @Override
                public void onPaymentError(int errorCode, String message, PaymentData razorpayPaymentData) {
                    String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
                    presenter.loadInvoiceDetails(selectedSocietyId, razorPayOrderId);
                }

                @Override
                public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
                    String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
                    presenter.loadInvoiceDetails(selectedSocietyId, razorPayOrderId);
                }
            });
        }
    }

    @Override
    public void showPaymentResult(String orderId, String pga, String gatewayId) {
        // Hands the order, pga and gateway ids to the UPI helper, which reports back through the
        // UpiPaymentListener methods.
        paymentHelper.startPayment(orderId, pga, gatewayId);
    }

    @Override
    public void showPaymentSuccess() {
    }

}
