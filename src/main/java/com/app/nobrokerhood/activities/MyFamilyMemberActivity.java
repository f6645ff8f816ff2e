/*
 * Shows the user's family members in a list and lets the user add or remove members and change a
 * member's photo. Each change is posted to the server, and the server's answer is written back
 * into the encrypted user_data store. The starting list comes from the launching intent and goes
 * to a FamilyMemberAdapter built in onCreate. After an add, the list is reloaded from the store; a
 * removal edits the shown list directly. For photos, a permission result launches the camera or
 * file picker, and onActivityResult sends the image to an AddFamilyContactFragment or to this
 * activity, which resizes it, sets it on adapter.selectedTenant and uploads it.
 */
package com.app.nobrokerhood.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.FamilyMemberAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.AddFamilyContactFragment;
import com.app.nobrokerhood.fragments.AddFamilyMemberFragment;
import com.app.nobrokerhood.fragments.ContactSelectFragment;
import com.app.nobrokerhood.models.CoTenantList;
import com.app.nobrokerhood.models.CoTenants;
import com.app.nobrokerhood.models.FamilyMemberModel;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.bumptech.glide.manager.SupportRequestManagerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as a dialog dismiss listener whose callback has an empty body, so a dismissal
 * triggers no work here.
 */
public class MyFamilyMemberActivity extends ScreenshotFeedbackActivity implements DialogInterface.OnDismissListener {

    private RecyclerView familyRecyclerView;
    /**
     * Built in setupRecyclerView and null before that runs; its selectedTenant is the member whose
     * photo the camera and gallery handlers upload.
     */
    public FamilyMemberAdapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * Only the last path segment of this URI is used, to find the captured file in the public
     * Pictures folder.
     */
    private Uri imageUri;
    private TextView addFamilyTextView;
    private LinearLayout addFamilyLinearLayout;
    /**
     * Starts as an empty list, may be replaced by the intent extra and later by the stored family
     * list; removeFamilyMember removes from it in place.
     */
    public ArrayList<CoTenants> familyMembers = new ArrayList<>();
    private final String TAG = MyFamilyMemberActivity.class.getName();

