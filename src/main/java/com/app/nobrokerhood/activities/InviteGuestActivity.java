/*
 * Hosts the guest-invite screens in one frame, starting with a tab fragment that receives the
 * screen title, and keeps the list of contacts picked so far. That list is changed through
 * addContact and removeContact and read through getSelectedContacts. When the back stack returns
 * to a single entry, the contact, call-log and tab fragments present are told to save, sort or
 * refresh. Permission results for request codes 101 and 103 are passed on to the fragment type
 * that asked for them.
 */
package com.app.nobrokerhood.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.CallLogFragment;
import com.app.nobrokerhood.fragments.InviteContactFragment;
import com.app.nobrokerhood.fragments.InviteGuestTabFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InviteGuestActivity extends ScreenshotFeedbackActivity {

    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    private String title = "Invite Guest - Add";

    @Override
    public void onBackPressed() {
        // A count of one means only the first screen is left, so back closes the activity instead
        // of popping to an empty frame.
        if (getSupportFragmentManager().getBackStackEntryCount()==1) {
            finish();
        }else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            superView = findViewById(android.R.id.content);
            setContentView(R.layout.activity_invite_guest);

            // The title stays "Invite Guest - Add" unless the intent carries a "title" extra.
            if (getIntent() != null && getIntent().hasExtra("title"))
                title = getIntent().getStringExtra("title");

            // AppUtils picks the fragment, with InviteGuestTabFragment as the fallback. The new
            // arguments bundle replaces any arguments the returned fragment already had.
            Fragment fragment = AppUtils.getFragmentFromIntent(this, new InviteGuestTabFragment());

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            fragment.setArguments(bundle);

            // The first fragment is added with a tag, so it becomes back-stack entry one, which
            // onBackPressed and the back-stack listener both count on.
            showFragment(fragment, "InviteGuestTabFragment");

            getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty results array is ignored. Code 101 goes to every InviteContactFragment present
        // and 103 to every CallLogFragment; any other code is dropped.
        if (results.length > 0) {
            List<Fragment> mFragmentManager = getSupportFragmentManager().getFragments();
            if (mFragmentManager != null) {
                for (Fragment fragment : mFragmentManager) {
                    if (requestCode == 101 && fragment instanceof InviteContactFragment) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, results);
                    } else if (requestCode == 103 && fragment instanceof CallLogFragment) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, results);
                    }
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    public void addContact(Contact contact) {
        if (contact != null && selectedContacts != null) {
            for (Contact selectedContact : selectedContacts) {
                // Duplicates are found by comparing the first phone number case-insensitively. On
                // a match only the name is updated and nothing is added, so every contact must
                // have at least one phone number.
                if (selectedContact.getPhoneList().get(0).equalsIgnoreCase(contact.getPhoneList().get(0))) {
                    selectedContact.setName(contact.getName());
                    return;
                }
            }

            // When there is no country code, the first number is parsed and split: the country
            // code goes to the contact and the national number replaces the stored number, both as
            // strings. For example, a number with a +91 prefix gives the country code "91".
            if (TextUtils.isEmpty(contact.getCountryCode())) {
                contact.setCountryCode("" + AppUtils.getInstance().parsePhoneNumber(contact.getPhoneList().get(0)).getCountryCode());
                contact.getPhoneList().set(0, "" + AppUtils.getInstance().parsePhoneNumber(contact.getPhoneList().get(0)).getNationalNumber());
            }
            selectedContacts.add(contact);
        }
    }

    public void showFragment(Fragment contactsFragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the frame. A null tag keeps this transaction off
        // the back stack, so back skips it.
        transaction.replace(R.id.inviteGuestFrame, contactsFragment);
        if (tag != null)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    public boolean removeContact(Contact contact) {
        if (contact != null && selectedContacts != null) {
            // indexOf relies on Contact's equals, and only the first matching entry is removed.
            int index = selectedContacts.indexOf(contact);
            if (index >= 0) {
                selectedContacts.remove(index);
                return true;
            }
        }
        return false;
    }

    /**
     * The live list is returned, so changes made by callers change the selection itself.
     */
    public List<Contact> getSelectedContacts() {
        return selectedContacts;
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = InviteGuestActivity.this.getSupportFragmentManager();
                if (fragmentManager != null && fragmentManager.getFragments() != null) {
                    // The fragments are notified only on arriving back at the single first entry,
                    // not on every push or pop.
                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        for (Fragment fragment : fragmentManager.getFragments()
                                ) {
                            if (fragment instanceof CallLogFragment) {
                                ((CallLogFragment) fragment).sortContacts();
                            } else if ((fragment instanceof InviteContactFragment)) {
                                ((InviteContactFragment) fragment).saveContacts();
                            }else if (fragment instanceof InviteGuestTabFragment) {
                                ((InviteGuestTabFragment) fragment).refreshAdapter();
                            }

                        }
                    }
                }

            }
        };
        return backStackListener;
    }

}
