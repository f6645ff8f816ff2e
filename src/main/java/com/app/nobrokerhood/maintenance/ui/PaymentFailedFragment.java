/*
 * Shows the details of a failed maintenance payment (amount, status, date, time, transaction
 * number and the invoices it covered) and lets the user open any of those invoices. onCreate reads
 * the TransactionDetails argument and builds the presenter. onViewCreated then binds the views,
 * builds the invoice list, fills it from that argument and only then attaches the presenter, which
 * onDestroyView detaches again. Tapping an invoice asks the presenter for its details, and the
 * presenter answers through the InvoiceDocumentView callbacks below: opening the invoice screen,
 * showing or hiding progress, reporting errors, or sharing or previewing a file.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters3.MaintenanceChargeAdapter;
import com.app.nobrokerhood.abcode.bill.InvoicePdfPresenter;
import com.app.nobrokerhood.analytics.EventSink;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.payment.listeners.InvoiceDocumentView;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.CurrencyFormatter;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentFailedFragment extends BaseFragment implements InvoiceDocumentView {

    private InvoicePdfPresenter presenter;
    /**
     * One dialog instance is reused by every showProgress and hideProgress pair.
     */
    private ProgressDialogFragment loadingDialog = new ProgressDialogFragment();
    private EventSink analytics = new TaggedEventSink();

    /**
     * Read from the arguments in onCreate; if it is null, populateDetails leaves the screen empty.
     */
    private TransactionDetails transactionDetails;

    private TextView amountText, statusText, dateText, timeText, transactionIdText, totalText;
    private RecyclerView invoicesList;
    private MaintenanceChargeAdapter invoiceAdapter;

    private void bindViews(View view) {
        view.findViewById(R.id.ib_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                getActivity().onBackPressed();
            }
        });

        amountText = view.findViewById(R.id.tv_amount);
        statusText = view.findViewById(R.id.tv_transaction_status);
        dateText = view.findViewById(R.id.tv_transaction_date);
        timeText = view.findViewById(R.id.tv_transaction_time);
        transactionIdText = view.findViewById(R.id.tv_transaction_id);
        totalText = view.findViewById(R.id.tv_total_amount);
    }

    public static PaymentFailedFragment newInstance(TransactionDetails transactionDetails) {
        Bundle args = new Bundle();
        // The "transaction" key must match the getParcelable call in onCreate.
        args.putParcelable("transaction", transactionDetails);
        PaymentFailedFragment fragment = new PaymentFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void populateDetails() {
        if (transactionDetails == null) return;

        Transaction transaction = transactionDetails.getTransaction();
        // The date is expected as a decimal string of epoch milliseconds; a null or non-numeric
        // value makes parseLong throw.
        long transactionDate = Long.parseLong(transaction.getTransactionDate());

        Date date = new Date(transactionDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // KK gives hours 00 to 11, so 12:30 in the afternoon shows as "00:30 PM" and 13:05 shows
        // as "01:05 PM". Both formats use the device's default time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("KK:mm aa", Locale.ENGLISH);

        String formattedDate = dateFormat.format(date);
        String formattedTime = timeFormat.format(date);

        Transaction.PaymentStatus paymentStatus = transaction.getPaymentStatus();

        // The amount field and the total field both show the same transaction amount.
        amountText.setText(CurrencyFormatter.formatRupees(transaction.getAmount(), true));
        totalText.setText(CurrencyFormatter.formatRupees(transaction.getAmount(), true));

        // Without a status, the status view keeps its layout text.
        if (paymentStatus != null) {
            statusText.setText(paymentStatus.getValue());
        }
        dateText.setText(formattedDate);
        timeText.setText(formattedTime);
        transactionIdText.setText(transaction.getTransactionNumber());

        // Requires setupInvoices to have run first, so the adapter attached to the RecyclerView is
        // the one that receives the invoices.
        invoiceAdapter.setInvoices(transactionDetails.getInvoices());
    }

    private void setupInvoices(View view) {
        invoiceAdapter = new MaintenanceChargeAdapter();
        invoicesList = view.findViewById(R.id.rv_invoices);
        invoicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        invoicesList.setAdapter(invoiceAdapter);

        invoiceAdapter.setListener(new MaintenanceChargeAdapter.OnInvoiceClickListener() {
            @Override
            public void onInvoiceClick(Invoice invoice) {
                analytics.log("ViewInvoice");
                // Expects every invoice to carry a society, because its id is passed along with
                // the invoice id.
                presenter.loadInvoiceDetails(invoice.getId(), invoice.getSociety().getId());
            }
        });
    }

    @Override
    public void showInvoiceDocument(Invoice invoice) {
        InvoiceFragment invoiceFragment = InvoiceFragment.newInstance(invoice,false);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frame_maintenance_container, invoiceFragment);
        // Adding to the back stack lets Back return from the invoice screen to this one.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showError(String errorMessage) {
        AppUtils.getInstance().showToast(errorMessage,getActivity());
    }

    @Override
    public void showProgress() {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", "Please wait...");

        // An IllegalStateException from setting the arguments or showing the dialog, such as when
        // the host's state is already saved, is logged instead of crashing the screen.
        try {
            loadingDialog.setArguments(bundle);
            loadingDialog.show(getFragmentManager(), "MaintenancePaymentStatu");
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void hideProgress() {
        loadingDialog.dismiss();
    }

    @Override
    public void showEmpty() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong),getActivity());
    }

    @Override
    public void showFile(File invoiceFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority string must match a FileProvider declared in the app manifest; otherwise
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                getActivity(),
                "com.app.nobrokerhood.provider",
                invoiceFile);
        // The MIME type is guessed from the file extension; an unknown extension gives null.
        intent.setType(URLConnection.guessContentTypeFromName(
                invoiceFile.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick which app receives the shared file.
        startActivity(Intent.createChooser(intent, "Share File"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getIntent().getStringExtra("societyId");
        getActivity().getIntent().getStringExtra("apartmentId");

        transactionDetails = getArguments().getParcelable("transaction");
        invoiceAdapter = new MaintenanceChargeAdapter();
        presenter = new InvoicePdfPresenter(new MaintenanceApi(),new ApiClient(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maintenance_payment_failed, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops presenter callbacks from reaching views that no longer exist.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupInvoices(view);
        populateDetails();
        // Attached last, so any callback finds the views and adapter already set up.
        presenter.attachView(this);
    }

    @Override
    public void showPreview(File invoiceFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri invoiceUri = FileProvider.getUriForFile(
                getActivity(),
                "com.app.nobrokerhood.provider",
                invoiceFile);
        intent.setDataAndType(invoiceUri, "application/pdf");
        // The viewer app needs this grant to read the content URI. Because setFlags replaces every
        // flag, this is the only one the intent carries.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Checks that some app can open PDFs before launching, so a missing viewer gives a toast
        // instead of an ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.getInstance().showToast("PDF reader app not available",getActivity());
        }
    }

}
