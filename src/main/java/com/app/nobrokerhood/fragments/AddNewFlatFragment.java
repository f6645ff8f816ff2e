/*
 * Drives the screen where a resident picks a society, block and flat and joins it as owner or
 * tenant, or, for a flat already joined, changes the owner's occupancy, manages tenants or leaves
 * the flat. onCreateView chooses one of two modes from the arguments. In new-flat mode the three
 * inputs open SocietySearchActivity for a result, and onActivityResult stores the picks. In edit
 * mode the society, area and apartment come from the arguments, two listing requests fill the
 * inputs, and the role and occupancy controls are preset from the apartment's status. Taps either
 * open confirmation dialogs that post occupancy updates or post add-owner and add-tenant requests,
 * and a success refreshes user data and finishes the host activity with result 100. State is
 * shared with the host AddNewFlatActivity through casts and with static lists on
 * DoorAppController.
 */
package com.app.nobrokerhood.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.OnBoardingActivity;
import com.app.nobrokerhood.activities.SocietySearchActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.ApartmentList;
import com.app.nobrokerhood.models.Area;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.Person;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.Society;
import com.app.nobrokerhood.models.SocietyBlock;
import com.app.nobrokerhood.models.SocietyBlockList;
import com.app.nobrokerhood.models.TenantsWrapper;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click listener, so the single onClick switch handles every view
 * registered in onCreateView. The host activity is cast to AddNewFlatActivity in several places,
 * so this fragment only works inside that activity.
 */
public class AddNewFlatFragment extends Fragment implements View.OnClickListener {
    private TextView titleText;
    private EditText societyNameInput;
    private EditText blockInput;
    private EditText apartmentInput;
    private ImageView imageViewBack;
    public RadioGroup apartmentRadioGroup;
    private LinearLayout linearLayoutType;
    private LinearLayout linearLayoutOccupancy;
    private LinearLayout linearLayoutCurrentlyResiding;
    private LinearLayout linearLayoutHouseVacant;
    private LinearLayout linearLayoutTenantsResiding;
    public RadioGroup typeRadioGroup;
    private RadioButton radioButtonTenant;
    private RadioButton radioButtonOwner;
    private ImageView tenantsResidingIcon, houseVacantIcon, currentlyResidingIcon;
    private TextView currentlyResidingText, houseVacantText, tenantsResidingText;
    private RelativeLayout buttonLayout, deleteLayout, manageTenantsLayout;
    /**
     * Occupancy code chosen by tapping a tab: "SELF", "VACANT" or "LETOUT". It is read by the
     * continue button and by addOwnerToFlat when no explicit status is passed, and it stays null
     * until a tab is tapped.
     */
    private String occupancy;
    private Society society;
    /**
     * The flat being edited or joined. It is read by the listing callbacks, the dialogs and every
     * request that sends "apartmentId", so it must be set before any of those run.
     */
    private Apartment apartment;
    private SocietyBlock block;
    /**
     * True only when the arguments carry "bundleTitleKey" = true. It decides whether the inputs
     * are clickable, whether the continue button shows, and whether occupancy taps post at once or
     * wait for continue.
     */
    private boolean isNewFlat;
    /**
     * Layout id of the occupancy tab last confirmed from server state or from the add-tenants
     * dialog. Dialogs re-highlight this tab when they close. It starts at 0, which matches no tab.
     */
    private int selectedLayoutId;
    /**
     * Receives the picked apartment's id under "objectId" in onActivityResult.
     */
    public Map<String, String> extraParams = new HashMap<>();

    /**
     * Set in onCreateView only for a non-tenant flat whose occupancy status is none of SELF,
     * VACANT or LETOUT. In that state a tap on the tenants tab just shows the manage-tenants
     * button instead of opening the dialog.
     */
    private boolean isTenantResiding;