    /**
     * Reads the family list from the encrypted user_data store, which addFamilyMember saves just
     * before calling this, and gives it to the adapter. It then swaps the empty layout and the
     * recycler using the same null-or-empty test as setupRecyclerView.
     */
    private void refreshFamilyList() {

        EncryptedFileStore<UserDataWrapper> userStore =
                new EncryptedFileStore<>(getApplicationContext(), "user_data",
                        UserDataWrapper.class, "/db/custom");

        UserDataWrapper cached = userStore.getCached();

        ArrayList<CoTenants> newFamilyList =
                (ArrayList<CoTenants>) cached.getData().getFamily();

        // From here on the field points at the stored list, so a later removal acts on this list
        // rather than on the one from the intent.
        familyMembers = newFamilyList;

        adapter.replaceTenants(newFamilyList);

        if (familyMembers == null || familyMembers.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            familyRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            familyRecyclerView.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Posts the member, whose file URI a camera or gallery handler has just set, as a multipart
     * upload to the file upload endpoint under BASE_URL.
     */
    private void uploadMemberImage(CoTenants tenant) {
        String uploadUrl = ApiUrls.BASE_URL + "api/v1/fileupload/add";
        new MultipartUploadTask(this, uploadUrl, tenant).upload();
    }
    /**
     * Without the bundleListModel extra, familyMembers keeps the empty list from its initializer,
     * and the empty layout is shown.
     */
    private void loadFamilyFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bundleListModel")) {
            familyMembers =
                    intent.getParcelableArrayListExtra("bundleListModel");
        }
    }
    /**
     * Must run after onCreate has looked up emptyLayout, because it toggles that view. Any
     * exception is printed and leaves the adapter null, which later code checks for in only some
     * places.
     */
    private void setupRecyclerView() {
        try {
            familyRecyclerView = findViewById(R.id.familyRecyclerView);

            if (familyMembers == null || familyMembers.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                familyRecyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                familyRecyclerView.setVisibility(View.VISIBLE);
            }

            adapter = new FamilyMemberAdapter(familyMembers, MyFamilyMemberActivity.this);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            familyRecyclerView.setLayoutManager(layoutManager);

            familyRecyclerView.setItemAnimator(new DefaultItemAnimator());

            familyRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Ignores the result intent and rebuilds the photo path from imageUri. For example, an
     * imageUri path of /x/IMG_1.jpg gives Pictures/Android File Upload/IMG_1.jpg. That file is
     * resized with 1200 passed to resizeImageUri; if resizing returns null, the unresized file URI
     * is uploaded instead.
     */
    public void handleCameraResult(Intent data) {
        if (getImageUri() != null) {
            String[] imageUriArr = getImageUri().getPath().split("/");
            // A path made only of slashes, such as "/", splits to an empty array, so no file is
            // looked up and nothing is uploaded.
            if (imageUriArr.length > 0) {
                String lastSegment = imageUriArr[imageUriArr.length - 1];
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(mediaStorageDir.getPath() + File.separator + lastSegment);

                Uri fileUri = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, this);
                if (fileUri == null) {
                    fileUri = Uri.fromFile(file);
                }
                adapter.selectedTenant.setFileUri(fileUri);
                uploadMemberImage(adapter.selectedTenant);
            }
        }
    }
    
    
    /**
     * Resizes the image URI from the picker's result intent and uploads it for
     * adapter.selectedTenant. A null intent does nothing, and any exception during resizing or
     * starting the upload is printed and drops the upload.
     */
    public void handleGalleryResult(Intent data) {
        if (data != null) {
            try {
                Uri fileUri = AppUtils.resizeImageUri(data.getData(), 1200, this);

                adapter.selectedTenant.setFileUri(fileUri);

                uploadMemberImage(adapter.selectedTenant);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Walks every attached fragment and tells each AddFamilyContactFragment to show its photo
     * upload error; other fragments are skipped.
     */
    public void onImageFragmentsVisible() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AddFamilyContactFragment) {
                ((AddFamilyContactFragment) fragment).showPhotoUploadError();
            }
        }
    }
    
    /**
     * Same walk as above, but each AddFamilyContactFragment is asked to load its photo again.
     */
    public void onImageFragmentsHidden() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof AddFamilyContactFragment) {
                ((AddFamilyContactFragment) fragment).loadPhoto();
            }
        }
    }


    /**
     * Removes a member by posting its id with status false to the family update endpoint. On sts
     * 1, the returned list replaces the stored family, the member is dropped from the shown list
     * and a green toast names it. Any other status shows the server message only if it is
     * non-empty. Network errors are ignored.
     */
    public void removeFamilyMember(CoTenants tenant) {
        ResponseCallback<CoTenantList> responseCallback = new ResponseCallback<CoTenantList>() {
            @Override
            public void onSuccess(CoTenantList response) {
                try {
                    if (response.getSts() == 1) {
                        // Persist the updated family list
                        EncryptedFileStore<UserDataWrapper> userStore =
                                new EncryptedFileStore<>(getApplicationContext(),
                                        "user_data",
                                        UserDataWrapper.class,
                                        "/db/custom");

                        UserDataWrapper cached = userStore.getCached();

                        ArrayList<CoTenants> updatedFamily = response.getData();

                        cached.getData().setFamily(updatedFamily);

                        userStore.save(cached);

                        // Drop the removed member from the shown list
                        familyMembers.remove(tenant);

                        // Redraws the whole list, since the index of the removed member is not
                        // tracked.
                        adapter.notifyDataSetChanged();

                        AppUtils.getInstance().showGreenToast(
                                tenant.getName() + getString(R.string.has_been_removed_from_your_family),
                                MyFamilyMemberActivity.this
                        );

                    } else if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), MyFamilyMemberActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        // The update endpoint is shared: status false here means removal, while updateMemberPhoto
        // sends pic instead.
        Map<String, String> params = new HashMap<>();
        params.put("id", tenant.getId());
        params.put("status", "false");

        new ApiRequest<CoTenantList>(
                ApiUrls.FAMILY_MEMBER_UPDATE,
                params,
                Request.Method.POST,
                responseCallback,
                CoTenantList.class
        ).executeWithProgress("Loading...", getSupportFragmentManager());
    }

    /**
     * Replaces whatever is in family_frame and records the step on the back stack under the same
     * name for every fragment, so Back returns to the list. addFamilyMember pops these entries
     * after a successful add.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("AddFamilyMemberFragment");
        transaction.replace(R.id.family_frame, fragment);
        transaction.commit();
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void openAddFamilyMember() {
        AddFamilyMemberFragment addFamilyMember = new AddFamilyMemberFragment();
        showFragment(addFamilyMember);
    }
    
    /**
     * Posts the member's id and current photo value to the family update endpoint. On sts 1, every
     * stored member whose id matches, ignoring case, gets that photo; the store is saved and the
     * list redrawn. Any other status shows the server message in a green toast, and a null
     * response shows a generic one.
     */
    public void updateMemberPhoto(CoTenants tenant) {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
               if (response != null) {
                    if (response.getSts() == 1) {
                        EncryptedFileStore<UserDataWrapper> userStore =
                                new EncryptedFileStore<>(MyFamilyMemberActivity.this ,
                                        "user_data",
                                        UserDataWrapper.class,
                                        "/db/custom");

                        UserDataWrapper cached = userStore.getCached();

                        // A missing data object or family list skips the loop, but the store is
                        // still saved below.
                        if (cached.getData() != null && cached.getData().getFamily() != null) {
                            for (CoTenants member : cached.getData().getFamily()) {
                                if (member.getId().equalsIgnoreCase(tenant.getId())) {
                                    member.setPhoto(tenant.getPhoto());
                                }
                            }
                        }

                        userStore.save(cached);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        Logger.error(TAG,"image update success");
                    } else {
                        AppUtils.getInstance().showGreenToast(response.getMsg(), MyFamilyMemberActivity.this);
                    }
                } else {
                    AppUtils.getInstance().showGreenToast("Something went wrong", MyFamilyMemberActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("id",tenant.getId());
        params.put("pic", tenant.getPhoto());

        new ApiRequest<>
                (ApiUrls.FAMILY_MEMBER_UPDATE,
                params,
                Request.Method.POST,
                responseCallback,
                Response.class
                ).executeWithProgress("Please wait...", getSupportFragmentManager());
    }
    
    /**
     * Handles only RESULT_OK. Code 1203 is the file picker result and 1202 the camera result, the
     * codes onRequestPermissionsResult launches them with. Each attached AddFamilyContactFragment
     * handles the result itself. When the loop reaches a Glide SupportRequestManagerFragment, the
     * activity handles the image and returns without calling super. For example, with only a Glide
     * fragment attached and code 1203, handleGalleryResult runs and super is skipped. With no
     * fragments attached, the activity handles the image and then calls super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                List<Fragment> attachedFragments =
                        getSupportFragmentManager().getFragments();

                if (attachedFragments != null && attachedFragments.size() > 0) {

                    for (Fragment fragment : attachedFragments) {

                        if (fragment instanceof AddFamilyContactFragment) {

                            if (requestCode == 1203) {
                                ((AddFamilyContactFragment) fragment)
                                        .handleGalleryResult(data);

                            } else if (requestCode == 1202) {
                                ((AddFamilyContactFragment) fragment)
                                        .handleCameraResult(data);
                            }
                        }
                        else if(fragment instanceof SupportRequestManagerFragment){

                            // Handled here; the super call is skipped on this path
                            if (requestCode == 1203) {
                                handleGalleryResult(data);

                            } else if (requestCode == 1202) {
                                handleCameraResult(data);
                            }
                            return;
                        }

                    }

                } else {
                    if (requestCode == 1203) {
                        handleGalleryResult(data);

                    } else if (requestCode == 1202) {
                        handleCameraResult(data);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached for non-OK results, after the fragment loop finishes and after a caught
        // exception; only the Glide branch returns before this.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // superView, a field of the parent class, is looked up before setContentView;
        // android.R.id.content is the window's content container, which then holds the inflated
        // layout.
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_my_family_member);
        emptyLayout = findViewById(R.id.addNewHelpRelativeLayout);
        // Both steps depend on order: setupRecyclerView reads emptyLayout and the list loaded from
        // the intent, so these lines must come before it.
        loadFamilyFromIntent();
        setupRecyclerView();
        View toolBar = findViewById(R.id.backtoolbar);
        TextView title = toolBar.findViewById(R.id.titletextView);
        title.setText("Family Members");
        View back = toolBar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        addFamilyTextView = findViewById(R.id.addFamilyTextView);
        addFamilyTextView.setText("Add a new Family Member");
        // Three separate controls, the toolbar add icon and two layouts, all open the same
        // add-member fragment.
        ImageView backlogo = toolBar.findViewById(R.id.add_image_view);
        backlogo.setImageDrawable(getResources().getDrawable(R.drawable.add_new_family));
        backlogo.setVisibility(View.VISIBLE);
        backlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddFamilyMember();
            }
        });
        findViewById(R.id.addNewFamilyMemberLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddFamilyMember();
            }
        });
        addFamilyLinearLayout = findViewById(R.id.addFamilyLinearLayout);
        addFamilyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddFamilyMember();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    /**
     * First forwards the result to any attached ContactSelectFragment, then acts on its own codes.
     * Code 2201 launches the camera with result code 1202 when lacksCameraPermissions returns
     * false, otherwise it logs an error. Code 2202 leads either to the file picker with result
     * code 1203 or to a logged error, depending on the storage check. Exceptions are printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            List<Fragment> attachedFragments =
                    getSupportFragmentManager().getFragments();

            if (attachedFragments != null && attachedFragments.size() > 0) {

                for (Fragment fragment : attachedFragments) {

                    if (fragment instanceof ContactSelectFragment) {
                        fragment.onRequestPermissionsResult(
                                requestCode,
                                permissions,
                                grantResults
                        );
                    }

                    if (fragment instanceof AddFamilyContactFragment) {
                        AddFamilyContactFragment contactFragment = (AddFamilyContactFragment) fragment;
                    }

                }
            }

            if (requestCode == 2201) {

                if (!AppUtils.getInstance()
                        .lacksCameraPermissions(MyFamilyMemberActivity.this)) {

                    AppUtils.getInstance().launchCamera(
                            MyFamilyMemberActivity.this,
                            1202
                    );

                } else {
                    Logger.error(TAG, "camera permission failed");
                }

            } else if (requestCode == 2202) {

                if (!AppUtils.getInstance()
                        .hasStoragePermission(MyFamilyMemberActivity.this)) {

                    AppUtils.getInstance().openFilePickerForResult(
                            MyFamilyMemberActivity.this,
                            1203
                    );

                } else {
                    Logger.error(TAG, "gallery permission failed");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the add request. Name is always sent; phone (formatted together with the country
     * code), pic and countryCode are sent only when present. On sts 1, the returned list is saved
     * as the stored family, refreshFamilyList reloads the screen from it, a toast names the new
     * member, and the back stack is popped to return to the list. Otherwise the server message, or
     * a generic error if that is empty, is shown.
     */
    public void addFamilyMember(FamilyMemberModel familyMember) {
        Logger.error("jordan", "addFamilyMember");

        Map<String, String> params = new HashMap<>();
        params.put("name", familyMember.getName());

        if (familyMember.getPhoneNumber() != null) {
            String resolvedNumber = AppUtils.getInstance().formatPhoneNumber(
                    familyMember.getPhoneNumber(),
                    familyMember.getCountryCode()
            );

            params.put("phone", resolvedNumber);
        }

        if (familyMember.getPic() != null) {
            params.put("pic", familyMember.getPic());
        }

        if (familyMember.getCountryCode() != null) {
            params.put("countryCode", String.valueOf(familyMember.getCountryCode()));
        }

        ResponseCallback<CoTenantList> responseCallback = new ResponseCallback<CoTenantList>() {
            @Override
            public void onSuccess(CoTenantList response) {
                try {
                    if (response.getSts() == 1) {
                        EncryptedFileStore<UserDataWrapper> userStore =
                                new EncryptedFileStore<>(getApplicationContext(),
                                        "user_data",
                                        UserDataWrapper.class,
                                        "/db/custom");

                        UserDataWrapper cached = userStore.getCached();
                        cached.getData().setFamily(response.getData());

                        userStore.save(cached);

                        refreshFamilyList();
                        AppUtils.getInstance().showGreenToast(familyMember.getName() + getString(R.string.has_been_added_as_your_family), MyFamilyMemberActivity.this);
                        FragmentManager fragmentManager =
                                getSupportFragmentManager();

                        if (fragmentManager != null) {
                            // popBackStack only queues a pop, so getBackStackEntryCount does not
                            // fall while the loop runs. With 2 entries it queues 2 pops, which
                            // empty the stack once they execute.
                            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                                fragmentManager.popBackStack();
                            }
                        }
                    } else if (response.getMsg() != null && response.getMsg().length() > 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), MyFamilyMemberActivity.this);
                    } else {
                        AppUtils.getInstance().showToast(getResources().getString(R.string.something_went_wrong), MyFamilyMemberActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        new ApiRequest<CoTenantList>(
                ApiUrls.FAMILY_MEMBER_ADD,
                params,
                Request.Method.POST,
                responseCallback,
                CoTenantList.class
        ).executeWithProgress("Loading...", getSupportFragmentManager());
    }
    /**
     * Returns null until setImageUri is called, and in that case handleCameraResult skips the
     * upload entirely.
     */
    public Uri getImageUri() {
        return imageUri;
    }


}
