/*
 * Shows the status of one maintenance payment passed in as a parceled TransactionDetails. The
 * screen includes the amount, status texts and icons, dates and times, receipt number and the
 * linked invoices, plus a three-step progress track for offline payments. onCreate reads the
 * arguments and the society id from the host activity's intent and builds the presenter.
 * onViewCreated then binds views, sets up the invoice list, fills everything in, may pop a
 * UPI-submitted dialog, and attaches the fragment to the presenter as its InvoiceDocumentView.
 * Receipt share and download pass through a storage-permission check before the presenter is asked
 * for the document, and the overridden view methods render progress, errors, files and invoices;
 * detachView runs in onDestroyView.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.adapters3.MaintenanceChargeAdapter;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.abcode.bill.InvoicePdfPresenter;
import com.app.nobrokerhood.payment.listeners.InvoiceDocumentView;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.Receipt;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.models.UpiSubmitData;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.PaymentStatusColors;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts both as the status screen and as the InvoiceDocumentView the presenter reports to between
 * attachView in onViewCreated and detachView in onDestroyView.
 */
public class MaintenancePaymentStatusFragment extends BaseFragment implements InvoiceDocumentView {

    /**
     * Request code for the storage permission asked before a receipt download;
     * onRequestPermissionsResult uses it to resume the download after a grant.
     */
    private static final int PERMISSION_REQ_CODE = 34;
    /**
     * Request code for the same permission asked before sharing a receipt, kept distinct from 34
     * so the result resumes the share instead of the download.
     */
    private static final int PERMISSION_REQ_CODE_SHARE = 68;
    private RecyclerView invoicesRecyclerView;
    private TextView amountText;
    private TextView transactionStatusText;
    private TextView transactionDateText;
    private TextView transactionTimeText;

    private TextView transactionTimeLabel;
    private TextView transactionIdText;
    private TextView receiptNumberText;
    private TextView viewReceiptButton;

    private View progressLayout;


    private TextView initiateDateText;
    private TextView approvedDateText;


    private TextView creditSocietyMessageText;

    private ImageView paymentStatusIcon;
    private LinearLayout shareReceiptLayout;
    private LinearLayout downloadReceiptLayout;
    private View footerLayout;

    /**
     * Read from the fragment arguments in onCreate under the key "transaction"; every bound value,
     * the receipt id for share and download, and the UPI dialog derive from it.
     */
    private TransactionDetails transactionDetails;


    /**
     * Taken from the host activity's intent extra "societyId" and passed with the receipt id to
     * the presenter for download and share.
     */
    private String societyId;


    private InvoicePdfPresenter presenter;

    private MaintenanceChargeAdapter invoiceAdapter;


    private SimpleDateFormat mFormatter = new SimpleDateFormat("KK:mm aa  dd MMM", Locale.ENGLISH);

    /**
     * One dialog instance is reused, so hideProgress dismisses the same object showProgress
     * displayed.
     */
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();

    private TaggedEventSink analyticsTracker = new TaggedEventSink();
    private TextView totalAmountText;
    private TextView paymentStatusText;
    private TextView billStatusText;
    private ImageView initiatedIcon;
    private ImageView societyApprovalIcon;
    private ImageView creditIcon;

    /**
     * Replaces the shared maintenance container with the receipt screen for this transaction and
     * adds it to the back stack, so Back returns here; does nothing before transactionDetails is
     * set.
     */
    private void showReceiptFragment() {

        if (transactionDetails == null) return;

        MaintenanceInvoiceFragment fragment = MaintenanceInvoiceFragment.newInstance(transactionDetails);

        FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.frame_maintenance_container, fragment);

        transaction.addToBackStack(MaintenanceInvoiceFragment.class.getSimpleName());

