/*
 * Uploads one or more local files to a given URL as a Volley multipart POST and shows the result
 * on the screen that started it. A constructor records the screen plus one payload source: a photo
 * model, a document, a contact, a co-tenant or a list of URIs. upload() then builds a
 * MultipartRequest whose headers, form fields and file parts are chosen by instanceof checks on
 * the stored activity and fragment. On success the listener parses the server reply, stores the
 * first returned URL on the matching model and refreshes that screen's adapter; errorTV handles
 * failures. Each instance carries the state for one upload, and upload() reads the fields its
 * constructor set.
 */
package com.app.nobrokerhood.utilities;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.URLUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.activities.ActivityAddRentalAgreement;
import com.app.nobrokerhood.activities.CreateTicketActivity;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.MyDocumentActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.TicketDetailsActivity;
import com.app.nobrokerhood.admin.ui.PostNoticeFragment;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.StringResponseListener;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.CoTenants;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.FileUploadResponse;
import com.app.nobrokerhood.models.GatePassPhotoNVoiceModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * getByteData looks for bytes in photoModel, then document, then contact, then the URI list. The
 * co-tenant constructor sets none of these, so its bytes come from the tenant selected on
 * MyFamilyMemberActivity.
 */
public class MultipartUploadTask {
    private String url;
    private GatePassPhotoNVoiceModel photoModel;
    private DocumentModel document;
    private ScreenshotFeedbackActivity activity;
    private final String logTag = MultipartUploadTask.class.getName();
    private BaseFragment fragment;
    private Contact contact;
    private CoTenants coTenants;
    private StringResponseListener uploadCallback;
    /**
     * Its fields become form fields only for ActivityAddRentalAgreement, and only when both it and
     * uris are non-null.
     */
    private ApartmentStayRequest rentalParams;
    /**
     * Starts empty rather than null, so the null checks later always pass and only isEmpty decides
     * whether the multi-file branch runs.
     */
    private List<Uri> uris = new ArrayList<>();
    /**
     * Raw listener used for both outcomes: on success it receives the NetworkResponse and on error
     * the VolleyError itself, so its implementation has to tell them apart by type. Setting it
     * also forces the type field to SUPPORT_TICKET.
     */
    private Response.Listener responseListener;
    /**
     * Failure handler where branch order matters. A rental-agreement screen returns first, and
     * responseListener is tried only after the gate pass, document and family-member branches,
     * which is the reverse of the success path.
     */
    private final Response.ErrorListener errorTV = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(logTag, "Volley Error");
            // Notified before any screen-specific handling, including the rental-agreement early
            // return; only the constructor that takes a StringResponseListener sets it.
            if (uploadCallback != null) {
                uploadCallback.onError(error);
            }
            if (error != null) {
                error.printStackTrace();
            }
            // Ends the save flow and shows a failure toast, then returns so that no other branch
            // runs.
            if (activity instanceof ActivityAddRentalAgreement) {
                AppUtils.getInstance().logEventForCategory("rental_agreement_upload_failed");
                ((ActivityAddRentalAgreement) activity).onSaveComplete();
                AppUtils.getInstance().showToast("Rental agreement upload failed", activity);
                return;
            }
            if (activity instanceof GatePassActivity) {
                // gate pass items stay in the list on failure
            } else if (activity instanceof MyDocumentActivity) {
                // Marks the document with state 2, the same value the success path sets when the
                // reply has no data, then refreshes the list and reports the failed document to
                // the screen.
                document.setUploading(2);
                ((MyDocumentActivity) activity).getDocumentAdapter().notifyDataSetChanged();
                ((MyDocumentActivity) activity).onUploadFailed(document);
            } else if (activity instanceof MyFamilyMemberActivity) {
                ((MyFamilyMemberActivity) activity).onImageFragmentsVisible();
            } else if (responseListener != null) {
                // Reached only when none of the screen branches above matched. Below it, a ticket
                // screen removes the failed photo model from its adapter items.
                responseListener.onResponse(error);
            } else if (activity instanceof CreateTicketActivity) {
                ((CreateTicketActivity) activity).getImageAdapter().getItems().remove(photoModel);
                ((CreateTicketActivity) activity).getImageAdapter().notifyDataSetChanged();
            }

        }
    };

    /**
     * Wraps a filesystem path as a file URI inside a new photo model. With responseListener set,
     * both outcomes go to that listener and the upload type is SUPPORT_TICKET.
     */
    public MultipartUploadTask(Response.Listener responseListener, String url, String imagePath, ScreenshotFeedbackActivity activity) {
        this.responseListener = responseListener;
        this.url = url;
        GatePassPhotoNVoiceModel model = new GatePassPhotoNVoiceModel();
        model.setUri(Uri.fromFile(new File(imagePath)));
        this.photoModel = model;
        this.activity = activity;
    }

    /**
     * Photo upload without a callback; on success the returned URL is written into the given model
     * and the screen's adapter is refreshed.
     */
    public MultipartUploadTask(ScreenshotFeedbackActivity activity, String url, GatePassPhotoNVoiceModel model) {
        this.activity = activity;
        this.url = url;
        this.photoModel = model;
    }

    /**
     * Same as the previous constructor, but the StringResponseListener also receives errors and,
     * on a TicketDetailsActivity, the uploaded file URL.
     */
    public MultipartUploadTask(ScreenshotFeedbackActivity activity, String url, GatePassPhotoNVoiceModel model, StringResponseListener listener) {
        this.activity = activity;
        this.url = url;
        this.photoModel = model;
        this.uploadCallback = listener;
    }

    /**
     * Document upload; on success the document's file URL and upload state are updated.
     */
    public MultipartUploadTask(ScreenshotFeedbackActivity activity, String url, DocumentModel model) {
        this.activity = activity;
        this.url = url;
        this.document = model;
    }

    public MultipartUploadTask(ScreenshotFeedbackActivity accountActivity, String url, ApartmentStayRequest rentalParams, List<Uri> uris) {
        this.activity = accountActivity;
        this.url = url;
        this.rentalParams = rentalParams;
        this.uris.addAll(uris);
        for (Uri uri : uris) {
            if (URLUtil.isHttpsUrl(uri.toString()) || URLUtil.isHttpUrl(uri.toString())) {
                this.uris.remove(uri);
            }
        }

    }

    /**
     * Document upload started from a fragment; only PostNoticeFragment is handled, in the success
     * path and in getParams.
     */
    public MultipartUploadTask(BaseFragment fragment, ScreenshotFeedbackActivity activity, String url, DocumentModel document) {
        this.fragment = fragment;
        this.activity = activity;
        this.url = url;
        this.document = document;
    }

    /**
     * Contact photo upload; the bytes come from contact.getPhotoUri() and the returned URL becomes
     * the contact's photo URL.
     */
    public MultipartUploadTask(ScreenshotFeedbackActivity activity, String url, Contact contact) {
        this.activity = activity;
        this.url = url;
        this.contact = contact;
    }

    /**
     * Co-tenant photo upload; the file part comes from the family screen's selected tenant, and on
     * success the returned URL is stored on coTenants.
     */
    public MultipartUploadTask(ScreenshotFeedbackActivity activity, String url, CoTenants coTenants) {
        this.activity = activity;
        this.url = url;
        this.coTenants = coTenants;
    }

    /**
     * Builds the request with anonymous overrides and queues it. Every override and callback reads
     * this instance's fields.
     */
    public void upload() {
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                Logger.error(logTag, "Success");
                // Decodes the body with the platform default charset.
                String responseStr = new String(response.data);
                Logger.error(logTag, "Success " + responseStr);
                try {
                    // Rental uploads are confirmed without parsing the body.
                    if (activity instanceof ActivityAddRentalAgreement) {
                        ((ActivityAddRentalAgreement) activity).onSaveComplete();
                        AppUtils.getInstance().showGreenToast("Successfully uploaded rental agreement", activity);
                        return;
                    }

                    // Any parse or JSON failure below is caught at the end and only printed, which
                    // leaves the screen without an update. This includes calling next() on an
                    // empty key iterator in the profile branches.
                    FileUploadResponse res = new com.google.gson.Gson().fromJson(responseStr, FileUploadResponse.class);
                    // A response listener takes precedence over every screen branch.
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    } else if (activity instanceof GatePassActivity) {
                        // res.getData() holds a JSON object string, and only the value of its
                        // first key is used as the file URL; for example, {"file":"u1"} gives u1.
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        if (iterator != null && iterator.hasNext()) {
                            String key = iterator.next();
                            photoModel.setFileUrl(object.getString(key));

                        }
                        Logger.error(logTag, "success notify data set changed");
                        ((GatePassActivity) activity).getImageAdapter().notifyDataSetChanged();
                    } else if (activity instanceof MyDocumentActivity) {
                        // Clears the uploading state first; if data is null the state becomes 2
                        // instead, the same value used on network failure.
                        document.setUploading(0);
                        if (res.getData() != null) {
                            JSONObject object = new JSONObject(res.getData());
                            Iterator<String> iterator = object.keys();
                            if (iterator != null && iterator.hasNext()) {
                                String key = iterator.next();
                                document.setFileUrl(object.getString(key));

                            }
                            ((MyDocumentActivity) activity).getDocumentAdapter().notifyDataSetChanged();
                        } else {
                            document.setUploading(2);
                            ((MyDocumentActivity) activity).getDocumentAdapter().notifyDataSetChanged();
                        }
                    } else if (contact instanceof Contact) {
                        // This branch runs whenever contact is non-null, since the instanceof test
                        // above is true for any non-null contact. It is checked before the
                        // HomeActivity and family-member branches and casts the activity to
                        // MyFamilyMemberActivity.
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        if (iterator != null && iterator.hasNext()) {
                            String key = iterator.next();
                            contact.setPhotoUrl(object.getString(key));

                        }
                        ((MyFamilyMemberActivity) activity).onImageFragmentsHidden();
                    } else if (activity instanceof HomeActivity) {
                        // next() is called without hasNext(), so an empty data object throws into
                        // the catch below.
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        ((HomeActivity) activity).updateProfilePhoto(object.getString(iterator.next()));
                    } else if (activity instanceof MyFamilyMemberActivity) {
                        // Same pattern without hasNext() for co-tenants; the updated CoTenants is
                        // handed back to the screen.
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        coTenants.setPhoto(object.getString(iterator.next()));
                        ((MyFamilyMemberActivity) activity).updateMemberPhoto(coTenants);
                    } else if (activity instanceof CreateTicketActivity) {
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        if (iterator != null && iterator.hasNext()) {
                            String key = iterator.next();
                            photoModel.setFileUrl(object.getString(key));

                        }
                        ((CreateTicketActivity) activity).getImageAdapter().notifyDataSetChanged();
                    } else if (activity instanceof TicketDetailsActivity) {
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        // The URL is stored and forwarded only when a StringResponseListener was
                        // given; without one, the photo model gets no URL.
                        if (uploadCallback != null && iterator != null && iterator.hasNext()) {
                            String key = iterator.next();
                            photoModel.setFileUrl(object.getString(key));
                            uploadCallback.onResponse(object.getString(key));

                        }
                    } else if (fragment instanceof PostNoticeFragment) {
                        // Reached only when no activity branch matched; the attachment list is
                        // refreshed after the document gets its URL.
                        JSONObject object = new JSONObject(res.getData());
                        Iterator<String> iterator = object.keys();
                        if (iterator != null && iterator.hasNext()) {
                            String key = iterator.next();
                            document.setFileUrl(object.getString(key));
                        }
                        Logger.error(logTag, "success notify data set changed");
                        ((PostNoticeFragment) fragment).getAttachmentAdapter().notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    // Exceptions from parsing or UI updates stop here. errorTV is not invoked, so
                    // a malformed success reply reaches no listener.
                    e.printStackTrace();
                }
            }
        }, errorTV) {
            @Override
            public Map<String, String> getHeaders() {
                // Sends the user id, and the stored session id as a JSESSIONID cookie.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x_da_user_auth", AppUtils.getInstance().getUserId(activity));
                headers.put("Cookie", "JSESSIONID=" + PreferenceStore.getInstance().getString(activity, "JSESSIONID", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // identifier is the current apartment id. type comes from the first matching
                // branch, so a GatePassActivity gets gatepass even if a document was set.
                params.put("identifier", DoorAppController.getInstance().getApartment().getId());
                if (activity instanceof GatePassActivity) {
                    params.put("type", "gatepass");
                } else if (activity instanceof MyDocumentActivity && document != null) {
                    params.put("type", document.getDocType().getId());
                } else if (activity instanceof MyFamilyMemberActivity || activity instanceof HomeActivity) {
                    params.put("type", "PROFILE_PIC");
                    if (activity instanceof MyFamilyMemberActivity) {
                        if (((MyFamilyMemberActivity) activity).adapter != null) {
                            if (((MyFamilyMemberActivity) activity).adapter.selectedTenant != null) {
                                params.put("id", ((MyFamilyMemberActivity) activity).adapter.selectedTenant.getId());
                            }
                        }
                    }
                } else if (activity instanceof CreateTicketActivity) {
                    params.put("type", "SUPPORT_TICKET");
                } else if (activity instanceof TicketDetailsActivity) {
                    params.put("type", "SUPPORT_TICKET");
                } else if (fragment instanceof PostNoticeFragment) {
                    params.put("type", "gatepass");
                } else if (activity instanceof ActivityAddRentalAgreement) {
                    if (rentalParams != null && uris != null) {
                        params.put("apartmentId", rentalParams.getApartmentId());
                        params.put("endDate", rentalParams.getEndDate());
                        params.put("startDate", rentalParams.getStartDate());
                        params.put("personId", rentalParams.getPersonId());
                    }
                }

                // A response listener overrides any type chosen above.
                if (responseListener != null) {
                    params.put("type", "SUPPORT_TICKET");
                }
                // Logged before the user id is added, so the log omits that field.
                Logger.error(logTag + " param", Arrays.asList(params).toString());
                // The user id is sent both as a header and as a form field.
                params.put("x_da_user_auth", AppUtils.getInstance().getUserId(activity));
                return params;
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getByteData() {
                // One random base name per request; the extension is added below according to the
                // mime type.
                String fileName = AppUtils.generateUuid();
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                ContentResolver cr = activity.getContentResolver();

                String mimeType;
                // The mime type comes from the first payload present; a photo model with no URI is
                // taken as JPEG.
                if (photoModel != null) {
                    mimeType = photoModel.getUri() != null ? cr.getType(photoModel.getUri()) : "image/jpeg";
                } else if (document != null) {
                    mimeType = cr.getType(document.getUri());
                } else if (contact != null) {
                    mimeType = cr.getType(contact.getPhotoUri());
                } else {
                    // Multi-file path used for rental agreements; it returns directly and skips
                    // the single-file logic below.
                    if (uris != null && !uris.isEmpty()) {
                        String key = "file";
                        // Part keys run file, file2, file3 and so on, because key is rebuilt after
                        // each part: i=0 uses file and then sets file2. fileName is never reset,
                        // so a JPEG followed by a PDF gives <uuid>.jpeg and <uuid>.jpeg.pdf.
                        for (int i = 0; i < uris.size(); i++) {
                            mimeType = cr.getType(uris.get(i));
                            if (mimeType == null) {
                                mimeType = "image/jpeg";
                            }

                            // each file's extension is appended to the shared base name
                            if (mimeType.toLowerCase().contains("jpeg")) {
                                fileName = fileName + ".jpeg";
                                mimeType = "image/jpeg";
                            } else if (mimeType.toLowerCase().contains("pdf")) {
                                fileName = fileName + ".pdf";
                                mimeType = "application/pdf";
                            } else {
                                fileName = fileName + ".mp3";
                                mimeType = "audio/mpeg";
                            }

                            // readUriBytes yields null when reading fails, and that null is passed
                            // into the part as is.
                            params.put(key, new MultipartRequest.FilePart(fileName, readUriBytes(uris.get(i)), mimeType));

                            key = "file" + (i + 2);
                        }
                        return params;
                    } else {
                        // With no payload at all, this type falls through to the .mp3 naming
                        // below. A file part is then added only for a selected tenant on
                        // MyFamilyMemberActivity.
                        mimeType = "";
                    }
                }

                // The resolver can return null for file URIs; for photo models the URI text
                // decides between audio and image. For other sources a null type defaults to
                // JPEG.
                if (mimeType == null && photoModel != null) {
                    if (photoModel.getUri().toString().toLowerCase().contains(".mp3")) {
                        mimeType = "audio/mpeg";
                    } else {
                        mimeType = "image/jpeg";
                    }
                } else if (mimeType == null) {
                    mimeType = "image/jpeg";
                }

                String filename;

                // There are only three outcomes. A type containing jpeg or pdf keeps that kind;
                // anything else, for example image/png, is named .mp3 and sent as audio/mpeg.
                if (mimeType.toLowerCase().contains("jpeg")) {
                    filename = fileName + ".jpeg";
                    mimeType = "image/jpeg";
                } else if (mimeType.toLowerCase().contains("pdf")) {
                    filename = fileName + ".pdf";
                    mimeType = "application/pdf";
                } else {
                    filename = fileName + ".mp3";
                    mimeType = "audio/mpeg";
                }

                // The generated filename is also stored on the photo or document model through
                // setName; contacts get no name.
                if (photoModel != null) {
                    photoModel.setName(filename);
                    params.put("file", new MultipartRequest.FilePart(filename, readUriBytes(photoModel.getUri()), mimeType));
                } else if (document != null) {
                    document.setName(filename);
                    params.put("file", new MultipartRequest.FilePart(filename, readUriBytes(document.getUri()), mimeType));
                } else if (contact != null) {
                    params.put("file", new MultipartRequest.FilePart(filename, readUriBytes(contact.getPhotoUri()), mimeType));
                } else {
                    // Co-tenant uploads land here. This part uses the FilePart constructor without
                    // a mime type, so the type computed above is not passed to it.
                    if (activity != null && activity instanceof MyFamilyMemberActivity) {
                        if (((MyFamilyMemberActivity) activity).adapter != null) {
                            if (((MyFamilyMemberActivity) activity).adapter.selectedTenant != null) {
                                params.put("file", new MultipartRequest.FilePart(filename, readUriBytes(((MyFamilyMemberActivity) activity).adapter.selectedTenant.getFileUri())));
                            }
                        }
                    }
                }
                Logger.error("Devon", "getByteData:  " + params);
                return params;
            }
        };

        // The request is queued on the shared Volley queue, obtained with the activity as context;
        // the listeners above run when Volley delivers the result.
        VolleySingleton.getInstance(activity).addToRequestQueue(multipartRequest);
    }

    /**
     * Reads the whole URI into memory through the activity's ContentResolver in 1 KB chunks. Any
     * failure, such as a missing file or a null stream, is printed and yields null.
     */
    public byte[] readUriBytes(Uri uri) {
        try {
            final InputStream inputStream = activity.getContentResolver().openInputStream(uri);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, and only bytesRead bytes are copied because the
            // last chunk may be partly filled.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
