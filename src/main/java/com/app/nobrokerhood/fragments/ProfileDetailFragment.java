/*
 * Shows the signed-in resident's profile screen: name, photo, flat and society line, residing
 * status, passcode, a battery-optimisation banner, the whatsAppSwitch toggle and a list of option
 * rows that open other screens or web pages. Most of the data comes from the encrypted "user_data"
 * cache, which loadUserData reads into fields that showUserName, updateApartmentInfo and
 * countFamilyMembers then render. onCreateView runs these steps in that order after initViews
 * binds the views, and onResume repeats them. Option rows are loaded from stored config, then
 * filtered and labelled with counts by updateProfileOptionCounts. They are relabelled when the
 * document count that fetchDocumentCount requests in onStart arrives. Row taps arrive through the
 * adapter callbacks, view taps through onClick, and ApiService results through onResult, which
 * keeps the switch in step with the stored preference.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ActivityAttendanceEmployee;
import com.app.nobrokerhood.activities.BeaconTransmitterActivity;
import com.app.nobrokerhood.activities.EditMyProfileActivity;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.MobileIntercomActivity;
import com.app.nobrokerhood.activities.MyDocumentActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.activities.MyFlatsActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.SettingActivity;
import com.app.nobrokerhood.activities.VehicleListActivity;
import com.app.nobrokerhood.adapters.ProfileOptionsAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.CancelListener;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.CoTenants;
import com.app.nobrokerhood.models.DocumentModel;
import com.app.nobrokerhood.models.HybridPageConfig;
import com.app.nobrokerhood.models.MoreItem;
import com.app.nobrokerhood.models.MyTenantModel;
import com.app.nobrokerhood.models.PetManagementFirebaseConfig;
import com.app.nobrokerhood.models.ProfileOptionItem;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.UserData;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.ModuleType;
import com.app.nobrokerhood.utilities.MultipartUploadTask;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views, as action listener for the option rows and as result
 * callback for ApiService, so every user action and async result lands in one of the methods
 * below.
 */
