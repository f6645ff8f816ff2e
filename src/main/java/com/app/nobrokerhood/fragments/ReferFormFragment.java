/*
 * Collects a referral of another housing society (contact person, society, phone, city and
 * designation) and posts it to the admin referral endpoint. City and designation are picked from
 * popup lists filled from referral metadata, which is read from a cached JSON preference or, when
 * that is absent, fetched through ApiService; a successful fetch calls onResult, which reads the
 * cache again. Submission does not start here: ReferSocietyFragment calls onReferralDone, which
 * validates the form and sends the request. Tapping the contact icon goes through a permission
 * check to ContactsFragment, whose selection callback fills the name and number fields.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.PopUpAdapter;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.AdminReferResponse;
import com.app.nobrokerhood.models.AdminReferralData;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.app.nobrokerhood.utilities.views.HintSpinnerView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One object serves as the listener for the parent's submit action, popup item taps, contact
 * selection and the metadata fetch, so all of these callbacks share the form fields below.
 */
public class ReferFormFragment extends BaseFragment implements View.OnClickListener, ReferSocietyFragment.ReferralListener, ItemActionCallback<Object>, ContactsFragment.ContactSelectionListener, ApiService.ResultCallback {

    final static public String TAG = ReferFormFragment.class.getName();
    private CountryCodePicker ccp;
    private EditText yourNameEdit, yourNumberEdit, editTextPersonName, editTextSocietyName, numberEdit;
    private TextInputLayout textInputYourName, textInputYourNumber, textInputPersonName, textInputSocietyName;
    private AppCompatCheckBox checkbox;
    /**
     * Tells onItemAction which field a popup tap fills; each dropdown's click listener sets it
     * before it opens its popup.
     */
    private String dropdownType = "CITY";
    /**
     * Stays null until loadReferralMetaData parses cached metadata; the dropdown clicks check for
     * null and trigger a load instead of showing an empty list.
     */
    private String[] cities, designations;
    /**
     * Set by validateForm and then read by submitReferral, so the request always carries the
     * values from the most recent validation.
     */
    private String societyCity, designation, personName, societyName, contactNumber, referrerId, referrerSocietyId,
            referrerName, referrerNumber;
    private TextView textReferTitle, textReferMessage;
    /**
     * Both come from the same argument: hideReward becomes true only when "bundle_is_from_login"
     * is present and true, so in practice it always equals fromLogin.
     */
    private boolean fromLogin = false, hideReward = false;
    private CardView cardReward;
    /**
     * Holds only the most recently shown popup, so that a selection in onItemAction can dismiss
     * it.
     */
    private PopupWindow changePopUp;
    private HintSpinnerView hsvDesignation, hsvCity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // readArguments runs first because initViews reads fromLogin and hideReward; initViews
        // must come before the watcher and click setup that use its fields, and the metadata load
        // writes into textReferTitle and textReferMessage.
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
        addTextWatchers();
        setupDropdownClicks();
        loadReferralMetaData();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // The referrer ids are read only when the person id key exists; otherwise both stay
            // null and are put into the request map as null.
            if (arguments.containsKey("bundle_person_id")) {
                referrerId = arguments.getString("bundle_person_id", "");
                referrerSocietyId = arguments.getString("bundle_society_id", "");
            }
            if (arguments.containsKey("bundle_is_from_login")) {
                fromLogin = arguments.getBoolean("bundle_is_from_login", false);
            }
            if (arguments.containsKey("bundle_is_from_login") && arguments.getBoolean("bundle_is_from_login", false)) {
                hideReward = true;
            }
        }
    }

    /**
     * Clears a field's error as soon as the user edits it, so the messages set by validateForm
     * vanish on typing. The numberEdit watcher does nothing. If any lookup throws, the exception
     * is logged and the watchers after that point are not attached.
     */
    private void addTextWatchers() {
        try {
            editTextPersonName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    textInputPersonName.setError(null);
                    textInputPersonName.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            editTextSocietyName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    textInputSocietyName.setError(null);
                    textInputSocietyName.setErrorEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // This also fires when onItemAction writes the picked city, so choosing from the popup
            // clears the city error too.
            hsvCity.getTextInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    hsvCity.setError(null);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            hsvDesignation.getTextInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    hsvDesignation.setError(null);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            numberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * If the lists are missing, each click calls loadReferralMetaData first. When the cache
     * exists, the arrays fill at once and the popup opens in the same tap. Otherwise a network
     * fetch only starts, the arrays stay null, no popup appears, and the user must tap again after
     * onResult has loaded them.
     */
    private void setupDropdownClicks() {
        hsvCity.getTextInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownType = "CITY";

                if (cities == null) {
                    loadReferralMetaData();
                }

                if (cities != null) {
                    // A copy of the array is passed to the popup, so nothing done to the popup
                    // list reaches the cached cities.
                    List<String> citiesList = new ArrayList<>(Arrays.asList(cities));
                    showDropdownPopup(v, citiesList);
                }
            }
        });
        hsvDesignation.getTextInputEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownType = "DESIGNATION";

                if (designations != null) {
                    List<String> designationList = new ArrayList<>(Arrays.asList(designations));
                    showDropdownPopup(v, designationList);
                } else {
                    loadReferralMetaData();
                    if (designations != null) {
                        List<String> designationList = new ArrayList<>(Arrays.asList(designations));
                        showDropdownPopup(v, designationList);
                    }
                }
            }
        });
    }

    /**
     * Binds the views and switches the form between two modes. Opened from login, the hints ask
     * for the society contact, and the referrer's own name and number fields appear only when no
     * stored user name or phone exists. Otherwise those fields are hidden and the share checkbox
     * is shown.
     */
    private void initViews(View view) {
        cardReward = view.findViewById(R.id.cardReward);
        // Depends on readArguments having run already; calling initViews earlier would leave the
        // reward card visible.
        if (hideReward) {
            cardReward.setVisibility(View.GONE);
        }
        TextView textKnowMore = view.findViewById(R.id.text_know_more);
        editTextPersonName = view.findViewById(R.id.editTextPersonName);
        editTextSocietyName = view.findViewById(R.id.editTextSocietyName);
        hsvDesignation = view.findViewById(R.id.hsv_designation);
        hsvCity = view.findViewById(R.id.hsv_city);
        textInputPersonName = view.findViewById(R.id.textInputPersonName);
        textInputSocietyName = view.findViewById(R.id.textInputSocietyName);
        checkbox = view.findViewById(R.id.checkbox_name);
        textReferTitle = view.findViewById(R.id.textReferTitle);
        textReferMessage = view.findViewById(R.id.textReferMessage);
        numberEdit = view.findViewById(R.id.numberEditText);
        textInputYourNumber = view.findViewById(R.id.textInputYourNumber);
        textInputYourName = view.findViewById(R.id.textInputYourName);
        yourNameEdit = view.findViewById(R.id.editTextYourName);
        yourNumberEdit = view.findViewById(R.id.editTextYourNumber);
        ccp = view.findViewById(R.id.ccp);

        view.findViewById(R.id.image_contact_icon).setOnClickListener(this);
        textKnowMore.setOnClickListener(this);
        // Registers through the static instance so the parent's submit action reaches
        // onReferralDone; that instance must already exist when this view is created.
        ReferSocietyFragment.instance.setListener(this);

        setTouchToHideKeyboard(view.findViewById(R.id.rl_mainlayout));

        if (fromLogin) {
            textInputPersonName.setHint(getString(R.string.hint_society_person_name));
            numberEdit.setHint(getString(R.string.hint_society_contact_number));
            textInputYourName.setVisibility(View.VISIBLE);
            textInputYourNumber.setVisibility(View.VISIBLE);
            textInputYourNumber.setHint(getString(R.string.your_phone_number));
            // Hiding the checkbox in login mode means shareReferrerDetails is sent as the
            // checkbox's unchanged state.
            checkbox.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(AppUtils.getInstance().getUserName(getActivity()))) {
                textInputYourName.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(AppUtils.getInstance().getPhoneNumber(getActivity()))) {
                textInputYourNumber.setVisibility(View.GONE);
            }
        } else {
            textInputYourName.setVisibility(View.GONE);
            textInputYourNumber.setVisibility(View.GONE);
        }

        // The country code is set before setupPhoneInput, which receives the selected code; for
        // example, it gets "91" here.
        ccp.setCountryForPhoneCode(91);
        ccp.showFlag(false);
        ccp.showNameCode(false);
        AppUtils.getInstance().setupPhoneInput(numberEdit, ccp, ccp.getSelectedCountryCode());
        AppUtils.getInstance().lockCountryCodeForIndia(ccp);
        ccp.setCustomMasterCountries(AppUtils.getInstance().getCountryList());
    }

    /**
     * Copies every field into the member values, then checks each one. It never stops at the first
     * failure, so every invalid field shows its error together, and it returns true only when all
     * the checks pass.
     */
    private boolean validateForm() {
        personName = editTextPersonName.getText().toString().trim();
        societyName = editTextSocietyName.getText().toString().trim();
        contactNumber = AppUtils.getInstance().formatPhoneNumber(numberEdit.getText().toString().trim(), ccp.getSelectedCountryCode());
        designation = hsvDesignation.getText().trim();
        societyCity = hsvCity.getText().trim();

        // The stored profile name and phone win over anything typed; the typed values are used
        // only when the stored ones are empty, and neither is validated.
        referrerName = !TextUtils.isEmpty(AppUtils.getInstance().getUserName(getActivity())) ? AppUtils.getInstance().getUserName(getActivity()) : yourNameEdit.getText().toString().trim();
        referrerNumber = !TextUtils.isEmpty(AppUtils.getInstance().getPhoneNumber(getActivity())) ? AppUtils.getInstance().getPhoneNumber(getActivity()) : yourNumberEdit.getText().toString().trim();


        boolean isValid = true;

        if (TextUtils.isEmpty(personName)) {
            isValid = false;
            textInputPersonName.setError("Person Name is required");
        } else {
            textInputPersonName.setError(null);
        }

        if (TextUtils.isEmpty(societyName)) {
            isValid = false;
            textInputSocietyName.setError("Society Name is required");
        } else {
            textInputSocietyName.setError(null);
        }

        if (TextUtils.isEmpty(contactNumber)) {
            isValid = false;
            numberEdit.setError("Contact Number is required");
        } else if (ccp.getSelectedCountryCode().equalsIgnoreCase("91") && numberEdit.getText().toString().length() < 10) {
            isValid = false;
            numberEdit.setError("Please enter a valid number");
        } else if (!ccp.getSelectedCountryCode().equalsIgnoreCase("91") && numberEdit.getText().toString().length() < 9) {
            isValid = false;
            numberEdit.setError("Please enter a valid number");
        }

        if (TextUtils.isEmpty(societyCity)) {
            isValid = false;
            hsvCity.setError("City Name is required");
        } else {
            hsvCity.setError(null);
        }

        if (TextUtils.isEmpty(designation)) {
            isValid = false;
            hsvDesignation.setError("Designation is required");
        } else {
            hsvDesignation.setError(null);
        }

        return isValid;
    }

    /**
     * Adds ReferKnowMoreFragment on top of framelayout_Refer and puts it on the back stack, so
     * Back returns to this form. The shared-element and fade transitions are set only on API 21+.
     * Any exception, such as a null activity after the fragment is detached, is logged and nothing
     * opens.
     */
    private void openKnowMore() {
        try {
            Fragment fragment = new ReferKnowMoreFragment();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.setSharedElementEnterTransition(new ElementTransitionSet());
                fragment.setEnterTransition(new Fade());
                setExitTransition(new Fade());
                fragment.setSharedElementReturnTransition(new ElementTransitionSet());
            }

            FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.framelayout_Refer, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Runs the bounds, transform and image changes at the same time for the shared element, in
     * both the enter and return directions.
     */
    public class ElementTransitionSet extends TransitionSet {
        ElementTransitionSet() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).addTransition(
                    new ChangeTransform()).addTransition(new ChangeImageTransform());
        }
    }

    /**
     * When the cache exists, its JSON is parsed with Gson, then the colours, texts and the two
     * lists are applied, in that order. Color.parseColor throws on a malformed hex string; the
     * exception is caught and logged, and cities and designations are then left unset because they
     * are assigned after the colours. When the cache is missing, the ApiService result returns
     * through onResult.
     */
    private void loadReferralMetaData() {
        try {
            String referralMetaData = PreferenceStore.getInstance().getString(getContext(), "adminRefMetaData", null);

            if (referralMetaData != null) {
                AdminReferralData responseModel = new Gson().fromJson(referralMetaData, AdminReferralData.class);
                textReferTitle.setTextColor(Color.parseColor(responseModel.getReferalDescTitleColorHex()));
                textReferMessage.setTextColor(Color.parseColor(responseModel.getReferalDescSmallTextColorHex()));
                textReferTitle.setText(responseModel.getReferalDescTitle());
                textReferMessage.setText(responseModel.getReferalDescSmallText());
                cities = responseModel.getCities();
                designations = responseModel.getDesignations();
            } else {
                new ApiService(getActivity(), this, "GetReferralData").getReferralData(getFragmentManager());
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * When the permission is granted, it opens the picker at once. When it is not, it shows one of
     * two dialogs. If the "permission_contacts" flag is set (onRequestPermissionsResult sets it
     * after a denial with no rationale), the dialog uses the "denied" mode. Otherwise it uses the
     * "permission" mode, whose confirm callback tries openContactPicker. It returns false on both
     * dialog paths, and onClick ignores the result.
     */
    private boolean checkContactsPermission() {
        boolean granted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            return openContactPicker();
        } else {
            if (PreferenceStore.getInstance().getBoolean(getActivity(), "permission_contacts", false)) {
                PermissionDialogFragment permissionFragment = new PermissionDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_contacts");
                permissionFragment.setArguments(bundle);
                permissionFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            } else {
                PermissionDialogFragment permissionFragment = new PermissionDialogFragment();
                permissionFragment.setPermissionCallback(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openContactPicker();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "permission");
                bundle.putString("bundleTitleKey", "permission_contacts");
                permissionFragment.setArguments(bundle);
                permissionFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            }
        }
        return false;
    }

    /**
     * Requires the host activity to be a ScreenshotFeedbackActivity. If the check reports that the
     * permission is missing, a request with code 101 is made and false is returned. Otherwise
     * ContactsFragment is added over the form on the back stack, with this fragment as its
     * selection listener.
     */
    private boolean openContactPicker() {
        boolean storagePermission = AppUtils.getInstance().lacksContactsPermission((ScreenshotFeedbackActivity) getActivity());
        if (storagePermission) {
            AppUtils.getInstance().requestContactsPermission((ScreenshotFeedbackActivity) getActivity(), 101);
            return false;
        } else {
            ContactsFragment contactsFragment = new ContactsFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            contactsFragment.setSelectionListener(this);
            fragmentTransaction.add(R.id.framelayout_Refer, contactsFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            return true;
        }
    }

    /**
     * The request code is not checked; only READ_CONTACTS entries count. When a rationale should
     * be shown, the result is only logged. When the permission is held, the picker is opened. When
     * it is denied with no rationale, the flag is stored so the next tap shows the "denied"
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                    Logger.error("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                        Logger.error("allowed", permission);
                        granted = true;
                    } else {
                        PreferenceStore.getInstance().putValue(getActivity(), "permission_contacts", Boolean.TRUE);
                    }
                }
            }
        }
        if (granted) {
            openContactPicker();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_contact_icon: {
                checkContactsPermission();
                break;
            }
            case R.id.text_know_more: {
                openKnowMore();
                break;
            }
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called by ReferSocietyFragment when its submit action fires; this is the only path that
     * submits the form.
     */
    @Override
    public void onReferralDone() {
        submitReferral();
    }

    /**
     * Nothing is sent when validation fails. On success, the referred dialog and the success event
     * appear only when sts equals 1; any other status is just logged. email and societyAddress are
     * always sent empty, shareReferrerDetails is "true" or "false", and source is "signup" or
     * "referral" depending on fromLogin.
     */
    private void submitReferral() {
        if (validateForm()) {
            ResponseCallback<AdminReferResponse> responseCallback = new ResponseCallback<AdminReferResponse>() {

                @Override
                public void onSuccess(AdminReferResponse response) {
                    Logger.error(TAG, "onSuccess");
                    if (response.getSts() == 1) {
                        AppUtils.getInstance().showReferredDialog((ScreenshotFeedbackActivity) getActivity(), fromLogin);
                        AppUtils.getInstance().logAnalyticsEvent("AdminApp", "rf_success", new HashMap<>());
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    Logger.error(TAG, "onError");
                    AppUtils.getInstance().logAnalyticsEvent("AdminApp", "rf_failure", new HashMap<>());
                }
            };
            String url = ApiUrls.ADMIN_REFER_URL;

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("name", personName);
            paramsMap.put("email", "");
            paramsMap.put("phone", contactNumber);
            paramsMap.put("societyName", societyName);
            paramsMap.put("societyAddress", "");
            paramsMap.put("societyCity", societyCity);
            paramsMap.put("referralDesignation", designation);
            paramsMap.put("shareReferrerDetails", String.valueOf(checkbox.isChecked()));
            paramsMap.put("referrerId", referrerId);
            paramsMap.put("referrerSocietyId", referrerSocietyId);
            paramsMap.put("referrerName", referrerName);
            paramsMap.put("referrerNumber", referrerNumber);
            if (fromLogin) {
                paramsMap.put("source", "signup");
            } else {
                paramsMap.put("source", "referral");
            }

            // A raw ApiRequest is built and then executed with a "Loading.." label and the
            // fragment manager.
            ApiRequest<AdminReferResponse> apiRequest = new ApiRequest(url,
                    paramsMap, Request.Method.POST, responseCallback, AdminReferResponse.class);
            apiRequest.execute("Loading..", getFragmentManager());
        }
    }

    /**
     * Safe to call before any popup has been created, because the field is checked for null.
     */
    private void dismissPopup() {
        if (changePopUp != null) {
            changePopUp.dismiss();
        }
    }

    /**
     * Builds a new popup on every call, and the PopupWindow constructor's content view is replaced
     * by popUpView. The list uses a reversed LinearLayoutManager, so the first item is laid out at
     * the bottom. Being focusable and outside-touchable lets a tap outside dismiss the popup. It
     * is centred in the window rather than anchored to the field.
     */
    private void showDropdownPopup(View view, List<String> items) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popUpView = inflater.inflate(R.layout.layout_popup_list, null);

            changePopUp = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final RecyclerView popRecycler = popUpView.findViewById(R.id.recycler_view_pop_up);
            PopUpAdapter adapter = new PopUpAdapter(items, getActivity());
            popRecycler.setItemAnimator(new DefaultItemAnimator());
            popRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
            adapter.setListener(this);
            popRecycler.setAdapter(adapter);
            changePopUp.setContentView(popUpView);
            changePopUp.setBackgroundDrawable(getActivity().getDrawable(R.drawable.bg_corner_white));
            changePopUp.setElevation(2f);
            changePopUp.setFocusable(true);
            changePopUp.setOutsideTouchable(true);
            // Both dropdowns take their width from the designation field, so the city popup
            // matches it; the width is 0 if that field has not been laid out yet.
            int popUpWidth = hsvDesignation.getWidth();
            changePopUp.setWidth(popUpWidth);
            changePopUp.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The index is ignored, and the tapped item's string goes to the field named by dropdownType.
     * A null item leaves the popup open and changes nothing.
     */
    @Override
    public void onItemAction(Object object, View view, int index) {
        if (object != null) {
            if (dropdownType.equals("CITY")) {
                hsvCity.setText(String.valueOf(object));
            } else if (dropdownType.equals("DESIGNATION")) {
                hsvDesignation.setText(String.valueOf(object));
            }
            dismissPopup();
        }
    }

    /**
     * Walks the view tree recursively and gives each non-EditText view a touch listener that hides
     * the keyboard. The listener returns false so that clicks and other touch handling still
     * proceed, but it replaces any touch listener the view already had.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchToHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getActivity());
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setTouchToHideKeyboard(innerView);
            }
        }
    }

    /**
     * A null number is ignored and the contacts screen stays open. Otherwise the fields are
     * filled, and Back pops the ContactsFragment that openContactPicker put on the back stack.
     */
    @Override
    public void onContactSelected(String number, String name) {
        if (number != null) {
            numberEdit.setText(number);
            editTextPersonName.setText(name);
            getActivity().onBackPressed();
        }
    }


    /**
     * Any non-null result triggers another metadata load; a null result leaves the lists empty
     * until a dropdown click tries again.
     */
    @Override
    public void onResult(Object result, String message) {
        if (result != null) {
            loadReferralMetaData();
        }
    }
}
