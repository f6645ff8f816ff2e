/*
 * Reads the device call log into Contact entries shown in a recycler list inside a tab of
 * InviteGuestTabFragment. Until READ_CALL_LOG is granted, an allow-access panel is shown instead
 * of the list. The host tab fragment is found by scanning the fragment manager in onCreateView and
 * again in setUserVisibleHint. Its shouldRefreshList flag decides whether the log loads when the
 * tab becomes visible with an empty list. The contacts list is handed to the adapter and exposed
 * by getContacts, so loading, sorting and dismiss handling all work on that one list.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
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

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.adapters.InviteContactAdapter;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    private static final String TAG = CallLogFragment.class.getName();
    private RecyclerView recyclerView;
    /**
     * Set to the last InviteGuestTabFragment found in a fragment-manager scan, and stays null if
     * none is found.
     */
    public InviteGuestTabFragment hostFragment;
    /**
     * Never cleared here, so a repeated load only appends numbers that are not already present.
     */
    private List<Contact> contacts = new ArrayList<>();
    private TextView allowAccessTextView, inviteByNumberTextView;
    private View rootView;
    private InviteContactAdapter adapter;
    /**
     * Count shown on the badge of the third tab, the one at index 2.
     */
    private int badgeCount;
    private LinearLayout allowAccessLayout;
    /**
     * Remembered by showNameDialog so that onDismiss knows which contact the name dialog was
     * about.
     */
    private Contact selectedContact;

    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(getActivity(), perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Works out the call type, display name, single-number phone list, id and age label for every
     * call-log row. It does not notify the adapter, so callers run setupRecyclerView afterwards to
     * show the result.
     */
    private void loadCallLog() {

        StringBuffer sb = new StringBuffer();

        // Without the permission it shows the panel and clears the host's refresh flag, so
        // setUserVisibleHint does not retry until the user taps allow access.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            allowAccessLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            hostFragment.shouldRefreshList = false;
            return;
        } else {
            allowAccessLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        Cursor managedCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, null, null, CallLog.Calls.DATE + " DESC");
        // A null cursor leaves the list visible but unchanged.
        if (managedCursor == null) {
            return;
        }
        // getColumnIndex gives -1 for a missing column; only the account column is guarded, so
        // simId then stays 0.
        int subId = managedCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        sb.append("Call Log :");
        while (managedCursor.moveToNext()) {
            int simId = 0;
            if (subId >= 0)
                simId = managedCursor.getInt(subId);
            String subName = managedCursor.getString(name);
            String phNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);
            // DATE holds epoch milliseconds.
            Date callDayTime = new Date(Long.valueOf(callDate));
            Date today = new Date();

            // Each unit truncates the same elapsed time; for 90 minutes elapsed: seconds 5400,
            // minutes 90, hours 1, days 0.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(today.getTime() - callDayTime.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(today.getTime() - callDayTime.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(today.getTime() - callDayTime.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(today.getTime() - callDayTime.getTime());
            String callDuration = managedCursor.getString(duration);
            String dir = null;
            // Any type other than outgoing, incoming or missed leaves dir null, and no call type
            // is set.
            int dircode = Integer.parseInt(callType);
            switch (dircode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir = "outgoing";
                    break;

                case CallLog.Calls.INCOMING_TYPE:
                    dir = "incoming";
                    break;

                case CallLog.Calls.MISSED_TYPE:
                    dir = "missed";
                    break;
            }

            Contact nobrokerHoodContact = new Contact();


            if (dir != null)
                nobrokerHoodContact.setCallType(dir);
            // Without a cached name, the number becomes the name with hyphens, dots, carets,
            // colons, commas, parentheses and spaces removed, e.g. "(080) 123-45" becomes
            // "08012345".
            if (subName != null) {
                nobrokerHoodContact.setName(subName);
            } else {
                nobrokerHoodContact.setName(phNumber.replaceAll("[-.^:,() ]", ""));
            }
            ArrayList<String> phones = new ArrayList<String>() {{
                add(phNumber);
            }};
            nobrokerHoodContact.setPhoneList(phones);
            // The id carries the phone account id read above, or 0.
            nobrokerHoodContact.setId(simId);

            // Rows come newest first, so for a repeated number only the most recent call's contact
            // is kept.
            if (!AppUtils.containsMatchingPhone(contacts, nobrokerHoodContact)) {
                contacts.add(nobrokerHoodContact);
            }

            // Up to 60 s gives "Nsec", up to 59 min "Nmin", up to 24 h "Nhrs", otherwise days;
            // e.g. 26 hours gives hours 26, which is past 24, so days 1 and "1days".
            if (seconds <= 60) {
                nobrokerHoodContact.setTimeAgo(Long.toString(seconds) + "sec");
            } else if (minutes <= 59) {
                nobrokerHoodContact.setTimeAgo(Long.toString(minutes) + "min");
            } else if (hours <= 24) {
                nobrokerHoodContact.setTimeAgo(Long.toString(hours) + "hrs");
            } else {
                nobrokerHoodContact.setTimeAgo(Long.toString(days) + "days");
            }
            Logger.error(TAG, "Call Log Size " + contacts.size());

        }
        managedCursor.close();
        // An empty result shows the allow-access panel again, although the list is not hidden.
        hostFragment.setFrequentVisitorVisible(true);
        if (contacts == null || contacts.size() == 0) {
            allowAccessLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a new adapter over the same contacts list on each call, so running it after
     * loadCallLog displays what was loaded.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.callLogRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new InviteContactAdapter(contacts, this);
        recyclerView.setAdapter(adapter);
    }

    public InviteContactAdapter getAdapter() {
        return adapter;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Reorders the list in place so selected contacts come first; does nothing before the adapter
     * exists or while the list is empty.
     */
    public void sortContacts() {
        if (contacts != null && contacts.size() > 0 && adapter != null) {
            AppUtils.moveSelectedContactsToTop(contacts);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog receives the contact under "bundleItem".
     */
    public void showNameDialog(Contact contact) {
        selectedContact = contact;
        AddGuestNameFragment dialogFrament = new AddGuestNameFragment();
        Bundle args = new Bundle();
        args.putParcelable("bundleItem", contact);
        dialogFrament.setArguments(args);
        dialogFrament.show(getFragmentManager(), "AddLogNameFragmentDialog");
    }


    /**
     * Stores the count and redraws the badge at once.
     */
    public void setBadgeCount(int count) {
        this.badgeCount = count;
        updateBadge();
    }

    /**
     * Reads the custom view of tab index 2, the same index that setUserVisibleHint passes to
     * setCurrentTab. A zero count hides the container; any other value is shown as text.
     */
    public void updateBadge() {
        View tabView = hostFragment.tabLayout.getTabAt(2).getCustomView();
        View badgeContainer = tabView.findViewById(R.id.badgeCotainer);
        TextView badge = (TextView) tabView.findViewById(R.id.badge);

        if (badgeCount == 0) {
            badgeContainer.setVisibility(View.GONE);
        } else {
            badgeContainer.setVisibility(View.VISIBLE);
            badge.setText(badgeCount + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allowAccessTextView:
                // Sets the refresh flag before loading, because loadCallLog clears it when
                // permission is still missing. Without the permission it is asked for; the answer
                // comes back through the activity (code 103) to onRequestPermissionsResult, which
                // loads the log.
                hostFragment.shouldRefreshList = true;
                if (hasPermission(Manifest.permission.READ_CALL_LOG)) {
                    loadCallLog();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALL_LOG}, 103);
                }
                break;
            case R.id.inviteByNumberTextView:
                // Switches to the first tab.
                hostFragment.tabLayout.getTabAt(0).select();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation sits outside the try, so a failure there propagates. Lookup failures are
        // logged, and the partly set-up view is still returned.
        rootView = inflater.inflate(R.layout.fragment_call_log, container, false);
        try {
            allowAccessTextView = (TextView) rootView.findViewById(R.id.allowAccessTextView);
            allowAccessTextView.setOnClickListener(this);
            allowAccessLayout = (LinearLayout) rootView.findViewById(R.id.allowAccessLinearLayout);
            inviteByNumberTextView = (TextView) rootView.findViewById(R.id.inviteByNumberTextView);
            inviteByNumberTextView.setOnClickListener(this);
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof InviteGuestTabFragment) {
                    hostFragment = (InviteGuestTabFragment) fragment;
                }
            }
            setupRecyclerView();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return rootView;
    }

    /**
     * Undoes an invite when the contact's name is still only digits and '+', which is the number
     * fallback from loadCallLog. Any exception, including a null selectedContact, is caught and
     * printed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // E.g. "+919800000000" matches and the contact is deselected and removed; "Guest" does
            // not and is kept.
            if (selectedContact.getName().matches("[+0-9]+")) {
                selectedContact.setSelected(false);
                ((InviteGuestActivity) getActivity()).removeContact(selectedContact);
                // setBadgeCount already redraws the badge, so the next line redraws it a second
                // time.
                setBadgeCount(badgeCount - 1);
                updateBadge();
                hostFragment.updateAddButtonText();
            }
            // Runs in both cases so the list redraws selection state.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the request code and the grant results; loadCallLog checks the permission again and
     * shows the panel if it was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadCallLog();
        setupRecyclerView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finds the host again through the activity's support fragment manager, which may differ from
     * the manager used in onCreateView. When the tab becomes visible it logs an analytics event,
     * marks tab 2 current and, with permission, reveals the search bar, animated from Lollipop on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null) {
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof InviteGuestTabFragment) {
                    hostFragment = (InviteGuestTabFragment) fragment;
                }
            }
            getParentFragment();
            // The instanceof test also skips this block when no host was found.
            if (hostFragment instanceof InviteGuestTabFragment) {
                if (isVisibleToUser) {
                    AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "InviteByCallLogs", new HashMap<>());
                    hostFragment.setCurrentTab(2);
                    if (hasPermission("android.permission.READ_CALL_LOG")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            hostFragment.animateSearchReveal(R.id.searchRelativeLayout, 1, false, true, true);
                        }
                        else {
                            hostFragment.getView().findViewById(R.id.searchRelativeLayout).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            if (isVisibleToUser) {
                // Loads only when nothing is loaded yet and the host's refresh flag is set.
                if (contacts.size() == 0) {
                    if (hostFragment.shouldRefreshList) {
                        loadCallLog();
                        setupRecyclerView();
                    }
                }
            }
        }
    }
}