public class ProfileDetailFragment extends BaseFragment implements View.OnClickListener, ProfileOptionsAdapter.ProfileActionListener, ApiService.ResultCallback
{
    static
    {
        // Runs once when the class loads, before any view is inflated, so that vector drawables
        // referenced from resources can be used in the layouts this fragment inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private View rootView;
    private TextView nameTextView, nameAndAddressTextView, passcodeTextView;
    private ImageView profileImageView;
    private ImageView addImageView;
    private TextView residingSelfTextView;
    private RecyclerView profileRecyclerView;
    private RelativeLayout batteryOptimizeLayout;
    private User user;
    private ResidentApartment residentApartment;
    /**
     * Tag for Logger and Log calls, built from the fully qualified class name.
     */
    private final String TAG = ProfileDetailFragment.class.getName();
    /**
     * Resident apartments from the cache. They are passed as a parcelable list to the flats and
     * details screens and are scanned by updateApartmentInfo.
     */
    private List<ResidentApartment> apartments = new ArrayList<>();
    private List<CoTenants> family = new ArrayList<CoTenants>();
    private ArrayList<MyTenantModel> tenants = new ArrayList<MyTenantModel>();
    /**
     * Maps an apartment id to its passcode. It is filled from the cache only when the cached map
     * is non-empty.
     */
    private Map<String, String> passCodes = new HashMap();
    /**
     * Base URL for the MY_ORDER row, read from the "MY_ORDER" preference in onCreateView. It stays
     * null when that preference is absent.
     */
    String myOrderWebUrl = null;
    String myOrderConfig = null;
    /**
     * Counts shown on option rows. Each is written only when its source list is non-empty, so an
     * empty list leaves the earlier value in place.
     */
    int petCount = 0;
    int flatCount = 0;
    private SwitchCompat whatsAppSwitch;
    int familyCount = 0;
    int documentCount = 0;
    /**
     * Holds the URL used by the PET_MANAGEMENT row. That row does nothing while getUrl() is empty.
     */
    private PetManagementFirebaseConfig petConfig = new PetManagementFirebaseConfig();
    /**
     * The filtered option list that the adapter displays. updateProfileOptionCounts removes items
     * from this same list.
     */
    private List<ProfileOptionItem> profileOptions = new ArrayList<>();
    private ProfileOptionsAdapter profileAdapter;
    /**
     * Snapshot copy taken on each call to updateProfileOptionCounts. The loop walks this copy
     * while removing from profileOptions, so no list is changed while it is being iterated.
     */
    private List<ProfileOptionItem> allProfileOptions = new ArrayList<>();
    /**
     * Decides whether the MY_ORDER row survives filtering. It is computed in onCreateView before
     * setupProfileOptions runs.
     */
    private boolean myOrderEnabled = false;

    private void showWhatsAppAlertDialog(Boolean isChecked)
    {
        // Sends the new switch state through ApiService under the tag "updateWhatsAppAlert".
        // onResult uses that tag to re-read the preference and clear HomeActivity.isActive.
        new ApiService(getActivity(), this, "updateWhatsAppAlert").setWhatsAppAlertStatus(getFragmentManager(), isChecked);
    }

    /**
     * Counts every photo URL across all document arrays in the response and pushes the total into
     * the option labels. Example: data {"a":[{photoUrl:[x,y]}],"b":[{photoUrl:[z]}]} gives 3, so
     * the DOCUMENTS row reads "3 Documents".
     */
    private void fetchDocumentCount()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.DOCUMENTS_URL, new com.app.nobrokerhood.models.Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    Logger.error(TAG, response);
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // A missing "sts" key or any value other than 1 leaves the cached and
                    // displayed counts unchanged.
                    if (jsonObject.has("sts") && jsonObject.getInt("sts") == 1)
                    {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Iterator<String> iterator = dataObject.keys();
                        int docCount = 0;
                        while (iterator.hasNext())
                        {
                            String key = iterator.next();

                            // Keys whose value is not an array are skipped, so scalar fields
                            // inside "data" add nothing to the count.
                            if (dataObject.get(key) instanceof JSONArray)
                            {
                                JSONArray jsonArray = dataObject.getJSONArray(key);
                                int length = jsonArray.length();

                                for (int i = 0; i < length; i++)
                                {
                                    JSONObject document = jsonArray.getJSONObject(i);
                                    String documentName = document.getString("documentId");
                                    JSONArray photoUrls = document.getJSONArray("photoUrl");
                                    int photoUrlLength = photoUrls.length();

                                    // Each photo URL counts as one document. A document entry with
                                    // an empty photoUrl array adds nothing.
                                    for (int j = 0; j < photoUrlLength; j++)
                                    {
                                        docCount++;
                                    }
                                }
                            }
                        }
                        // The total is also stored on the application controller, so it outlives
                        // this fragment.
                        DoorAppController.getInstance().cachedValue = docCount;
                        documentCount = docCount;

                        if (profileOptions != null)
                        {
                            // Recomputes the labels on the shown list. Inside that method the
                            // adapter receives the list, so the new count reaches the screen
                            // without rebuilding the adapter.
                            updateProfileOptionCounts(profileOptions);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A malformed response, for example an entry without "documentId" or
                    // "photoUrl", ends parsing here. No count is updated in that case.
                    e.printStackTrace();
                }
            }
        }, new com.app.nobrokerhood.models.Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                try
                {
                    // A toast is shown for every error except a NoConnectionError. A null error
                    // also falls through to the toast.
                    if (!(error != null && error instanceof com.android.volley.NoConnectionError))
                    {
                        AppUtils.getInstance().showToast("Something went wrong", getActivity());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return super.getParams();
            }
        };
        // Queued on the shared Volley queue, so the response callback runs later on the main
        // thread, possibly after the screen has been refreshed.
        AppContextHolder.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Pulls user, apartments, family, pets and passcodes from the encrypted "user_data" cache
     * under "/db/custom" into fields. If nothing is cached, every field and view keeps its current
     * value.
     */
    private void loadUserData()
    {
        String CACHE_FILENAME = "user_data";
        EncryptedFileStore<UserDataWrapper> store =
                new EncryptedFileStore<>(
                        getContext(),
                        CACHE_FILENAME,
                        UserDataWrapper.class,
                        "/db/custom"
                );
        UserDataWrapper cached = store.getCached();

        if (cached != null)
        {
            UserData userData = cached.getData();
            apartments = userData.getApartments();
            user = userData.getUser();

            if (user != null && user.getPerson() != null && user.getPerson().getPhoto() != null)
            {
                // The photo is loaded only when user, person and photo are all non-null. Otherwise
                // the view keeps whatever it showed before.
                loadProfilePhoto(user.getPerson().getPhoto());
            }

            if (userData.getApartments() != null)
            {
                if (userData.getApartments().size() > 0)
                {
                    // The current apartment is chosen by AppUtils from the full list. It is only
                    // looked up when the list has at least one entry.
                    residentApartment = AppUtils.getInstance().findCurrentApartment(userData.getApartments());
                }
            }

            family = userData.getFamily();

            if (userData.getPets() != null)
            {

                if (userData.getPets().size() > 0)
                {
                    petCount = userData.getPets().size();
                }
            }

            userData.getParkings();

            if (apartments != null)
            {

                if (apartments.size() != 0)
                {
                    flatCount = apartments.size();
                }
            }

            // Logs the id of the controller's current apartment. That apartment must be non-null
            // here, and the same id is used for the passcode lookup below.
            Log.e(TAG, "initViews: APARTMENT ID" + DoorAppController.getInstance().getApartment().getId());

            // With no cached passcodes the text falls back to the "passcode_pref" preference, or
            // "NA" when that is unset. Otherwise the current apartment id is looked up in the map,
            // for example {"apt1":"4821"} with id "apt1" shows "Passcode\n4821", and any other id
            // shows "NA".
            if (cached.getData().getPassCodes() == null || cached.getData().getPassCodes().isEmpty())
            {
                passcodeTextView.setText("Passcode\n" + PreferenceStore.getInstance().getString(getActivity(), "passcode_pref", "NA"));
            }
            else
            {
                passCodes = cached.getData().getPassCodes();
                passcodeTextView.setText("Passcode\n" + (passCodes.containsKey(DoorAppController.getInstance().getApartment().getId()) ? passCodes.get(DoorAppController.getInstance().getApartment()
                        .getId()) : "NA"));
            }

            ResidentApartment apartment = AppUtils.getInstance().resolveSelectedApartment();

            //hide residing status if society is club
            if (apartment != null && apartment.getSociety() != null && apartment.getSociety().getSocietyType() != null && apartment.getSociety().getSocietyType().equalsIgnoreCase(ModuleType.CLUB.name()))
            {
                residingSelfTextView.setVisibility(View.GONE);
            }
        }
    }

    private void fetchWhatsAppAlert()
    {
        new ApiService(getActivity(), this, "getWhatsAppAlert").getWhatsAppStatus();
    }

    /**
     * Binds views and their click listeners. It must run before loadUserData and
     * updateApartmentInfo, which write into passcodeTextView, residingSelfTextView and
     * nameAndAddressTextView.
     */
    private void initViews()
    {
        batteryOptimizeLayout = rootView.findViewById(R.id.batteryOptimizeRelativeLayout);
        residingSelfTextView = rootView.findViewById(R.id.residingSelfTextView);
        addImageView = rootView.findViewById(R.id.imageViewAddImage);
        addImageView.setOnClickListener(this);

        // Inside the included header, the vertical divider view is hidden and the title is set to
        // "My Profile".
        rootView.findViewById(R.id.completeAccountRelativeLayout).findViewById(R.id.completeAccountVerticalVisibleView).setVisibility(View.GONE);

        TextView completeAccountNameTextView = rootView.findViewById(R.id.completeAccountRelativeLayout).findViewById(R.id.completeAccountNameTextView);
        completeAccountNameTextView.setText("My Profile");

        nameTextView = rootView.findViewById(R.id.nameTextView);

        profileImageView = rootView.findViewById(R.id.profileImageView);
        profileImageView.setOnClickListener(this);

        nameAndAddressTextView = rootView.findViewById(R.id.nameAndAddressTextView);
        passcodeTextView = rootView.findViewById(R.id.passcodeTextView);

        batteryOptimizeLayout.setOnClickListener(this);

        ImageView imageView = rootView.findViewById(R.id.ic_home_small);

        // Commercial societies get an organisation icon in place of the default home icon.
        if (AppUtils.isCurrentSocietyCommercial())
        {
            imageView.setImageResource(R.drawable.ic_organisation);
        }

        // Sets the banner's initial visibility, which depends on the device's current
        // battery-optimisation state.
        updateBatteryOptimization();
    }

