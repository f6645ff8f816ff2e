/*
 * Shows the tenant list held in the hosting AddNewFlatActivity's contactList and lets the owner
 * remove tenants, add more, or submit them. That list is shared with the activity: loadBundleItems
 * appends the contact passed in the arguments plus a trailing "" entry, the adapter renders it,
 * and removeTenant and addTenants read and change it. A click on addMemberTextView posts the
 * occupancy "LETOUT", refreshes user data, then posts every Contact in the list to the tenant add
 * endpoint, and on success finishes the activity with result 100. The Helper subclass built in
 * initHelper routes adapter actions back here, and three flags record which permission request
 * (call, camera or library) onPermissionGranted should complete.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.callbacks.PermissionListener;
import com.app.doorcore.permissions.PermissionHelper;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.ContactListAdapter2;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.Helper;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddTenantFragment extends BaseFragment implements View.OnClickListener, PermissionListener {
    private View rootView;
    private TextView addMemberView;
    private ImageView addImageView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Contact selectedContact;
    /**
     * Set once loadBundleItems has run, so a recreated view on the same fragment instance does not
     * append the argument contact and the "" entry a second time.
     */
    private boolean bundleRead;
    private TextView confirmTextView;
    /**
     * Package-visible so RemoveTenantDone can notify it after a server-side removal.
     */
    ContactListAdapter2 adapter;
    /**
     * Package-visible; RemoveTenantCallback reaches the activity, and through it the apartmentId,
     * via this helper.
     */
    Helper helper;
    private PermissionHelper permissionManager;
    /**
     * isCallRequested, isCameraRequested and isLibraryRequested are set together just before each
     * permission request, with exactly one true, so onPermissionGranted knows which action to
     * finish.
     */
    private boolean isCallRequested;
    private String phoneNumber;
    private boolean isCameraRequested;
    private boolean isLibraryRequested;
    /**
     * Output location handed to the camera app in openCamera.
     */
    private Uri photoUri;
    private boolean isPendingCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_tenant_list, container, false);
        // Only the first view creation reads the arguments; later ones reuse the activity's list
        // as it stands.
        if (!bundleRead) {
            loadBundleItems();
        }
        setupHeader();
        // Must run before the adapter is built, because the adapter is given this helper.
        initHelper();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The adapter receives the activity's contactList reference; removeTenant and
        // RemoveTenantDone change that list and then notify this adapter.
        adapter = new ContactListAdapter2(((AddNewFlatActivity) getActivity()).contactList, helper);
        // The size counts every entry, including the "" appended by loadBundleItems, so one
        // contact plus that entry already gives 2 and the plural label.
        if (((AddNewFlatActivity) getActivity()).contactList != null && ((AddNewFlatActivity) getActivity()).contactList.size() > 1) {
            confirmTextView.setText(getResources().getString(R.string.confirm_tenants));
        } else {
            confirmTextView.setText(getResources().getString(R.string.confirm_tenant));
        }
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        addMemberView = (TextView) rootView.findViewById(R.id.addMemberTextView);
        addMemberView.setOnClickListener(this);
        // The fragment is both host and listener, so granted permissions come back through
        // onPermissionGranted.
        permissionManager = new PermissionHelper(this, this);
        addImageView = rootView.findViewById(R.id.add_image_view);
        addImageView.setVisibility(View.VISIBLE);
        addImageView.setOnClickListener(this);
        if (adapter.items.size() == 1) {
            addMemberView.setVisibility(View.GONE);
        } else {
            addMemberView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Also binds confirmTextView, which onCreateView sets right after this call, so it has to run
     * before the label is chosen.
     */
    private void setupHeader() {
        View view = rootView.findViewById(R.id.headerLayout);
        TextView textView = (TextView) view.findViewById(R.id.headerTextView);
        textView.setText("Tenant List");
        View imageView = view.findViewById(R.id.leftArrowImageView);
        imageView.setOnClickListener(this);
        confirmTextView = (TextView) rootView.findViewById(R.id.dummyTextView);
    }

    /*
    Inorder to remove a tenant we take 2 parameters first element the position from adapter of the item to be deleted
    and the second parameter is the person id using which we send server request to remove information associated with
    the removed person
     */
    public void removeTenant(int position, String personId) {
        AppUtils.getInstance().showGreenToast(getString(R.string.tenant_has_been_removed_from_your_flat), getContext());
        List items = ((AddNewFlatActivity) getActivity()).contactList;
        // The entry at position must be a Contact; the "" entry or another String there would
        // throw ClassCastException.
        Contact person = (Contact) ((AddNewFlatActivity) getActivity()).contactList.get(position);
        // Contacts with a non-empty timeAgo are removed on the server first (status "false") and
        // from the list only after RemoveTenantCallback and a user-data refresh; all others are
        // dropped from the list at once.
        if (person.getTimeAgo()!=null && person.getTimeAgo().length()>0) {
            RemoveTenantCallback removeTenantCallback = new RemoveTenantCallback(this, personId, position);
            HashMap<String, String> map = new HashMap<>();
            map.put("personId", personId);
            map.put("status", "false");
            map.put("apartmentId", ((AddNewFlatActivity) helper.getActivityInstance()).apartmentId);
            ApiRequest apiRequest = new ApiRequest(ApiUrls.BASE_URL_HOOD_REST + "api/v1/secured/owner/tenant/update", map, Request.Method.POST, removeTenantCallback, Response.class);
            apiRequest.executeWithLoader("Removing tenant...", getActivity().getSupportFragmentManager());
        }else{
            ((AddNewFlatActivity) getActivity()).contactList.remove(position);
          adapter.notifyItemRemoved(position);
            // Rebinds from the removed position to the end so later rows get their shifted
            // positions; removing index 1 from 4 entries leaves 3 and rebinds from 1.
            adapter.notifyItemRangeChanged(position, ((AddNewFlatActivity) getActivity()).contactList.size());
        }


    }


    @Override
    public void onClick(View v) {
        // The four ids in the grouped case all leave the screen through a back press.
        switch (v.getId()) {
            case (R.id.add_image_view): {
                helper.loadView();
                break;
            }
            case (R.id.addMemberTextView): {
                updateOccupancy("LETOUT");
                break;
            }
            case R.id.numberTextView:
            case R.id.exclamationImageView:
            case R.id.leftArrowImageView:
            case R.id.exclamationTextView: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.addPhotoTextView :
                showPhotoDialog();
                break;
        }
    }
    /**
     * Builds an anonymous Helper whose overrides point back at this fragment and its activity, so
     * adapter rows can trigger calls and navigation.
     */
    public void initHelper(){
        helper = new Helper(){
                @Override
                public void doCall(String phoneNumber) {
                    super.doCall(phoneNumber);
                    // The number is stored and only the call flag is set before requesting
                    // CALL_PHONE, so onPermissionGranted dials this number.
                    isCallRequested = true;
                    isCameraRequested = false;
                    isLibraryRequested = false;
                    AddTenantFragment.this.phoneNumber = phoneNumber;
                    permissionManager.requestPermission(Manifest.permission.CALL_PHONE);

                }


                @Override
                public Activity getActivityInstance() {
                    return AddTenantFragment.this.getActivity();
                }

                @Override
                public Fragment getFragmentInstance() {
                    return AddTenantFragment.this;
                }

                @Override
                public void loadView() {
                    // In the add-more flow the add button opens AddFamilyMemberFragment; otherwise
                    // it returns to the previous screen.
                    if (((AddNewFlatActivity) AddTenantFragment.this.getActivity()).isAddMoreFlow) {
                        ((AddNewFlatActivity) getActivityInstance()).replaceFragment(new AddFamilyMemberFragment(), false);
                    } else {
                        getActivityInstance().onBackPressed();
                    }
                }
            };
    }

    /**
     * Clears every "" entry first, so the placeholder added at the end of an earlier run is not
     * duplicated when this runs again.
     */
    private void loadBundleItems() {
        ((AddNewFlatActivity) getActivity()).contactList.removeAll(Collections.singleton(""));

        Logger.error("Kiran", "getBundle: "+isPendingCheck);
        bundleRead = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (((AddNewFlatActivity) getActivity()).isAddMoreFlow) {
                // A missing "bundleItem" is tolerated only in the add-more flow; the other branch
                // adds whatever getParcelable returns.
                if (bundle.getParcelable("bundleItem") != null) {
                    selectedContact = bundle.getParcelable("bundleItem");
                    int len = ((AddNewFlatActivity) getActivity()).contactList.size();
                    ((AddNewFlatActivity) getActivity()).contactList.add(selectedContact);
                    Logger.error("Kiran", "getBundle: "+len+
                            "called");
                }

                Logger.error("Kiran", "getBundle: Change"+isPendingCheck);
                // -100 marks "no String found"; the loop keeps the last String's index, so for [A,
                // "x", B] index becomes 1 and "x" is removed.
                int index = -100;
                for (int x = 0; x < ((AddNewFlatActivity) getActivity()).contactList.size(); x++) {
                    Object currentObject = ((AddNewFlatActivity) getActivity()).contactList.get(x);
                    if (currentObject instanceof String) {
                        index = x;
                    }
                }
                if (index != -100) {
                    ((AddNewFlatActivity) getActivity()).contactList.remove(index);
                }
            } else {
                selectedContact = bundle.getParcelable("bundleItem");
                int len = ((AddNewFlatActivity) getActivity()).contactList.size();
                ((AddNewFlatActivity) getActivity()).contactList.add(selectedContact);
                Logger.error("Kiran", "getBundle: "+len+
                        "called");
            }
        }
        ((AddNewFlatActivity) getActivity()).contactList.add("");

    }


    /*
    In order to update occupancy for an apartment we need to send two parameters first the apartmentId the apartmentId is
    received from the activity and the second parameter is the occupancy value
     */
    public void updateOccupancy(String value) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object object) {
                Response response = (Response) object;
                Logger.error("Kiran", "onSuccess: " + response.toString());
                // Tenants are posted only after the occupancy update returns sts 1 and the
                // user-data refresh completes; sts 0 shows the server's message instead.
                if (response.getSts() == 1) {
                    /**
                     * After the occupancy is updated we update the model stored locally
                     */
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            addTenants();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                } else if (response.getSts() == 0)
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
            }
        };
        HashMap<String, String> params = new HashMap<>();
        // apartmentId comes from the host activity, so this fragment needs AddNewFlatActivity as
        // its activity.
        params.put("apartmentId", ((AddNewFlatActivity) getActivity()).apartmentId);
        params.put("occupancy", value);
        ApiRequest<Response> apiRequest = new ApiRequest(ApiUrls.BASE_URL_HOOD_REST + "api/v1/secured/owner/update", params, Request.Method.POST, responseCallback, Response.class);
        // Shows a loader labelled "Loading" on the fragment manager while the request runs.
        apiRequest.executeWithLoader("Loading", getFragmentManager());
    }


    /*
    In order to add tenants we make a server call with the phone numbers and the names of the contacts in the list.
    The first phone number and the name of every contact are collected, the emails are passed as empty strings, and
    the comma separated phones, emails and names are sent to the server.
     */
    private void addTenants() {
        ResponseCallback responseCallback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                Logger.error("Kiran", "onSuccess: " + response.toString());
                // Only the exact message "Already exists!" with sts 0 produces the localized
                // toast; other sts 0 replies show nothing.
                if (response.getSts() == 0 && response.getMsg().equals("Already exists!")) {
                    AppUtils.getInstance().showToast(getString(R.string.tenant_is_already_a_resident_of_another_flat), getActivity());
                } else if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            AppUtils.getInstance().showGreenToast(getString(R.string.tenant_added_successfully), getActivity());
                            // Result 100 is set before finish so the calling screen receives it.
                            getActivity().setResult(100);
                            /**
                             * After successfully adding the tenants we close this screen
                             */
                            getActivity().finish();
                            ((AddNewFlatActivity) getActivity()).contactList.clear();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // Three parallel lists with one slot per Contact, so the comma-joined values line up by
        // index.
        List<String> phones = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> emails = new ArrayList<>();

        for (Object o : ((AddNewFlatActivity) getActivity()).contactList) {
            if (o instanceof Contact) {
                Contact c = (Contact) o;
                // Only the first phone of each contact is sent, so every Contact must have at
                // least one phone.
                phones.add(c.getPhoneList().get(0));
                names.add(c.getName());
                emails.add("");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        // Two contacts A and B with phones p1 and p2 give phone "p1,p2", name "A,B" and email ",",
        // two empty strings joined.
        params.put("phone", TextUtils.join(",", phones));
        params.put("email", TextUtils.join(",", emails));
        params.put("name", TextUtils.join(",", names));
        params.put("apartmentId", ((AddNewFlatActivity) getActivity()).apartmentId);
        ApiRequest<UserDataWrapper> apiRequest = new ApiRequest(ApiUrls.BASE_URL_HOOD_REST + "api/v1/secured/owner/tenant/add", params, Request.Method.POST, responseCallback, UserDataWrapper.class);
        // Runs without a loader; the occupancy request that led here already showed one.
        apiRequest.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * This method is able to display the photo upload dialog to the user
     */
    public void showPhotoDialog() {
        // The tapped option is matched by its text, so these labels and the checks below must stay
        // in sync.
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    dialog.dismiss();
                    isCallRequested = false;
                    isCameraRequested = true;
                    isLibraryRequested = false;
                    permissionManager.requestPermission(Manifest.permission.CAMERA);
                } else if (options[item].equals("Choose from Library")) {
                    dialog.dismiss();
                    isCallRequested = false;
                    isCameraRequested = false;
                    isLibraryRequested = true;
                    // The library option asks for WRITE_EXTERNAL_STORAGE before openGallery runs.
                    permissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionHelper, which calls back onPermissionGranted.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onPermissionGranted() {
        // Checked in order camera, library, call; the dialog and doCall set only one flag, so one
        // branch runs.
        if (isCameraRequested) {
            openCamera();
        } else if (isLibraryRequested) {
            openGallery();
        } else if (isCallRequested) {
            // The host activity must also be a ScreenshotFeedbackActivity, or this cast throws.
            AppUtils.makeCall(phoneNumber, (ScreenshotFeedbackActivity) getActivity());
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = AppUtils.getOutputMediaUri(getActivity(), 1);
        // With no output URI the camera is not launched; request code 1202 identifies the capture.
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1202);
        }
    }

    private void openGallery() {
        String[] mimeTypes = {"image/*"};
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1203);
    }



}
