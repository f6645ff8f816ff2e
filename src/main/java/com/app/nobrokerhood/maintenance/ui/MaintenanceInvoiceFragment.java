/*
 * Shows the receipt for one maintenance transaction and lets the user share or download it.
 * onCreate reads the TransactionDetails argument and builds the ReceiptDownloader presenter.
 * onViewCreated then binds the views, fills the invoice breakup list and the receipt number, and
 * attaches this fragment as the presenter's AttachmentView. Share and download each need the
 * storage-write permission. When it is missing, the request code sent to the system routes the
 * grant back to the same action. The presenter, once attached, replies through
 * showProgress/hideProgress and through showAttachmentFile, showAttachmentPreview or
 * showAttachmentError. onDestroyView detaches it again.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.InvoiceBreakupFooter;
import com.app.nobrokerhood.models.InvoiceBreakupHeader;
import com.app.nobrokerhood.models.Receipt;
import com.app.nobrokerhood.models.TransactionDetails;
import com.app.nobrokerhood.adapters3.InvoiceBreakupAdapter2;
import com.app.nobrokerhood.common.ApiClient;
import com.app.nobrokerhood.abcode.bill.ReceiptDownloader;
import com.app.nobrokerhood.payment.listeners.AttachmentPresenter;
import com.app.nobrokerhood.payment.listeners.AttachmentView;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceInvoiceFragment extends BaseFragment implements AttachmentView {

    private TextView receiptNumberText;
    private ImageView shareButton;
    private ImageView downloadButton;


    private TaggedEventSink      tracker     = new TaggedEventSink();
    /**
     * Null until onCreate reads the "invoice" argument; every later step reads it from here.
     */
    private TransactionDetails details     = null;
    /**
     * A single dialog instance, reused by every showProgress/hideProgress pair.
     */
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
    private RecyclerView         billsList;
    private AttachmentPresenter presenter;
    /**
     * Taken from the host activity's intent extra "societyId". If it is absent, shareReceipt and
     * downloadReceipt do nothing.
     */
    private String              societyId;


    /**
     * Both ids must be non-null. If the permission is already held, the presenter downloads at
     * once. Otherwise only the permission request goes out, and onRequestPermissionsResult calls
     * this method again after a grant, which then passes the check.
     */
    private void downloadReceipt(String id, String societyId) {
        if (id != null && societyId != null) {
            if (AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.downloadAttachment(id, societyId);
            } else {
                // Request code 34 is the one onRequestPermissionsResult matches to rerun the
                // download.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34);
            }
        }
    }

    private void bindViews(View view) {
        receiptNumberText = (TextView) view.findViewById(R.id.tv_date);




        shareButton = (ImageView) view.findViewById(R.id.iv_share);
        downloadButton = (ImageView) view.findViewById(R.id.iv_download);

        view.findViewById(R.id.v_back).setOnClickListener(
                new DebouncedClickListener() {

                    @Override
                    public void onDebouncedClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                tracker.log("ReceiptPageShare");
                // A transaction without a receipt makes the tap do nothing except log the event.
                if (details.getReceipt() != null) {
                    shareReceipt(details.getReceipt().getId(), societyId);
                }
            }
        });
        downloadButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onDebouncedClick(View v) {
                tracker.log("ReceiptPageDownload");
                if (details.getReceipt() != null) {
                    downloadReceipt(details.getReceipt().getId(), societyId);
                }
            }
        });
    }

    public static MaintenanceInvoiceFragment newInstance(TransactionDetails invoice) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("invoice", invoice);
        MaintenanceInvoiceFragment fragment = new MaintenanceInvoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both guards return before the receipt text is set. So a missing society leaves the receipt
     * number blank even when a receipt exists. The second guard also needs getTransaction() to be
     * non-null.
     */
    private void setDataInUi() {
        if (details == null) {
            Logger.debug("MaintenanceInvoiceFragm", "setDataInUi: invoice is null");
            return;
        }
        if (details.getTransaction().getSociety() == null) {
            Logger.debug("MaintenanceInvoiceFragm", "setDataInUi: society is null");
            return;
        }


        Receipt receipt = details.getReceipt();
        if (receipt != null) {
            receiptNumberText.setText("Receipt No: "+receipt.getReceiptNumber());
        }
    }

    /**
     * Builds one mixed list: a header, then the line items of every invoice in order, then a
     * footer with the summed amounts. The lists are raw because they hold different item types.
     * For example, invoices of 500 (two line items) and 250 (one line item) give header, three
     * line items, footer(750). When details is null the RecyclerView gets no layout manager or
     * adapter.
     */
    private void setupInvoiceList(View view) {
        if(details == null) {
            return;
        }

        List breakupItems = new ArrayList<>();
        breakupItems.add(new InvoiceBreakupHeader());
        List<Invoice>              invoiceItems    = details.getInvoices();
        List itemsLineItems  = new ArrayList<>();
        // Summed as a float, so each invoice's getAmount() is added at float precision.
        float                      invoiceAmount = 0;
        for (int index = 0; index < invoiceItems.size(); index++) {
            itemsLineItems.addAll(invoiceItems.get(index).getLineItems());
            invoiceAmount += invoiceItems.get(index).getAmount();
        }
        breakupItems.addAll(itemsLineItems);
        breakupItems.add(new InvoiceBreakupFooter(invoiceAmount));
        InvoiceBreakupAdapter2 invoiceBreakupAdapter = new InvoiceBreakupAdapter2();
        invoiceBreakupAdapter.setItems(breakupItems);
        billsList = (RecyclerView) view.findViewById(R.id.rv_bills);

        billsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        billsList.setAdapter(invoiceBreakupAdapter);


    }

    /**
     * Mirrors downloadReceipt but calls presenter.loadAttachment. Its request code 68 routes the
     * permission result back here.
     */
    private void shareReceipt(String id, String societyId) {

        if (id != null && societyId != null) {
            if (AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                presenter.loadAttachment(id,societyId);
            } else {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 68);
            }
        }
    }

    @Override
    public void showProgress() {
        Bundle args = new Bundle();
        args.putString("TITLE", "Please wait...");
        // show() can throw IllegalStateException, for example once the fragment manager has saved
        // its state. The exception is logged and the dialog simply does not appear.
        try {
            progressDialog.setArguments(args);
            progressDialog.show(getFragmentManager(), "MaintenanceInvoiceFragm");
        } catch (IllegalStateException ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void showAttachmentFile(File file) {
        // Shares the file through the system chooser. The FileProvider content URI exposes the
        // file without a raw file path.
        Intent i = new Intent(Intent.ACTION_SEND);

        Uri fileUri = FileProvider.getUriForFile(
                getActivity(), "com.app.nobrokerhood.provider", file);
        // The MIME type is guessed from the file-name extension, so an unknown extension yields a
        // null type.
        i.setType(URLConnection.guessContentTypeFromName(file.getName()));
        i.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(i, "Share File"));
    }

    @Override
    public void showAttachmentError() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        details = getArguments().getParcelable("invoice");
        // The presenter is created here, before onViewCreated attaches the view and before either
        // button can call it.
        presenter = new ReceiptDownloader(new ApiClient(getActivity()));
        societyId = getActivity().getIntent().getStringExtra("societyId");
        getActivity().getIntent().getStringExtra("apartmentId");
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_maintenance_reciept, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with attachView in onViewCreated, so the presenter holds this view only while the
        // view exists.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        // Each code matches one request above, and a grant reruns the same action. Any other code
        // is ignored.
        switch (requestCode) {
            case 34:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadReceipt(details.getReceipt().getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }
                break;
            case 68:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareReceipt(details.getReceipt().getId(), societyId);
                } else {
                    AppUtils.getInstance().showToast("Permission denied", getActivity());
                }
                break;
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, because setDataInUi writes receiptNumberText and the button
        // listeners are set there.
        bindViews(view);

        setupInvoiceList(view);


        setDataInUi();

        // Attached last, once every view the callbacks touch has been bound.
        presenter.attachView(this);

    }

    /**
     * Opens the file as a PDF in another app and grants that app read access to the content URI.
     * resolveActivity is checked first, so a device with no PDF viewer gets a toast instead of a
     * failed startActivity.
     */
    @Override public void showAttachmentPreview(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = FileProvider.getUriForFile(
                getActivity(), "com.app.nobrokerhood.provider", file);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            AppUtils.getInstance().showToast("PDF reader app not available", getActivity());
        }
    }
}
