/*
 * Lets the user type a name and phone number, validates them, and adds them to a horizontal strip
 * of picked contacts inside the invite-guest tab screen. On create it finds the
 * InviteGuestTabFragment among the fragment manager's fragments, then wires the views, the phone
 * watchers and the recycler. Pressing the add button runs submitContact, which checks both fields
 * through the shared valid flag and validatePhone. addContact then stores the contact once per
 * phone number, passes it to the host InviteGuestActivity and refreshes the first tab's badge
 * count. Text watchers on the phone field drive the live phone checks and the tab's add button
 * state.
 */
package com.app.nobrokerhood.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.adapters.InviteContactsAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddContactFragment extends BaseFragment implements View.OnClickListener {
    public EditText nameEditText;
    public EditText phoneEditText;
    private LinearLayout addButton;
    /**
     * Picked contacts, kept unique by their first phone entry; handed to the adapter in
     * setupRecyclerView and returned as-is by getContacts.
     */
    private List<Contact> contacts = new ArrayList<>();
    private InviteContactsAdapter contactAdapter;
    private RecyclerView contactRecyclerView;
    private View rootView;
    /**
     * Incremented on every addContact call, including calls whose number was already in the list
     * and so was not stored.
     */
    public int addedCount;
    public InviteGuestTabFragment inviteTabsFragment;
    /**
     * Builds a selected contact from the trimmed fields and the picker's current code, so it must
     * run before the fields are cleared. The adapter is notified after the add so the strip
     * redraws, and updateBadge then resets the form and updates the tab count.
     */
    private void addContact() {
        addedCount++;
        Contact contact = new Contact();
        contact.setSelected(true);
        contact.setName(nameEditText.getText().toString().trim());
        // The anonymous subclass initializer yields a one-element list holding the trimmed phone
        // text.
        contact.setPhoneList(new ArrayList<String>() {
            {
                add(phoneEditText.getText().toString().trim());
            }
        });
        contact.setCountryCode(countryCodePicker.getSelectedCountryCode());
        addContactIfAbsent(contact);
        contactAdapter.notifyDataSetChanged();
        // The contact is forwarded only when the host is InviteGuestActivity; with any other host
        // it lives only in this fragment's list.
        if (getActivity() instanceof InviteGuestActivity)
            ((InviteGuestActivity) getActivity()).addContact(contact);
        if (contacts.size() > 0)
            contactRecyclerView.setVisibility(View.VISIBLE);
        updateBadge();

    }

    /**
     * Compares only the first phone entry of each stored contact, ignoring case, and returns
     * without adding on a match. For example, typing 12345 twice keeps one entry even if the names
     * differ. Both contacts need a non-empty phone list, or get(0) throws.
     */
    private void addContactIfAbsent(Contact contact) {
        for (Contact stored : contacts) {
            String contactString = stored.getPhoneList().get(0);
            if (contactString.equalsIgnoreCase(contact.getPhoneList().get(0)))
                return;
        }

        contacts.add(contact);
    }
    public CountryCodePicker countryCodePicker;
    private TextInputLayout nameWrapper;
    private void addTextWatchers() {
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().trim().length();
            }
        });
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every "+91 " sequence before counting, e.g. "+91 1234567890" becomes the
                // 10-character "1234567890".
                String currentPhone = phoneEditText.getText().toString().trim();
                currentPhone = currentPhone.replace("+91 ", "");
                // With code 91 the number must be exactly 10 characters; any other code only needs
                // at least 9. A failing case sets valid false and shows the 10-digit error. A
                // passing case sets valid true but does not clear an earlier error itself.
                if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
                    if (TextUtils.isEmpty(currentPhone)) {
                        valid = false;
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                    } else if (currentPhone.length() != 10) {
                        valid = false;
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                    } else {
                        valid = true;
                    }
                } else {
                    if (TextUtils.isEmpty(currentPhone) || currentPhone.length() < 9) {
                        valid = false;
                        phoneEditText.setError(getString(R.string.please_enter_10_digit_phone_number));
                    } else {
                        valid = true;
                    }
                }

            }
        });
    }


    /**
     * Lays contacts out horizontally and attaches an adapter over the same contacts list that
     * addContact mutates, so its notifyDataSetChanged shows new entries.
     */
    private void setupRecyclerView() {
        contactRecyclerView = rootView.findViewById(R.id.newContactRecyclerView);
        contactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list is a field, so it can already hold contacts when the view is recreated; in that
        // case the strip is shown at once.
        if (contacts.size() > 0)
            contactRecyclerView.setVisibility(View.VISIBLE);
        contactAdapter = new InviteContactsAdapter(contacts, this);
        contactRecyclerView.setAdapter(contactAdapter);
    }

    private void setupViews() {
        nameEditText = rootView.findViewById(R.id.nameEditText);

        phoneEditText = rootView.findViewById(R.id.numberEditText);


        nameWrapper = (TextInputLayout) rootView.findViewById(R.id.nameWrapper);

        addButton = rootView.findViewById(R.id.addButton);
        countryCodePicker = rootView.findViewById(R.id.ccp);
        addButton.setOnClickListener(this);
        contactRecyclerView = rootView.findViewById(R.id.newContactRecyclerView);
        addTextWatchers();
        // The society's default country code seeds the picker, falling back to "91" when it is
        // null or empty. It must be a numeric string, or Integer.valueOf throws
        // NumberFormatException.
        String dialingCode = null;
        if (TextUtils.isEmpty(AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode())) {
            dialingCode = "91";
        } else {
            dialingCode = AppUtils.getInstance().resolveSelectedApartment().getSociety().getDefaultCountryCode();
        }
        int i = Integer.valueOf(dialingCode);
        countryCodePicker.setCountryForPhoneCode(i);
        countryCodePicker.showFlag(false);
        countryCodePicker.showNameCode(false);
        AppUtils.getInstance().lockCountryCodeForIndia(countryCodePicker);
        countryCodePicker.setCustomMasterCountries(AppUtils.getInstance().getCountryList());
        AppUtils.getInstance().setupPhoneInput(phoneEditText, countryCodePicker,countryCodePicker.getSelectedCountryCode());

        // This second phone watcher drives the tab's add button. The button is enabled when the
        // trimmed phone has at least 10 characters and the name is non-empty; otherwise it is
        // enabled only while the host activity has selected contacts. inviteTabsFragment must be
        // set and the host must be InviteGuestActivity, since neither is checked here.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean disableButton = TextUtils.isEmpty(nameEditText.getText().toString());
                if (s.toString().trim().length() >= 10 && !disableButton) {
                    inviteTabsFragment.setAddButtonEnabled(true);
                    phoneEditText.setError(null);
                } else if (((InviteGuestActivity) getActivity()).getSelectedContacts().isEmpty()) {

                    inviteTabsFragment.setAddButtonEnabled(false);
                } else if (((InviteGuestActivity) getActivity()).getSelectedContacts().size() > 0) {
                    inviteTabsFragment.setAddButtonEnabled(true);
                } else {
                    inviteTabsFragment.setAddButtonEnabled(false);
                }
            }
        });
    }

    /**
     * Result flag shared by the live phone watcher, submitContact and validatePhone. Each writer
     * overwrites it, so the last check run decides.
     */
    boolean valid = false;
    /**
     * View to focus after a failed submit; it is not reset between submits, so it can still point
     * at an earlier target.
     */
    View focusTarget = null;

    /**
     * Validates both fields, then adds the contact and resets the form.
     */
    private void submitContact() {
        // Starts true and lets each failing check turn it false. The name error text depends on
        // whether the current society is commercial.
        valid = true;
        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            focusTarget = nameEditText;
            valid = false;
            nameWrapper.setErrorEnabled(true);
            nameWrapper.setError(getString(AppUtils.isCurrentSocietyCommercial() ? R.string.enter_visitor_name : R.string.enter_your_name));


            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            nameWrapper.setErrorEnabled(false);
            nameWrapper.setError(
                    null);

        }

        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
            focusTarget = phoneEditText;
            valid = false;
            validatePhone();
        }
        // A length outside 10 to 14 reruns validatePhone, which overwrites valid, so the name
        // result is saved first and ANDed back. Example: a non-91 code, 9 digits and a name give
        // nameValid true and validatePhone true (9 is not below 9), so the contact is accepted.
        // With code 91 the same input fails.
        if (phoneEditText.getText().toString().trim().length() < 10 || phoneEditText.getText().toString().trim().length() > 14 ) {
            focusTarget = phoneEditText;
            boolean nameValid = valid;
            validatePhone();
            valid = valid && nameValid;
        }

        // On failure, focus goes to the last failing field, which is the phone when both fail. On
        // success the contact is added before the fields are cleared, because addContact reads
        // them.
        if (!valid && focusTarget != null) {
            focusTarget.requestFocus();
        } else {
            if (focusTarget != null)
                focusTarget.clearFocus();
            addContact();
            nameEditText.setText("");
            phoneEditText.setText("");
            inviteTabsFragment.updateAddButtonText();
            nameEditText.requestFocus();
            nameEditText.setError(null);

            phoneEditText.setError(null);

            // The badge lookup needs tab 0 to have a custom view with a badge. Any exception is
            // logged, and the added contact is kept.
            try {

                View view = inviteTabsFragment.tabLayout.getTabAt(0).getCustomView();
                view.findViewById(R.id.badgeCotainer);
                TextView badge = view.findViewById(R.id.badge);
                badge.setText(""+contactAdapter.getItemCount());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


    }

    /**
     * Checks the trimmed phone field against the selected code: with 91 it needs at least 10
     * characters, otherwise at least 9, with no upper bound here. It sets valid and an error
     * message but never clears the error.
     */
    private void validatePhone() {
        if (countryCodePicker.getSelectedCountryCode().equalsIgnoreCase("91")) {
            if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                valid = false;
                phoneEditText.setError(DoorAppController.getInstance().getString(R.string.please_enter_10_digit_phone_number));
            } else if (phoneEditText.getText().toString().trim().length() < 10) {
                valid = false;
                phoneEditText.setError(DoorAppController.getInstance().getString(R.string.please_enter_10_digit_phone_number));
            } else {
                valid = true;
            }
        } else {
            if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())) {
                valid = false;
                phoneEditText.setError(DoorAppController.getInstance().getString(R.string.please_enter_10_digit_phone_number));
            } else if (phoneEditText.getText().toString().trim().length() < 9) {
                valid = false;
                phoneEditText.setError(DoorAppController.getInstance().getString(R.string.please_enter_10_digit_phone_number));
            } else {
                valid = true;
            }
        }
    }

    public InviteContactsAdapter getContactAdapter() {


        return contactAdapter;
    }

    /**
     * Returns the live list, so callers see, and can change, the contacts this fragment shows.
     */
    public List<Contact> getContacts() {


        return contacts;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Logs the hardware keyboard state only while the fragment is flagged visible; an
        // undefined state matches no case and logs nothing.
        if (this.getUserVisibleHint()) {
            final int status = newConfig.hardKeyboardHidden;
            switch (status) {
                case Configuration.KEYBOARDHIDDEN_NO:
                    Log.e("TAG", "visible");
                    break;
                case Configuration.KEYBOARDHIDDEN_YES:
                    Log.e("TAG", "gone");
                    break;
            }
        }
    }

    /**
     * Besides refreshing the badge, this resets both fields and their errors and moves focus to
     * the name. Tab 0's custom view must exist; any exception is logged and the rest is skipped,
     * so the form may stay filled. With a null adapter only the form reset happens. Zero items
     * hides the badge container; otherwise it shows the count, e.g. "3".
     */
    public void updateBadge() {
        try {
            View view = inviteTabsFragment.tabLayout.getTabAt(0).getCustomView();
            View badgeCotainer = view.findViewById(R.id.badgeCotainer);
            TextView badge = view.findViewById(R.id.badge);

            phoneEditText.setText("");
            nameEditText.setText("");
            nameEditText.requestFocus();
            nameEditText.setError(null);
            phoneEditText.setError(null);
            if (contactAdapter != null) {
                if (contactAdapter.getItemCount() == 0) {
                    badgeCotainer.setVisibility(View.GONE);
                } else {
                    badgeCotainer.setVisibility(View.VISIBLE);

                    badge.setText(""+contactAdapter.getItemCount());
                }
            }

        } catch (Exception e) {
            Log.e("Robin", "updateTabText: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The analytics event is logged before every submit attempt, whether or not validation
        // then passes.
        if (v.getId() == R.id.addButton) {
            AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "AddMore-number", new HashMap<>());
            submitContact();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        // Takes the InviteGuestTabFragment from this fragment's manager, the last one if several
        // match. It must be found before the user types or submits, since those paths dereference
        // it.
        List<Fragment> allFrag = getFragmentManager().getFragments();
        for (Fragment a : allFrag) {
            if (a instanceof InviteGuestTabFragment) {
                inviteTabsFragment = (InviteGuestTabFragment) a;
            }
        }
        setupViews();
        setupRecyclerView();

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the fragment is attached, so work happens only once an activity
        // exists. It searches the activity's manager, whereas onCreateView uses this fragment's
        // manager.
        if (getActivity() != null) {
            List<Fragment> allFrag = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment a : allFrag) {
                if (a instanceof InviteGuestTabFragment) {
                    inviteTabsFragment = (InviteGuestTabFragment) a;
                }
            }
            if (inviteTabsFragment instanceof InviteGuestTabFragment) {
                // When shown, it logs analytics, selects tab 0 and calls the tab fragment's
                // animated search call with the show flag false. Older versions just set the
                // search layout GONE, since circular reveal needs API 21.
                if (isVisibleToUser) {
                    AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteByNumber", new HashMap<>());
                    inviteTabsFragment.setCurrentTab(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        inviteTabsFragment.animateSearchReveal(R.id.searchRelativeLayout, 1,
                                false, true, false);
                    } else {
                        inviteTabsFragment.getView().findViewById(R.id.searchRelativeLayout)
                                .setVisibility(View.GONE);
                    }
                }
            }
        }
    }



}
