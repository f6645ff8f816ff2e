/*
 * Shows the signed-in resident's profile and lets them edit it: name, e-mail, phone and address,
 * along with home apartment, residency status, photo and passcode. onCreate inflates the layout
 * and then runs initViews, registerClickListeners, loadIntentData and populateProfile in that
 * order, so every view exists before intent data is bound to it. Name and e-mail edits open
 * dialogs whose buttons are wired by the Name and Email listener classes. Those classes read and
 * write this activity's editDialog, inputValid, focusedField and pendingEmail fields. A changed
 * e-mail goes through OTP verification under request code 123; other edits post straight to the
 * profile update endpoint.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.User;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.ModuleType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditMyProfileActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private TextView houseNumberText, nriNumberText, detailsTitle, nameText, residingText, editEmailText, editContactText,
            editAddressText, passcodeText;
    private ImageView backButton, profileImage, editEmailIcon, editIcon;
    private View detailsView;
    /**
     * Filled from the "bundleItem" extra and may stay null; most reads below check it first.
     */
    User user;
    /**
     * Starts as the "bundleResident" extra; populateProfile replaces it with the current apartment
     * found in apartments whenever that list is non-null.
     */
    private ResidentApartment residentApartment;
    /**
     * Starts as an empty list so the size checks in populateProfile work when no "bundleListModel"
     * extra is passed.
     */
    private List<ResidentApartment> apartments = new ArrayList<ResidentApartment>();
    private Button submitButton;
    private EditText emailEdit, contactEdit, addressEdit;
    /**
     * Snapshot of the form taken by the submit click; saveProfile reads these rather than the
     * views.
     */
    private String name, email, phone, address;
    /**
     * The edit dialog currently open. The cancel and save listener classes dismiss it through this
     * field, so only the most recently created dialog is reachable.
     */
    AlertDialog editDialog;
    /**
     * E-mail waiting for OTP verification. It must be set before openOtpVerification runs, which
     * reads it into the intent.
     */
    String pendingEmail;
    /**
     * Validation result shared with the dialog listeners; each dialog-opening method resets it to
     * false.
     */
    boolean inputValid = false;
    /**
     * Field that last failed validation; the save listeners focus it so the user can correct it.
     */
    View focusedField = null;
    private LinearLayout nameEditLayout;
    private RelativeLayout passwordLayout;

    /**
     * Each extra is read only when its key is present, so a missing key leaves the field's default
     * (null user, null resident, empty list).
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("bundleItem")) {
            user = intent.getParcelableExtra("bundleItem");
        }
        if (intent != null && intent.hasExtra("bundleResident")) {
            residentApartment = intent.getParcelableExtra("bundleResident");
        }
        if (intent != null && intent.hasExtra("bundleListModel")) {
            apartments = intent.getParcelableArrayListExtra("bundleListModel");
        }
    }

    private void registerClickListeners() {
        editEmailText.setOnClickListener(this);
        editContactText.setOnClickListener(this);
        editAddressText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameEditLayout.setOnClickListener(this);
        editEmailIcon.setOnClickListener(this);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.nameTextView);
        houseNumberText = (TextView) findViewById(R.id.houseNumberTextView);
        emailEdit = (EditText) findViewById(R.id.mailIdTextView);
        contactEdit = (EditText) findViewById(R.id.contactNumberEditText);
        addressEdit = (EditText) findViewById(R.id.addressEditText);
        profileImage = (ImageView) findViewById(R.id.profileImageView);
        editEmailText = (TextView) findViewById(R.id.editEmailTextView);
        editContactText = (TextView) findViewById(R.id.editContactTextView);
        editAddressText = (TextView) findViewById(R.id.editAddressTextView);
        detailsView = findViewById(R.id.appBarLayout);
        // The back icon and header title live inside the app bar layout, so they are looked up
        // from that view rather than the whole window.
        backButton = (ImageView) detailsView.findViewById(R.id.backIcon);
        detailsTitle = (TextView) detailsView.findViewById(R.id.header);
        nameEditLayout = (LinearLayout) findViewById(R.id.linearLayoutNameEdit);
        editEmailIcon = (ImageView) findViewById(R.id.imageViewEditEmail);
        editIcon = (ImageView) findViewById(R.id.imageViewEdit);
        nriNumberText = (TextView) findViewById(R.id.tvNRINumber);
        detailsTitle.setText("My Details");
        submitButton = (Button) findViewById(R.id.submitButton);
        residingText = (TextView) findViewById(R.id.residingSelfTextView);
        residingText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(this, R.color.delivery));
        passcodeText = findViewById(R.id.passcodeTextView);
        // Shows the stored "passcode_pref" value, or "NA" if none is stored; populateProfile later
        // replaces this text with the user's address when a user was passed in.
        addressEdit.setText(PreferenceStore.getInstance().getString(this, "passcode_pref", "NA"));
    }

    /**
     * Started for result with code 123, which onActivityResult matches to reload the user;
     * personId is only added when a user is available.
     */
    final void openOtpVerification() {
        Intent otpIntent = new Intent(this, OTPVerificationActivity.class);
        otpIntent.putExtra("bundleItem", true);
        otpIntent.putExtra("generateOtp", true);
        otpIntent.putExtra("email", pendingEmail);
        otpIntent.putExtra("user", user);
        if (user != null)
            otpIntent.putExtra("personId", user.getPerson().getId());
        startActivityForResult(otpIntent, 123);
    }

    /**
     * Posts the four values captured at submit. Status 1 shows a success toast and closes the
     * screen; any other status shows the server message and keeps the form open.
     */
    private void saveProfile() {
        Logger.error("robin" , "saveUserData");
        ResponseCallback<UserDataWrapper> responseCallback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                if (response.getSts() == 1) {
                    AppUtils.getInstance().showGreenToast("Profile Updated Successfyully.", EditMyProfileActivity.this);
                    finish();
                } else {

                    AppUtils.getInstance().showGreenToast(response.getMsg(), EditMyProfileActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        map.put("phone", phone);
        map.put("address", address);
        Logger.error("robin" , "saveUserData param " + map);

        // Same endpoint updateName uses, here sending all four fields at once.
        ApiRequest<UserDataWrapper> apiRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/user/secured/profile/update", map, Request.Method.POST, responseCallback, UserDataWrapper.class);
        apiRequest.executeWithProgress("Please wait...", getSupportFragmentManager());

    }

    /**
     * Acts only for a commercial society. It puts the person's trimmed designation in the status
     * chip and "department, society" in the address line; for example, "Finance" and "Tower A"
     * give "Finance, Tower A", and an empty department gives just "Tower A". It also hides the
     * edit controls for name, e-mail and contact.
     */
    private void bindMemberHeader() {
        if (AppUtils.isCurrentSocietyCommercial()) {
            if (AppUtils.getInstance().getPerson(this) != null && !TextUtils.isEmpty(AppUtils.getInstance().getPerson(this).getDesignation()))
                residingText.setText(AppUtils.getInstance().getPerson(this).getDesignation().trim());
            if (AppUtils.getInstance().getPerson(this) != null) {
                String value = (TextUtils.isEmpty(AppUtils.getInstance().getPerson(this).getDepartment()) ? "" : AppUtils.getInstance().getPerson(this).getDepartment().trim());
                if (!TextUtils.isEmpty(AppUtils.getInstance().getSelectedSocietyName(this))) {
                    if (value.length() > 0) {
                        value = value + ", " + AppUtils.getInstance().getSelectedSocietyName(this);
                    } else {
                        value = AppUtils.getInstance().getSelectedSocietyName(this);
                    }
                }
                houseNumberText.setText(value);
            }
            editEmailIcon.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            editContactText.setVisibility(View.GONE);

            if (AppUtils.getInstance().getPerson(this) != null) {
                String name = AppUtils.getInstance().getPerson(this).getName();

                // Appends the apartment name only when both the name and the apartment name exist;
                // for example, a name with apartment "B-101" becomes "name (B-101 )".
                if (!TextUtils.isEmpty(name) && residentApartment != null
                        && residentApartment.getApartment() != null && residentApartment.getApartment().getName() != null)

                    name += " (" + residentApartment.getApartment().getName() + " )";

                nameText.setText(name);
            }
        }
    }

    /**
     * Fills the form from the passed user, then sets the address line. Later steps overwrite
     * earlier ones: first the passed resident apartment, then any match in apartments, and finally
     * the commercial header from bindMemberHeader.
     */
    private void populateProfile() {
        if (user != null) {
            nameText.setText(user.getPerson().getName());
            // An empty e-mail is shown as "---" rather than left blank.
            emailEdit.setText(TextUtils.isEmpty(user.getPerson().getEmail()) ? "---" : user.getPerson().getEmail());
            addressEdit.setText(user.getPerson().getAddress());
            if (!TextUtils.isEmpty(user.getPerson().getSecondaryPhone())) {
                nriNumberText.setVisibility(View.VISIBLE);
                nriNumberText.setText(user.getPerson().getSecondaryPhone());
            } else {
                nriNumberText.setVisibility(View.GONE);
            }
            String phoneFormatted = AppUtils.getInstance().formatPhoneNumber(user.getPerson().getPhone());
            contactEdit.setText(phoneFormatted);
        }

        // Applies only when the passed apartment is the one currently selected. Apartment "B-101"
        // in society "Green Park" gives "B-101, Green Park"; with no apartment name, only "Green
        // Park" is shown, with no comma.
        if (residentApartment != null && residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getId() != null) {
            if (residentApartment.getApartment().getId().equalsIgnoreCase(DoorAppController.getInstance().getApartment().getId())) {
                String value = (residentApartment.getApartment() != null && residentApartment.getApartment().getName() != null ?
                        residentApartment.getApartment().getName() : "");
                value += residentApartment.getSociety() != null && residentApartment.getSociety().getName() != null ?
                        (value.length() > 0 ? ", " : "") + residentApartment.getSociety().getName() : "";
                houseNumberText.setText(value);
            }
        }

        // Club societies have no residency status, so the chip is hidden.
        ResidentApartment apartment = AppUtils.getInstance().resolveSelectedApartment();
        if (apartment != null && apartment.getSociety() != null && apartment.getSociety().getSocietyType() != null && apartment
                .getSociety().getSocietyType().equalsIgnoreCase(ModuleType.CLUB.name())) {
            residingText.setVisibility(View.GONE);
        }

        // Every apartment whose ID matches the current apartment writes the address line, so the
        // last match in the list wins.
        if (apartments != null && apartments.size() > 0) {
            for (ResidentApartment residentApartment : apartments) {
                if (residentApartment.getApartment().getId().equalsIgnoreCase(DoorAppController.getInstance().getApartment().getId())) {
                    String apartmentName = residentApartment.getApartment().getName();
                    // Starts from the society name. A non-empty name gives "apartment, society";
                    // an empty one leaves just the apartment name.
                    String value = residentApartment.getSociety().getName();
                    if (residentApartment != null && residentApartment.getSociety() != null) {
                        if (residentApartment.getSociety().getName() != null) {
                            if (value.length() > 0) {
                                value= apartmentName + ", " + value;
                            } else {
                                value = apartmentName + value;
                            }
                        }
                    }
                    houseNumberText.setText(value);
                }
            }
        }

        // The residency status below is read from this replacement, not from the intent extra.
        if (apartments != null) {
            residentApartment = AppUtils.getInstance().findCurrentApartment(apartments);
        }
        // Maps occupancy case-insensitively: SELF with owner_family gives RESIDING-AS-FAMILY, SELF
        // otherwise gives OWNER-RESIDING, LETOUT gives TENANT-RESIDING, and any other or missing
        // status gives VACANT.
        if (residentApartment.getApartment().getOccupancyStatus() != null) {
            if (residentApartment.getApartment().getOccupancyStatus().equalsIgnoreCase("SELF")) {
                if (residentApartment.getApartment().getOwnershipType() != null && residentApartment.getApartment().getOwnershipType().equalsIgnoreCase("owner_family")) {
                    residingText.setText("RESIDING-AS-FAMILY");
                } else {
                    residingText.setText("OWNER-RESIDING");
                }
            } else if (residentApartment.getApartment().getOccupancyStatus().equalsIgnoreCase("LETOUT")) {
                residingText.setText("TENANT-RESIDING");
            } else {
                residingText.setText("VACANT");
            }
        } else {
            residingText.setText("VACANT");
        }
        if (user != null && user.getPerson() != null && user.getPerson().getPhoto() != null) {
            // Uses the same placeholder while loading and on failure, and crops the photo to a
            // circle.
            RequestOptions myOptions = new RequestOptions()
                    .error(R.drawable.ic_services_profile_placeholder)
                    .placeholder(R.drawable.ic_services_profile_placeholder);

            Glide.with(this).setDefaultRequestOptions(myOptions).load(user.getPerson().getPhoto()).apply(RequestOptions.circleCropTransform()).into(profileImage);
        }
        // Cached user data from the encrypted store holds a map of passcodes keyed by apartment
        // ID.
        EncryptedFileStore archiver = new EncryptedFileStore(this, "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper wrapper = (UserDataWrapper) archiver.getCached();
        Log.e(DoorBaseActivity.TAG, "initViews: APARTMENT ID" + DoorAppController.getInstance().getApartment().getId());
        // With a non-empty map, shows the current apartment's passcode, or "NA" if that ID is
        // missing. With a null or empty map, falls back to the "passcode_pref" preference. Either
        // way the text reads "Passcode", a line break, then the value.
        if (wrapper.getData().getPassCodes() != null && !wrapper.getData().getPassCodes().isEmpty()) {
            passcodeText.setText("Passcode" + "\n" + (wrapper.getData().getPassCodes().containsKey(DoorAppController.getInstance().getApartment().getId()) ?
                    wrapper.getData().getPassCodes().get(DoorAppController.getInstance().getApartment().getId()) : "NA"));
        } else {
            passcodeText.setText("Passcode" + "\n" + (PreferenceStore.getInstance().getString(this, "passcode_pref", "NA")));

        }
        // Runs last so that, for commercial societies, its header values replace those set above.
        bindMemberHeader();
    }

    /**
     * Button listeners are left null here because EmailDialogListener replaces them once the
     * dialog is shown. That lets the dialog stay open until validation passes.
     */
    private void showEditEmailDialog(String emailInput) {
        inputValid = false;
        focusedField = null;
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(v);
        final EditText input = (EditText) v.findViewById(R.id.editTextName);
        input.setText(emailInput);
        final TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.nameWrapper);
        inputLayout.setHint("Edit Email");
        alertDialogBuilder.setPositiveButton(R.string.continue_text, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        editDialog = alertDialogBuilder.create();
        editDialog.setOnShowListener(new EmailDialogListener(this, input, inputLayout));
        editDialog.show();
    }

    /**
     * Built the same way as the e-mail dialog, but with an OK button and no hint, and wired
     * through NameDialogListener.
     */
    private void showEditNameDialog(String nameInput) {

        inputValid = false;
        focusedField = null;
        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(v);
        final EditText input = (EditText) v.findViewById(R.id.editTextName);
        input.setText(nameInput);
        final TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.nameWrapper);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        editDialog = alertDialogBuilder.create();
        editDialog.setOnShowListener(new NameDialogListener(this, input, inputLayout));
        editDialog.show();
    }

    /**
     * Posts only the new name. Status 1 updates the label and refreshes the stored user data;
     * status 0 shows the server message. Any other status gives no feedback.
     */
    final void updateName(final String name) {
        ResponseCallback<UserDataWrapper> responseCallback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper response) {
                if (response.getSts() == 1) {

                    AppUtils.getInstance().showGreenToast("Profile Updated Successfully.", EditMyProfileActivity.this);
                    nameText.setText(name);
                    AppUtils.getInstance().refreshUserData(EditMyProfileActivity.this, new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            Logger.error("casey", "codeToExecute: UPDATED LOCALLY ALSO");
                        }
                    });

                } else if (response.getSts() == 0) {
                    AppUtils.getInstance().showToast(response.getMsg(), EditMyProfileActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        ApiRequest<UserDataWrapper> apiRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v1/user/secured/profile/update", map, Request.Method.POST, responseCallback, UserDataWrapper.class);
        apiRequest.executeWithProgress("Please wait...", getSupportFragmentManager());

    }

    /**
     * Checks the name live after every edit, using the same rules as NameSaveClickListener. Empty
     * gives "Enter Name", anything but letters and whitespace gives an error, and only a passing
     * value sets inputValid to true. For example, "Ann Lee" passes and "Ann2" fails.
     */
    final void attachNameValidator(final EditText input, TextInputLayout inputLayout) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Allows only ASCII letters and whitespace. An empty string would also match,
                // which is why emptiness is checked first.
                Pattern p = Pattern.compile(new String("^[a-zA-Z\\s]*$"));
                Matcher m = p.matcher(input.getText().toString().trim());
                if (TextUtils.isEmpty(input.getText().toString().trim())) {
                    inputValid = false;
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError("Enter Name");
                } else if (!m.matches()) {
                    inputValid = false;
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError("Please enter alphabets only");
                } else {
                    inputValid = true;
                    inputLayout.setErrorEnabled(false);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the e-mail OTP screen: reload the stored user and show its e-mail
        if (requestCode == 123) {
            // Runs for any result code, so the stored user is reloaded even when the OTP screen is
            // cancelled.
            AppUtils.getInstance().refreshUserData(this, new ContactUpdateListener() {
                @Override
                public void onUpdated() {
                    user = AppUtils.getInstance().getStoredUser(EditMyProfileActivity.this);
                    emailEdit.setText(user.getPerson().getEmail());
                }
            });
        }
    }

    /**
     * One handler serves every registered view and dispatches on the view ID.
     */
    @Override
    public void onClick(View v) {

        Logger.error(DoorBaseActivity.TAG, "clicked");

        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
            case R.id.editEmailTextView:
                // Edit fields become focusable only when their edit label is tapped; the keyboard
                // is then opened on them.
                emailEdit.setFocusableInTouchMode(true);
                emailEdit.setFocusable(true);
                emailEdit.requestFocus();
                AppUtils.showKeyboard(this, emailEdit);
                break;

            case R.id.editContactTextView:
                contactEdit.setFocusableInTouchMode(true);
                contactEdit.setFocusable(true);
                contactEdit.requestFocus();
                AppUtils.showKeyboard(this, contactEdit);
                break;
            case R.id.editAddressTextView:
                addressEdit.setFocusableInTouchMode(true);
                addressEdit.setFocusable(true);
                addressEdit.requestFocus();
                AppUtils.showKeyboard(this, addressEdit);
                break;
            // Checks email, then phone, then address. Only the first invalid field gets an error,
            // and later fields are not checked.
            case R.id.submitButton:
                name = nameText.getText().toString().trim();
                email = emailEdit.getText().toString().trim();
                phone = contactEdit.getText().toString().trim();
                address = addressEdit.getText().toString().trim();

                if (AppUtils.isValidEmail(email)) {
                    if (AppUtils.isValidPhone(phone)) {
                        if (AppUtils.isNotEmpty(address)) {
                            // An e-mail that differs case-insensitively from the stored one must
                            // pass OTP first; without a user or person, the profile is saved
                            // directly.
                            if (user != null && user.getPerson() != null && !email.equalsIgnoreCase(user.getPerson().getEmail())) {
                                pendingEmail = email;
                                openOtpVerification();
                            } else {
                                saveProfile();
                            }
                        } else {
                            addressEdit.setError("field is not valid");
                        }
                    } else {
                        contactEdit.setError("field is not valid");
                    }
                } else {
                    emailEdit.setError("field is not valid");
                }
                break;
            case R.id.linearLayoutNameEdit:
                showEditNameDialog(nameText.getText().toString().trim());
                break;
            case R.id.imageViewEditEmail:
                AppUtils.getInstance().logAnalyticsEvent("EditProfile", "edit_email_clicked", new HashMap<>());
                showEditEmailDialog(emailEdit.getText().toString().trim());
                break;
            // Opens the OTP screen by phone number with its country code; it is not started for a
            // result.
            case R.id.passwordRelativeLayout:
                Intent otpIntent = new Intent(this, OTPVerificationActivity.class);
                otpIntent.putExtra("bundleItem", true);
                otpIntent.putExtra("generateOtp", true);
                otpIntent.putExtra("phone", AppUtils.getInstance().formatPhoneWithCountryCode(user.getPerson().getPhone(), user.getPerson().getCountryCode()));
                startActivity(otpIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        setContentView(R.layout.activity_edit_my_profile);

        // If any setup step throws, the exception is printed and the remaining steps are skipped,
        // leaving the screen partly bound.
        try {
            // This listener is registered here, not in registerClickListeners.
            passwordLayout = findViewById(R.id.passwordRelativeLayout);
            passwordLayout.setOnClickListener(this);
            initViews();
            registerClickListeners();
            loadIntentData();
            populateProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
