/*
 * Shows one pending approval request (resident, staff or service) passed in the fragment
 * arguments, and lets an admin approve or reject it. onViewCreated fixes the order: readArguments
 * sets the role-specific strings and approvalDetails before bindViews writes the title and the
 * populate methods read the request, and for residents it also starts an async fetch of the
 * apartment's current residents. The approve, reject and success dialogs all share the single
 * dialog field, and onClick routes clicks from both the screen and those dialogs. The dialog
 * buttons call submitDecision, which POSTs the decision; on success the listener is told and the
 * screen closes through its back button.
 */
package com.app.nobrokerhood.admin.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.ApproveDetailsAdapter;
import com.app.nobrokerhood.adapters.CurrentResidentAdapter;
import com.app.nobrokerhood.adapters.VerificationAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.ApprovalDetails;
import com.app.nobrokerhood.models.ApproveStaffResponse;
import com.app.nobrokerhood.models.CurrentResident;
import com.app.nobrokerhood.models.CurrentResidentResponse;
import com.app.nobrokerhood.models.StaffAdpapterDetailsModel;
import com.app.nobrokerhood.models.VehicleModel;
import com.app.nobrokerhood.models.VerificationDetails;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.MultiFlatApartmentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ApprovalDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fully qualified class name, used as the log tag for every Logger call in this fragment.
     */
    public static final String TAG = ApprovalDetailFragment.class.getName();
    /**
     * Analytics event names, set per role by readArguments and logged from onClick; they stay null
     * if the arguments hold no role key.
     */
    private String rejectEvent;
    private String rejectFinalEvent;
    private String approveEvent;
    private String approveFinalEvent;
    private String callEvent;
    /**
     * Role chosen in readArguments; after a successful approve, only "Resident" gets a toast,
     * while the other roles get the success dialog.
     */
    private String userType;
    /**
     * Optional callback told after a successful approve or reject; it is set through setListener
     * and may be null.
     */
    private ActionListener listener;
    private RecyclerView proofRecycler, staffDetailsRecycler, currentResidentRecycler;
    private TextView nameText, typeText, rejectButton, approveButton, dialogTitleText, currentResidentLabel, errorCommentView, noDocumentText;
    private ImageView userIconImage, backButton;
    private MultiFlatApartmentView apartmentsView;
    /**
     * Holds whichever dialog was created last (approve, reject or approved), so the cross and
     * cancel clicks in onClick dismiss the one on screen.
     */
    private AlertDialog dialog;
    private ApprovalDetails approvalDetails;
    /**
     * Path segment inserted into the decision URL: "resident/" for residents, and "service/" for
     * both staff and service requests.
     */
    private String rolePath = "";
    private String titleText = "";
    /**
     * Fallback role word for dialog texts, used when the request's typeUI is empty or "other".
     */
    private String typeLabel = "";
    private CurrentResidentAdapter currentResidentAdapter;
    /**
     * Starts empty so the first setupCurrentResidents call in onViewCreated hides the section
     * until the fetch returns rows.
     */
    private List<CurrentResident> currentResidents = new ArrayList<>();
    /**
     * Only assigned when a reject dialog is built; it then keeps that field, so text typed there
     * is also read by a later approve submission.
     */
    private EditText denialNoteInput;

    /**
     * Sends "approve" or "disapprove" for the current request, and the type string becomes part of
     * the URL path.
     */
    private void submitDecision(final String type) {
        ResponseCallback<ApproveStaffResponse> callback = new ResponseCallback<ApproveStaffResponse>() {
            @Override
            public void onSuccess(ApproveStaffResponse response) {
                Logger.error(TAG, "onSuccess");
                // The success handling only runs while the dialog is still showing; if the user
                // dismissed it before the response came back, nothing else happens (no toast, no
                // listener call, no navigation).
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (type.equalsIgnoreCase("approve")) {
                        if ("Resident".equalsIgnoreCase(userType)) {
                            AppUtils.getInstance().showGreenToast(getString(R.string.approved_toast), getActivity());
                        }   else {
                            // showApprovedDialog replaces the dialog field with the success dialog
                            // that shows the pass code.
                            showApprovedDialog();
                        }
                    } else {
                        AppUtils.getInstance().showGreenToast(getString(R.string.rejected_toast), getActivity());
                    }
                    if (listener != null) {
                        listener.onActionCompleted();
                    }
                    // Reuses the back button's click path, which ends in the activity's
                    // onBackPressed, to leave the screen after a decision.
                    backButton.performClick();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the dialog is closed so the user can retry from the main buttons; the
                // request stays pending.
                Logger.error(TAG, "onError");
                AppUtils.getInstance().showToast(getString(R.string.something_went_wrong), getActivity());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        // Each field is added only when it is non-empty, so the server never receives blank keys;
        // the note is trimmed first, so a note of only spaces is left out.
        Map<String, String> params = new HashMap<>();
        if (approvalDetails.getResidentType() != null && !TextUtils.isEmpty(approvalDetails.getResidentType())) {
            params.put("residentType", approvalDetails.getResidentType());
        }
        if (approvalDetails.getApartmentId() != null && !TextUtils.isEmpty(approvalDetails.getApartmentId())) {
            params.put("apartmentId", approvalDetails.getApartmentId());
        }
        if (denialNoteInput != null && denialNoteInput.getText() != null && !TextUtils.isEmpty(denialNoteInput.getText().toString().trim())) {
            params.put("dispprovalNote", denialNoteInput.getText().toString().trim());
        }
        // Example: rolePath "resident/", type "approve" and id "42" give APPROVAL_BASE_URL +
        // "resident/approve/42".
        String baseUrl = ApiUrls.APPROVAL_BASE_URL + rolePath + type + "/" + approvalDetails.getId();
        // 1 = POST
        ApiRequest<ApproveStaffResponse> request = new ApiRequest<>(baseUrl, params, Request.Method.POST, callback, ApproveStaffResponse.class);
        // Runs the request behind a progress indicator attached to the fragment manager, unlike
        // the silent resident fetch.
        request.executeWithProgress("Loading..", getFragmentManager());
    }
    /**
     * Loads the residents already living in the request's apartment, for resident approvals only;
     * it needs approvalDetails to be set first.
     */
    private void fetchCurrentResidents() {
        ResponseCallback<CurrentResidentResponse> callback = new ResponseCallback<CurrentResidentResponse>() {
            @Override
            public void onSuccess(CurrentResidentResponse response) {
                Logger.error(TAG, "onSuccess");
                // Empty or missing lists are ignored, so the section stays hidden as
                // setupCurrentResidents left it.
                if (response.getData() != null && response.getData().getTotalList() != null && response.getData().getTotalList().size() > 0) {
                    currentResidents = response.getData().getTotalList();
                    // When no adapter exists yet (the usual case, because the first setup saw an
                    // empty list), setupCurrentResidents builds one around the new list.
                    if (currentResidentAdapter != null) {
                        currentResidentAdapter.notifyDataSetChanged();
                    } else {
                        setupCurrentResidents();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Failures are only logged; the current-residents section stays hidden.
                Logger.error(TAG, "onError");
            }
        };

        Map<String, String> map = new HashMap<>();
        // Asks for the first page only: offset 0 and at most 20 entries.
        map.put("start", String.valueOf(0));
        map.put("length", String.valueOf(20));

        String query = AppUtils.getInstance().toQueryString(map);
        String baseUrl = ApiUrls.CURRENT_RESIDENTS_URL + approvalDetails.getApartmentId() + "?" + query;
        // 0 = GET
        ApiRequest<CurrentResidentResponse> request = new ApiRequest<>(baseUrl, new HashMap<>(), Request.Method.GET, callback, CurrentResidentResponse.class);
        request.execute();
    }
    /**
     * Sets up the role from the argument keys; approval_details is read before the role blocks
     * because fetchCurrentResidents needs its apartment id.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey("approval_details")) {
                    approvalDetails = (ApprovalDetails) bundle.getSerializable("approval_details");
                }
                // The three role keys are checked one after another, so if more than one is
                // present the later block wins (service over staff over resident).
                if (bundle.containsKey("resident_approval_details")) {
                    fetchCurrentResidents();
                    rolePath = "resident/";
                    titleText = getString(R.string.title_resident_approvals);
                    typeLabel = "Resident";
                    rejectEvent = "ResidentApprovalReject";
                    rejectFinalEvent = "ResidentApprvalRejectFinal";
                    approveEvent = "ResidentApprovalApprove";
                    // approveFinalEvent gets the same name as approveEvent for residents, while
                    // the other roles use a separate "Final" name.
                    approveFinalEvent = "ResidentApprovalApprove";
                    callEvent = "CallResidentApproval";
                    userType = "Resident";
                }
                if (bundle.containsKey("staff_approval_details")) {
                    rolePath = "service/";
                    titleText = getString(R.string.title_staff_approvals);
                    typeLabel = "Staff";
                    rejectEvent = "StaffApprovalReject";
                    rejectFinalEvent = "StaffApprvalRejectFinal";
                    approveEvent = "StaffApprovalApprove";
                    approveFinalEvent = "StaffApprovalApproveFinal";
                    callEvent = "CallStaffApproval";
                    userType = "Staff";
                }
                if (bundle.containsKey("service_approval_details")) {
                    rolePath = "service/";
                    titleText = getString(R.string.title_service_approvals);
                    typeLabel = "Service";
                    rejectEvent = "ServiceApprovalReject";
                    rejectFinalEvent = "ServiceApprvalRejectFinal";
                    approveEvent = "ServiceApprovalApprove";
                    approveFinalEvent = "ServiceApprovalApproveFinal";
                    callEvent = "CallServiceApproval";
                    userType = "Service";
                }
            } catch (Exception ex) {
                Logger.error(TAG, ex.getMessage());
            }

        }
    }

    /**
     * Must run after readArguments, because it writes titleText into the title view.
     */
    private void bindViews(View view) {
        proofRecycler = (RecyclerView) view.findViewById(R.id.recylerviewIdProof);
        staffDetailsRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_staff_details);
        nameText = (TextView) view.findViewById(R.id.textUserName);
        typeText = (TextView) view.findViewById(R.id.textType);
        userIconImage = (ImageView) view.findViewById(R.id.imageUserIcon);
        rejectButton = (TextView) view.findViewById(R.id.tv_reject_button);
        approveButton = (TextView) view.findViewById(R.id.tv_approve_button);
        apartmentsView = (MultiFlatApartmentView) view.findViewById(R.id.mfv_apartments);
        dialogTitleText = (TextView) view.findViewById(R.id.dialog_title_text);
        backButton = (ImageView) view.findViewById(R.id.back_button);
        currentResidentRecycler = (RecyclerView) view.findViewById(R.id.recylerviewCurrentResident);
        currentResidentLabel = (TextView) view.findViewById(R.id.text_current_resident_label);
        noDocumentText = (TextView) view.findViewById(R.id.text_no_document_attached);


        dialogTitleText.setText(titleText);
        backButton.setOnClickListener(this);
        approveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    /**
     * Shows the current-residents label and list only when there is at least one entry; otherwise
     * both are hidden.
     */
    private void setupCurrentResidents() {
        if (currentResidents != null && currentResidents.size() > 0) {
            currentResidentLabel.setVisibility(View.VISIBLE);
            currentResidentRecycler.setVisibility(View.VISIBLE);
            currentResidentAdapter = new CurrentResidentAdapter(getActivity(), currentResidents);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            currentResidentRecycler.setLayoutManager(llm);
            currentResidentRecycler.setItemAnimator(new DefaultItemAnimator());
            currentResidentRecycler.setAdapter(currentResidentAdapter);
        } else {
            currentResidentLabel.setVisibility(View.GONE);
            currentResidentRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the top card from approvalDetails and stops at the first exception, which is logged;
     * the steps after it (apartments, icon) are then skipped.
     */
    private void populateHeader() {
        nameText.setText(approvalDetails.getName());
        try {
            if (approvalDetails.getTypeUI() != null && !TextUtils.isEmpty(approvalDetails.getTypeUI())) {
                typeText.setText(approvalDetails.getTypeUI());
                typeText.setVisibility(View.VISIBLE);
                ((GradientDrawable) typeText.getBackground()).setColor(AppUtils.getRoleColor(approvalDetails.getType().toUpperCase(), getActivity()));
            } else {
                typeText.setVisibility(View.GONE);
            }
            if (approvalDetails.getApartmentName() != null && approvalDetails.getApartmentName().size() > 0) {
                apartmentsView.setVisibility(View.VISIBLE);
                apartmentsView.setApartments(approvalDetails.getApartmentName());
            } else {
                apartmentsView.setVisibility(View.GONE);
            }
            if (approvalDetails.getIcon() != null && !TextUtils.isEmpty(approvalDetails.getIcon())) {
                // The placeholder is shown while the image loads and again if loading fails, and
                // the photo is cropped to a circle.
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder);
                Glide.with(getActivity()).setDefaultRequestOptions(options).load(approvalDetails.getIcon()).apply(RequestOptions.circleCropTransform()).into(userIconImage);
                // The host activity must be a ScreenshotFeedbackActivity; the last flag tells the
                // click helper whether a real image URL exists.
                AppUtils.getInstance().bindDefaultClickAction(approvalDetails.getIcon(), (ScreenshotFeedbackActivity) getActivity(), userIconImage, true);
            } else {
                Glide.with(getActivity()).load(R.drawable.ic_services_profile_placeholder).into(userIconImage);
                AppUtils.getInstance().bindDefaultClickAction(approvalDetails.getIcon(), (ScreenshotFeedbackActivity) getActivity(), userIconImage, false);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    /**
     * Builds the confirmation dialog for approving; its buttons use this fragment as click
     * listener, so the final approve goes through onClick to submitDecision.
     */
    private void showApproveDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_approve_resident, null);
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.create();

        populateDialogHeader(layout);

        ImageView imageCross = (ImageView) layout.findViewById(R.id.imageCross);
        TextView tvCancelButton = (TextView) layout.findViewById(R.id.tv_cancel_button);
        TextView tvApproveButton = (TextView) layout.findViewById(R.id.tv_approve_button_dialog);
        TextView textApproveDialogTitle = (TextView) layout.findViewById(R.id.textApproveDialogTitle);
        TextView tv_phoneText = (TextView) layout.findViewById(R.id.tv_phone);

        try {
            // The title uses the request's own label unless it is empty or "other" (any case). For
            // example, typeUI "Maid" gives "Approve as Maid", and typeUI "Other" with typeLabel
            // "Staff" gives "Approve as Staff".
            textApproveDialogTitle.setText("Approve as " + (TextUtils.isEmpty(approvalDetails.getTypeUI()) || approvalDetails.getTypeUI().equalsIgnoreCase("other") ? typeLabel : approvalDetails.getTypeUI()));
            if (!TextUtils.isEmpty(approvalDetails.getPhoneNumber())) {
                tv_phoneText.setVisibility(View.VISIBLE);
                tv_phoneText.setText(AppUtils.getInstance().formatPhoneNumber(approvalDetails.getPhoneNumber()));
            } else {
                tv_phoneText.setVisibility(View.GONE);
            }
            tvApproveButton.setOnClickListener(this);
            tvCancelButton.setOnClickListener(this);
            imageCross.setOnClickListener(this);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
        dialog.show();
    }

    /**
     * Repeats the name, apartments and circular photo inside a dialog layout, using local views
     * that hide the fragment's fields of the same names.
     */
    private void populateDialogHeader(View layout) {
        ImageView userIconImage = (ImageView) layout.findViewById(R.id.imageUserIcon);
        TextView nameText = (TextView) layout.findViewById(R.id.textUserName);
        MultiFlatApartmentView apartmentsView = (MultiFlatApartmentView) layout.findViewById(R.id.mfv_apartments);
        try {
            nameText.setText(approvalDetails.getName());
            if (approvalDetails.getApartmentName() != null && approvalDetails.getApartmentName().size() > 0) {
                apartmentsView.setVisibility(View.VISIBLE);
                apartmentsView.setApartments(approvalDetails.getApartmentName());
            } else {
                apartmentsView.setVisibility(View.GONE);
            }
            if (approvalDetails.getIcon() != null && !TextUtils.isEmpty(approvalDetails.getIcon())) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder);
                Glide.with(getActivity()).setDefaultRequestOptions(options).load(approvalDetails.getIcon()).apply(RequestOptions.circleCropTransform()).into(userIconImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.ic_services_profile_placeholder).into(userIconImage);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    /**
     * Builds the rejection dialog and stores its note field and error view in fields, so onClick
     * can check that a note was entered before submitting.
     */
    private void showRejectDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_reject_resident, null);
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.create();

        ImageView imageCross = (ImageView) layout.findViewById(R.id.imageCross);
        TextView tvCancelButton = (TextView) layout.findViewById(R.id.tv_cancel_button);
        TextView tvRejectButton = (TextView) layout.findViewById(R.id.tv_reject_button_dialog);
        TextView textRejectDialogTitle = (TextView) layout.findViewById(R.id.textRejectDialogTitle);
        denialNoteInput = (EditText) layout.findViewById(R.id.et_denial_note);
        errorCommentView = (TextView) layout.findViewById(R.id.error_comment_view);
        TextView tv_phoneText = (TextView) layout.findViewById(R.id.tv_phone);
        try {
            textRejectDialogTitle.setText("Reject as " + (TextUtils.isEmpty(approvalDetails.getTypeUI()) || approvalDetails.getTypeUI().equalsIgnoreCase("other") ? typeLabel : approvalDetails.getTypeUI()));
            if (!TextUtils.isEmpty(approvalDetails.getPhoneNumber())) {
                tv_phoneText.setVisibility(View.VISIBLE);
                tv_phoneText.setText(AppUtils.getInstance().formatPhoneNumber(approvalDetails.getPhoneNumber()));
            } else {
                tv_phoneText.setVisibility(View.GONE);
            }
            // Here the header is filled inside the try, after the title and phone, so an exception
            // in those steps skips it.
            populateDialogHeader(layout);
            tvRejectButton.setOnClickListener(this);
            tvCancelButton.setOnClickListener(this);
            imageCross.setOnClickListener(this);
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }

        denialNoteInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit hides the "note required" error shown by onClick, so the error
                // disappears as soon as the user starts typing.
                errorCommentView.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * Confirms a successful staff or service approval and shows the request's code; only the cross
     * closes it.
     */
    private void showApprovedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_staff_approved_successfully, null);
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.create();

        populateDialogHeader(layout);

        ImageView imageCross = (ImageView) layout.findViewById(R.id.imageCross);
        TextView textApprovedSuccessFully = (TextView) layout.findViewById(R.id.text_successfully_approved);
        TextView textPassCode = (TextView) layout.findViewById(R.id.textPassCode);

        try {
            // Picks the role word with the same fallback rule as the approve and reject titles.
            String userType = (TextUtils.isEmpty(approvalDetails.getTypeUI()) || approvalDetails.getTypeUI().equalsIgnoreCase("other"))?typeLabel:approvalDetails.getTypeUI();
            textApprovedSuccessFully.setText(Html.fromHtml("You have <font color='#464646'><b>successfully approved</b></font> <br>" + approvalDetails.getName() + " as a " + userType + "."));
            // Shows six dashes when the server returned no code.
            textPassCode.setText(approvalDetails.getCode()==null?"------":approvalDetails.getCode());
            imageCross.setOnClickListener(this);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        dialog.show();
    }

    /**
     * Builds label and value rows in a fixed order (phone, email, request date, vehicles, gender,
     * permanent address) and skips each empty field.
     */
    void populateDetails() {
        List<StaffAdpapterDetailsModel> detailsModels = new ArrayList<>();
        try {

            if (approvalDetails.getPhoneNumber() != null && !TextUtils.isEmpty(approvalDetails.getPhoneNumber())) {
                detailsModels.add(new StaffAdpapterDetailsModel("Phone", AppUtils.getInstance().formatPhoneNumber(approvalDetails.getPhoneNumber())));
            }
            if (approvalDetails.getEmailId() != null && !TextUtils.isEmpty(approvalDetails.getEmailId())) {
                detailsModels.add(new StaffAdpapterDetailsModel("Email ID", approvalDetails.getEmailId()));
            }
            if (approvalDetails.getRequestedDate() != null && !TextUtils.isEmpty(approvalDetails.getRequestedDate())) {
                // The date is reformatted to the "dd MMM, yyyy" pattern through the app's date
                // helper.
                detailsModels.add(new StaffAdpapterDetailsModel("Request date", AppUtils.getInstance().formatDate("dd MMM, yyyy",approvalDetails.getRequestedDate())));
            }
            if (approvalDetails.getVehicleModel() != null && approvalDetails.getVehicleModel().size() > 0) {
                List<VehicleModel> vehicleModels = approvalDetails.getVehicleModel();
                // A single vehicle gets the label "Vehicle " with no number; two vehicles get
                // "Vehicle 1" and "Vehicle 2", and each value reads type label, " - ", then
                // number.
                if (vehicleModels.size() == 1) {
                    detailsModels.add(new StaffAdpapterDetailsModel("Vehicle ", vehicleModels.get(0).getTypeUI()+" - "+ vehicleModels.get(0).getNumber()));
                } else {
                    for (int i = 0; i < vehicleModels.size(); i++) {
                        detailsModels.add(new StaffAdpapterDetailsModel("Vehicle " + (i + 1), vehicleModels.get(i).getTypeUI()+" - "+ vehicleModels.get(i).getNumber()));
                    }
                }
            }

            if (approvalDetails.getGender() != null && !TextUtils.isEmpty(approvalDetails.getGender())) {
                detailsModels.add(new StaffAdpapterDetailsModel("Gender", approvalDetails.getGender()));
            }
            if (approvalDetails.getPermanentAddress() != null && !TextUtils.isEmpty(approvalDetails.getPermanentAddress())) {
                detailsModels.add(new StaffAdpapterDetailsModel("Permanent Address", approvalDetails.getPermanentAddress()));
            }

            if (detailsModels.size() > 0) {
                staffDetailsRecycler.setVisibility(View.VISIBLE);
                // callEvent is passed so the adapter can log the role-specific analytics event for
                // its row actions.
                ApproveDetailsAdapter adapter = new ApproveDetailsAdapter(getActivity(), detailsModels, callEvent);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                staffDetailsRecycler.setLayoutManager(llm);
                staffDetailsRecycler.setItemAnimator(new DefaultItemAnimator());
                staffDetailsRecycler.setAdapter(adapter);
            } else {
                // If no field had a value, the whole details list is hidden.
                staffDetailsRecycler.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }

    /**
     * The attached proofs come as a map from a key to lists of verification entries; a null or
     * empty map swaps the list for the "no document attached" text.
     */
    void populateAttachedPics() {
        HashMap<String, List<VerificationDetails>> root = approvalDetails.getAttachedPicList();
        if (root != null && root.size() > 0) {
            proofRecycler.setVisibility(View.VISIBLE);
            noDocumentText.setVisibility(View.GONE);
            VerificationAdapter regimeAdapter = new VerificationAdapter(getActivity(), root);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            proofRecycler.setLayoutManager(llm);
            proofRecycler.setItemAnimator(new DefaultItemAnimator());
            proofRecycler.setAdapter(regimeAdapter);
        } else {
            proofRecycler.setVisibility(View.GONE);
            noDocumentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the object told after a decision succeeds; a later call replaces the earlier
     * listener.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                getActivity().onBackPressed();
                break;
            case R.id.tv_approve_button: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", approveEvent, new HashMap<>());
                showApproveDialog();
                break;
            }
            case R.id.tv_reject_button: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", rejectEvent, new HashMap<>());
                showRejectDialog();
                break;
            }
            case R.id.imageCross:
                // Cross and cancel close whichever dialog the dialog field holds at the moment.
                dialog.dismiss();
                break;
            case R.id.tv_cancel_button:
                dialog.dismiss();
                break;
            case R.id.tv_approve_button_dialog: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", approveFinalEvent, new HashMap<>());
                submitDecision("approve");
                break;
            }
            case R.id.tv_reject_button_dialog: {
                // The final-reject event is logged before the note check, so it is recorded even
                // when the note is missing and nothing is sent.
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", rejectFinalEvent, new HashMap<>());
                // Rejection needs a note that is not blank after trimming; otherwise the error
                // view is shown and no request is made.
                if (denialNoteInput != null && !TextUtils.isEmpty(denialNoteInput.getText().toString().trim())) {
                    errorCommentView.setVisibility(View.GONE);
                    submitDecision("disapprove");
                } else {
                    errorCommentView.setVisibility(View.VISIBLE);
                    errorCommentView.setText(getString(R.string.denial_note_required));
                }
                break;
            }
            default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three roles share the same staff-detail layout.
        return inflater.inflate(R.layout.fragment_staff_detail, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissionGranted = false;
        for (String permission : permissions) {
            // A permission that can still show a rationale was refused this time and is only
            // logged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                Logger.error("denied", permission);
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    if (permission.equals(Manifest.permission.CALL_PHONE)) {
                        isPermissionGranted = true;
                    }
                } else {
                    // CALL_PHONE is neither granted nor eligible for a rationale, so a
                    // "permission_call" flag is saved to preferences.
                    if (permission.equals(Manifest.permission.CALL_PHONE)) {
                        PreferenceStore.getInstance().save(getActivity(), "permission_call", true);
                    }
                }
            }
        }

        if (isPermissionGranted) {
            AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) getActivity(), approvalDetails.getPhoneNumber());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews(view);
        populateHeader();
        populateAttachedPics();
        populateDetails();
        setupCurrentResidents();
    }

    /**
     * Implemented by the host to react after an approve or reject succeeds, before this screen
     * closes.
     */
    public interface ActionListener {
        void onActionCompleted();
    }

}
