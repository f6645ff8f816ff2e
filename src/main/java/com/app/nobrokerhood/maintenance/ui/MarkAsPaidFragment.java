/*
 * Lets a resident record an offline payment for one or more invoices: payment mode, date,
 * reference number, notes, an optional amount and photo attachments. The invoices arrive through
 * newInstance's arguments and are read in onCreate, where the presenter is also built;
 * onViewCreated then binds views, fills in the amount and registers this fragment as the
 * presenter's view. User actions go out through the presenter, which calls back into the
 * PaymentModeView methods to toggle field error states, show toasts, manage the "Please wait..."
 * dialog, update the attachment list or move to the already-paid screen. Camera and gallery picks
 * pass through permission requests and onActivityResult before reaching the presenter as resized
 * image URIs.
 */
package com.app.nobrokerhood.maintenance.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.analytics.TaggedEventSink;
import com.app.nobrokerhood.callbacks.DatePickerListener;
import com.app.nobrokerhood.adapters3.ImagePreviewAdapter;
import com.app.nobrokerhood.common.TransactionDocumentUploader;
import com.app.nobrokerhood.abcode.bill.MarkPaidPresenter;
import com.app.nobrokerhood.payment.listeners.ImageUploadView;
import com.app.nobrokerhood.payment.listeners.PaymentModeView;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.DatePickerFragment;
import com.app.nobrokerhood.fragments.ProgressDialogFragment;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Invoice;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.Transaction;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.RupeeInputWatcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MarkAsPaidFragment extends BaseFragment implements PaymentModeView {
    private static final String TAG = "MarkAsPaidFragment";
    private static final String INVOICE_LIST = "invoice_list";
    private static final String DEBIT_CARD = "DEBITCARD";
    private static final String CREDIT_CARD = "CREDITCARD";
    private static final String CHEQUE = "CHEQUE";
    private static final String NEFT = "NEFT";
    private static final String CASH = "CASH";
    /**
     * Default choices for the mode picker; CASH is not among them, so it can only be selected
     * after showPaymentModes replaces this list.
     */
    private List<Transaction.PaymentMode> paymentModes = new ArrayList<Transaction.PaymentMode>() {{
        add(new Transaction.PaymentMode("Debit Card", DEBIT_CARD));
        add(new Transaction.PaymentMode("Credit Card", CREDIT_CARD));
        add(new Transaction.PaymentMode("Cheque", CHEQUE));
        add(new Transaction.PaymentMode("Neft", NEFT));
    }
    };

    private String societyId;
    private TextView paymentDateView;
    private TextView paymentModeView;
    private ImageView pickImageButton;
    private TextView paymentModeError;
    private TextView paymentDateError;
    private TextView referenceNumberError;
    private TextView notesError;
    private TextView submitButton;
    private ImageView backButton;
    private RecyclerView imagePreviewList;
    private EditText notesField;
    private EditText referenceNumberField;
    private EditText amountField;

    private List<Invoice> invoices;
    /**
     * The same list is rendered by previewAdapter; showUploadItem and showUploadStatusItem edit it
     * and then notify the adapter.
     */
    private List<TransactionDocumentUploader.UploadItem> attachments = new ArrayList<>();
    private ImagePreviewAdapter previewAdapter;
    private Transaction.PaymentMode selectedPaymentMode;
    /**
     * Sum of the invoice amounts as text, set in populateAmount and sent on submit whatever is
     * typed in amountField.
     */
    private String totalAmount;


    /**
     * The two permission codes decide which picker opens after a permission answer, and the two
     * activity codes decide which result handler runs.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS_imageUpload = 2201;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS_galleryUpload = 2202;
    private static final int REQUEST_IMAGE_CAPTURE = 1202;
    private static final int PICK_IMAGE_MULTIPLE = 1203;
    private Uri cameraImageUri;
    private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
    private TaggedEventSink analytics = new TaggedEventSink();
    /**
     * Stays 0 unless setAmountEnabled(true) loads it from preferences; it is sent to the presenter
     * either way.
     */
    private int partialPaymentLimit = 0;
    /**
     * Built in onCreate, before any view or callback exists, so every later presenter call here
     * assumes a non-null instance.
     */
    private ImageUploadView presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mark_as_paid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: bindViews must run before populateAmount, which writes to amountField,
        // and before the presenter is attached and can call back into methods that use the bound
        // views.
        setupImagePreviews(view);
        bindViews(view);
        populateAmount();
        presenter.attachPaymentModeView(this);
        presenter.showUploadError();
    }


    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is kept in a field because the camera app writes to it and handleCameraResult
        // reads it back later; if no file URI can be made, the camera is simply not opened.
        cameraImageUri = AppUtils.getFileUri(getActivity(), 1);
        if (cameraImageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void showPaymentModePicker() {
        // ArrayAdapter labels each row with the PaymentMode's toString, and it reads whatever list
        // paymentModes holds when the picker opens.
        ArrayAdapter<Transaction.PaymentMode> adapter = new ArrayAdapter<Transaction.PaymentMode>(
                getActivity(),
                android.R.layout.simple_list_item_activated_1,
                paymentModes);
        new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The field shows the mode's display value while selectedPaymentMode keeps
                        // the object whose enum value is submitted; the hints are then switched to
                        // match.
                        paymentModeView.setText(paymentModes.get(which).getValue());
                        selectedPaymentMode = paymentModes.get(which);
                        updatePaymentModeHints();
                    }
                }).setCancelable(true)
                .show();
    }

    private void setAmountEnabled(boolean enable) {
        if (enable) {
            amountField.setFocusable(true);
            amountField.setFocusableInTouchMode(true);
            amountField.setClickable(true);
            amountField.setEnabled(true);
            // The limit defaults to 999999 when unset, and only its digit count is used: 999999
            // allows six whole-rupee digits, 50000 allows five, each with up to two decimal
            // places.
            partialPaymentLimit = PreferenceStore.getInstance().getInt(getActivity(), "partial_payment_limit", 999999);
            int allowedAmount = String.valueOf(partialPaymentLimit).length();
            amountField.setFilters(new PartialAmountDialog.RupeeInputFilter[]{
                    new PartialAmountDialog.RupeeInputFilter(allowedAmount, 2)});
        } else {
            // Disabling leaves partialPaymentLimit and any earlier input filter as they were.
            amountField.setFocusable(false);
            amountField.setFocusableInTouchMode(false);
            amountField.setClickable(false);
            amountField.setEnabled(false);
        }
    }

    private void openGalleryPicker() {

        // The chooser asks for any type but narrows it to images through EXTRA_MIME_TYPES;
        // handleGalleryResult still checks the returned type.
        String[] mimeTypes = {"image/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_MULTIPLE);
    }

    private boolean needsCameraPermission() {
        // True when either camera or storage permission is missing, since the camera path needs
        // both.
        return !AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA) || !AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean needsStoragePermission() {
        return !AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The invoice list travels in the arguments Bundle, which the fragment keeps across
     * recreation; onCreate reads it back under the same key.
     */
    public static MarkAsPaidFragment newInstance(ArrayList<Invoice> invoices) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(INVOICE_LIST, invoices);
        MarkAsPaidFragment mpf = new MarkAsPaidFragment();
        mpf.setArguments(args);
        return mpf;
    }

    private void handleCameraResult(Intent data) {
        if (cameraImageUri != null) {
            String uri = cameraImageUri.getPath();
            // The last path segment is taken as the file name, e.g. a path ending "/img_1.jpg"
            // gives "img_1.jpg".
            String[] segments = uri.split("/");
            if (segments.length > 0) {
                String fileName = segments[segments.length - 1];
                // The captured photo is read back from the public pictures upload folder by its file name
                String capturedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +
                        "Android File Upload" + "/" +
                        fileName;
                File capturedImage = new File(capturedPath);
                Uri selectedUri = Uri.fromFile(capturedImage);
                // The file is resized with 1200 passed to resizeImageUri before the presenter
                // previews it.
                Uri resizedUri = AppUtils.resizeImageUri(selectedUri, 1200, getActivity());
                presenter.showPreview(resizedUri);
            }
        }

    }

    private void handleGalleryResult(Intent data) {
        if (data != null) {
            try {
                // A null type or one containing "pdf" is dropped with no message; jpeg and png are
                // resized and previewed; any other type gets a toast. Any exception from the
                // resolver or resizing is logged and the pick is ignored.
                String contentType = getActivity().getContentResolver().getType(data.getData());
                if (contentType != null && !contentType.toLowerCase().contains("pdf")) {
                    if (contentType.toLowerCase().contains("jpeg")) {
                        Uri resizedUri = AppUtils.resizeImageUri(data.getData(), 1200, getActivity());
                        presenter.showPreview(resizedUri);
                    } else if (contentType.toLowerCase().contains("png")) {
                        Uri resizedUri = AppUtils.resizeImageUri(data.getData(), 1200, getActivity());
                        presenter.showPreview(resizedUri);
                    } else {
                        AppUtils.getInstance().showToast("Unknown file format(Only .jpeg and .pdf)", getActivity());
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    private void populateAmount() {
        // With no invoice arguments nothing is filled in and the amount field is neither enabled
        // nor disabled here.
        if(invoices == null){
            return;
        }
        float amount = 0;
        // Amounts are summed as float, e.g. 1500 and 250.5 give "1750.5", and String.valueOf
        // renders whole sums with ".0", e.g. "2000.0".
        for (Invoice invoice : invoices) {
            amount = amount + invoice.getAmount();
        }
        totalAmount = String.valueOf(amount);
        // The watcher is attached before setText so the initial total also passes through it; its
        // length callbacks do nothing.
        amountField.addTextChangedListener(new RupeeInputWatcher(amountField, new RupeeInputWatcher.InputLengthListener() {
            @Override
            public void onIncomplete() {

            }

            @Override
            public void onComplete() {

            }
        }));
        amountField.setText(totalAmount + "");
        // The amount becomes editable only for a single invoice with the SOCIETY_CONNECT feature
        // on, treated as off when unknown; otherwise it stays locked to the total.
        if (invoices != null && invoices.size() == 1 && AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(), false)) {
            setAmountEnabled(true);
        } else {
            setAmountEnabled(false);
        }
    }

    private void updatePaymentModeHints() {
        // Nothing changes until a mode is picked; matching is case-insensitive on the enum value.
        if (selectedPaymentMode == null)
            return;
        if (selectedPaymentMode.getEnumValue().equalsIgnoreCase(CASH)) {
            referenceNumberField.setHint(R.string.cash_hint);
            referenceNumberError.setText(R.string.receipt_number_blank_message);
            notesField.setHint(R.string.cash_notes_hint);
        } else if (selectedPaymentMode.getEnumValue().equalsIgnoreCase(DEBIT_CARD) || selectedPaymentMode.getEnumValue().equalsIgnoreCase(CREDIT_CARD)) {
            referenceNumberField.setHint(R.string.card_hint);
            referenceNumberError.setText(R.string.transaction_number_blank_message);
            notesField.setHint(R.string.card_notes_hint);
        } else if (selectedPaymentMode.getEnumValue().equalsIgnoreCase(CHEQUE)) {
            referenceNumberField.setHint(R.string.cheque_hint);
            referenceNumberError.setText(R.string.cheque_number_blank_message);
            notesField.setHint(R.string.cheque_notes_hint);
        } else if (selectedPaymentMode.getEnumValue().equalsIgnoreCase(NEFT)) {
            referenceNumberField.setHint(R.string.neft_hint);
            referenceNumberError.setText(R.string.neft_blank_message);
            notesField.setHint(R.string.neft_notes_hint);
        } else {
            // For unmatched modes only the reference hint and message change; the notes hint keeps
            // whatever the previous mode set.
            referenceNumberField.setHint(R.string.reference_number_hint);
            referenceNumberError.setText(R.string.reference_number_blank_message);
        }
    }

    private void setupImagePreviews(View view) {
        imagePreviewList = view.findViewById(R.id.rv_image_previews);
        previewAdapter = new ImagePreviewAdapter(attachments);
        imagePreviewList.setAdapter(previewAdapter);
        previewAdapter.setListener(new ImagePreviewAdapter.ImageActionListener() {
            @Override
            public void onRemoveClick(TransactionDocumentUploader.UploadItem item) {
                presenter.showUploadStatus(item);
            }

            @Override
            public void onRetryClick(TransactionDocumentUploader.UploadItem item) {
                presenter.showUploadSuccess();
            }
        });
    }

    private void bindViews(View view) {
        paymentModeError = view.findViewById(R.id.tv_payment_mode_error);
        paymentDateError = view.findViewById(R.id.tv_payment_date_error);
        referenceNumberError = view.findViewById(R.id.tv_reference_number_error);
        notesError = view.findViewById(R.id.tv_notes_error);
        amountField = view.findViewById(R.id.et_amount);
        referenceNumberField = view.findViewById(R.id.et_reference_number);
        notesField = view.findViewById(R.id.et_notes);
        paymentModeView = view.findViewById(R.id.tv_payment_mode);
        pickImageButton= view.findViewById(R.id.iv_pick_image);
        paymentDateView = view.findViewById(R.id.tv_payment_date);
        submitButton = view.findViewById(R.id.tv_submit);
        backButton = view.findViewById(R.id.iv_back);
        // Every tap handler here extends DebouncedClickListener and overrides onDebouncedClick
        // rather than onClick.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                getActivity().onBackPressed();
            }
        });

        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                submitPayment();
            }
        });

        paymentDateView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showDatePicker();
            }
        });


        paymentModeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showPaymentModePicker();
            }
        });

        pickImageButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showPhotoOptions();
            }
        });
    }

    private void showDatePicker() {
        DatePickerFragment dialogFragment = new DatePickerFragment();
        // The earliest selectable date is the current month, day and time but in the year 2000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2000);
        dialogFragment.minDate = c.getTimeInMillis();
        dialogFragment.setDateSetListener(new DatePickerListener() {
            @Override
            public void onDateSet(int dayOfMonth, int month, int year) {
                Calendar c = Calendar.getInstance();
                // The picker's month goes straight into Calendar.set, which counts months from 0,
                // and the field shows the result as dd/MM/yyyy; that text is later submitted
                // exactly as shown.
                c.set(year, month, dayOfMonth);
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                paymentDateView.setText(format.format(c.getTime()));
            }
        });
        dialogFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFragment");
    }

    private void submitPayment() {
        analytics.log("IHaveSubmit");
        String amount="";
        // The typed amount is read only with SOCIETY_CONNECT on, after removing the rupee prefix
        // and a space; with the feature off an empty string is sent.
        if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.SOCIETY_CONNECT.name(), false)) {
            amount = amountField.getText().toString().replace(getString(R.string.Rs_space) + " ", "");
        }

        // Both the invoice total and the typed amount are sent; with no mode picked the mode is
        // null.
        presenter.submitPayment(societyId, invoices, totalAmount, selectedPaymentMode == null ? null : selectedPaymentMode.getEnumValue(), paymentDateView.getText().toString(), referenceNumberField.getText().toString(), notesField.getText().toString(),partialPaymentLimit,amount.trim());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave invoices null, which populateAmount treats as nothing to
            // show.
            invoices = bundle.getParcelableArrayList(INVOICE_LIST);
        }
        // The uploader is given the application context rather than the activity.
        presenter = new MarkPaidPresenter(new MaintenanceApi(),
                new TransactionDocumentUploader(getActivity().getApplicationContext()));

        // societyId comes from the host activity's intent and is null if that extra is absent.
        societyId = getActivity().getIntent().getStringExtra("societyId");
        getActivity().getIntent().getStringExtra("apartmentId");


    }

    @Override
    public void showLoading() {
        // Shows the reference number's error text and switches its background to the error
        // drawable.
        referenceNumberError.setVisibility(View.VISIBLE);
        referenceNumberField.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.single_line_background_error));

    }

    @Override
    public void hideLoading() {
        // Resets every field to its normal look: all four error texts hidden and all backgrounds
        // back to their default drawables.
        paymentModeError.setVisibility(View.GONE);
        paymentDateError.setVisibility(View.GONE);
        referenceNumberError.setVisibility(View.GONE);
        notesError.setVisibility(View.GONE);
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.single_line_background);
        paymentModeView.setBackground(drawable);
        paymentDateView.setBackground(drawable);
        referenceNumberField.setBackground(drawable);
        notesField.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.notes_edittext_background_normal));
    }

    @Override
    public void hideRetry() {
        AppUtils.getInstance().showToast("Enter amount", getActivity());

    }

    @Override
    public void showRetry() {
        AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
    }

    @Override
    public void showUploadItem(TransactionDocumentUploader.UploadItem item) {
        // Because the adapter renders this same list, adding and notifying is enough for the new
        // preview to appear.
        attachments.add(item);
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUploadProgress(TransactionDocumentUploader.UploadItem item) {
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUploadComplete() {
        // Shows the notes error text and the notes error background.
        notesError.setVisibility(View.VISIBLE);
        notesField.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.notes_edittext_background_error));
    }

    @Override
    public void showUploadFailure(TransactionDocumentUploader.UploadItem item) {
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSubmitting() {
        // Shows the payment mode error text and its error background.
        paymentModeError.setVisibility(View.VISIBLE);
        paymentModeView.setBackground(ContextCompat.getDrawable(getActivity(),
                R.drawable.single_line_background_error));
    }

    /**
     * Moves to the already-paid screen; the host must be a MaintenanceActivity or the cast throws
     * ClassCastException.
     */
    @Override
    public void hideSubmitting() {
        ((MaintenanceActivity) getActivity()).showAlreadyPaidFragment();
    }

    @Override
    public void showSuccess() {
        // Shows the payment date error text and its error background.
        paymentDateError.setVisibility(View.VISIBLE);
        paymentDateView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.single_line_background_error));
    }

    @Override
    public void showErrorMessage(String error) {
        AppUtils.getInstance().showToast(error, getActivity());
    }

    @Override
    public void showPaymentModes(List<Transaction.PaymentMode> modeList) {
        // The new list is used the next time the picker opens; selectedPaymentMode is not reset.
        paymentModes = modeList;
    }

    @Override
    public void showUploadStatusItem(TransactionDocumentUploader.UploadItem item) {
        // List.remove(Object) finds the item through equals, so removal depends on UploadItem
        // equality.
        attachments.remove(item);
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoModes() {
        previewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        // The same dialog instance is reused, so its arguments are reset on every call; an
        // IllegalStateException from setArguments or show, such as after state is saved, is only
        // logged.
        Bundle args = new Bundle();
        args.putString("TITLE", "Please wait...");
        try {
            progressDialog.setArguments(args);
            progressDialog.show(getFragmentManager(), TAG);
        } catch (IllegalStateException ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public void hideEmpty() {
        // getFragmentManager is null until the dialog has been added, so a hide without a prior
        // show does nothing; dismissAllowingStateLoss avoids a crash when state was already saved.
        if (progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public void showPhotoOptions(){
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};
        final Context context= getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by label text; the camera needs camera and storage
                // permissions, the gallery only storage, and a missing one triggers a request
                // answered in onRequestPermissionsResult.
                if (options[item].equals("Take Photo")) {
                    dialog.dismiss();
                    if (!AppUtils.getInstance().lacksCameraPermissions(context))
                        launchCamera();
                    else {
                        MarkAsPaidFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ID_MULTIPLE_PERMISSIONS_imageUpload);
                    }
                } else if (options[item].equals("Choose from Library")) {
                    dialog.dismiss();
                    if (!AppUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        MarkAsPaidFragment.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ID_MULTIPLE_PERMISSIONS_galleryUpload);
                    } else {
                        openGalleryPicker();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_MULTIPLE) {
                handleGalleryResult(data);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                handleCameraResult(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Last presenter call from this fragment, made after the views are released.
        presenter.showUploading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission state is checked again directly instead of reading grantResults; a refusal is
        // only logged.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS_imageUpload) {
            if (!needsCameraPermission()) {
                launchCamera();

            } else {
                Logger.error(TAG, "camera permission failed");
            }
        } else if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS_galleryUpload) {
            if (!needsStoragePermission()) {
                openGalleryPicker();

            } else {
                Logger.error(TAG, "gallery permission failed");
            }
        }
    }



}
