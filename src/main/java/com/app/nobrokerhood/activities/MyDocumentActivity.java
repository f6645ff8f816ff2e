/*
 * Loads the flat's documents and flattens the server's per-type map into one grid list, with one
 * DocumentModel for each photo URL. Adding a document follows a fixed order: the type is set
 * through setSelectedDocType before showAddDocumentDialog opens the picker. The picked file is
 * then added as a placeholder entry and handed to MultipartUploadTask. onUploadFailed is the
 * public hook for a failed upload, and a result for request 1111 fetches the list again.
 */
package com.app.nobrokerhood.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.DocumentAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.DocumentTypeDialogFragment;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.DocumentTypeModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.MultipartUploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My documents (profile option DOCUMENTS): the flat's uploaded documents; "Add" asks for the type
 * (DocumentTypeDialogFragment), then a file, which MultipartUploadTask uploads (a rental agreement
 * goes to ActivityAddRentalAgreement, request 1111).
 */
public class MyDocumentActivity extends ScreenshotFeedbackActivity {
    private static final int PICK_DOCUMENT = 1201;
    private final List<DocumentModel> documents = new ArrayList<>();
    private DocumentAdapter documentAdapter;
    private DocumentTypeModel selectedDocType;

    /** {"sts":1,"data":{"<type>":[{"documentId","photoUrl":[...]}]}} */
    public static class DocumentsResponse extends Response {
        /**
         * Keys are document types. Each key holds documents, and each document can hold several
         * photo URLs.
         */
        Map<String, List<Document>> data;
    }

    static class Document {
        String documentId;
        List<String> photoUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_document);
        findViewById(R.id.backImageView).setOnClickListener(v -> finish());
        findViewById(R.id.addDocumentTextView).setOnClickListener(v ->
                new DocumentTypeDialogFragment().show(getSupportFragmentManager(), "DocumentTypeDialogFragment"));
        RecyclerView list = findViewById(R.id.documentRecyclerView);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        documentAdapter = new DocumentAdapter(this, documents);
        list.setAdapter(documentAdapter);
        loadDocuments();
    }

    private void loadDocuments() {
        new ApiRequest<>(ApiUrls.DOCUMENTS_URL, null, Request.Method.GET, new ResponseCallback<DocumentsResponse>() {
            @Override
            public void onSuccess(DocumentsResponse response) {
                // A failed status or missing data keeps the current list untouched, including
                // entries still uploading.
                if (response.getSts() != 1 || response.data == null) return;
                // Clearing first also drops local placeholders. For example, two types with
                // documents holding 2 and 1 URLs give 3 grid entries.
                documents.clear();
                for (Map.Entry<String, List<Document>> type : response.data.entrySet()) {
                    for (Document document : type.getValue()) {
                        // A document without URLs adds nothing to the grid.
                        if (document.photoUrl == null) continue;
                        for (String url : document.photoUrl) {
                            DocumentModel model = new DocumentModel();
                            model.setDocumentId(document.documentId);
                            model.setFileUrl(url);
                            // "…/docs/lease.pdf" gives the name "lease.pdf". A URL with no slash
                            // keeps the whole string, because lastIndexOf returns -1 and substring
                            // starts at 0.
                            model.setName(url.substring(url.lastIndexOf('/') + 1));
                            documents.add(model);
                        }
                    }
                }
                documentAdapter.notifyDataSetChanged();
                // The empty text shows only when the flattened list has no entries.
                findViewById(R.id.emptyTextView).setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), MyDocumentActivity.this);
            }
        }, DocumentsResponse.class).execute("Loading...", getSupportFragmentManager());
    }

    public DocumentAdapter getDocumentAdapter() {
        return documentAdapter;
    }

    public void setSelectedDocType(DocumentTypeModel docType) {
        // This must be set before the picker returns, because onActivityResult copies it into the
        // new entry.
        selectedDocType = docType;
    }

    /** Picks the file (a picture or a PDF) for the selected type. */
    public void showAddDocumentDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
        startActivityForResult(Intent.createChooser(intent, "Select Document"), PICK_DOCUMENT);
    }

    public void onUploadFailed(DocumentModel document) {
        AppUtils.getInstance().showToast("Could not upload " + document.getDocType().getDisplayName(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result with no data or no URI, adds nothing.
        if (requestCode == PICK_DOCUMENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            DocumentModel document = new DocumentModel();
            document.setUri(data.getData());
            // The type is captured now, so choosing another type later does not change this entry.
            document.setDocType(selectedDocType);
            document.setUploading(1);
            // The entry joins the list before the upload starts, so it shows in the grid at once.
            documents.add(document);
            documentAdapter.notifyDataSetChanged();
            findViewById(R.id.emptyTextView).setVisibility(View.GONE);
            new MultipartUploadTask(this, ApiUrls.BASE_URL + "api/v1/fileupload/add", document).upload();
        } else if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            // After a rental agreement is saved, the whole list is fetched again instead of being
            // patched locally.
            loadDocuments();
        }
    }
}
