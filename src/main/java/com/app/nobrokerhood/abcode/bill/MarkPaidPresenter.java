/*
 * Handles marking invoices as paid: collecting up to five proof images that upload in the
 * background, validating the payment form, and sending it with the uploaded file URLs. The
 * presenter registers itself as the uploader's listener, so upload results come back to it. The
 * selected image set is shared by the add, remove, retry and submit steps. Submission checks all
 * fields first so every error is reported together, then refuses to go on while any upload is
 * running or has failed. On success it posts a refresh event on the default EventBus. It also
 * loads the available payment modes for the view.
 */
package com.app.nobrokerhood.abcode.bill;

import android.net.Uri;
import android.text.TextUtils;

import com.app.nobrokerhood.payment.listeners.ImageUploadView;
import com.app.nobrokerhood.payment.listeners.PaymentModeView;
import com.app.nobrokerhood.common.TransactionDocumentUploader;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.MaintenanceSummaryRefreshEvent;
import com.app.nobrokerhood.models.MarkPaidResponse;
import com.app.nobrokerhood.models.PaymentModeResponse;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.utilities.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MarkPaidPresenter implements ImageUploadView, TransactionDocumentUploader.UploadListener {
    private MaintenanceApi api;
    /**
     * Set by attachPaymentModeView. Every use checks for null, so results that arrive while it is
     * null are dropped.
     */
    private PaymentModeView view = null;

    private TransactionDocumentUploader fileUploader;
    /**
     * Images picked by the user: added in showPreview, removed in showUploadStatus, retried in
     * showUploadSuccess and read at submit time.
     */
    private Set<TransactionDocumentUploader.UploadItem> selectedImages = new HashSet<>();

    public MarkPaidPresenter(MaintenanceApi api, TransactionDocumentUploader fileUploader) {
        this.api = api;

        this.fileUploader = fileUploader;
        // Without this registration, onUploadSuccess and onUploadFailed would never reach this
        // presenter.
        this.fileUploader.setListener(this);
    }

    @Override
    public void showUploading() {
        view = null;
    }

    @Override
    public void onUploadSuccess(TransactionDocumentUploader.UploadItem item, String url) {
        if (view == null) {
            return;
        }

        view.showUploadProgress(item);
    }

    @Override
    public void onUploadFailed(TransactionDocumentUploader.UploadItem item) {
        if (view == null) {
            return;
        }

        view.showUploadFailure(item);
        view.showErrorMessage("File uploading failed");
    }

    /**
     * Example: ids a, b and c give "a,b,c", with no comma after the last id. A null or empty list
     * gives an empty string.
     */
    public String joinInvoiceIds(List<Invoice> invoices) {
        if (invoices == null) {
            return "";
        }

        StringBuilder invoiceIds = new StringBuilder();

        for (int i = 0; i < invoices.size(); i++) {
            invoiceIds.append(invoices.get(i).getId());

            if (invoices.size() - 1 != i) {
                invoiceIds.append(",");
            }
        }

        return invoiceIds.toString();
    }

    /**
     * True when at least one selected item has status IN_PROCESS; items with no status yet are
     * skipped.
     */
    public boolean hasUploadInProgress() {
        boolean existed = false;

        Iterator<TransactionDocumentUploader.UploadItem> iter = selectedImages.iterator();

        while (iter.hasNext()) {
            TransactionDocumentUploader.UploadItem item = iter.next();

            if (item.getStatus() == null) {
                continue;
            }

            if (item.getStatus() == TransactionDocumentUploader.UploadStatus.IN_PROCESS) {
                existed = true;
            }
        }

        return existed;
    }

    /**
     * Same scan as hasUploadInProgress, but for the FAILED status.
     */
    public boolean hasUploadFailed() {
        boolean existed = false;

        for (TransactionDocumentUploader.UploadItem selectedImage : selectedImages) {
            if (selectedImage.getStatus() == null) {
                continue;
            }

            if (selectedImage.getStatus() == TransactionDocumentUploader.UploadStatus.FAILED) {
                existed = true;
            }
        }

        return existed;
    }

    @Override
    public void showUploadStatus(TransactionDocumentUploader.UploadItem image) {
        // The image is removed even when no view is attached, so it no longer counts toward the
        // limit of five or in the submit checks.
        selectedImages.remove(image);

        if (view == null) {
            return;
        }

        view.showUploadStatusItem(image);
    }

    @Override
    public void showUploadSuccess() {
        // Starts a new upload for each item whose status is FAILED; items with any other status,
        // or none, are left alone.
        for (TransactionDocumentUploader.UploadItem item : selectedImages) {
            if (item.getStatus() == null) {
                continue;
            }

            if (item.getStatus() == TransactionDocumentUploader.UploadStatus.FAILED) {
                fileUploader.upload(item);

            }
        }

        if (view == null) {
            return;
        }

        view.showNoModes();
    }

    @Override
    public void showPreview(Uri imageUri) {
        // Once five images are selected, any further image is refused with a message and not
        // uploaded.
        if(selectedImages.size() >= 5){
            if (view == null) {
                return;
            }
            view.showErrorMessage("Can't add more than 5 images");
            return;
        }
        TransactionDocumentUploader.UploadItem item = new TransactionDocumentUploader.UploadItem(imageUri);
        // The item joins the set before its upload starts, so a running upload already counts in
        // hasUploadInProgress.
        selectedImages.add(item);
        fileUploader.upload(item);

        if (view == null) {
            return;
        }

        view.showUploadItem(item);
    }

    /**
     * Returns NaN instead of throwing when the text is not a number, so callers can test the
     * result; "12.5" gives 12.5 and "abc" gives NaN. The text must not be null, because parseFloat
     * throws NullPointerException in that case.
     */
    private static float parseAmount(String text) {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    @Override
    public void submitPayment(String societyId, List<Invoice> invoices, String amount, String type, String reference, String chequeNo, String remarks, int maxAmount, String partialAmount) {
        // Without a view, nothing is checked or sent.
        if (view == null) {
            return;
        }

        view.hideLoading();

        // Each check below sets this flag and signals the view instead of returning, so every
        // invalid field is reported in one pass.
        boolean error = false;

        if (amount == null || amount.isEmpty() || Float.isNaN(parseAmount(amount))) {
            view.hideRetry();
            error = true;
        }
        // With the SOCIETY_CONNECT feature on and exactly one invoice, an empty partial amount or
        // one that parses to 0 is refused. NaN never equals 0, so text that is not a number passes
        // here and is caught by the next check.
        if(AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(),false) && invoices!=null && invoices.size()==1 && (TextUtils.isEmpty(partialAmount) || (parseAmount(partialAmount)==0))){
            view.showErrorMessage("Please enter amount");
            error = true;
        }

        // Any partial amount below 1 is rejected, for example 0.5. Text that is not a number is
        // rejected too.
        if(AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(),false) && invoices!=null && invoices.size()==1 && !TextUtils.isEmpty(partialAmount) && !(parseAmount(partialAmount)>=1)){
            view.showErrorMessage("Please enter valid amount");
            error = true;
        }

        if (type == null || type.isEmpty()) {
            view.showSubmitting();
            error = true;
        }
        if (reference == null || reference.isEmpty()) {
            view.showSuccess();
            error = true;
        }
        // Same feature and single-invoice condition. With maxAmount 1500, an amount of 1500.5 is
        // refused while 1500 passes; a NaN amount never compares greater, so it is not caught
        // here.
        if(!TextUtils.isEmpty(amount) && parseAmount(amount)>maxAmount &&  AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(),false) && invoices!=null && invoices.size()==1){
            view.showErrorMessage("Please enter amount less than " + maxAmount);
            error = true;
        }
        // A cheque number is required when the type is missing or is "CHEQUE"; other types may
        // leave it empty.
        if (chequeNo == null || chequeNo.isEmpty()) {
            if (type == null) {
                view.showLoading();
                error = true;
            } else if ("CHEQUE".equals(type)) {
                view.showLoading();
                error = true;
            }
        }
        if (remarks == null || remarks.isEmpty()) {
            view.showUploadComplete();
            error = true;
        }

        if (error) {
            return;
        }

        JsonArray attachments = new JsonArray();
        String attachmentsData = null;

        // With no images selected, the upload checks are skipped and attachmentsData stays null.
        if (!selectedImages.isEmpty()) {
            if (hasUploadInProgress()) {
                if (view != null) view.showErrorMessage("File uploading is under process");

                return;
            }

            if (hasUploadFailed()) {
                if (view != null) view.showErrorMessage("File uploading failed. Try again to upload.");

                return;
            }

            // Only items that have a URL are sent. Gson turns the array into JSON text, so two
            // URLs become a JSON array of two strings.
            for (TransactionDocumentUploader.UploadItem item : selectedImages) {
                if (item.getUrl() != null) {
                    attachments.add(item.getUrl());
                }
            }

            Gson encoder = new Gson();
            attachmentsData = encoder.toJson(attachments);
        }

        view.showEmpty();

        // The invoice ids are sent as one comma-joined string built by joinInvoiceIds.
        api.markInvoicesPaid(societyId, amount, partialAmount, joinInvoiceIds(invoices), type, reference, chequeNo, remarks, attachmentsData, new MaintenanceApi.ApiCallback<MarkPaidResponse>() {
            @Override
            public void onSuccess(MarkPaidResponse response) {
                if (view == null) {
                    return;
                }

                view.hideEmpty();

                if (response == null) {
                    view.showRetry();
                    return;
                }

                if (response.getSts() != 1) {
                    String message = response.getMsg();

                    if (message == null || message.isEmpty()) {
                        view.showRetry();
                    } else {
                        view.showErrorMessage(message);
                    }

                    return;
                }

                // Posting this event lets other subscribers on the default EventBus reload the
                // maintenance summary.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MaintenanceSummaryRefreshEvent());
                view.hideSubmitting();
            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }

                view.hideEmpty();
                view.showRetry();
            }
        });
    }

    @Override
    public void attachPaymentModeView(PaymentModeView view) {
        this.view = view;
    }

    @Override
    public void showUploadError() {
        // A missing response, a status other than 1, missing data, a missing mode list or a
        // failure each leave the view unchanged.
        api.fetchPaymentModes(new MaintenanceApi.ApiCallback<PaymentModeResponse>() {
            @Override
            public void onSuccess(PaymentModeResponse response) {
                if (response == null) {
                    return;
                }

                if (response.getSts() == 1) {
                    PaymentModeResponse.Data data = response.getData();
                    if (data == null) {
                        return;
                    }

                    List<Transaction.PaymentMode> modes = data.getPaymentMode();
                    if (modes == null) {
                        return;
                    }

                    if (view != null) {
                        view.showPaymentModes(modes);
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