    /**
     * Inflates the layout, reads the mode from the arguments, binds every view and registers click
     * handlers, then presets the role and occupancy controls from the apartment. All of this runs
     * inside a single try block.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_new_flat, container, false);
        try {
            titleText = view.findViewById(R.id.textViewTitle);
            titleText.setText("Select Society");
            imageViewBack = view.findViewById(R.id.imageViewBack);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Bundle.getBoolean returns false for a missing key, so edit mode is the default
                // whenever the flag is absent or false.
                if (bundle.getBoolean("bundleTitleKey")) {
                    isNewFlat = bundle.getBoolean("bundleTitleKey");
                } else {
                    society = bundle.getParcelable("SOCIETY");
                    // An apartment already stored on the host activity takes priority over the
                    // APARTMENT argument. The argument is only read when the host has none or is a
                    // different activity.
                    if (getActivity() instanceof AddNewFlatActivity) {
                        if (((AddNewFlatActivity) getActivity()).selectedApartment != null) {
                            apartment = ((AddNewFlatActivity) getActivity()).selectedApartment;
                        } else
                            apartment = bundle.getParcelable("APARTMENT");
                    } else
                        apartment = bundle.getParcelable("APARTMENT");
                    // The AREA argument is copied into a SocietyBlock field by field, giving id,
                    // status, name, email and phone. A missing AREA throws here, and the catch
                    // below stops the rest of the setup.
                    Area area = bundle.getParcelable("AREA");
                    block = new SocietyBlock(area.getId(), area.isStatus(), area.getName(), area.getEmail(), area.getPhone());
                    // Both listings are requested at once, and both callbacks write the same
                    // society, block and apartment names into the inputs. The three statements
                    // that follow cast the host without a type check and store the apartment on
                    // it: societyName gets the apartment id and areaName gets the apartment name.
                    loadBlocks(society.getId());
                    loadApartments(block.getId());
                    ((AddNewFlatActivity) getActivity()).societyName = apartment.getId();
                    ((AddNewFlatActivity) getActivity()).selectedApartment = apartment;
                    ((AddNewFlatActivity) getActivity()).areaName = apartment.getName();
                }
            }
            societyNameInput = view.findViewById(R.id.editTextSocietyName);
            blockInput = view.findViewById(R.id.editTextBlock);
            apartmentInput = view.findViewById(R.id.editTextApartment);
            TextView apartmentText = view.findViewById(R.id.textViewApartment);
            titleText = view.findViewById(R.id.textViewTitle);
            TextView descriptionText = view.findViewById(R.id.textViewDescription);
            TextView textViewContinue = view.findViewById(R.id.text_view_continue);
            TextView textView = view.findViewById(R.id.textView);
            currentlyResidingText = view.findViewById(R.id.textViewCurrentlyResiding);
            houseVacantText = view.findViewById(R.id.textViewHouseVacant);
            tenantsResidingText = view.findViewById(R.id.textViewTenantsResiding);
            tenantsResidingIcon = view.findViewById(R.id.imageViewTenantsResiding);
            houseVacantIcon = view.findViewById(R.id.imageViewHouseVacant);
            currentlyResidingIcon = view.findViewById(R.id.imageViewCurrentlyResiding);
            typeRadioGroup = view.findViewById(R.id.radioGroupType);
            apartmentRadioGroup = view.findViewById(R.id.radioGroupApartment);
            radioButtonOwner = view.findViewById(R.id.radioButtonOwner);
            radioButtonTenant = view.findViewById(R.id.radioButtonTenant);
            buttonLayout = view.findViewById(R.id.relativeLayoutButton);
            deleteLayout = view.findViewById(R.id.relativeLayoutDelete);
            manageTenantsLayout = view.findViewById(R.id.relativeLayoutManageTenants);
            // The manage-tenants button gets the same white fill and green border that marks a
            // selected occupancy tab.
            manageTenantsLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                    R.color.button_green));
            linearLayoutType = view.findViewById(R.id.linearLayoutType);
            linearLayoutCurrentlyResiding = view.findViewById(R.id.linearLayoutCurrentlyResiding);
            linearLayoutHouseVacant = view.findViewById(R.id.linearLayoutHouseVacant);
            linearLayoutTenantsResiding = view.findViewById(R.id.linearLayoutTenantsResiding);
            linearLayoutOccupancy = view.findViewById(R.id.linearLayoutOccupancy);
            radioButtonOwner.setOnClickListener(this);
            radioButtonTenant.setOnClickListener(this);
            // In edit mode the three inputs get no click listener, so the society, block and flat
            // cannot be changed there. The role, occupancy and action buttons are wired in both
            // modes.
            if (isNewFlat) {
                societyNameInput.setOnClickListener(this);
                blockInput.setOnClickListener(this);
                apartmentInput.setOnClickListener(this);
            }
            buttonLayout.setOnClickListener(this);
            deleteLayout.setOnClickListener(this);
            manageTenantsLayout.setOnClickListener(this);
            imageViewBack.setOnClickListener(this);
            linearLayoutCurrentlyResiding.setOnClickListener(this);
            linearLayoutHouseVacant.setOnClickListener(this);
            linearLayoutTenantsResiding.setOnClickListener(this);
            EncryptedFileStore<UserDataWrapper> fileDBUtils = new EncryptedFileStore<>(getContext(), "user_data", UserDataWrapper.class, "/db/custom");
            UserDataWrapper userDataWrapper = fileDBUtils.getCached();
            // Presetting only happens when an apartment is known. In new-flat mode that is only
            // true after onActivityResult, which shows the type row itself.
            if (apartment != null) {
                linearLayoutType.setVisibility(View.VISIBLE);
                // If the occupancy status is empty, only the type row is shown. No radio button or
                // tab is preset.
                if (!TextUtils.isEmpty(apartment.getOccupancyStatus())) {
                    // Ownership type is checked before occupancy. A tenant gets the tenant radio
                    // checked, the owner radio disabled and the delete button shown, and the
                    // occupancy row stays hidden.
                    if (apartment.getOwnershipType().equalsIgnoreCase("TENANT")) {
                        deleteLayout.setVisibility(View.VISIBLE);
                        radioButtonTenant.setChecked(true);
                        radioButtonOwner.setEnabled(false);
                    } else if (apartment.getOccupancyStatus().equals("SELF")) {
                        linearLayoutOccupancy.setVisibility(View.VISIBLE);
                        selectedLayoutId = R.id.linearLayoutCurrentlyResiding;
                        currentlyResidingText.setTextColor(getResources().getColor(R.color.button_green));
                        currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));
                        linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                                R.color.button_green));
                        radioButtonOwner.setChecked(true);
                        radioButtonTenant.setEnabled(false);
                    } else if (apartment.getOccupancyStatus().equals("VACANT")) {
                        linearLayoutOccupancy.setVisibility(View.VISIBLE);
                        houseVacantText.setTextColor(getResources().getColor(R.color.button_green));
                        houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));
                        linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                                R.color.button_green));
                        radioButtonOwner.setChecked(true);
                        radioButtonTenant.setEnabled(false);
                        selectedLayoutId = R.id.linearLayoutHouseVacant;
                    } else if (apartment.getOccupancyStatus().equals("LETOUT")) {
                        linearLayoutOccupancy.setVisibility(View.VISIBLE);
                        tenantsResidingText.setTextColor(getResources().getColor(R.color.button_green));
                        tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));
                        linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                                R.color.button_green));
                        radioButtonOwner.setChecked(true);
                        radioButtonTenant.setEnabled(false);
                        manageTenantsLayout.setVisibility(View.VISIBLE);
                        selectedLayoutId = R.id.linearLayoutTenantsResiding;
                    } else {
                        deleteLayout.setVisibility(View.VISIBLE);
                        radioButtonTenant.setChecked(true);
                        tenantsResidingText.setTextColor(getResources().getColor(R.color.button_green));
                        tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));
                        linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                                R.color.button_green));
                        radioButtonOwner.setChecked(true);
                        radioButtonTenant.setEnabled(false);
                        isTenantResiding = true;
                        manageTenantsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The continue button is only needed in new-flat mode. In edit mode, changes are sent
            // from the occupancy dialogs.
            if (isNewFlat) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * GETs the apartment list for the given block id and stores it in the static
     * DoorAppController.apartments. It then shows the block and flat inputs and fills all three
     * names from the fragment's fields. Errors are ignored, so the inputs keep their layout state.
     */
    public void loadApartments(String blockId) {
        ResponseCallback<ApartmentList> apartmentsCallback = new ResponseCallback<ApartmentList>() {
            @Override
            public void onSuccess(ApartmentList response) {
                // The old list is emptied before the reference is replaced, so any other holder of
                // that same list object also sees it empty.
                if (DoorAppController.apartments != null) DoorAppController.apartments.clear();
                DoorAppController.apartments = (ArrayList<Apartment>) response.getData();
                blockInput.setVisibility(View.VISIBLE);
                apartmentInput.setVisibility(View.VISIBLE);
                // The names are read from the fields when the response arrives, not when the
                // request was sent, so they reflect the latest society, block and apartment.
                societyNameInput.setText(society.getName());
                blockInput.setText(block.getName());
                apartmentInput.setText(apartment.getName());
            }

            @Override
            public void onError(VolleyError response) {

            }
        };
        // The block id goes straight into the query string as given, with no encoding.
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/listing/apartment?blockId=" + blockId, null, Request.Method.GET, apartmentsCallback, ApartmentList.class).send();
    }

