/*
 * First step of adding a person to a flat: collects a name and an optional or required phone
 * number with a country code, then moves to the next screen. Which flow it serves is decided by
 * the host activity. Under AddNewFlatActivity it assigns a tenant and the number is required.
 * Otherwise it adds a family member and the number is optional. On "next", validateAndBuildContact
 * checks the inputs and builds a fresh Contact. That Contact is then passed to
 * AddFamilyContactFragment in the arguments, or appended to DoorAppController's shared items list
 * for AddTenantListFragment.
 */
package com.app.nobrokerhood.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

public class AddFamilyMemberFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout selectContactLayout;
    private ImageView backButton;
    /**
     * True unless the host is AddNewFlatActivity. Both the phone hint and the phone validation
     * depend on it.
     */
    private boolean isFamilyMember;
    private CountryCodePicker countryCodePicker;

    public AddFamilyMemberFragment() {
        // Required empty public constructor
    }

    /**
     * Starts empty and is replaced by each successful validateAndBuildContact.
     */
    private Contact contact = new Contact();

    private void initViews() {
        // The inputs are bound first because setupPhoneInput below needs numberInput.
        this.nameInput = rootView.findViewById(R.id.nameEditText);
        this.numberInput = rootView.findViewById(R.id.numberEditText);
        countryCodePicker = rootView.findViewById(R.id.ccp);
        View view = rootView.findViewById(R.id.headerView);
        TextView textViewHeaderTitle = view.findViewById(R.id.textViewHeaderTitle);
        if(getActivity() instanceof AddNewFlatActivity) {
            textViewHeaderTitle.setText("Assign To Tenant");
            isFamilyMember = false;
        }else{
            textViewHeaderTitle.setText("Add Family Member");
            isFamilyMember = true;
        }
        // Falls back to 91 when the society's default code is empty. A code that is not numeric
        // makes Integer.valueOf throw NumberFormatException.
        int defaultCountryCode = 91;
        if (!TextUtils.isEmpty(AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode()))
            defaultCountryCode = Integer.valueOf(AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode());
        countryCodePicker.setCountryForPhoneCode(defaultCountryCode);
        // Locks the picker, so the user cannot change the country shown.
        countryCodePicker.setCcpClickable(false);
        countryCodePicker.showArrow(false);
        AppUtils.getInstance().lockCountryCodeForIndia(countryCodePicker);
        countryCodePicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());
        ImageView imageViewBack = view.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(this);

        selectContactLayout = rootView.findViewById(R.id.selectContactRelativeLayout);
        selectContactLayout.setOnClickListener(this);
        TextView nextButton = rootView.findViewById(R.id.nextTextView);
        nextButton.setOnClickListener(this);
        backButton = rootView.findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this);

        AppUtils.getInstance().setupPhoneInput(numberInput, countryCodePicker, countryCodePicker.getSelectedCountryCode());
        if(isFamilyMember)
            numberInput.setHint(getString(R.string.number_optional));
        else
            numberInput.setHint(getString(R.string.number));
    }

    /**
     * On failure it returns false with an error set on the failing field. The number is checked
     * when it is given, or always for a tenant. An empty number is accepted only for a family
     * member.
     */
    private boolean validateAndBuildContact() {
        String phoneNumber = numberInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        if (name.length() <= 0) {
            nameInput.setError("Enter a valid Name");
            return false;
        } else {
            nameInput.setError(null);
        }
        if (phoneNumber.trim().length() == 0 && !isFamilyMember) {
            numberInput.setError("Enter phone number");
            return false;
        } else if (phoneNumber.trim().length() != 0 || !isFamilyMember) {
            // The length check counts every character typed. With code 91 it needs at least 10,
            // for example "9876543210". Any other code needs at least 9.
            if ((countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneNumber.length() < 10) ||
                    !countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91") && phoneNumber.length() < 9) {
                numberInput.setError("Enter valid number");
                return false;
            } else {
                numberInput.setError(null);
            }
        }
        contact = new Contact();
        contact.setName(name);
        ArrayList<String> phones = new ArrayList<>();
        // The phone list is set only if something is left after removing "+91" and spaces. The
        // country code is always stored.
        if (phoneNumber.replace("+91", "").replace(" ", "").length() > 0) {
            phones.add(phoneNumber);
            contact.setPhoneList(phones);
        }
        contact.setCountryCode(countryCodePicker.getSelectedCountryCode());
        return true;
    }

    EditText nameInput, numberInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_family_member, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                getActivity().onBackPressed();
                break;
            // Opens contact selection in whichever supported activity hosts this fragment.
            case R.id.selectContactRelativeLayout:
                if(getActivity() instanceof MyFamilyMemberActivity) {
                    ContactSelectFragment selectFragment = new ContactSelectFragment();
                    ((MyFamilyMemberActivity) getActivity()).showFragment(selectFragment);
                }else if(getActivity() instanceof AddNewFlatActivity) {
                    ContactSelectFragment selectFragment = new ContactSelectFragment();
                    ((AddNewFlatActivity) getActivity()).showFragment(selectFragment);
                }
                break;
            case R.id.nextTextView:
                if (validateAndBuildContact()) {
                    if(getActivity() instanceof MyFamilyMemberActivity) {
                        AddFamilyContactFragment fragment = new AddFamilyContactFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bundleItem", contact);
                        fragment.setArguments(bundle);
                        ((MyFamilyMemberActivity) getActivity()).showFragment(fragment);
                    }else if(getActivity() instanceof AddNewFlatActivity){
                        AddTenantListFragment fragment = new AddTenantListFragment();
                        List<Contact> contacts = DoorAppController.getInstance().items;
                        DoorAppController.getInstance().items.add(contact);
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);
                        ((AddNewFlatActivity) getActivity()).showFragmentWithTag(fragment, true);
                    }
                }
                // Runs whether or not validation passed, so the keyboard is closed either way.
                AppUtils.hideKeyboardIfFocused(getActivity());
                break;
        }
    }
}
