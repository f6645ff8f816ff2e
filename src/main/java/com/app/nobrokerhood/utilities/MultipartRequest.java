/*
 * Sends a multipart/form-data body through Volley: getBody writes each text field from getParams,
 * then each file from getFileParts, then the closing boundary. The raw response goes whole to the
 * listener. Subclasses supply content by overriding getParams and either getFileParts or
 * getByteData.
 */
package com.app.nobrokerhood.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data upload through Volley: the text fields of getParams() and the files of
 * getFileParts() (getByteData() in some callers) go in one body.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed for each request when it is built; it separates the parts, so it must not appear
     * inside any field value or file content.
     */
    private final String boundary = "door-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Falls back to getByteData, which returns null unless overridden, so a request that overrides
     * neither sends text fields only.
     */
    protected Map<String, FilePart> getFileParts() {
        return getByteData();
    }

    protected Map<String, FilePart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each text part is "--boundary", a Content-Disposition line, a blank line and
                    // the value; values are written as UTF-8 with no escaping.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> e : files.entrySet()) {
                    FilePart part = e.getValue();
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + part.fileName
                            + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                    // The raw file bytes sit between the part headers and the CRLF that ends the
                    // part.
                    out.write(part.content);
                    write(out, "\r\n");
                }
            }
            // The "--" after the last boundary marks the end of the body.
            write(out, "--" + boundary + "--\r\n");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Runs for every response that reaches parsing, before success is delivered.
        ApiRequest.keepSession(response);
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file of the upload. */
    public static class FilePart {
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public FilePart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }

        public FilePart(String fileName, byte[] content) {
            // Files given without a type are sent as application/octet-stream.
            this(fileName, content, "application/octet-stream");
        }
    }
}