    /**
     * Same pattern as loadApartments but for the society's blocks, which go into
     * DoorAppController.societyBlocks. It fills the same three inputs on success and does nothing
     * on error.
     */
    private void loadBlocks(String societyId) {
        ResponseCallback<SocietyBlockList> blocksCallback = new ResponseCallback<SocietyBlockList>() {
            @Override
            public void onSuccess(SocietyBlockList response) {
                // Clears the previous static block list in place before swapping in the new
                // response data.
                if (DoorAppController.societyBlocks != null) DoorAppController.societyBlocks.clear();
                DoorAppController.societyBlocks = (ArrayList<SocietyBlock>) response.getData();
                blockInput.setVisibility(View.VISIBLE);
                apartmentInput.setVisibility(View.VISIBLE);
                societyNameInput.setText(society.getName());
                blockInput.setText(block.getName());
                apartmentInput.setText(apartment.getName());
            }

            @Override
            public void onError(VolleyError response) {

            }
        };

        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/listing/block?societyId=" + societyId, null, Request.Method.GET, blocksCallback, SocietyBlockList.class).send();
    }

    /**
     * Greys out all three occupancy tabs so none looks selected. It is used when the role switches
     * to tenant. A single bordered drawable instance is set as the background of all three tabs.
     */
    private void resetTabColors() {
        GradientDrawable grad = AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9, R.color.color_E1E1E1);
        linearLayoutHouseVacant.setBackgroundDrawable(grad);
        linearLayoutCurrentlyResiding.setBackgroundDrawable(grad);
        linearLayoutTenantsResiding.setBackgroundDrawable(grad);

        houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
        houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

        tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
        tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

        currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
        currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
    }

    // Highlights the occupancy tab with the given layout id and greys out the other two.
    private void selectOccupancyTab(int id) {
        // No branch matches an id outside the three tabs. For example, with selectedLayoutId still
        // at 0, closing a dialog leaves whichever tab was tapped highlighted.
        if (id == R.id.linearLayoutCurrentlyResiding) {
            currentlyResidingText.setTextColor(getResources().getColor(R.color.button_green));
            currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

            houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
            houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

            tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
            tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
            linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                    R.color.button_green));
            linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
            linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
        } else if (id == R.id.linearLayoutHouseVacant) {
            houseVacantText.setTextColor(getResources().getColor(R.color.button_green));
            houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

            currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
            currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

            tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
            tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
            linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                    R.color.button_green));
            linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
            linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
        } else if (id == R.id.linearLayoutTenantsResiding) {
            tenantsResidingText.setTextColor(getResources().getColor(R.color.button_green));
            tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

            currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
            currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
            houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
            houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
            linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                    R.color.button_green));
            linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
            linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                    R.color.color_E1E1E1));
        }
    }

    /**
     * Receives the society, block and flat chosen in SocietySearchActivity. All three launches use
     * request code 0, so requestCode is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED. Any non-null data returned with that code is
        // taken as a pick, and all three extras must be present because each is dereferenced.
        if (data != null && resultCode == 0) {
            society = data.getParcelableExtra("society");
            block = data.getParcelableExtra("block");
            apartment = data.getParcelableExtra("apartment");
            blockInput.setVisibility(View.VISIBLE);
            apartmentInput.setVisibility(View.VISIBLE);
            societyNameInput.setText(society.getName());
            blockInput.setText(block.getName());
            apartmentInput.setText(apartment.getName());
            linearLayoutType.setVisibility(View.VISIBLE);
            // Clearing the role radio makes the user choose owner or tenant again for the newly
            // picked flat.
            typeRadioGroup.clearCheck();
            // The picked apartment is also stored on the host activity in the same way as in
            // onCreateView, replacing its earlier selection.
            extraParams.put("objectId", apartment.getId());
            ((AddNewFlatActivity) getActivity()).societyName = apartment.getId();
            ((AddNewFlatActivity) getActivity()).selectedApartment = apartment;
            ((AddNewFlatActivity) getActivity()).areaName = apartment.getName();
        }
    }

    /**
     * Routes every registered view by id. Inputs open the search screen, radio buttons switch
     * role, tabs set occupancy and may open a dialog, and the buttons send requests or navigate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search screen at the society step with request code 0, so the result
            // arrives in onActivityResult.
            case R.id.editTextSocietyName:
                AppUtils.getInstance().logAnalyticsEvent("Login", "ChangeSociety", new HashMap());
                Intent newSocietyIntent = new Intent(getContext(), SocietySearchActivity.class);
                newSocietyIntent.putExtra("oldValue", "valueYouWantToChange");
                newSocietyIntent.putExtra("bundleTitleKey", true);
                startActivityForResult(newSocietyIntent, 0);
                break;
            // Passes the current society, block and apartment, plus a "BLOCK" marker extra, so the
            // search can start from the existing selection.
            case R.id.editTextBlock:
                AppUtils.getInstance().logAnalyticsEvent("Login", "ChangeBlock", new HashMap());
                Intent BlockSearchIntent = new Intent(getContext(), SocietySearchActivity.class);
                BlockSearchIntent.putExtra("bundleTitleKey", true);
                BlockSearchIntent.putExtra("BLOCK", "BLOCK");
                BlockSearchIntent.putExtra("society", society);
                BlockSearchIntent.putExtra("block", block);
                BlockSearchIntent.putExtra("apartment", apartment);
                startActivityForResult(BlockSearchIntent, 0);
                break;
            // Like the block case, but with an "APARTMENT" marker extra.
            case R.id.editTextApartment:
                AppUtils.getInstance().logAnalyticsEvent("Login", "ChangeFlat", new HashMap());
                Intent apartmentSearchIntent = new Intent(getContext(), SocietySearchActivity.class);
                apartmentSearchIntent.putExtra("bundleTitleKey", true);
                apartmentSearchIntent.putExtra("APARTMENT", "APARTMENT");
                apartmentSearchIntent.putExtra("society", society);
                apartmentSearchIntent.putExtra("block", block);
                apartmentSearchIntent.putExtra("apartment", apartment);
                startActivityForResult(apartmentSearchIntent, 0);
                break;
            // The owner radio is already checked when the click arrives, so updateResidentType
            // shows the occupancy row and hides the delete button.
            case R.id.radioButtonOwner:
                updateResidentType(typeRadioGroup.getCheckedRadioButtonId());
                if (isNewFlat) {
                    // Hiding and then showing the button in sequence leaves it visible.
                    buttonLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
                break;
            // In new-flat mode, choosing tenant hides the occupancy row and greys the tabs. The
            // occupancy field keeps its old value, but the tenant path never reads it. In edit
            // mode, the tenant layout comes from updateResidentType.
            case R.id.radioButtonTenant:
                if (isNewFlat) {
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlatAsTenant", new HashMap());
                    buttonLayout.setVisibility(View.VISIBLE);
                    linearLayoutOccupancy.setVisibility(View.GONE);
                    resetTabColors();
                } else {
                    updateResidentType(typeRadioGroup.getCheckedRadioButtonId());
                }
                break;
            // Continue button: checks which role is selected and sends the matching add request.
            case R.id.relativeLayoutButton:
                int id = typeRadioGroup.getCheckedRadioButtonId();
                if (id == R.id.radioButtonOwner) {
                    // An owner must have tapped an occupancy tab first. addOwnerToFlat(null) then
                    // sends the occupancy field.
                    if (!TextUtils.isEmpty(occupancy) && !TextUtils.isEmpty(occupancy)) {
                        addOwnerToFlat(null);
                    } else {
                        AppUtils.getInstance().showToast("Please select your occupancy status", getContext());
                    }
                } else if (id == R.id.radioButtonTenant) {
                    addTenantToFlat();
                } else {
                    // With no role checked, the hint depends on whether a society with a name has
                    // been picked yet.
                    if (society != null && society.getName() != null)
                        AppUtils.getInstance().showToast("Please select your resident status", getContext());
                    else
                        AppUtils.getInstance().showToast("Please select society name", getContext());
                }
                break;
            case R.id.relativeLayoutDelete:
                showDeleteFlatDialog();
                break;
            // Builds the host's contact list from cached tenant data for this apartment and then
            // opens AddTenantFragment in edit mode. If the cache or its tenant list is null, only
            // the items reset happens and nothing opens.
            case R.id.relativeLayoutManageTenants:
                AppUtils.getInstance().logAnalyticsEvent("MyFlats", "ManageTenants", new HashMap());
                // Starts the shared items list empty before the tenant screen opens, the same
                // reset that onResume does.
                DoorAppController.getInstance().items = new ArrayList<>();
                EncryptedFileStore<UserDataWrapper> fe = new EncryptedFileStore<>(getActivity(), "user_data", UserDataWrapper.class, "/db/custom");
                UserDataWrapper wrapper = fe.getCached();
                if (wrapper != null && wrapper.getData().getTenants() != null) {
                    ((AddNewFlatActivity) getActivity()).contactList = new ArrayList<>();
                    for (TenantsWrapper tenantsWrapper : wrapper.getData().getTenants()) {
                        // Only tenants recorded under the current apartment's id are copied.
                        // Tenants of other flats in the cache are skipped.
                        if (tenantsWrapper.getApartmentId().equals(apartment.getId())) {
                            if (getActivity() instanceof AddNewFlatActivity) {
                                for (Person person : tenantsWrapper.getData()) {
                                    ArrayList<String> list = new ArrayList<>();
                                    Contact contact = new Contact();
                                    contact.setName(person.getName());
                                    list.add(person.getPhone());
                                    contact.setPhoneList(list);
                                    // Each Person becomes a Contact with the name, a one-entry
                                    // phone list and the person's id stored in timeAgo.
                                    contact.setTimeAgo(person.getId());
                                    ((AddNewFlatActivity) getActivity()).contactList.add(contact);
                                }

                            }
                        }
                    }
                    ((AddNewFlatActivity) getActivity()).contactList.add("");
                    // After the loop an empty string is appended to contactList. The tenant
                    // fragment is then opened with "bundleTitleKey" true, after isEditMode is set
                    // on the host.
                    Fragment tenantFragment = new AddTenantFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("bundleTitleKey", true);
                    tenantFragment.setArguments(args);
                    ((AddNewFlatActivity) getActivity()).isEditMode = true;
                    ((AddNewFlatActivity) getActivity()).showFragmentWithTag(tenantFragment, false);
                }

                break;
            case R.id.imageViewBack:
                getActivity().onBackPressed();
                break;
            // The highlight is applied straight away, but selectedLayoutId is left unchanged, so
            // cancelling the dialog brings the highlight back to the last confirmed tab.
            case R.id.linearLayoutCurrentlyResiding:
                currentlyResidingText.setTextColor(getResources().getColor(R.color.button_green));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

                houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

                tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
                linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                        R.color.button_green));
                linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                occupancy = "SELF";
                Logger.error("alex", "1111111 isNewFlat " + isNewFlat);
                // In new-flat mode the tap only records SELF, and the continue button sends it. In
                // edit mode the dialog sends it after a YES.
                if (isNewFlat) {
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlatAsOwner-self", new HashMap());
                } else {
                    Logger.error("alex", "1111111 isTenantResiding " + isTenantResiding);
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "SelfResiding-initiate", new HashMap());
                    showSelfResidingDialog();
                }
                break;
            case R.id.linearLayoutHouseVacant:
                houseVacantText.setTextColor(getResources().getColor(R.color.button_green));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

                currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));

                tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
                linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                        R.color.button_green));
                linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                occupancy = "VACANT";
                if (isNewFlat) {
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlatAsOwner-vacant", new HashMap());
                } else {
                    // When tenants were residing, the manage-tenants button is hidden as soon as
                    // the tab is tapped, before the dialog answer.
                    if (isTenantResiding) {
                        manageTenantsLayout.setVisibility(View.GONE);
                        occupancy = "VACANT";
                    }
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "HouseVacant-initiate", new HashMap());
                    showHouseVacantDialog();
                }
                break;
            // Unlike the other tabs, this one sets the occupancy field only in new-flat mode. In
            // edit mode the field keeps its previous value.
            case R.id.linearLayoutTenantsResiding:
                tenantsResidingText.setTextColor(getResources().getColor(R.color.button_green));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.button_green));

                currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
                houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_787878));
                linearLayoutTenantsResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.white,
                        R.color.button_green));
                linearLayoutHouseVacant.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                linearLayoutCurrentlyResiding.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(getContext(), R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                if (isNewFlat) {
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "AddFlatAsOwner-letout", new HashMap());
                    occupancy = "LETOUT";
                } else {
                    AppUtils.getInstance().logAnalyticsEvent("MyFlats", "TenantResiding-initiate", new HashMap());

                    // The add-tenants dialog only opens when tenants are not already marked as
                    // residing. Otherwise the manage-tenants button is shown again.
                    if (!isTenantResiding) {
                        showTenantResidingDialog();
                    } else
                        manageTenantsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Switches the visible controls for the given role id. An id that is neither radio, such as -1
     * when nothing is checked, changes nothing.
     */
    private void updateResidentType(int id) {
        if (id == R.id.radioButtonOwner) {
            apartmentRadioGroup.setVisibility(View.GONE);
            linearLayoutOccupancy.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        } else if (id == R.id.radioButtonTenant) {
            apartmentRadioGroup.setVisibility(View.GONE);
            apartmentRadioGroup.clearCheck();
            linearLayoutOccupancy.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            resetTabColors();
        }
    }

    /**
     * Asks whether to add tenants now. Every way of closing it also fires the dismiss listener,
     * which re-highlights selectedLayoutId.
     */
    private void showTenantResidingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.tenant_residing_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        ImageView imageViewCancel = dialogView.findViewById(R.id.imageViewCancel);
        Button buttonAddTenants = dialogView.findViewById(R.id.buttonAddTenants);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);
        // Add tenants records the tenants tab as confirmed before the host shows
        // AddFamilyMemberFragment, so the later re-highlight lands on that tab.
        buttonAddTenants.setOnClickListener(view -> {
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "TenantResiding-addTenants", new HashMap());
            dialog.dismiss();
            selectedLayoutId = R.id.linearLayoutTenantsResiding;
            ((AddNewFlatActivity) getActivity()).showFragment(new AddFamilyMemberFragment());
        });
        // The close icon sends nothing and reverts the highlight to the last confirmed tab.
        imageViewCancel.setOnClickListener(view -> {
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "TenantResiding-cancel", new HashMap());

        });
        // Skip still marks the flat as LETOUT on the server without adding tenants. Success
        // finishes the host activity with result 100.
        buttonCancel.setOnClickListener(view -> {
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "TenantResiding-skip", new HashMap());
            updateOwnerOccupancy("LETOUT");
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
        });
        // Also covers back-press and outside-touch dismissals, which none of the buttons handle.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectOccupancyTab(selectedLayoutId);
            }
        });
        dialog.show();
    }

    /**
     * Confirms leaving a flat. It reuses the owner_not_residing layout with the button label and
     * description replaced. There is no dismiss listener, since no tab highlight needs restoring.
     */
    private void showDeleteFlatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.owner_not_residing_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        ImageView imageViewCancel = dialogView.findViewById(R.id.imageViewCancel);
        TextView textViewDescription = dialogView.findViewById(R.id.textViewDescription);
        Button buttonDelete = dialogView.findViewById(R.id.buttonDelete);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);
        buttonDelete.setText("DELETE FLAT");
        // The description names DoorAppController's current apartment, the same one
        // removeSelfFromFlat sends, not the fragment's apartment field.
        textViewDescription.setText("Delete Flat\u2019 will remove your profile. You will no longer be able to invite people to " + DoorAppController.getInstance().getApartment().getName() + ".");
        imageViewCancel.setOnClickListener(view -> dialog.dismiss());
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
        // Logged as a tenant removal, because the delete button only shows for tenant flats or
        // tenant-marked states.
        buttonDelete.setOnClickListener(view -> {
            dialog.dismiss();
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "RemoveTenantFromFlat", new HashMap());
            removeSelfFromFlat();
        });
        dialog.show();
    }

    /**
     * Confirms marking the flat vacant using the layout's default texts. buttonDelete confirms and
     * buttonCancel backs out.
     */
    private void showHouseVacantDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.owner_not_residing_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        ImageView imageViewCancel = dialogView.findViewById(R.id.imageViewCancel);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);
        Button buttonDelete = dialogView.findViewById(R.id.buttonDelete);
        imageViewCancel.setOnClickListener(view -> {
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
        });
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "HouseVacant-cancel", new HashMap());

        });
        // The confirmation sends VACANT through the add-owner request in new-flat mode and through
        // the owner update otherwise.
        buttonDelete.setOnClickListener(view -> {
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "HouseVacant-confirm", new HashMap());

            dialog.dismiss();
            if (isNewFlat) {
                addOwnerToFlat("VACANT");
            } else
                updateOwnerOccupancy("VACANT");
        });
        // Restores the confirmed tab highlight after any dismissal, including the one the confirm
        // path triggers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectOccupancyTab(selectedLayoutId);
            }
        });
        dialog.show();
    }

    /**
     * Reuses the delete layout for the self-residing question, with the title and description
     * replaced by text naming the apartment.
     */
    private void showSelfResidingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.owner_not_residing_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        TextView heading = dialogView.findViewById(R.id.textViewTitle);
        heading.setText("Are you residing in this flat\ncurrently?");
        TextView textDescription = dialogView.findViewById(R.id.textViewDescription);
        textDescription.setText("\u2018Currently Residing\u2019 will mark you as the residing owner of this flat. You will be able to Invite & approve visitors for " + apartment.getName() + ".");
        ImageView imageViewCancel = dialogView.findViewById(R.id.imageViewCancel);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);
        // The labels are swapped: buttonCancel reads YES and confirms, while buttonDelete reads NO
        // and cancels. The handlers below follow the labels, not the view ids.
        buttonCancel.setText("YES");
        Button buttonDelete = dialogView.findViewById(R.id.buttonDelete);
        buttonDelete.setText("NO");
        imageViewCancel.setOnClickListener(view -> {
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "SelfResiding-cancel", new HashMap());

        });
        // YES sends SELF explicitly, so the occupancy field is ignored on this path.
        buttonCancel.setOnClickListener(view -> {
            dialog.dismiss();
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "SelfResiding-confirm", new HashMap());

            if (isNewFlat) {
                addOwnerToFlat("SELF");
            } else
                updateOwnerOccupancy("SELF");
        });
        // NO sends nothing and is logged with the same event name as the close icon.
        buttonDelete.setOnClickListener(view -> {
            AppUtils.getInstance().logAnalyticsEvent("MyFlats", "SelfResiding-cancel", new HashMap());
            dialog.dismiss();
            selectOccupancyTab(selectedLayoutId);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectOccupancyTab(selectedLayoutId);
            }
        });
        dialog.show();
    }

    /**
     * POSTs status "false" for DoorAppController's current apartment, then prunes the local cache
     * to match, behind a progress dialog. Network errors are ignored.
     */
    private void removeSelfFromFlat() {
        Logger.error("alex", "removeMeFromFlat");
        ResponseCallback<Response> userCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                // Server status 1 means success. Any other status only shows the server's message
                // and leaves the screen open.
                if (response.getSts() == 1) {
                    EncryptedFileStore<UserDataWrapper> fileDBUtils = new EncryptedFileStore<>(getActivity(), "user_data",
                            UserDataWrapper.class, "/db/custom");
                    UserDataWrapper userDataWrapper = fileDBUtils.getCached();
                    // Every cached entry whose apartment id matches the current one, ignoring
                    // case, is removed through the iterator, so duplicates are removed too. The
                    // pruned wrapper is saved back to the encrypted store.
                    List<ResidentApartment> cachedApartments = userDataWrapper.getData().getApartments();
                    Iterator<ResidentApartment> iterator = cachedApartments.iterator();
                    while (iterator.hasNext()) {
                        ResidentApartment ap = iterator.next();
                        if (ap.getApartment().getId().equalsIgnoreCase(DoorAppController.getInstance().getApartment().getId())) {
                            iterator.remove();
                        }
                    }

                    fileDBUtils.save(userDataWrapper);
                    // With one flat or none left after removal, onboarding starts in a cleared
                    // task. For example, 2 cached flats minus 1 leaves 1, so onboarding opens.
                    // Starting with 3 leaves 2, so the screen just finishes.
                    if (fileDBUtils.getCached().getData().getApartments() != null && fileDBUtils.getCached().getData().getApartments().size() <= 1) {
                        Logger.error("alex", "fileDBUtils.readObject().getData().getWorkingApartments() " + fileDBUtils.getCached().getData().getApartments().size());
                        Intent intent = new Intent(getActivity().getApplicationContext(), OnBoardingActivity.class);
                        intent.putExtra("gotoLoginScreen", "gotoLoginScreen");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // The host is finished with result 100 in both cases, and the toast is shown
                    // after that.
                    getActivity().setResult(100);
                    getActivity().finish();
                    AppUtils.getInstance().showGreenToast(getString(R.string.flat_successfully_removed), getContext());
                } else {
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // The apartment id comes from DoorAppController, not from the fragment's apartment field.
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
        params.put("status", "false");
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/resident/update", params, Request.Method.POST, userCallback, Response.class).sendWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * POSTs the new occupancy for the fragment's apartment behind a progress dialog. On success it
     * refreshes cached user data and finishes the host with 100 once the refresh reports back.
     */
    public void updateOwnerOccupancy(String occupancyType) {
        ResponseCallback<Response> userCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("sam", "onSuccess: " + response.toString());
                // Finishing waits for refreshUserData's callback, so the previous screen sees
                // updated data.
                if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            getActivity().setResult(100);
                            getActivity().finish();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                } else if (response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // occupancyType is sent as given: "SELF", "VACANT" or "LETOUT" from the callers here.
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", apartment.getId());
        params.put("occupancy", occupancyType);
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/owner/update", params, Request.Method.POST, userCallback, Response.class).sendWithProgress("please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * POSTs a tenant join for the fragment's apartment, which must already be picked, behind a
     * progress dialog.
     */
    private void addTenantToFlat() {
        ResponseCallback<UserDataWrapper> userCallback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                // Unlike the owner update, status 0 shows the message and also finishes the host
                // with 100.
                if (response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
                    getActivity().setResult(100);
                    getActivity().finish();
                } else if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            getActivity().setResult(100);
                            getActivity().finish();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", apartment.getId());
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/user/secured/add/tenant", params, Request.Method.POST, userCallback, UserDataWrapper.class).sendWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * POSTs an owner join. An explicit status wins over the occupancy field. Success refreshes
     * user data, shows a green toast and finishes with 100.
     */
    private void addOwnerToFlat(String status) {
        Logger.error("alex", "joinAsOwner status " + status);

        ResponseCallback<UserDataWrapper> userCallback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                Logger.error("sam", "onSuccess: ");
                // Status 0 shows the server message and still finishes the host with result 100.
                if (response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), getContext());
                    getActivity().setResult(100);
                    getActivity().finish();
                } else if (response.getSts() == 1) {
                    ContactUpdateListener listener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            AppUtils.getInstance().showGreenToast(getString(R.string.new_flat_added_successfully), getContext());
                            getActivity().setResult(100);
                            getActivity().finish();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(getContext(), listener);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("apartmentId", apartment.getId());
        Logger.error("alex", "AddNewFlatFragment.this.status " + occupancy);
        // An empty or null status falls back to the field. For example, continue after tapping
        // Vacant calls addOwnerToFlat(null), which sends occupancy=VACANT. A dialog YES passes
        // "SELF", which is sent whatever the field holds.
        if (TextUtils.isEmpty(status))
            params.put("occupancy", occupancy);
        else
            params.put("occupancy", status);
        new ApiRequest<>(ApiUrls.baseUrl + "api/v1/user/secured/add/owner", params, Request.Method.POST, userCallback, UserDataWrapper.class).sendWithProgress("Please wait...", getActivity().getSupportFragmentManager());
    }

    /**
     * Runs each time the fragment returns to the foreground, including after AddTenantFragment or
     * AddFamilyMemberFragment closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.error("TAG", "TAG");
        // Replaces the shared items list with a new empty one, discarding whatever another screen
        // left in it.
        DoorAppController.getInstance().items = new ArrayList<>();
    }
}
