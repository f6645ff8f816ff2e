/*
 * Form screen for assigning a tenant to an apartment passed in the launching intent. The screen
 * shows the apartment name, a fixed family-size spinner and a list of up to three member rows, and
 * a contact picker can fill the mobile field. On submit, validateAndSubmit checks name, email and
 * a 10-character mobile number. It either focuses the last failing field or calls addTenant, which
 * posts the form to the tenant add endpoint. Text watchers attached after a failed check keep
 * re-checking that field as the user types. Because it extends the screenshot feedback base, the
 * screenshot upload behaviour also applies here.
 */
package com.app.nobrokerhood.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.utils.PermissionHelper;
import com.app.doorcore.callbacks.PermissionCallback;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignTenantActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * Row labels backing memberAdapter; it starts with "One" and onClick grows it to at most "Two"
     * and "Three".
     */
    private List<String> familyMembers = new ArrayList<>();
    private Button assignButton;
    private VehicleListAdapter memberAdapter;
    private ImageView contactsImage;
    private RecyclerView recyclerView;
    private TextView addMoreText;
    private PermissionHelper permissionHelper;
    private EditText emailField;
    private EditText nameField;
    private EditText mobileField;
    private TextInputLayout nameWrapper;
    private TextInputLayout emailWrapper;
    private TextInputLayout mobileWrapper;
    private ResidentApartment apartment;
    Spinner familySpinner;
    /**
     * Shared by validateAndSubmit and all text watchers, so whichever of them ran last decides its
     * value; it starts false.
     */
    boolean inputValid = false;
    /**
     * Holds the last field that failed a check. Checks run in the order name, email, mobile, so an
     * empty name with a 9-character mobile number ends with focus on mobile.
     */
    View focusView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_tenant);
        try {
            View toolbar = findViewById(R.id.include);
            TextView titleTextView = toolbar.findViewById(R.id.textViewTitle);
            titleTextView.setText("Assign Tenant");
            View backImage = toolbar.findViewById(R.id.imageViewBack);
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            Intent intent = getIntent();
            // The apartment extra is optional here; if it is missing, apartment stays null and the
            // flat label at the end of this block is not set.
            if (intent != null && intent.hasExtra("APARTMENT")) {
                apartment = intent.getParcelableExtra("APARTMENT");
            }

            familySpinner = findViewById(R.id.familySpinner);
            Button addMoreButton = findViewById(R.id.buttonAddMore);
            assignButton = findViewById(R.id.buttonAssignTenant);
            recyclerView = findViewById(R.id.recyclerView);
            contactsImage = findViewById(R.id.imageViewContacts);
            emailField = findViewById(R.id.editTextEmail);
            nameField = findViewById(R.id.editTextName);
            mobileField = findViewById(R.id.editTextMobile);
            nameWrapper = findViewById(R.id.nameWrapper);
            emailWrapper = findViewById(R.id.emailWrapper);
            mobileWrapper = findViewById(R.id.mobileWrapper);
            addMoreText = findViewById(R.id.textViewAddMore);

            // The spinner offers four fixed labels, the last covering four or more people.
            List<String> familyCountList = new ArrayList<>();
            familyCountList.add("Family of 1");
            familyCountList.add("Family of 2");
            familyCountList.add("Family of 3");
            familyCountList.add("Family of 4 and more");
            FamilySpinnerAdapter adapter = new FamilySpinnerAdapter(familyCountList, this);
            familySpinner.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The list starts with one member row, and onClick adds rows by appending to
            // familyMembers and notifying the adapter.
            familyMembers.add("One");
            memberAdapter = new VehicleListAdapter(this, familyMembers);
            recyclerView.setAdapter(memberAdapter);
            addMoreText.setOnClickListener(this);
            contactsImage.setOnClickListener(this);
            assignButton.setOnClickListener(this);
            // The picker is launched only from onGranted, after READ_CONTACTS is held; it is
            // restricted to phone-number entries, and request code 1995 matches the case in
            // onActivityResult.
            permissionHelper = new PermissionHelper(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            Uri.parse("content://contacts"));
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1995);
                }
            });
            findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView selectFlat = findViewById(R.id.autoText);
            // This runs last in the try block, so a null apartment throws here after all listeners
            // are set, and the exception is only logged.
            selectFlat.setText(apartment.getApartment().getName());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper call onGranted once the user allows contacts
        // access.
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewContacts: {
                permissionHelper.request(Manifest.permission.READ_CONTACTS);
                break;
            }
            case R.id.textViewAddMore: {
                // The row count caps the list: with 1 row "Two" is added, with 2 rows "Three" is
                // added, and with 3 or more nothing happens. The inserted index is size - 1, for
                // example 1 after "Two" is added.
                switch (familyMembers.size()) {
                    case 1: {
                        familyMembers.add("Two");
                        memberAdapter.notifyItemInserted(familyMembers.size() - 1);
                        break;
                    }
                    case 2: {
                        familyMembers.add("Three");
                        memberAdapter.notifyItemInserted(familyMembers.size() - 1);
                        break;
                    }
                }
                break;
            }

            case R.id.buttonAssignTenant: {
                validateAndSubmit();
                break;
            }

            default: {
                // Clicks from any other view are ignored.
                return;
            }
        }
    }

    /**
     * Posts phone, email, name and apartment id to the tenant add endpoint; the callback logs
     * success and tells the user when the request fails.
     */
    private void addTenant() {
        ResponseCallback<Response> responseCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("Arjun", "onSuccess: ");
            }

            @Override
            public void onError(VolleyError volleyError) {
                Logger.logException(volleyError);
                Toast.makeText(AssignTenantActivity.this, "Could not assign tenant. Please try again.", Toast.LENGTH_SHORT).show();
            }
        };

        // All form values are trimmed before sending, and the apartment id comes from the
        // parcelable read in onCreate.
        Map<String, String> map = new HashMap<>();
        map.put("phone", mobileField.getText().toString().trim());
        map.put("email", emailField.getText().toString().trim());
        map.put("name", nameField.getText().toString().trim());
        map.put("apartmentId", apartment.getApartment().getId());
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/owner/tenant/add", map, Request.Method.POST, responseCallback, Response.class);
        request.execute();
    }

    /**
     * The spinner shows four fixed labels. The collapsed spinner and the open drop-down use
     * different layouts, and each reuses convertView when one is given.
     */
    public class FamilySpinnerAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        private Context context;

        public FamilySpinnerAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.apartment_spinner_drop_down_view_layout, null);
            }
            TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(items.get(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so positions are the only way to tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.apartment_spinner_view_layout, null);
            }
            TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(items.get(position));
            return convertView;
        }
    }

    private void validateAndSubmit() {
        // Each failed check sets focusView and clears inputValid; no check sets inputValid to
        // true, and neither field is reset at the start of this method.
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            focusView = nameField;
            inputValid = false;
            nameWrapper.setErrorEnabled(true);
            nameWrapper.setError(getString(AppUtils.isCurrentSocietyCommercial() ? R.string.enter_visitor_name : R.string.enter_your_name));

            // After a name error, this watcher re-checks the name on every edit and clears the
            // error once the name is non-empty.
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
                        nameWrapper.setErrorEnabled(true);
                        nameWrapper.setError(getString(AppUtils.isCurrentSocietyCommercial() ? R.string.enter_visitor_name : R.string.enter_your_name));
                        inputValid = false;
                    } else {
                        nameWrapper.setErrorEnabled(false);
                        inputValid = true;
                    }
                }
            });
        }

        // Empty email fails this check and the pattern check below, so the second message
        // (invalid_email) replaces the first, and two watchers are attached.
        if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            focusView = emailField;
            inputValid = false;
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.enter_your_email));
            attachEmailWatcher();
        }
        // The pattern is matched against untrimmed text, so an address with a trailing space fails
        // here even though the emptiness check trims.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            focusView = emailField;
            inputValid = false;
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.invalid_email));
            attachEmailWatcher();
        }
        if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
            focusView = mobileField;
            inputValid = false;
            mobileWrapper.setError(getString(R.string.please_enter_10_digit_phone_number));
            attachMobileWatcher();
        }
        // Trimmed text must be exactly 10 characters; characters are counted, not digits, so
        // "12345-6789" passes. Empty input fails this check as well, setting the same message
        // again.
        if (mobileField.getText().toString().trim().length() < 10 || mobileField.getText().toString().trim().length() > 10) {
            focusView = mobileField;
            inputValid = false;
            mobileWrapper.setError(getString(R.string.please_enter_10_digit_phone_number));
            attachMobileWatcher();
        }
        // Submission stops only when inputValid is false and a failing field was recorded. With
        // all fields valid on a first submit, inputValid is false but focusView is null, so the
        // code goes on to addTenant.
        if (!inputValid) {
            if (focusView != null) {
                focusView.requestFocus();
                return;
            }
        }
        // Clearing focus before the request drops the cursor from the last failing field.
        if (focusView != null) {
            focusView.clearFocus();
        }

        addTenant();
    }

    /**
     * Re-checks the email on every edit with the same empty-then-pattern order as
     * validateAndSubmit, and updates inputValid and the error text.
     */
    private void attachEmailWatcher() {
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    inputValid = false;
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.enter_your_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    inputValid = false;
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.invalid_email));
                } else {
                    inputValid = true;
                    emailWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Re-checks the mobile number on every edit with the same exactly-10-character rule, and
     * updates inputValid and the error text.
     */
    private void attachMobileWatcher() {
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mobileField.getText().toString().trim())) {
                    inputValid = false;
                    mobileWrapper.setErrorEnabled(true);
                    mobileWrapper.setError(getString(R.string.please_enter_10_digit_phone_number));
                } else if (mobileField.getText().toString().trim().length() < 10 || mobileField.getText().toString().trim().length() > 10) {
                    inputValid = false;
                    mobileWrapper.setErrorEnabled(true);
                    mobileWrapper.setError(getString(R.string.please_enter_10_digit_phone_number));
                } else {
                    mobileWrapper.setErrorEnabled(false);
                    inputValid = true;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            // 1995 is the request code used when the contact picker is launched in onGranted.
            case 1995:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                    // Only the first row of the query result is read; the number and display name
                    // come from the two projected columns.
                    cursor.moveToFirst();
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberColumnIndex);
                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String name = cursor.getString(nameColumnIndex);
                    // Strip spaces, the country code and hyphens from the picked number
                    String removedSpaceNumber = number.replace(" ", "");
                    // Spaces go first so a spaced prefix such as "+91 " is joined before "+91" is
                    // removed; every occurrence of "+91" is dropped, not only a leading one. For
                    // example, "+91 12345-67890" becomes "1234567890".
                    String removedCountryNumber = removedSpaceNumber.replace("+91", "");
                    String removedHyphenNumber = removedCountryNumber.replace("-", "");
                    // Setting the text fires any mobile watcher attached by an earlier failed
                    // submit, which re-checks the new number.
                    mobileField.setText(String.valueOf(removedHyphenNumber));

                }
                break;
        }
    }
}
