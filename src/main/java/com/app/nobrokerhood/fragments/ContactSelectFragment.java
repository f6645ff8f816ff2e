/*
 * Shows the device contacts in a searchable list and hands the tapped contact to whichever host
 * activity is showing it. The flow runs from onCreateView into setupViews, which binds the header
 * and search bar and then runs the permission check. That check either loads contacts at once or
 * shows an explanation dialog that leads to a system prompt or to app settings. A later grant
 * reaches loadContacts through the permission result or through a "contact_permission" event,
 * which is received only between onStart and onStop. The full list kept in contacts backs both the
 * search filter and the reset when search closes.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.AddNewFlatActivity;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.app.nobrokerhood.adapters.InviteContactAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactSelectFragment extends BaseFragment implements View.OnClickListener {


    private View rootView;
    private RecyclerView contactRecyclerView;
    /**
     * Full contact list from the last load. The search filter reads it and closing search restores
     * it to the adapter. It starts empty, so searching before a load finds nothing.
     */
    private List<Contact> contacts = new ArrayList<>();
    private InviteContactAdapter contactAdapter;
    private ImageView searchButton;
    private EditText searchEditText;
    private LinearLayout allowAccessLayout;
    private TextView allowAccessText;
    /**
     * Created in setupViews before the first permission check, because loadContacts reads from it.
     */
    private Contact contactSource;

    public ContactSelectFragment() {
    }

    /**
     * Returns true and loads at once when READ_CONTACTS is granted. Otherwise it hides search,
     * shows an explanation dialog and returns false. The stored never-ask-again flag picks the
     * dialog mode: "denied" offers the app settings screen, while "permission" runs loadContacts
     * on confirm. searchButton must already be bound, since both paths touch it.
     */
    private boolean checkContactPermission() {

        //load contacts and exit if contact permission is already available
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
            return true;
        }

        //Permission is not available

        searchButton.setVisibility(View.GONE);

        //Check if read contact permission is never asked again
        if (PreferenceStore.getInstance().getBoolean(getActivity(), "permission_contacts", false)) {

            //show settings dialog fragment
            PermissionDialogFragment df = new PermissionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "denied");
            bundle.putString("bundleTitleKey", "permission_contacts");
            df.setArguments(bundle);
            df.show(getFragmentManager(), PermissionDialogFragment.class.getName());

        } else {

            //show permission dialog fragment
            PermissionDialogFragment df = new PermissionDialogFragment();
            // Confirming leads into loadContacts, which finds the permission still missing and
            // raises the system prompt.
            df.setPermissionCallback(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    loadContacts();
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "permission");
            bundle.putString("bundleTitleKey", "permission_contacts");
            df.setArguments(bundle);
            df.show(getFragmentManager(), PermissionDialogFragment.class.getName());

        }

        return false;
    }

    /**
     * Either requests READ_CONTACTS with request code 101 or, once it is granted, pulls every
     * contact from contactSource, rebuilds the list and replaces the allow-access layout with the
     * list.
     */
    private void loadContacts() {

        //check if read contact permission is denied
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            // Request for permissions
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 101);
        } else {

            //Load contacts if permission is provided
            contacts = contactSource.getAll();
            setupContactList();
            contactRecyclerView.setVisibility(View.VISIBLE);
            allowAccessLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The recycler view is looked up again on each call. An adapter is attached only when at least
     * one contact exists. With none, the search button stays hidden, so the search bar cannot be
     * opened from the header.
     */
    private void setupContactList() {
        contactRecyclerView = rootView.findViewById(R.id.contactListRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactRecyclerView.setLayoutManager(layoutManager);
        contactRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (contacts != null && contacts.size() > 0) {
            contactAdapter = new InviteContactAdapter(contacts, this);
            contactRecyclerView.setAdapter(contactAdapter);
            searchButton.setVisibility(View.VISIBLE);
        } else
            searchButton.setVisibility(View.GONE);


    }

    private void setupViews() {
        View headerView = rootView.findViewById(R.id.rl_header);
        ((TextView) headerView.findViewById(R.id.tv_title_label)).setText("Select Contact");

        headerView.findViewById(R.id.iv_menu).setOnClickListener(this);

        // The header's add icon is reused as the search button and stays hidden until contacts
        // load.
        searchButton = headerView.findViewById(R.id.add_image_view);
        searchButton.setVisibility(View.GONE);
        searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        searchButton.setOnClickListener(this);

        allowAccessLayout = rootView.findViewById(R.id.allowAccessLinearLayout);
        allowAccessText = rootView.findViewById(R.id.allowAccessTextView);
        allowAccessText.setOnClickListener(this);

        rootView.findViewById(R.id.back_search_image_view).setOnClickListener(this);

        contactSource = new Contact(getActivity());
        // Runs before searchEditText is bound; loading touches only the list, the search button
        // and the allow-access layout.
        checkContactPermission();


        searchEditText = rootView.findViewById(R.id.text_search_name_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Case-insensitive substring match on the name or the first phone number: "ra"
                // keeps "Rahul" and "98" keeps "9812345678". An empty query matches every contact,
                // so clearing the field shows the full list again. Nothing changes while the full
                // list is empty.
                try {
                    List<Contact> matchingContacts = new ArrayList<>();
                    String search = editable.toString();
                    if (contacts != null && contacts.size() > 0) {
                        for (Contact contact : contacts) {
                            if ((contact.getName() != null && contact.getName().toLowerCase().contains(search.toLowerCase())) ||
                                    (contact.getPhoneList() != null && contact.getPhoneList().size() > 0 &&
                                            contact.getPhoneList().get(0).toLowerCase().contains(search.toLowerCase()))) {
                                matchingContacts.add(contact);
                            }
                        }
                        contactAdapter.setContacts(matchingContacts);
                        contactAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A failure while filtering leaves the adapter showing its earlier list.
                    e.printStackTrace();
                }
            }
        });
    }

    // This method will toggle the visibility. You can call the same method to show and hide with flag..
    public void revealView(int viewToHideId, int minusWidth, boolean goToEnd, boolean withOverflowMenu, final boolean show) {
        // The circular reveal is anchored at the view's right edge. minusWidth > 0 removes half
        // the action-button minimum width (A - A/2), and withOverflowMenu also removes the
        // overflow button width. goToEnd moves the centre to y = 1 and doubles the radius so the
        // circle covers the whole view from the top. For example, a 400 px view with a 48 px
        // minimum width gives width 376, cx 376, cy 1 and radius 752.
        final View viewToHide = rootView.findViewById(viewToHideId);
        int width = viewToHide.getWidth();
        if (minusWidth > 0) {
            width -= (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) -
                    (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2));
        }
        if (withOverflowMenu) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = viewToHide.getHeight() / 2;
        int radius = width;

        Animator anim;
        if (goToEnd) {
            cy = 1;
            radius = width * 2;
        }
        if (show)
            anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, 0, (float) radius);
        else
            anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, (float) radius, 0);

        // The same 220 ms is used for showing and hiding.
        anim.setDuration((long) 220);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding sets GONE only after the circle has shrunk, so the view stays drawn
                // during the animation.
                if (!show) {
                    super.onAnimationEnd(animation);
                    viewToHide.setVisibility(View.GONE);
                }

            }
        });
        // Showing must make the view visible before start, or the growing circle would reveal
        // nothing.
        if (show)
            viewToHide.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * Uses the first phone number only. For a family-member host, it splits the number into
     * country code and national number and writes both back into the contact, then rejects raw
     * text under 10 characters. For an add-flat host, the rewritten contact is appended to the
     * shared items list and the tenant list is shown. Any other host gets nothing.
     */
    public void addSelectedContact(Contact contact) {
        String contactText = contact.getPhoneList().get(0);
        if (getActivity() instanceof MyFamilyMemberActivity) {
            contact.setCountryCode(AppUtils.getInstance().parsePhoneNumber(contactText).getCountryCode() + "");
            contact.getPhoneList().set(0, AppUtils.getInstance().parsePhoneNumber(contactText).getNationalNumber() + "");
            // The check runs on the raw text after parsing, so "+91 98765" (9 characters) is
            // rejected with the contact already rewritten.
            if (contactText.length() < 10) {
                AppUtils.getInstance().showToast(getString(R.string.invalid_phone_number), getActivity());
                return;
            }
            Fragment fragment = new AddFamilyContactFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleItem", contact);
            fragment.setArguments(bundle);
            ((MyFamilyMemberActivity) getActivity()).showFragment(fragment);
        } else if (getActivity() instanceof AddNewFlatActivity) {
            // The shared list is created on first use; this method only ever appends to it.
            if (DoorAppController.getInstance().items == null) {
                DoorAppController.getInstance().items = new ArrayList<>();
            }
            contact.setCountryCode(AppUtils.getInstance().parsePhoneNumber(contactText).getCountryCode() + "");
            contact.getPhoneList().set(0, AppUtils.getInstance().parsePhoneNumber(contactText).getNationalNumber() + "");
            DoorAppController.getInstance().items.add(contact);
            AddTenantListFragment fragment = new AddTenantListFragment();
            ((AddNewFlatActivity) getActivity()).showFragment(fragment);


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_menu:
                getActivity().onBackPressed();
                break;
            case R.id.add_image_view:
                // Below Lollipop the circular reveal API does not exist, so the search bar is
                // simply made visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(R.id.relativeLayout, 1, true, false, true);
                } else {
                    rootView.findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                }
                searchEditText.requestFocus();
                AppUtils.hideKeyboard(getActivity());
                break;
            case R.id.back_search_image_view:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(R.id.relativeLayout, 1, true, false, false);
                } else {
                    rootView.findViewById(R.id.relativeLayout).setVisibility(View.GONE);
                }
                // Closing search puts the full list back into the adapter.
                contactAdapter.setContacts(contacts);
                contactAdapter.notifyDataSetChanged();
                break;
            case R.id.allowAccessTextView:
                // Tapping the allow-access text reruns the whole permission flow.
                checkContactPermission();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_family_add_from_contact, viewGroup, false);
        // Setup failures are only printed, so a view is still returned.
        try {
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyEvent myEvent) {
        // Lets other screens ask for the permission check again; delivered on the main thread.
        if (myEvent != null && myEvent.getKey() != null && myEvent.getKey().equalsIgnoreCase("contact_permission")) {
            checkContactPermission();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || permissions.length == 0) {
            return;
        }

        //Permission is denied
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
            //User dismisses the permission dialog
            Logger.error("PERM denied", permissions[0]);
        }
        //Permission is allowed, load contact
        else if (ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Logger.error("PERM allowed", permissions[0]);
            loadContacts();
        }
        //Permission is denied forever
        else {
            Logger.error("PERM set to never ask again", permissions[0]);
            PreferenceStore.getInstance().put(getActivity(), "permission_contacts", Boolean.TRUE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
