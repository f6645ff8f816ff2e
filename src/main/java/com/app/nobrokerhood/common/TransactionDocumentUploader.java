/*
 * Uploads a document, chosen by content Uri, as a multipart POST on the Volley queue and reports
 * the outcome to an UploadListener. upload marks the UploadItem IN_PROCESS, and the request's
 * overridden hooks supply the user-id header, the apartment and type form fields, and the file
 * bytes read by readUriBytes. When the response parses, the item becomes SUCCESS and takes the
 * returned URL; on a Volley error or any exception while parsing, it becomes FAILED. setListener
 * must be called before upload, because both callbacks call the listener directly.
 */
package com.app.nobrokerhood.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.FileUploadResponse;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartRequest;
import com.app.nobrokerhood.utilities.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import com.google.gson.Gson;

public class TransactionDocumentUploader {

    private final String tag = TransactionDocumentUploader.class.getName();
    private Context context;
    private UploadListener listener;

    public TransactionDocumentUploader(Context context) {
        this.context = context;
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks. It returns null instead of throwing
     * if the Uri cannot be opened or read, including when the resolver gives back a null stream.
     */
    public byte[] readUriBytes(Uri uri) {
        try {
            InputStream iStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

            return byteBuffer.toByteArray();
        } catch (Exception ex) {
            Logger.logException(ex);
            return null;
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void upload(UploadItem uploadItem) {
        String url = ApiUrls.FILE_UPLOAD_URL;
        // The item stays IN_PROCESS until one of the callbacks below changes it.
        uploadItem.setStatus(UploadStatus.IN_PROCESS);

        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Logger.error(tag, "Success");
                try {
                    String body = new String(response.data);
                    Logger.debug(tag, body);


                    Gson encoder = new Gson();
                    FileUploadResponse responseData = encoder.fromJson(body, FileUploadResponse.class);

                    // Any parse error here, such as a body that is not the expected JSON, is
                    // caught below and reported as a failed upload.
                    JSONObject data = new JSONObject(responseData.getData());

                    // If the data object has no keys, neither listener method is called and the
                    // item stays IN_PROCESS.
                    Iterator<String> result = data.keys();

                    // The uploaded file's URL is the value of the first key in the response data
                    if (result != null && result.hasNext()) {
                        String key = result.next();
                        String value = data.getString(key);

                        uploadItem.setStatus(UploadStatus.SUCCESS);
                        uploadItem.setUrl(value);
                        listener.onUploadSuccess(uploadItem, value);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                    uploadItem.setStatus(UploadStatus.FAILED);
                    listener.onUploadFailed(uploadItem);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(tag, "Volley Error");
                uploadItem.setStatus(UploadStatus.FAILED);
                listener.onUploadFailed(uploadItem);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x_da_user_auth", AppUtils.getInstance().getUserId(context));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Tags the upload with the current apartment's id, so getApartment() must not
                // return null when the request builds its body.
                params.put("identifier", DoorAppController.getInstance().getApartment().getId());
                params.put("type", "MAINTENANCE_TRANSACTION");
                return params;
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                // A fresh UUID names the file each time the parts are built, so the device's own
                // file name is never sent.
                String uuid = AppUtils.generateUuid();

                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = uploadItem.getUri();
                // A null Uri, or a resolver that reports no type, falls back to JPEG.
                String mimeType = uri != null ? contentResolver.getType(uri) : "image/jpeg";
                if (mimeType == null) {
                    mimeType = "image/jpeg";
                }

                // Example: a Uri typed image/png is sent as <uuid>.png with image/png, and one
                // typed text/plain as <uuid>.mp3 with audio/mpeg. The jpeg check comes first, so a
                // type containing both jpeg and pdf is treated as JPEG.
                String fileName;

                // Anything that is not JPEG, PDF or PNG is sent as MP3 audio
                if (mimeType.toLowerCase().contains("jpeg")) {
                    fileName = uuid + ".jpeg";
                    mimeType = "image/jpeg";
                } else if (mimeType.toLowerCase().contains("pdf")) {
                    fileName = uuid + ".pdf";
                    mimeType = "application/pdf";
                } else if (mimeType.toLowerCase().contains("png")) {
                    fileName = uuid + ".png";
                    mimeType = "image/png";
                } else {
                    fileName = uuid + ".mp3";
                    mimeType = "audio/mpeg";
                }

                params.put("file", new MultipartRequest.FilePart(fileName, readUriBytes(uri), mimeType));
                return params;
            }
        };

        // The request runs asynchronously: upload returns at once, and results arrive later
        // through the listener.
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
    }

    /**
     * State of one upload: its source Uri, its current status and, after success, the URL returned
     * by the server. Two items are equal when their Uris are equal, so equals requires a non-null
     * uri, while hashCode accepts null.
     */
    public static class UploadItem {
        private String url;
        private UploadStatus status;
        private Uri uri;

        public UploadItem(Uri uri) {
            this.uri = uri;
            status = UploadStatus.IN_PROCESS;
        }

        public UploadStatus getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public Uri getUri() {
            return uri;
        }

        public void setStatus(UploadStatus status) {
            this.status = status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || UploadItem.class != obj.getClass()) return false;
            UploadItem that = (UploadItem) obj;
            return uri.equals(that.uri);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uri);
        }
    }

    public interface UploadListener {
        void onUploadSuccess(UploadItem uploadItem, String url);

        void onUploadFailed(UploadItem uploadItem);
    }

    public enum UploadStatus {
        IN_PROCESS,
        FAILED,
        SUCCESS;
    }
}