    /**
     * Loads the photo through Glide with a circle crop and a placeholder used both while loading
     * and on error. It then hands the same URL and view to AppUtils.loadProfileImage. The host
     * activity must be a ScreenshotFeedbackActivity for the cast to succeed.
     */
    private void loadProfilePhoto(String photoUrl)
    {
        Glide.with(getActivity()).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder)).load(photoUrl).apply(RequestOptions.circleCropTransform()).into(profileImageView);

        AppUtils.getInstance().loadProfileImage(photoUrl, (ScreenshotFeedbackActivity) getActivity(), profileImageView, true);
    }

    /**
     * Generate a random 5-digit transaction ID
     * @return int value between 10001 and 99998
     */
    private int generateTransactionId()
    {
        // nextInt(89998) returns 0 to 89997, so adding 10001 always yields a 5-digit value, for
        // example 0 becomes 10001 and 89997 becomes 99998.
        Random random = new Random();
        return 10001 + random.nextInt(89998);
    }

    /**
     * A null family list leaves familyCount at its previous value. This must run before
     * setupProfileOptions so the MY_FAMILY label uses the fresh count.
     */
    private void countFamilyMembers()
    {
        if (family != null)
        {
            familyCount = family.size();
        }
    }

    /**
     * Fills the flat/society line and the residing label in three passes. Each later pass can
     * overwrite the earlier one, and the commercial pass at the end replaces both texts. Any
     * exception stops the method and leaves whatever text was already set.
     */
    private void updateApartmentInfo()
    {
        try
        {
            String aptInfo = "";

            // The first pass runs only when the selected residentApartment is the controller's
            // current apartment.
            if (residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getId() != null && residentApartment.getApartment().getId()
                    .equalsIgnoreCase(DoorAppController.getInstance().getApartment().getId()))
            {
                if (residentApartment.getApartment() != null && residentApartment.getApartment().getName() != null)
                {
                    aptInfo += residentApartment.getApartment().getName();
                }

                if (residentApartment.getSociety() != null && residentApartment.getSociety().getName() != null)
                {

                    // The separator is added only when a flat name already precedes it. Example:
                    // flat "A-101" and society "Society X" give "A-101, Society X", and society
                    // alone gives "Society X".
                    if (aptInfo.length() > 0)
                    {
                        aptInfo += ", " + "";
                    }
                    aptInfo += residentApartment.getSociety().getName();
                }

                if (aptInfo.equalsIgnoreCase(""))
                {
                    String CACHE_FILENAME = "user_data";
                    EncryptedFileStore<UserDataWrapper> store =
                            new EncryptedFileStore<>(
                                    getContext(),
                                    CACHE_FILENAME,
                                    UserDataWrapper.class,
                                    "/db/custom"
                            );
                    UserDataWrapper cached = store.getCached();
                }

                // Only "SELF" and "LETOUT" change the label in this pass. Any other status leaves
                // the text as it was.
                nameAndAddressTextView.setText(aptInfo);
                if (residentApartment.getApartment().getOccupancyStatus() != null)
                {
                    if (residentApartment.getApartment().getOccupancyStatus().equalsIgnoreCase("SELF"))
                    {
                        residingSelfTextView.setText("OWNER-RESIDING");
                    }
                    else if (residentApartment.getApartment().getOccupancyStatus().equalsIgnoreCase("LETOUT"))
                    {
                        residingSelfTextView.setText("TENANT-RESIDING");
                    }
                }
            }

            // The second pass recomputes the line from the apartments list and discards the first
            // pass's text.
            aptInfo = "";
            if (apartments != null && apartments.size() > 0)
            {
                for (ResidentApartment ra : apartments)
                {
                    // For every apartment whose id matches the current one, the line becomes
                    // "flat, society" and the residing label is set. If several entries match, the
                    // last one wins.
                    if (ra.getApartment().getId().equalsIgnoreCase(DoorAppController.getInstance().getApartment().getId()))
                    {
                        String apartmentName = ra.getApartment().getName();

                        aptInfo = ra.getSociety().getName();
                        if (ra != null && ra.getSociety() != null && ra.getSociety().getName() != null)
                        {
                            if (aptInfo.length() > 0)
                            {
                                aptInfo = apartmentName + ", " + aptInfo;
                            }
                            else
                            {
                                aptInfo = apartmentName + aptInfo;
                            }
                        }

                        if (ra.getApartment().getOccupancyStatus() != null)
                        {
                            // Sets the residing label. "SELF" with ownershipType "owner_family"
                            // gives RESIDING-AS-FAMILY. Plain "SELF" gives OWNER-RESIDING and
                            // "LETOUT" gives TENANT-RESIDING. Any other status, or a null status,
                            // gives VACANT.
                            if (ra.getApartment().getOccupancyStatus().equalsIgnoreCase("SELF"))
                            {
                                if (ra.getApartment().getOwnershipType() != null && ra.getApartment().getOwnershipType().equalsIgnoreCase("owner_family"))
                                {
                                    residingSelfTextView.setText("RESIDING-AS-FAMILY");
                                }
                                else
                                {
                                    residingSelfTextView.setText("OWNER-RESIDING");
                                }
                            }
                            else if (ra.getApartment().getOccupancyStatus().equalsIgnoreCase("LETOUT"))
                            {
                                residingSelfTextView.setText("TENANT-RESIDING");
                            }
                            else
                            {
                                residingSelfTextView.setText("VACANT");
                            }
                        }
                        else
                        {
                            residingSelfTextView.setText("VACANT");
                        }
                    }
                }

                // When no entry matched the current apartment, the first apartment in the list
                // supplies the line. The residing label is not changed in that case.
                if (aptInfo.equalsIgnoreCase(""))
                {
                    String apartmentName = apartments.get(0).getApartment().getName();

                    aptInfo = apartments.get(0).getSociety().getName();
                    if (apartments.get(0) != null && apartments.get(0).getSociety() != null && apartments.get(0).getSociety().getName() != null)
                    {
                        if (aptInfo.length() > 0)
                        {
                            aptInfo = apartmentName + ", " + aptInfo;
                        }
                        else
                        {
                            aptInfo = apartmentName + aptInfo;
                        }
                    }
                }
            }

            nameAndAddressTextView.setText(aptInfo);

            // The label background is rebuilt on every call from the delivery colour.
            residingSelfTextView.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(getContext(), R.color.delivery));

            // Commercial societies show workplace details in place of flat details: the line
            // becomes "department, society". Example: department "HR " and society "Tower" give
            // "HR, Tower".
            if (residentApartment != null && residentApartment.getSociety() != null && residentApartment.getSociety().getSocietyType() != null && residentApartment.getSociety().getSocietyType()
                    .equalsIgnoreCase(ModuleType.COMMERCIAL.toString()))
            {
                String department = "";
                if (AppUtils.getInstance().getPerson(getActivity()).getDepartment() != null)
                {
                    department = AppUtils.getInstance().getPerson(getActivity()).getDepartment();
                }

                if (residentApartment.getSociety() != null && residentApartment.getSociety().getName() != null)
                {
                    if (department.length() > 0)
                    {
                        department = department.trim() + ", ";
                    }
                    department += residentApartment.getSociety().getName();
                }
                nameAndAddressTextView.setText(department);

                String designation = "";
                if (AppUtils.getInstance().getPerson(getActivity()).getDesignation() != null)
                {
                    designation = AppUtils.getInstance().getPerson(getActivity()).getDesignation();
                }

                // The designation takes the residing label's place. An empty designation hides the
                // label altogether.
                if (TextUtils.isEmpty(designation))
                {
                    residingSelfTextView.setVisibility(View.GONE);
                }
                else
                {
                    residingSelfTextView.setVisibility(View.VISIBLE);
                    residingSelfTextView.setText(designation.trim());
                }

                if (AppUtils.getInstance().getPerson(getActivity()) != null)
                {
                    String name = AppUtils.getInstance().getPerson(getActivity()).getName();
                    // The name gets the flat name appended in brackets. Example: name "A" with
                    // flat "B-12" shows "A (B-12 )". An empty name is shown as is.
                    if (!TextUtils.isEmpty(name) && residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getName() != null)
                    {
                        name += " (" + residentApartment.getApartment().getName() + " )";
                    }
                    nameTextView.setText(name);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stored option list, or the default list when none is stored, then filters and
     * labels it in place. The adapter is created after that call, so the adapter update inside
     * updateProfileOptionCounts is skipped on this first pass. profileRecyclerView must already be
     * bound.
     */
    private void setupProfileOptions()
    {
        ArrayList<ProfileOptionItem> options = (ArrayList<ProfileOptionItem>) AppUtils.loadList(getActivity(), "profile_options", "default_profile_options", ProfileOptionItem.class);

        profileOptions = options;

        options = (ArrayList<ProfileOptionItem>) updateProfileOptionCounts(options);

        profileOptions = options;

        // Initialize adapter with this as the action listener
        profileAdapter = new ProfileOptionsAdapter(getActivity(), profileOptions, this);
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        profileRecyclerView.setAdapter(profileAdapter);
    }

    private void showUserName()
    {
        // The name is set only when it is non-empty. The commercial branch of updateApartmentInfo,
        // which runs afterwards, may replace it.
        if (user != null && user.getPerson() != null && !TextUtils.isEmpty(user.getPerson().getName()))
        {
            nameTextView.setText(user.getPerson().getName());
        }
    }


    /**
     * Asks for an amount in a dialog and starts a UPI payment with the trimmed value.
     */
    private void showPayRentDialog()
    {
        Logger.error("alex", "showPayRentDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme_Green));

        // The positive button gets an empty listener here and is rewired after show().
        builder.setView(R.layout.dialog_app_donate);
        builder.setPositiveButton("Pay Rent", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface anInterface)
            {
                // Button styling is applied in onShow because AlertDialog buttons exist only once
                // the dialog is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(15);
            }
        });

        dialog.show();

        TextInputEditText feedbackInput = (TextInputEditText) dialog.findViewById(R.id.feedback_text);

        // Replacing the button's own click listener after show() keeps the dialog open on empty
        // input. A DialogInterface listener would dismiss it on every tap.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextInputLayout feedbackInputLayout = (TextInputLayout) dialog.findViewById(R.id.feedback_text_IL);

                // Only emptiness is checked, so whitespace-only input passes here and reaches
                // startUpiPayment as an empty string after trimming.
                if (TextUtils.isEmpty(feedbackInput.getText().toString()))
                {
                    feedbackInputLayout.setError("please fill");
                }
                else
                {
                    startUpiPayment(feedbackInput.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Shows the banner only on API 23 and above while the app is not exempt from battery
     * optimisation. Older devices always hide it. It is re-run in onActivityResult and onResume so
     * the banner reflects a change made in system settings.
     */
    private void updateBatteryOptimization()
    {
        try
        {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isIgnoringBatteryOptimizations(packageName))
            {
                batteryOptimizeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                batteryOptimizeLayout.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * Returns false, after showing the unverified-flat dialog, when the cached entry for the
     * current apartment has state "NO_ACTION". Every other case returns true, including an empty
     * apartment list. The cache is read with the application context, so this works without the
     * fragment's context, but the cached wrapper must exist.
     */
    private boolean isFlatVerified()
    {
        EncryptedFileStore<com.app.nobrokerhood.models.UserDataWrapper> store =
                new EncryptedFileStore<>(
                        DoorAppController.getInstance().getApplicationContext(),
                        "user_data",
                        UserDataWrapper.class,
                        "/db/custom"
                );

        com.app.nobrokerhood.models.UserDataWrapper wrapper = store.getCached();
        String apartmentId = DoorAppController.getInstance().getApartment().getId();

        if (wrapper.getData().getApartments() != null && wrapper.getData().getApartments().size() > 0)
        {
            for (ResidentApartment residentApartment : wrapper.getData().getApartments())
            {
                if (residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getId().equalsIgnoreCase(apartmentId) && residentApartment.getState()
                        .equalsIgnoreCase("NO_ACTION"))
                {
                    AppUtils.getInstance().showUnverifiedFlatDialog((ScreenshotFeedbackActivity) getActivity());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes rows whose action matches a disabled society feature, rows flagged disabled, and
     * MY_ORDER when it is not enabled. It then writes count labels onto MY_FAMILY, DOCUMENTS,
     * PET_MANAGEMENT and MY_FLATS. The same list instance is changed in place and returned.
     */
    private List<ProfileOptionItem> updateProfileOptionCounts(List<ProfileOptionItem> profileOptionItems)
    {
        try
        {
            Map<String, Boolean> map = new HashMap<>();

            SocietyFeatureWrapper societyFeatureWrapper = AppUtils.getInstance().getSocietyFeatures();

            allProfileOptions = new ArrayList<ProfileOptionItem>();

            // The copy shares item objects with the original, so counts set while walking the copy
            // also appear on rows that stay in the original list.
            allProfileOptions.addAll(profileOptionItems);

            if (societyFeatureWrapper != null)
            {
                for (SocietyFeature feature : societyFeatureWrapper.getData())
                {
                    // Only disabled features enter the map. The loop therefore removes rows whose
                    // action string equals a disabled featureType, and enabled or unlisted
                    // features keep their rows.
                    if (!feature.isEnable())
                    {
                        map.put(feature.getFeatureType(), feature.isEnable());
                    }
                }
            }

            for (ProfileOptionItem item : allProfileOptions)
            {
                if (map.containsKey(item.getAction()) && profileOptionItems.contains(item))
                {
                    profileOptionItems.remove(item);
                }
                if (item.isDisabled() && profileOptionItems.contains(item))
                {
                    profileOptionItems.remove(item);
                }

                // The MY_ORDER option is removed whenever myOrderEnabled is false. The flag is set
                // in onCreateView from the society feature or the stored config.
                if (!myOrderEnabled && item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_ORDER.name()) && profileOptionItems.contains(item))
                {
                    profileOptionItems.remove(item);
                }

                if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_FAMILY.name()))
                {
                    // One gives the singular label, for example "1 Member", and two or more give
                    // the plural. Zero leaves whatever count text the item already had. The same
                    // rule applies to the three blocks below.
                    if (familyCount == 1)
                    {
                        item.setCount((familyCount) + " Member");
                    }
                    else if (familyCount > 1)
                    {
                        item.setCount((familyCount) + " Members");
                    }
                }

                if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.DOCUMENTS.name()))
                {
                    if (documentCount == 1)
                    {
                        item.setCount((documentCount) + " Document");
                    }
                    else if (documentCount >= 1)
                    {
                        item.setCount((documentCount) + " Documents");
                    }
                }

                if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.PET_MANAGEMENT.name()))
                {
                    if (petCount == 1)
                    {
                        item.setCount((petCount) + " Pet");
                    }
                    else if (petCount >= 1)
                    {
                        item.setCount((petCount) + " Pets");
                    }
                }

                if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_FLATS.name()))
                {
                    if (flatCount == 1)
                    {
                        item.setCount((flatCount) + " Flat");
                    }
                    else if (flatCount >= 1)
                    {
                        item.setCount((flatCount) + " Flats");
                    }
                }
            }


            // The adapter is null only before setupProfileOptions has created it. Later calls,
            // such as the one from the document response, refresh the list on screen.
            if (profileAdapter != null)
            {
                profileAdapter.updateItems(profileOptionItems);
            }
        }
        catch (Exception e)
        {
            // A failure part way through is only logged. The list is returned with whatever
            // removals and labels were already applied.
            Logger.logException(e);
        }
        return profileOptionItems;
    }

    private void checkSettingsItem()
    {
        List<MoreItem> items = AppUtils.loadList(getActivity(), "more_list_v3", "default_profile_options", MoreItem.class);
        for (MoreItem item : items)
        {
            if (item.getAction().equalsIgnoreCase("SETTINGS"))
            {

            }
        }
    }

    private void setupWhatsAppSwitch()
    {
        // Calls the server only when the new state differs from the stored "isWhatsApp_enabled"
        // flag. When onResult sets the switch to the stored value, this listener fires but sends
        // no request.
        whatsAppSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (PreferenceStore.getInstance().getBoolean(getActivity(), "isWhatsApp_enabled", false) != isChecked)
            {
                showWhatsAppAlertDialog(isChecked);
            }
        });
    }

    /**
     * Shows the new photo at once and then sends the same value to the server. "nopicture" is
     * passed here when the user removes the photo.
     */
    public void updateProfilePhoto(String imageUrl)
    {
        loadProfilePhoto(imageUrl);
        uploadProfilePhoto(imageUrl);
    }

    /**
     * Takes the file name from the last path segment of HomeActivity's deep-link URI and looks for
     * that file in the public Pictures folder under "Android File Upload". It resizes the image to
     * 1200, fixes its orientation from the file path and uploads it. With no deep-link URI nothing
     * happens, and the host must be a HomeActivity.
     */
    public void handleImageResult(Intent data)
    {
        if (((HomeActivity) getActivity()).getDeepLinkUri() != null)
        {
            String[] segments = ((HomeActivity) getActivity()).getDeepLinkUri().getPath().split("/");
            if (segments.length > 0)
            {
                String fileName = segments[segments.length - 1];
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android File Upload");
                File file = new File(folder.getPath() + File.separator + fileName);
                DocumentModel documentModel = new DocumentModel();
                Uri uri = AppUtils.resizeImageUri(Uri.fromFile(file), 1200, getActivity());
                // If resizing returns null, the original file URI is used.
                documentModel.setUri(uri == null ? Uri.fromFile(file) : uri);
                try
                {
                    Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), documentModel.getUri());
                    Bitmap fixedBitmap = AppUtils.getInstance().fixImageOrientationFromPath(myBitmap, file.getPath());
                    documentModel.setUri(AppUtils.getInstance().saveBitmapToUri(getActivity(), fixedBitmap));
                }
                catch (Exception e)
                {
                    // If decoding or the orientation fix fails, the upload still goes ahead with
                    // the URI chosen above.
                    e.printStackTrace();
                }
                uploadDocument(documentModel);
            }
        }
    }

    /**
     * Accepts only MIME types containing "jpeg", such as "image/jpeg". Any other type shows a
     * toast, and a null type or null intent does nothing.
     */
    public void handleGalleryImage(Intent data)
    {
        if (data != null)
        {
            Uri uri = null;
            try
            {
                String mimeType = getActivity().getContentResolver().getType(data.getData());
                if (mimeType != null)
                {
                    if (mimeType.toLowerCase().contains("jpeg"))
                    {
                        //WE COLLECT THE DATA TO CREATE THE MODEL AND THEN FURTHER USE IT ACCORDINGLY.
                        DocumentModel documentModel = new DocumentModel();
                        uri = data.getData();
                        Uri tempUri = AppUtils.resizeImageUri(data.getData(), 1200, getActivity());
                        if (tempUri == null)
                        {
                            // When resizing fails, the picked image itself is used, both for
                            // display and as the stream used for reading orientation.
                            tempUri = uri;
                        }

                        documentModel.setUri(tempUri);
                        documentModel.setUploading(1);
                        // The picked URI's encoded user-info part is used as the document name, so
                        // it may be null.
                        documentModel.setName(data.getData().getEncodedUserInfo());
                        try
                        {
                            Bitmap myBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), documentModel.getUri());
                            // Orientation is read from the original picked image, not from the
                            // resized copy. The fixed bitmap is then saved to a new URI that
                            // replaces the one set above.
                            InputStream is = getActivity().getContentResolver().openInputStream(uri);
                            Bitmap fixedBitmap = AppUtils.getInstance().fixImageOrientation(myBitmap, is);
                            documentModel.setUri(AppUtils.getInstance().saveBitmapToUri(getActivity(), fixedBitmap));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        uploadDocument(documentModel);
                    }
                    else
                    {
                        AppUtils.getInstance().showToast("Unknown file format(Only .jpeg)", getActivity());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the row's action string, compared without regard to case against the Action
     * enum names. Actions with no matching branch do nothing.
     */
    @Override
    public void onActionItemSelected(ProfileOptionItem item)
    {
        if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.BEACON.name()))
        {
            Intent i = new Intent(getActivity(), BeaconTransmitterActivity.class);
            startActivity(i);
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_FLATS.name()))
        {
            // Flats and family open only after the "userVerifiedPref" flag is set. Otherwise an
            // account-verification alert is shown.
            if (!PreferenceStore.getInstance().getBoolean(getActivity(), "userVerifiedPref", false))
            {
                AppUtils.getInstance().showAccountVerificationAlert(getActivity());
                return;
            }

            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MyFlats", new HashMap<String, String>());
            Intent intent = new Intent(getActivity(), MyFlatsActivity.class);
            intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) apartments);
            startActivity(intent);
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_VEHICLE.name()))
        {
            Logger.error(TAG, TAG);
            // Vehicles and the intercom are gated by isFlatVerified, which shows its own dialog
            // when it returns false.
            if (!isFlatVerified())
            {
                return;
            }
            Intent intent = new Intent(getActivity(), VehicleListActivity.class);
            startActivity(intent);
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_FAMILY.name()))
        {
            if (!PreferenceStore.getInstance().getBoolean(getActivity(), "userVerifiedPref", false))
            {
                AppUtils.getInstance().showAccountVerificationAlert(getActivity());
                return;
            }
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "FamilyMembers", new HashMap<String, String>());
            Intent intent = new Intent(getActivity(), MyFamilyMemberActivity.class);
            intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) family);
            startActivity(intent);
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.PET_MANAGEMENT.name()))
        {
            String webUrl = petConfig.getUrl();
            if (!TextUtils.isEmpty(webUrl))
            {
                HybridGenericActivity.openFromActivity(requireActivity(), webUrl);
            }
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_DETAILS.name()))
        {
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MyDetails", new HashMap<String, String>());
            Intent intent = new Intent(getActivity(), EditMyProfileActivity.class);
            if (user != null)
            {
                intent.putExtra("bundleItem", user);
            }

            if (residentApartment != null)
            {
                intent.putExtra("bundleResident", residentApartment);
            }

            if (apartments != null)
            {
                intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) apartments);

            }
            startActivity(intent);
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.DOCUMENTS.name()))
        {
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Documents", new HashMap<String, String>());
            Intent intent = new Intent(getActivity(), MyDocumentActivity.class);
            startActivity(intent);
        }

        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MOBILE_INTERCOM.name()))
        {
            Logger.error(TAG, TAG);
            if (!isFlatVerified())
            {
                return;
            }
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MobileIntercom", new HashMap<String, String>());
            startActivity(new Intent(getContext(), MobileIntercomActivity.class));
        }

        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.SETTINGS.name()))
        {
            // Opens the hybrid notification-settings page when its config exists with status true.
            // Otherwise the native SettingActivity opens.
            HybridPageConfig hybridPageConfig = AppUtils.getInstance().getHybridPageConfig("NOTIFICATION_SETTINGS");
            if (hybridPageConfig != null && hybridPageConfig.isStatus())
            {
                HybridGenericActivity.openFromActivity(requireActivity(), hybridPageConfig.getWebUrl());
            }
            else
            {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_ORDER.name()))
        {
            try
            {
                String tokenEncoded = AppUtils.encodeTokenBase64(getActivity());

                String url;
                // Puts the encoded token into the order URL. An "@hash" placeholder is replaced,
                // otherwise "hash" is appended with "&" or "?". Example: ".../orders?src=app"
                // becomes ".../orders?src=app&hash=T". If myOrderWebUrl was never set, the
                // exception is caught and logged below.
                if (myOrderWebUrl.contains("@hash"))
                {
                    url = myOrderWebUrl.replace("@hash", tokenEncoded);
                }
                else
                {
                    if (myOrderWebUrl.contains("?"))
                    {
                        url = myOrderWebUrl + "&hash=" + tokenEncoded;
                    }
                    else
                    {
                        url = myOrderWebUrl + "?hash=" + tokenEncoded;
                    }
                }

                // URLs carrying "openInHybrid=true" open in the in-app hybrid screen. All others
                // open in a custom tab through openInChromeTab.
                if (url.contains("openInHybrid=true"))
                {
                    HybridGenericActivity.openFromActivity(getActivity(), url);
                }
                else
                {
                    AppUtils.getInstance().openInChromeTab(getActivity(), 1436, url);
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.PAY_RENT.name()))
        {
            showPayRentDialog();
        }
        else if (item.getAction().equalsIgnoreCase(ProfileOptionItem.Action.MY_ATTENDANCE.name()))
        {
            // Only the bare activity intent from the startActivity call below is launched. The
            // "user" extra is added to a separate intent that is never started.
            Intent intent = new Intent(getActivity(), ActivityAttendanceEmployee.class);
            if (user != null)
            {
                intent.putExtra("user", user);

            }
            startActivity(new Intent(getActivity(), ActivityAttendanceEmployee.class));
        }
    }

    public void startUpiPayment(String amount)
    {
        try
        {
            // Generate 5-digit transaction ID
            int transactionId = generateTransactionId();

            String upiUrl = "upi://pay?pa=5550100199@upi&pn=sam&mc=0000&tid=sam"
                    + transactionId + "&tr=" + transactionId
                    + "&tn=rent&am=" + amount + "&cu=INR";

            // Create Intent for UPI payment
            Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl));

            // Try to launch the UPI payment app
            try
            {
                // Started from the host activity, so the payment result is delivered to the
                // activity, not to this fragment's onActivityResult. If no app can handle the URI,
                // the exception is caught and nothing is shown.
                getActivity().startActivityForResult(upiIntent, 1190);
            }
            catch (Exception e)
            {

            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onUrlItemSelected(ProfileOptionItem item)
    {
        AppUtils.getInstance().logContentSelected("PageOpen", item.getAction(), new HashMap<String, String>());
        // URLs with "openInHybrid=true" or "isHybrid=true" open in the hybrid screen, after the
        // controller's lastTimestamp is recorded. Other URLs go to a custom tab.
        if (((item.getUrl() != null && item.getUrl().contains("openInHybrid=true")) || item.getUrl().contains("isHybrid=true")))
        {
            DoorAppController.lastTimestamp = System.currentTimeMillis();
            HybridGenericActivity.openFromActivity(getActivity(), item.getUrl());
        }
        else
        {
            AppUtils.getInstance().openInChromeTab(getActivity(), 1436, item.getUrl());
        }
    }

    /**
     * Posts the photo value as "pic" behind a progress dialog. On sts 1 it writes the value into
     * the cached person, saves the cache and calls ChatLoginManager.onLoginSuccess. The success
     * toast is shown only while the activity is alive and not finishing.
     */
    public void uploadProfilePhoto(String imageUrl)
    {
        ResponseCallback<Response> callback = new ResponseCallback<Response>()
        {
            @Override
            public void onSuccess(Response response)
            {
                if (response != null && response.getSts() == 1)
                {
                    EncryptedFileStore<UserDataWrapper> store =
                            new EncryptedFileStore<>(getContext(), "user_data", UserDataWrapper.class, "/db/custom");

                    UserDataWrapper userModel = store.getCached();
                    // The cached wrapper must exist. The nested user and person are checked before
                    // the photo is written.
                    if (userModel.getData() != null && userModel.getData().getUser() != null && userModel.getData().getUser().getPerson() != null)
                    {
                        userModel.getData().getUser().getPerson().setPhoto(imageUrl);
                        store.save(userModel);
                    }
                    ChatLoginManager.getInstance(getActivity()).onLoginSuccess();
                    Logger.error(TAG, "image update success");
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        AppUtils.getInstance().showGreenToast("Profile picture has been updated successfully", getActivity());
                    }
                }
                else
                {
                    // A non-empty server message is shown when present, otherwise a generic
                    // message. Both use the green toast.
                    if (response != null && response.getMsg() != null && response.getMsg().length() > 0)
                    {
                        AppUtils.getInstance().showGreenToast(response.getMsg(), getActivity());
                    }
                    else
                    {
                        AppUtils.getInstance().showGreenToast("Something went wrong", getActivity());
                    }
                }
            }

            @Override
            public void onError(VolleyError error)
            {
            }
        };

        Map data = new HashMap();
        data.put("pic", imageUrl);

        new ApiRequest<Response>(ApiUrls.UPDATE_PROFILE_PIC_URL, data, Request.Method.POST, callback, Response.class).executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    public void uploadDocument(DocumentModel document)
    {
        // Uploads the document to the fileupload endpoint through MultipartUploadTask. The host
        // must be a HomeActivity.
        new MultipartUploadTask((HomeActivity) getActivity(), ApiUrls.BASE_URL + "api/v1/fileupload/add", document).upload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checks the battery banner whenever any result returns, including the return from the
        // battery dialog's settings screen.
        updateBatteryOptimization();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.batteryOptimizeRelativeLayout:
                BatteryOptimizationDialogFragment dialog = new BatteryOptimizationDialogFragment();
                dialog.show(getFragmentManager(), "BatteryOptimizationDialogFragment");
                break;
            case R.id.myFlatsRelativeLayout:
            case R.id.editTextView:
                if (!PreferenceStore.getInstance().getBoolean(view.getContext(), "userVerifiedPref", false))
                {
                    AppUtils.getInstance().showAccountVerificationAlert(view.getContext());
                    break;
                }

                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MyFlats", new HashMap<String, String>());
                Intent intent = new Intent(getActivity(), MyFlatsActivity.class);
                intent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) apartments);
                startActivity(intent);

                break;
            case R.id.familyMemberRelativeLayout:
                if (!PreferenceStore.getInstance().getBoolean(view.getContext(), "userVerifiedPref", false))
                {
                    AppUtils.getInstance().showAccountVerificationAlert(view.getContext());
                    break;
                }

                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "FamilyMembers", new HashMap<String, String>());
                Intent familyIntent = new Intent(getActivity(), MyFamilyMemberActivity.class);
                familyIntent.putParcelableArrayListExtra("bundleListModel", (ArrayList<? extends Parcelable>) family);
                startActivity(familyIntent);
                break;
            case R.id.profileImageView:
            case R.id.imageViewAddImage:
                // With camera and storage permission already granted, the picker opens directly.
                // Its remove option calls onCancel, which clears the photo through
                // updateProfilePhoto("nopicture").
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    AppUtils.getInstance().showPhotoPickerWithRemove((ScreenshotFeedbackActivity) getActivity(), 2201, 2202, 1202,
                            1203, new CancelListener()
                            {
                                @Override
                                public void onCancel()
                                {
                                    updateProfilePhoto("nopicture");
                                }
                            });
                }
                else
                {
                    // These preferences record whether each permission was asked for before. They
                    // decide between the first-time explanation dialog and the "denied" dialog.
                    boolean cameraPermissionRequested = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_camera", false);
                    boolean storagePermissionRequested = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "permission_gallery", false);

                    // First time: an explanation dialog whose confirm opens the same picker with
                    // the same remove behaviour.
                    if (!cameraPermissionRequested && !storagePermissionRequested)
                    {
                        PermissionDialogFragment fragment = new PermissionDialogFragment();
                        fragment.setPermissionCallback(new ConfirmListener()
                        {
                            @Override
                            public void onConfirm()
                            {
                                AppUtils.getInstance().showPhotoPickerWithRemove((ScreenshotFeedbackActivity) getActivity(), 2201, 2202,
                                        1202, 1203, new CancelListener()
                                        {
                                            @Override
                                            public void onCancel()
                                            {
                                                updateProfilePhoto("nopicture");
                                            }
                                        });
                            }
                        });
                        Bundle args = new Bundle();
                        args.putString("bundle_key", "permission");
                        args.putString("bundleTitleKey", "permission_gallery");
                        fragment.setArguments(args);

                        fragment.show(getFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                    else
                    {
                        PermissionDialogFragment fragment = new PermissionDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("bundle_key", "denied");

                        String title = "";
                        // Asked before: the "denied" dialog is titled for the camera when that was
                        // requested, otherwise for the gallery.
                        if (cameraPermissionRequested)
                        {
                            title = "permission_camera";
                        }
                        else if (storagePermissionRequested)
                        {
                            title = "permission_gallery";
                        }
                        args.putString("bundleTitleKey", title);
                        fragment.setArguments(args);

                        fragment.show(getFragmentManager(), PermissionDialogFragment.class.getName());
                    }
                }
                break;
            case R.id.intercomRelativeLayout:
                Logger.error(TAG, TAG);
                // The return exits onClick directly, with the same effect as break here.
                if (!isFlatVerified())
                {
                    return;
                }
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "MobileIntercom", new HashMap<String, String>());
                startActivity(new Intent(getContext(), MobileIntercomActivity.class));
                break;
        }
    }

    /**
     * Builds the screen in dependency order. Views are bound first, cached data is loaded and
     * rendered, and familyCount is computed. myOrderEnabled is then decided, and only after that
     * are the option rows built and the switch listener attached. Any exception in the second half
     * is logged, and the view is returned regardless.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_profile_detail, container, false);

        initViews();

        loadUserData();
        showUserName();
        updateApartmentInfo();
        countFamilyMembers();

        // The recycler is bound here, after initViews, and before setupProfileOptions attaches its
        // adapter.
        profileRecyclerView = rootView.findViewById(R.id.rv_profile);

        RelativeLayout whatsAppAlertLayout = rootView.findViewById(R.id.rl_whats_app_alert);
        whatsAppSwitch = rootView.findViewById(R.id.switch_whats_app);

        // The switch row is hidden when the WHATS_APP_ALERT feature is disabled. The second
        // argument is passed as true to isFeatureEnabled.
        if (!AppUtils.isFeatureEnabled(SocietyFeatureEnum.WHATS_APP_ALERT.name(), true))
        {
            whatsAppAlertLayout.setVisibility(View.GONE);
        }

        try
        {
            String myOrderConfigStr = PreferenceStore.getInstance().getString(getActivity(), "MY_ORDER", null);
            Boolean myOrderValue = null;

            myOrderConfig = myOrderConfigStr;
            if (myOrderConfigStr != null)
            {
                // The stored string has its first and last character dropped before it is parsed
                // as a JSON object. "webUrl" and "hide" are then read from that object.
                myOrderConfig = myOrderConfig.substring(1, myOrderConfig.length() - 1);
                JSONObject jsonObject = new JSONObject(myOrderConfig);
                myOrderWebUrl = jsonObject.getString("webUrl");
                myOrderValue = jsonObject.getBoolean("hide");
            }

            Map<String, Boolean> myUtilityDisableMap = new HashMap<>();

            SocietyFeatureWrapper societyFeatureWrapper = AppUtils.getInstance().getSocietyFeatures();

            ResidentApartment apartment = AppUtils.getInstance().resolveSelectedApartment();

            if (apartment == null || apartment.getSociety() == null || apartment.getSociety().getSocietyType() == null || !apartment.getSociety()
                    .getSocietyType()
                    .equalsIgnoreCase(ModuleType.CLUB.name()))
            {
                if (apartment != null && apartment.getSociety() != null && apartment.getSociety().getSocietyType() != null)
                {
                    apartment.getSociety().getSocietyType().equalsIgnoreCase(ModuleType.COMMERCIAL.name());
                }
            }

            Boolean myOrder = null;

            if (societyFeatureWrapper != null && societyFeatureWrapper.getData() != null && !societyFeatureWrapper.getData().isEmpty())
            {
                // A MY_ORDER entry in the society features decides the flag. If several entries
                // exist, the last one wins.
                for (SocietyFeature feature : societyFeatureWrapper.getData())
                {
                    if ("MY_ORDER".equalsIgnoreCase(feature.getFeatureType()))
                    {
                        myOrder = feature.isEnable();
                    }
                }
            }

            // Without a feature entry, the stored config decides: hide=true means disabled. With
            // neither source, myOrderEnabled stays false.
            if (myOrder == null && myOrderValue != null)
            {
                myOrder = !myOrderValue.booleanValue();
            }

            myOrderEnabled = myOrder != null && myOrder;

            checkSettingsItem();

            setupProfileOptions();
            setupWhatsAppSwitch();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadUserData();
        showUserName();
        updateApartmentInfo();
        countFamilyMembers();
        updateBatteryOptimization();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Requests the document count on every start. The WHATS_APP_ALERT branch then either
        // pushes an enable request, while HomeActivity.isActive is set, or fetches the current
        // status.
        fetchDocumentCount();
        if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.WHATS_APP_ALERT.name(), true))
        {
            if (HomeActivity.isActive)
            {
                // onResult clears HomeActivity.isActive after the update result, so this push
                // happens once per activation of that flag.
                showWhatsAppAlertDialog(true);
            }
            else
            {
                fetchWhatsAppAlert();
            }
        }
    }

    @Override
    public void onResult(Object result, String type)
    {
        // Both results re-read the stored "isWhatsApp_enabled" flag onto the switch. Because the
        // value then equals the preference, the switch listener sends no new request.
        if (type.equalsIgnoreCase("getWhatsAppAlert"))
        {
            whatsAppSwitch.setChecked(PreferenceStore.getInstance().getBoolean(getActivity(), "isWhatsApp_enabled", false));
        }
        else if (type.equalsIgnoreCase("updateWhatsAppAlert"))
        {
            whatsAppSwitch.setChecked(PreferenceStore.getInstance().getBoolean(getActivity(), "isWhatsApp_enabled", false));
            HomeActivity.isActive = false;
        }
    }
}
