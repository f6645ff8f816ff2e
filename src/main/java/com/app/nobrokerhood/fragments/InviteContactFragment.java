/*
 * Runs the "invite by contact" tab inside InviteGuestTabFragment, listing device contacts once the
 * READ_CONTACTS permission is available. When the tab becomes visible and no contacts are loaded,
 * requestContactsPermission checks the permission. It either loads contacts or shows a
 * PermissionDialogFragment, and the host's shouldAnimateSearch flag decides whether that prompt
 * runs at all. Loading fills contacts from Contact.getAll and binds them to an
 * InviteContactAdapter. A "permission_contacts" preference records a denial with no rationale, and
 * later prompts then use the "denied" dialog. The badge on the host's second tab is driven through
 * setBadgeCount.
 */
package com.app.nobrokerhood.fragments;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.InviteContactAdapter;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteContactFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private List<Contact> contacts = new ArrayList<Contact>();

    /**
     * Set in onCreateView by searching the fragment manager for the host tab fragment. It is null
     * before then, yet most methods here dereference it.
     */
    public InviteGuestTabFragment hostFragment;

    private InviteContactAdapter contactsAdapter;

    private RecyclerView contactRecyclerView;

    private LinearLayout emptyStateLayout;

    private TextView allowAccessTextView;

    /**
     * Used as the loader for the device contact list and created in onCreateView from the
     * activity.
     */
    private Contact contact;

    private int badgeCount;

    /**
     * Mirrors the last value given to setUserVisibleHint, so a prompt only appears while this tab
     * is on screen.
     */
    private boolean isVisibleToUser = false;

    private boolean isPermissionGranted(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                permission);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if the permission is already held and the contacts actually loaded. It
     * does nothing unless the tab is visible and the host's shouldAnimateSearch is true.
     */
    private boolean requestContactsPermission() {
        if (isVisibleToUser && hostFragment.shouldAnimateSearch) {
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (isPermissionGranted) {
                return loadContactsIfReady();
            } else {
                // The flag is true after a denial with no rationale. In that case the "denied"
                // dialog is shown with no callback. Otherwise the "permission" dialog is shown and
                // tries to load again once confirmed.
                if (PreferenceStore.getInstance().getBoolean(getActivity(), "permission_contacts", false)) {
                    PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                    Bundle bundle = new Bundle();

                    bundle.putString("bundle_key", "denied");
                    bundle.putString("bundleTitleKey", "permission_contacts");
                    permissionDialogFragment.setArguments(bundle);
                    permissionDialogFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                } else {
                    PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                    permissionDialogFragment.setPermissionCallback(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            loadContactsIfReady();
                        }
                    });
                    Bundle bundle = new Bundle();

                    bundle.putString("bundle_key", "permission");
                    bundle.putString("bundleTitleKey", "permission_contacts");

                    permissionDialogFragment.setArguments(bundle);
                    permissionDialogFragment.show(getActivity().getSupportFragmentManager(), PermissionDialogFragment.class.getName());
                }
                // Clearing the flag means later calls return false without a new dialog until the
                // allow-access button sets it true again.
                hostFragment.shouldAnimateSearch = false;

                return false;
            }
        }
        return false;
    }

    /**
     * Replaces the list with a fresh read of all contacts and rebuilds the RecyclerView. If the
     * result is empty, the empty-state layout is shown again. Any failure is only logged.
     */
    private void loadContacts() {
        try {

            contacts = contact.getAll();
            setupRecyclerView();
            contactRecyclerView.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
            hostFragment.setFrequentVisitorVisible(true);

            if (contacts == null || contacts.size() == 0) {
                emptyStateLayout.setVisibility(View.VISIBLE);
            }

            if (contactsAdapter != null) {
                contactsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    private void setupRecyclerView() {
        contactRecyclerView = rootView.findViewById(R.id.contactListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactRecyclerView.setLayoutManager(layoutManager);
        contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // When getAll returns null, the RecyclerView gets no adapter and contactsAdapter keeps any
        // earlier value.
        if (contacts != null) {
            contactsAdapter = new InviteContactAdapter(contacts, this);
            contactRecyclerView.setAdapter(contactsAdapter);
        }
    }

    /**
     * The activity is cast to ScreenshotFeedbackActivity for both the permission check and the
     * request, so the host must be of that type. Request code 101 is used when permission is
     * missing.
     */
    private boolean loadContactsIfReady() {
        if (AppUtils.getInstance().lacksContactsPermission((ScreenshotFeedbackActivity) getActivity())) {
            AppUtils.getInstance().requestContactsPermission((ScreenshotFeedbackActivity) getActivity(), 101);
            return false;
        }
        loadContacts();
        return true;
    }

    public InviteContactAdapter getContactsAdapter() {
        return this.contactsAdapter;
    }

    public List<Contact> getContacts() {
        return this.contacts;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    /**
     * Puts the selected contacts at the top of the list and redraws. It does nothing when the list
     * is empty or no adapter exists.
     */
    public void saveContacts() {
        if (contacts != null && contacts.size() > 0) {
            if (contactsAdapter != null) {
                AppUtils.moveSelectedContactsToTop(contacts);
                contactsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        updateTabBadge();
    }

    /**
     * Updates the badge on tab index 1. 0 hides it, 7 shows "7", and anything above 99, such as
     * 150, shows "99+". A missing tab or view throws, and the error is only logged.
     */
    public void updateTabBadge() {
        try {
            View customTabView = hostFragment.tabLayout.getTabAt(1).getCustomView();
            View view = customTabView.findViewById(R.id.badgeCotainer);
            TextView textView = (TextView) customTabView.findViewById(R.id.badge);
            if (badgeCount == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                if (badgeCount > 99) {

                    textView.setText(99 + "+");
                } else {
                    textView.setText("" + badgeCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("Tomas", "updateTabText: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.allowAccessTextView:
                // The flag is set before the call because requestContactsPermission does nothing
                // while it is false.
                hostFragment.shouldAnimateSearch = true;
                requestContactsPermission();
                break;
            case R.id.inviteByNumberTextView:
                // Switches the host to tab 0.
                hostFragment.tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_contact, container, false);

        emptyStateLayout = rootView.findViewById(R.id.allowAccessLinearLayout);

        allowAccessTextView = rootView.findViewById(R.id.allowAccessTextView);
        allowAccessTextView.setOnClickListener(this);

        rootView.findViewById(R.id.inviteByNumberTextView).setOnClickListener(this);

        // If more than one InviteGuestTabFragment is present, the last one in the list becomes the
        // host.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof InviteGuestTabFragment) {
                hostFragment = (InviteGuestTabFragment) fragment;
            }
        }

        contact = new Contact(getActivity());

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean contactLoad = false;
        for (String permission : permissions) {
            if (permission.equals(android.Manifest.permission.READ_CONTACTS)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        permission)) {
                    Logger.error("denied", permission);
                } else if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {

                    Logger.error("allowed", permission);
                    contactLoad = true;
                } else {
                    PreferenceStore.getInstance().putValue(getActivity(), "permission_contacts", true);
                }
            }
        }
        if (contactLoad) {
            loadContactsIfReady();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        if (hostFragment != null && hostFragment instanceof InviteGuestTabFragment && isVisibleToUser) {
            AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteByContact", new HashMap<>());
            hostFragment.setCurrentTab(1);
            if(isPermissionGranted(android.Manifest.permission.READ_CONTACTS)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hostFragment.animateSearchReveal(R.id.searchRelativeLayout, 1, false, true, true);
                } else {
                    hostFragment.getView().findViewById(R.id.searchRelativeLayout).setVisibility(View.VISIBLE);
                }
            }
        }

        // Loading or prompting only happens when nothing has been loaded yet, so coming back to a
        // filled tab does not prompt again.
        if (isVisibleToUser && (contacts == null || contacts.size() == 0)) {
            requestContactsPermission();
        }
    }
}