        transaction.commit();

    }

    /**
     * Shows an informational dialog only when the payment status enum is UPI_SUBMITTED, compared
     * ignoring case; every other status, a null status or missing details leave the screen
     * untouched.
     */
    private void showUpiSubmitInfo() {

        if (transactionDetails == null) return;


        Transaction.PaymentStatus paymentStatus = transactionDetails.getTransaction().getPaymentStatus();
        if (paymentStatus != null && paymentStatus.getEnumValue().equalsIgnoreCase("UPI_SUBMITTED")) {

            String jsonString = AppUtils.getInstance().readUpiSubmitMessage();

            String adminSocietyName = AppUtils.getInstance().getSelectedSocietyName(getActivity());
            String apartmentName = AppUtils.getInstance().getSelectedApartment().getName();

            Logger.debug("MaintenancePaymentStatu", jsonString);
            // The dialog content is the JSON stored under the preference key upiCompleteDialog,
            // with the string from readUpiSubmitMessage used as the default value, then parsed by
            // Gson into UpiSubmitData.
            String showDialogJson = PreferenceStore.getInstance().getString(getActivity(), "upiCompleteDialog", jsonString);
            Logger.debug("MaintenancePaymentStatu", showDialogJson);
            final UpiSubmitData submitData = new com.google.gson.Gson().fromJson(showDialogJson, UpiSubmitData.class);


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_upi_payment_submit_info, null);

            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            TextView submitTextView = (TextView) dialogView.findViewById(R.id.submitTextView);
            // The dialog's button only dismisses it; debouncing stops a double tap from firing
            // twice.
            submitTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                }
            });


            TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_text);
            TextView infoMessageTextView = (TextView) dialogView.findViewById(R.id.tv_info_message);
            TextView pointsTextView = (TextView) dialogView.findViewById(R.id.tv_points);

            String message = submitData.getMessage();


            String email = submitData.getContactEmail();
            int color = ContextCompat.getColor(getActivity(), R.color.green);
            // The message and the contact email are joined into one spannable so only the email
            // part can be styled and tapped.
            SpannableStringBuilder sb = new SpannableStringBuilder(message);
            sb.append(email);

            // The span covers exactly the appended email: with a 40-character message and a
            // 15-character email, start is 40 and end is 55.
            int start = message.length(),
                    end = email.length() + start;


            final String subjectText = getString(R.string.upi_submit_email_subject, apartmentName, adminSocietyName);

            // Tapping the email opens a chooser for an ACTION_SEND intent typed message/rfc822
            // with the recipient and a subject built from the apartment and society names; with no
            // app to handle it, a toast is shown instead.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                }

            }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colours the same range green so the tappable email stands out from the message text.
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            titleTextView.setText(submitData.getTitle());
            infoMessageTextView.setText(sb);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it
            // the email would not react.
            infoMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            pointsTextView.setText(submitData.getPoints());


            dialog.show();

            new TaggedEventSink().log("UpiSubmittedWarning");
        }
    }

    /**
     * Ignores calls with a null receipt or society id. With storage permission already granted it
     * asks the presenter to download the receipt; otherwise it requests the permission with
     * PERMISSION_REQ_CODE, and onRequestPermissionsResult calls back in on a grant.
     */
    private void downloadReceipt(String id, String societyId) {
        if (id == null || societyId == null) return;

        if (AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter.downloadInvoice(id, societyId);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQ_CODE);
        }
    }


    /**
     * Parses an epoch-milliseconds string and formats it in the device time zone with the given
     * pattern; a null input returns an empty string, and a non-numeric one is logged and also
     * yields an empty string, so callers may show text such as "Paid on " with nothing after it.
     */
    private String formatDate(String milliSeconds, String dateFormat) {
        SimpleDateFormat mFormatter = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        try {
            if (milliSeconds != null) {
                long millis = Long.parseLong(milliSeconds);
                return mFormatter.format(new Date(millis));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Looks up every view this fragment writes to and wires the click handlers; it has to run
     * before bindTransactionDetails, which sets text and images on these fields.
     */
    private void bindViews(View rootView) {
        creditSocietyMessageText = (TextView) rootView.findViewById(R.id.tv_amount_credit_society_message);


        initiateDateText = (TextView) rootView.findViewById(R.id.tv_payment_initiate_date);
        approvedDateText = (TextView) rootView.findViewById(R.id.tv_payment_approved_date);
        paymentStatusText = (TextView) rootView.findViewById(R.id.tv_payment_status);
        billStatusText = (TextView) rootView.findViewById(R.id.tv_bill_status);
        paymentStatusIcon = (ImageView) rootView.findViewById(R.id.iv_payment_status_icon);
        shareReceiptLayout = (LinearLayout) rootView.findViewById(R.id.ll_share_receipt);
        downloadReceiptLayout = (LinearLayout) rootView.findViewById(R.id.ll_download_receipt);
        progressLayout = rootView.findViewById(R.id.rl_payment_progress_layout);
        footerLayout = rootView.findViewById(R.id.rl_footer);
        amountText = (TextView) rootView.findViewById(R.id.tv_amount);
        transactionStatusText = (TextView) rootView.findViewById(R.id.tv_transaction_status);
        transactionDateText = (TextView) rootView.findViewById(R.id.tv_transaction_date);
        transactionTimeText = (TextView) rootView.findViewById(R.id.tv_transaction_time);
        transactionTimeLabel = (TextView) rootView.findViewById(R.id.tv_transaction_time_label);
        transactionIdText = (TextView) rootView.findViewById(R.id.tv_transaction_id);
        receiptNumberText = (TextView) rootView.findViewById(R.id.tv_receipt_number);
        viewReceiptButton = (TextView) rootView.findViewById(R.id.tv_view_receipt);
        totalAmountText = (TextView) rootView.findViewById(R.id.tv_total_amount);

        initiatedIcon = (ImageView) rootView.findViewById(R.id.iv_payment_initiated);
        societyApprovalIcon = (ImageView) rootView.findViewById(R.id.iv_society_approval);
        creditIcon = (ImageView) rootView.findViewById(R.id.iv_payment_society_credit);


        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close delegates to the activity's back handling, which pops this screen like the
                // system Back key.
                getActivity().onBackPressed();
            }
        });


        viewReceiptButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analyticsTracker.log("ViewReceipt");
                showReceiptFragment();
            }
        });


        shareReceiptLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                analyticsTracker.log("ShareReceipt");

                // The receipt is read at tap time; a transaction without a receipt makes share do
                // nothing.
                Receipt receipt = transactionDetails.getReceipt();
                if (receipt != null) {
                    shareReceipt(receipt.getId(), societyId);
                }
            }
        });
        downloadReceiptLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                analyticsTracker.log("DownloadReceipt");

                // Same rule for download: no receipt means no request and no permission prompt.
                Receipt receipt = transactionDetails.getReceipt();
                if (receipt != null) {
                    downloadReceipt(receipt.getId(), societyId);
                }
            }
        });

    }

    /**
     * Stores the details under "transaction", the same key onCreate reads back, so the fragment
     * can rebuild its data after recreation.
     */
    public static MaintenancePaymentStatusFragment newInstance(TransactionDetails transactionDetails) {
        Bundle args = new Bundle();
        args.putParcelable("transaction", transactionDetails);
        MaintenancePaymentStatusFragment fragment = new MaintenancePaymentStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the screen from transactionDetails and returns early when it is null. Expects
     * bindViews and setupInvoices to have run, since it writes to their views and to the adapter
     * attached to the list.
     */
    private void bindTransactionDetails() {
        if (transactionDetails == null) return;

        boolean isMidNight = false;

        Transaction transaction = transactionDetails.getTransaction();

        // Unlike formatDate, this parse has no guard, so the transaction date must be a numeric
        // milliseconds string when this method runs.
        long timestamp = Long.parseLong(transaction.getTransactionDate());
        Date tDate = new Date(timestamp);

        // A time of exactly 00:00 is taken to mean the date carries no real time, and drives
        // hiding the time fields below.
        isMidNight = isMidnight(transaction.getTransactionDate());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // KK gives hours 00 to 11 with AM/PM: 13:05 renders as "01:05 PM" and 12:30 as "00:30 PM".
        SimpleDateFormat timeFormat = new SimpleDateFormat("KK:mm aa", Locale.ENGLISH);

        String formattedDate = dateFormat.format(tDate);
        String formattedTime = timeFormat.format(tDate);

        Transaction.PaymentStatus paymentStatus = transaction.getPaymentStatus();

        Receipt receipt = transactionDetails.getReceipt();
        if (receipt != null) {
            receiptNumberText.setText(receipt.getReceiptNumber());
        }


        if (null != paymentStatus) {
            // String switch on the status enum is case-sensitive, and values not listed leave the
            // header texts and icon as the layout defines them.
            switch (paymentStatus.getEnumValue()) {
                case "SUCCESS":
                    paymentStatusText.setText("Payment Successful");
                    paymentStatusIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    // Online payments are dated by the transaction date, offline ones by the
                    // society's approval date.
                    if (transaction.isOnlinePayment()) {
                        String date = formatDate(transaction.getTransactionDate(), "dd MMM yyyy");
                        billStatusText.setText("Paid on " + date);
                    } else {

                        String date = formatDate(transaction.getApprovalDate(), "dd MMM yyyy");
                        billStatusText.setText("Paid on " + date);
                    }
                    break;
                case "FAILED":
                    paymentStatusText.setText("Payment Failed");
                    paymentStatusIcon.setImageResource(R.drawable.ic_rejected);
                    if (transaction.isOnlinePayment()) {
                        String date = formatDate(transaction.getTransactionDate(), "dd MMM yyyy");
                        billStatusText.setText("Payment failed on " + date);
                    } else {

                        // An offline failure is worded as a rejection and also sets the credit
                        // message, matching the REJECTED case.
                        String date = formatDate(transaction.getApprovalDate(), "dd MMM yyyy");
                        billStatusText.setText("Rejected on " + date);
                        creditSocietyMessageText.setText("Payment Rejected");
                    }
                    break;
                case "INITIATED":
                case "PENDING_APPROVAL":
                case "PENDING":
                    paymentStatusText.setText("Payment Processing");
                    paymentStatusIcon.setImageResource(R.drawable.ic_pending_approval);
                    // Online payments in progress leave the bill status text as laid out; only
                    // offline ones say they await approval.
                    if (!transaction.isOnlinePayment()) {
                        billStatusText.setText("Pending Approval");
                    }
                    break;

                case "REVERTED":
                    paymentStatusText.setText("Payment Reverted");
                    paymentStatusIcon.setImageResource(R.drawable.ic_rejected);
                    billStatusText.setText("Payment Reverted");
                    break;
                case "UPI_SUBMITTED":
                    paymentStatusText.setText("Payment Submitted");
                    paymentStatusIcon.setImageResource(R.drawable.ic_pending_approval);
                    billStatusText.setText("Payment Submitted");
                    break;
                case "REJECTED":
                    paymentStatusText.setText("Payment Failed");
                    paymentStatusIcon.setImageResource(R.drawable.ic_rejected);
                    billStatusText.setText("Rejected on " + formatDate(transaction.getApprovalDate(), "dd MMM yyyy"));
                    creditSocietyMessageText.setText("Payment Rejected");
                    break;
            }
        }


        // The same formatted rupee amount fills both the header amount and the total row.
        amountText.setText(CurrencyFormatter.formatRupees(transaction.getAmount(), true));
        totalAmountText.setText(CurrencyFormatter.formatRupees(transaction.getAmount(), true));
        if (paymentStatus != null) {
            transactionStatusText.setText(paymentStatus.getValue());
            // The colour comes from PaymentStatusColors keyed by the enum value, while the shown
            // text is the status's display value.
            transactionStatusText.setTextColor(PaymentStatusColors.getStatusColor(getActivity(), paymentStatus.getEnumValue()));
        }

        transactionDateText.setText(formattedDate);
        transactionTimeText.setText(formattedTime);


        // With a midnight timestamp the time row and its label are hidden instead of showing a
        // misleading "00:00 AM".
        if (isMidNight) {
            transactionTimeText.setVisibility(View.GONE);
            transactionTimeLabel.setVisibility(View.GONE);
        }

        transactionIdText.setText(transaction.getTransactionNumber());

        // This reaches the adapter that setupInvoices attached to the RecyclerView, because
        // setupInvoices replaced the one built in onCreate before this method runs.
        invoiceAdapter.setInvoices(transactionDetails.getInvoices());


        //hide view receipt button and footer if receipt cannot be viewed
        if (!transactionDetails.getTransaction().isCanViewReceipt()) {
            viewReceiptButton.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }


        //show offline payment progress if offline, else hide it
        if (!transactionDetails.getTransaction().isOnlinePayment()) {
            // For a midnight timestamp the initiated step shows only the day and month; otherwise
            // it shows time and date, e.g. "03:15 PM  07 Mar".
            if (isMidNight) {
                initiateDateText.setText(formatDate(transaction.getTransactionDate(), "dd MMM"));
            } else {
                initiateDateText.setText(formatDate(transaction.getTransactionDate(), "KK:mm aa  dd MMM"));
            }
            approvedDateText.setText(formatDate(transaction.getApprovalDate(), "KK:mm aa  dd MMM"));


            // A null status maps to an empty string so the switch matches no case and the track
            // icons stay as in the layout.
            switch (paymentStatus == null ? "" : paymentStatus.getEnumValue()) {
                case "FAILED":
                    initiatedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    societyApprovalIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    creditIcon.setImageResource(R.drawable.ic_rejected);
                    break;
                case "SUCCESS":
                    initiatedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    societyApprovalIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    creditIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    break;
                case "INITIATED":
                case "PENDING_APPROVAL":
                case "PENDING":
                    initiatedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    // Pending payments mark only the first step done and leave approval and credit
                    // as open circles.
                    societyApprovalIcon.setImageResource(R.drawable.green_border_status_circle);
                    creditIcon.setImageResource(R.drawable.green_border_status_circle);
                    break;
                case "REVERTED":
                    // Reverted and UPI-submitted payments hide the whole progress track rather
                    // than showing partial steps.
                    progressLayout.setVisibility(View.GONE);
                    break;

                case "UPI_SUBMITTED":
                    progressLayout.setVisibility(View.GONE);
                    break;
                case "REJECTED":
                    initiatedIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    societyApprovalIcon.setImageResource(R.drawable.ic_check_circle_green_24dp);
                    creditIcon.setImageResource(R.drawable.ic_rejected);
                    break;


            }
        } else {
            // Online payments never show the offline approval track.
            progressLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Creates the list adapter and attaches it; the adapter held before this call is dropped. A
     * tap on an invoice asks the presenter for that invoice's details using the society id from
     * the invoice itself, not the fragment's societyId.
     */
    private void setupInvoices(View rootView) {
        invoiceAdapter = new MaintenanceChargeAdapter();
        invoicesRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_invoices);
        invoicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        invoicesRecyclerView.setAdapter(invoiceAdapter);
        invoiceAdapter.setListener(new MaintenanceChargeAdapter.OnInvoiceClickListener() {
            @Override
            public void onInvoiceClick(Invoice invoice) {

                analyticsTracker.log("ViewInvoice");
                presenter.loadInvoiceDetails(invoice.getId(),
                        invoice.getSociety().getId());
            }
        });
    }


    /**
     * Mirrors downloadReceipt but calls presenter.openInvoice and uses PERMISSION_REQ_CODE_SHARE,
     * so a later grant resumes sharing instead of downloading.
     */
    private void shareReceipt(String id, String societyId) {
        if (id == null || societyId == null) return;

        if (AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter.openInvoice(id, societyId);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQ_CODE_SHARE);
        }
    }


    @Override
    public void showInvoiceDocument(Invoice invoice) {

        InvoiceFragment fragment = InvoiceFragment.newInstance(invoice, false);

        FragmentManager manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.frame_maintenance_container, fragment);

        transaction.addToBackStack(null);

        transaction.commit();
    }


    /**
     * Returns true when the timestamp falls on hour 0 and minute 0 in the device time zone;
     * seconds are ignored, so 00:00:45 counts. A null or non-numeric string returns false, with
     * parse errors logged.
     */
    public boolean isMidnight(String transactionDate) {

        try {

            if (transactionDate != null) {
                long timestamp = Long.parseLong(transactionDate);
                Calendar cal = Calendar.getInstance();

                cal.setTimeInMillis(timestamp);

                if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;

    }

    @Override
    public void showError(String message) {
        AppUtils.getInstance().showToast(message, getActivity());
    }

    @Override
    public void showProgress() {
        // setArguments and show both sit inside the try, so an IllegalStateException from either,
        // such as showing after the state is saved, is logged instead of crashing.
        Bundle args = new Bundle();
        args.putString("TITLE", "Please wait...");

        try {
            progressDialog.setArguments(args);
            progressDialog.show(getFragmentManager(), "MaintenancePaymentStatu");
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void hideProgress() {
        // The dialog has a fragment manager only while it is attached, so calling this when
        // nothing is shown does nothing.
        if (progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showEmpty() {
        // An empty result is reported with the same generic failure toast used elsewhere.
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The file is exposed through the app's FileProvider authority so the receiving app gets a
        // content URI rather than a file path.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.app.nobrokerhood.provider", file);


        // The MIME type is guessed from the file name's extension, and the result is null when the
        // extension is not recognised.
        intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share File"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        societyId = getActivity().getIntent().getStringExtra("societyId");
        String apartmentId = getActivity().getIntent().getStringExtra("apartmentId");
        // Arguments must carry the parcel set by newInstance; the views are not yet available at
        // this point.
        transactionDetails = getArguments().getParcelable("transaction");

        invoiceAdapter = new MaintenanceChargeAdapter();

        // The presenter is built here but receives this fragment as its view only at the end of
        // onViewCreated.
        presenter = new InvoicePdfPresenter(new MaintenanceApi(), new ApiClient(getActivity()));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maintenance_payment_status, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops the presenter from calling back into views that no longer exist.
        presenter.detachView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Resumes the action that triggered the request on a grant. An empty results array, as
        // after a cancelled request, is treated as denial.
        switch (requestCode) {
            case PERMISSION_REQ_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-reads the receipt from transactionDetails, relying on it still being
                    // present as it was when the permission was requested.
                    downloadReceipt(transactionDetails.getReceipt().getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }
                break;
            case PERMISSION_REQ_CODE_SHARE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareReceipt(transactionDetails.getReceipt().getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }

                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: views first, then the list adapter, then the data that writes into both.
        bindViews(view);

        setupInvoices(view);

        bindTransactionDetails();


        // Runs on every view creation, so returning here from the back stack shows the UPI dialog
        // again.
        showUpiSubmitInfo();

        presenter.attachView(this);
    }

    @Override
    public void showPreview(File file) {

        // Opens the PDF in a viewer with temporary read permission on the content URI;
        // resolveActivity checks for a handler first so the call cannot fail, showing a toast when
        // none exists.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                FileProvider.getUriForFile(getActivity(),
                        "com.app.nobrokerhood.provider", file), "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager packageManager = getActivity().getPackageManager();
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            AppUtils.getInstance().showToast("PDF reader app not available", getActivity());
        }
    }


}
