/*
 * Lets a user pick a society, block and apartment through SocietySearchActivity, choose owner or
 * tenant and, for owners, an occupancy status, then posts the choice to an owner or tenant
 * endpoint. Picker results arrive in onActivityResult, which fills the text fields and keeps the
 * apartment id in params, while the occupancy cards write an occupancy slug into the same map.
 * onClick is the single dispatch point for every tap and validates input before submitRelationship
 * sends params. On a status of 1, submitRelationship refreshes the stored user and then opens
 * HomeActivity. isOwner decides both the endpoint and whether occupancy is required.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.Society;
import com.app.nobrokerhood.models.SocietyBlock;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectLocalityActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {


    private EditText societyNameEdit, blockEdit, apartmentEdit;
    public RadioGroup occupancyRadioGroup;
    private RadioButton ownerRadio, tenantRadio;
    private TextView currentlyResidingText, houseVacantText, tenantsResidingText;
    private ImageView tenantsResidingIcon, houseVacantIcon, currentlyResidingIcon;
    private RelativeLayout buttonLayout;

    /**
     * Request body shared by the whole screen: onActivityResult adds or removes apartmentId, the
     * occupancy cards set occupancy, and choosing tenant removes occupancy; submitRelationship
     * posts the map as it stands at that moment.
     */
    public Map<String, String> params = new HashMap<>();
    /**
     * Starts false, becomes true after the owner radio or any occupancy card is tapped, and false
     * after the tenant radio; it selects the owner or tenant URL and makes occupancy mandatory on
     * continue.
     */
    private boolean isOwner;
    /**
     * Last values returned by the picker, each possibly null when a result omits it; they are sent
     * along with every later picker launch.
     */
    private Society society;
    private SocietyBlock block;
    private Apartment apartment;
    private LinearLayout typeLayout, currentlyResidingLayout, houseVacantLayout, tenantsResidingLayout, occupancyLayout, referLayout;
    /**
     * Stays false unless the launching intent carries the extra, and is forwarded to every picker
     * launch.
     */
    private boolean fromLogin = false;

    public SelectLocalityActivity() {
        new ArrayList<>();
        new ArrayList<>();
    }

    private Button continueButton;

    /**
     * Overwrites any earlier slug under the occupancy key, so only the last tapped card is sent.
     */
    private void setOccupancy(String slug) {
        params.put("occupancy", slug);
    }

    /**
     * Returns all three occupancy cards to the unselected look: light fill with a grey border,
     * grey text and grey icon. One drawable instance is set as the background of all three cards.
     */
    private void applyDefaultStyles() {
        GradientDrawable defaultBg = AppUtils.getInstance().createBorderedDrawable(this,
                R.color.color_F9F9F9,
                R.color.color_E1E1E1);
        houseVacantLayout.setBackgroundDrawable(defaultBg);
        currentlyResidingLayout.setBackgroundDrawable(defaultBg);
        tenantsResidingLayout.setBackgroundDrawable(defaultBg);

        houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
        houseVacantIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

        tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
        tenantsResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

        currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
        currentlyResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));
    }

    /**
     * Posts params to the owner or tenant endpoint chosen by isOwner, passing a wait message and
     * the fragment manager to submit.
     */
    private void submitRelationship() {
        Logger.error("jordan", "saveRelationship params " + params.toString());
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response data) {

                Logger.error("Casey", "onSuccess: ");
                // Every successful response, whatever its status, drops the cached apartments,
                // societies and blocks held in DoorAppController.
                DoorAppController.apartments = null;
                DoorAppController.societies = null;
                DoorAppController.societyBlocks = null;
                // A status of 1 refreshes the user data first, and only when that refresh reports
                // back does HomeActivity open and this screen finish; any other status shows the
                // server message and leaves the screen open for another try.
                if (data.getSts() == 1) {
                    ContactUpdateListener contactUpdateListener = new ContactUpdateListener() {
                        @Override
                        public void onUpdated() {
                            Intent intent = new Intent(SelectLocalityActivity.this, HomeActivity.class);
                            intent.putExtra("bundleTitleKey", true);
                            startActivity(intent);
                            finish();
                        }
                    };
                    AppUtils.getInstance().refreshUserData(SelectLocalityActivity.this, contactUpdateListener);
                } else {
                    AppUtils.getInstance().showGreenToast(data.getMsg(), SelectLocalityActivity.this);
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // method 1 = POST
        ApiRequest<Response> request = isOwner
                ? new ApiRequest<Response>(ApiUrls.BASE_URL + "api/v1/user/secured/add/owner", params, Request.Method.POST, callback, Response.class)
                : new ApiRequest<Response>(ApiUrls.BASE_URL + "api/v1/user/secured/add/tenant", params, Request.Method.POST, callback, Response.class);

        request.submit("Please wait...", getSupportFragmentManager());

    }

    /**
     * Owner shows the occupancy cards; tenant hides them, drops any chosen occupancy and resets
     * the card styles, so switching back to owner needs a fresh card tap. Any other id, such as -1
     * when nothing is checked, changes nothing.
     */
    private void updateOccupancyVisibility(int checkedId) {
        if (checkedId == R.id.radioButtonOwner) {
            isOwner = true;
            occupancyLayout.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.radioButtonTenant) {
            isOwner = false;
            occupancyLayout.setVisibility(View.GONE);
            params.remove("occupancy");
            applyDefaultStyles();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent leaves the current selection, the text fields and params untouched.
        if (data != null) {
            society = data.getParcelableExtra("society");
            block = data.getParcelableExtra("block");
            apartment = data.getParcelableExtra("apartment");

            // Block and apartment fields become visible after any picker result, even when that
            // result did not include them.
            blockEdit.setVisibility(View.VISIBLE);
            apartmentEdit.setVisibility(View.VISIBLE);

            // Each name is written only when its object came back, so a missing society or block
            // leaves the earlier text in place.
            if (society != null) {
                societyNameEdit.setText(society.getName());
            }

            if (block != null) {
                blockEdit.setText(block.getName());
            }

            if (apartment != null) {
                apartmentEdit.setText(apartment.getName());
                typeLayout.setVisibility(View.VISIBLE);
                // apartmentId is added or overwritten here. A later result without an apartment
                // removes the earlier id from params.
                params.put("apartmentId", apartment.getId());
            } else {
                apartmentEdit.setText("");
                params.remove("apartmentId");
            }

            // After every result the refer option is hidden and the owner/tenant radio is
            // unchecked, so the type must be chosen again; isOwner and any stored occupancy are
            // not reset here.
            referLayout.setVisibility(View.GONE);
            occupancyRadioGroup.clearCheck();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.radioButtonOwner:
            case R.id.radioButtonTenant: {
                // Reads the group's checked id instead of v's id, so both radio buttons share one
                // path into updateOccupancyVisibility.
                int checkedId = occupancyRadioGroup.getCheckedRadioButtonId();
                updateOccupancyVisibility(checkedId);
            }
            break;

            case R.id.editTextSocietyName: {
                // Each picker launch carries its own marker extra (SOCIETY, BLOCK or APARTMENT)
                // plus the current selection, and all of them use request code 0, so their results
                // all land in the same onActivityResult.
                Intent intent = new Intent(SelectLocalityActivity.this, SocietySearchActivity.class);
                intent.putExtra("oldValue", "valueYouWantToChange");
                intent.putExtra("SOCIETY", "SOCIETY");
                intent.putExtra("society", society);
                intent.putExtra("fromLogin", fromLogin);
                startActivityForResult(intent, 0);
            }
            break;


            case R.id.editTextBlock: {
                // Block and apartment pickers open only after society data was loaded. A null
                // cache, as left after a submit response, keeps them closed.
                if (DoorAppController.societies != null && !DoorAppController.societies.isEmpty()) {
                    Intent intent = new Intent(SelectLocalityActivity.this, SocietySearchActivity.class);
                    intent.putExtra("BLOCK", "BLOCK");
                    intent.putExtra("society", society);
                    intent.putExtra("block", block);
                    intent.putExtra("apartment", apartment);
                    intent.putExtra("fromLogin", fromLogin);
                    startActivityForResult(intent, 0);
                }
            }
            break;

            case R.id.editTextApartment: {

                if (DoorAppController.societies != null && !DoorAppController.societies.isEmpty()) {
                    Intent intent = new Intent(SelectLocalityActivity.this, SocietySearchActivity.class);
                    intent.putExtra("APARTMENT", "APARTMENT");
                    intent.putExtra("society", society);
                    intent.putExtra("block", block);
                    intent.putExtra("apartment", apartment);
                    intent.putExtra("fromLogin", fromLogin);
                    startActivityForResult(intent, 0);
                }
            }
            break;


            // Highlights the tapped card with a white fill, green border, dark text and green
            // icon, and returns the other two cards to the grey look; the next two cases repeat
            // this pattern for their own card.
            case R.id.linearLayoutCurrentlyResiding: {

                currentlyResidingText.setTextColor(getResources().getColor(R.color.color_464646));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.button_green));

                houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

                tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

                currentlyResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.white,
                        R.color.button_green));
                houseVacantLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                tenantsResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));

                // Tapping any occupancy card sets isOwner to true, even if the owner radio is not
                // checked.
                isOwner = true;
                setOccupancy("SELF");
            }
            break;

            case R.id.linearLayoutHouseVacant: {

                houseVacantText.setTextColor(getResources().getColor(R.color.color_464646));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(this, R.color.button_green));

                currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

                tenantsResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

                houseVacantLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.white,
                        R.color.button_green));
                currentlyResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                tenantsResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));

                isOwner = true;
                setOccupancy("VACANT");
            }
            break;

            case R.id.linearLayoutTenantsResiding: {

                tenantsResidingText.setTextColor(getResources().getColor(R.color.color_464646));
                tenantsResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.button_green));

                houseVacantText.setTextColor(getResources().getColor(R.color.color_787878));
                houseVacantIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));

                currentlyResidingText.setTextColor(getResources().getColor(R.color.color_787878));
                currentlyResidingIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_787878));


                tenantsResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.white,
                        R.color.button_green));
                houseVacantLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));
                currentlyResidingLayout.setBackgroundDrawable(AppUtils.getInstance().createBorderedDrawable(this, R.color.color_F9F9F9,
                        R.color.color_E1E1E1));

                isOwner = true;
                // LETOUT is still posted to the owner endpoint, because isOwner was set to true
                // just above.
                setOccupancy("LETOUT");
            }
            break;

            case R.id.referLinearLayout:

                startActivity(new Intent(SelectLocalityActivity.this, ReferSocietyActivity.class));
                break;
            // The button and its surrounding layout both submit. Checks run in order: a blank
            // society name stops the submit first, then an owner with no occupancy slug; for
            // example, owner chosen with no card tapped shows the occupancy toast and nothing is
            // sent.
            case R.id.btnContinue:
            case R.id.relativeLayoutButton:

                if (TextUtils.isEmpty(societyNameEdit.getText().toString())) {
                    AppUtils.getInstance().showToast(getString(R.string.toast_select_society), SelectLocalityActivity.this);
                    return;
                }

                if (isOwner && params != null && !params.containsKey("occupancy")) {
                    AppUtils.getInstance().showToast("Please select occupancy status", SelectLocalityActivity.this);
                    return;
                }
                submitRelationship();


                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_d9d9d9));

        // fromLogin keeps its false default unless the launching intent carries the extra.
        if (getIntent() != null) {
            if (getIntent().hasExtra("fromLogin")) {
                fromLogin = getIntent().getBooleanExtra("fromLogin", false);
            }
        }
        setContentView(R.layout.activity_select_locality);
        societyNameEdit = findViewById(R.id.editTextSocietyName);
        blockEdit = findViewById(R.id.editTextBlock);
        apartmentEdit = findViewById(R.id.editTextApartment);

        TextView apartmentViewLabel = findViewById(R.id.textViewApartment);
        TextView titleLabel = findViewById(R.id.textViewTitle);
        TextView descriptionText = findViewById(R.id.textViewDescription);
        TextView continueLabel = findViewById(R.id.text_view_continue);
        TextView occupancyLabel = findViewById(R.id.textView);
        currentlyResidingText = findViewById(R.id.textViewCurrentlyResiding);
        houseVacantText = findViewById(R.id.textViewHouseVacant);
        tenantsResidingText = findViewById(R.id.textViewTenantsResiding);
        tenantsResidingIcon = findViewById(R.id.imageViewTenantsResiding);
        houseVacantIcon = findViewById(R.id.imageViewHouseVacant);
        currentlyResidingIcon = findViewById(R.id.imageViewCurrentlyResiding);
        referLayout = findViewById(R.id.referLinearLayout);
        occupancyRadioGroup = findViewById(R.id.radioGroupType);
        ownerRadio = findViewById(R.id.radioButtonOwner);
        tenantRadio = findViewById(R.id.radioButtonTenant);
        buttonLayout = findViewById(R.id.relativeLayoutButton);
        typeLayout = findViewById(R.id.linearLayoutType);
        currentlyResidingLayout = findViewById(R.id.linearLayoutCurrentlyResiding);
        houseVacantLayout = findViewById(R.id.linearLayoutHouseVacant);
        tenantsResidingLayout = findViewById(R.id.linearLayoutTenantsResiding);
        occupancyLayout = findViewById(R.id.linear_layout_occupancy);
        continueButton = findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);

        // The refer option is hidden when the stored user's country code is set and differs from
        // "91", and shown otherwise, including when the code is null.
        if (AppUtils.getInstance().getStoredUser(this).getPerson().getCountryCode() != null &&
                !AppUtils.getInstance().getStoredUser(this).getPerson().getCountryCode().equalsIgnoreCase("91")) {
            referLayout.setVisibility(View.GONE);
        } else {
            referLayout.setVisibility(View.VISIBLE);
        }
        // Every clickable view uses this activity as its listener, so the switch on view id in
        // onClick handles all taps.
        referLayout.setOnClickListener(this);
        ownerRadio.setOnClickListener(this);
        tenantRadio.setOnClickListener(this);
        societyNameEdit.setOnClickListener(this);
        blockEdit.setOnClickListener(this);
        apartmentEdit.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        currentlyResidingLayout.setOnClickListener(this);
        houseVacantLayout.setOnClickListener(this);
        tenantsResidingLayout.setOnClickListener(this);
    }


}
