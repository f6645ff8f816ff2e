/*
 * Builds the add-guest screen: a toolbar, a horizontal strip of frequent visitors loaded from the
 * server, and a two-tab pager where a guest is typed in by number or picked from the phone's
 * contacts. onCreateView wires everything in order: it finds the layouts, fills the frequent strip
 * from the app-wide cache, sets up the toolbar and search, creates the tabs and pages, and then
 * requests fresh visitors. The search box filters the contact page's adapter in place, and the
 * reveal animation hides or shows the frequent strip along with the search bar. The add button
 * reads the number page's fields, hands a Contact to the hosting InviteGuestActivity, and moves on
 * once that activity holds at least one selected contact.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.InviteGuestActivity;
import com.app.nobrokerhood.adapters.FrequentVisitorAdapter;
import com.app.nobrokerhood.adapters.ResidentPagerAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.ApartmentList;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteGuestTabFragment extends BaseFragment implements View.OnClickListener {
    public TabLayout tabLayout;
    /**
     * Frequent visitors shown in the horizontal strip; replaced by a new list after each
     * successful load and also published to DoorAppController so a later screen can reuse it.
     */
    public List<Contact> contacts = new ArrayList<>();
    public boolean shouldAnimateSearch = true;
    public boolean shouldRefreshList = true;
    private TextView inviteTextView;
    private RelativeLayout frequentVisitorLayout;
    private LinearLayout frequentVisitorRootLayout;
    private RecyclerView frequentVisitorRecyclerView;
    private FrequentVisitorAdapter contactAdapter;
    private final String logTag = InviteGuestTabFragment.class.getName();
    private View rootView;
    private EditText searchEditText;
    /**
     * Extra letter spacing, in ems, given to both tab labels on API 21 and above.
     */
    private float letterSpacing = 0.03f;
    /**
     * Page 0 of the pager; the add button reads its name, phone and country code fields.
     */
    private AddContactFragment numberFragment;
    /**
     * Page 1 of the pager; the search box filters its adapter.
     */
    private InviteContactFragment contactFragment;
    ViewPager viewPager;

    /**
     * Must run after rootView is inflated and after contactFragment exists when text is typed,
     * since the watcher reads it on each edit.
     */
    private void setupSearchListener() {
        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Surrounding spaces are dropped, so a query of only spaces counts as empty
                    // and restores the full list.
                    String filterString = s.toString().trim();
                    List<Contact> filteredList = new ArrayList<>();
                    List<String> filteredNumbersList = new ArrayList<>();
                    if (filterString.length() > 0) {
                        // Filters the contact page's full list, not the adapter's current list, so
                        // each keystroke starts again from every contact.
                        List<Contact> contacts = contactFragment.getContacts();
                        for (Contact model : contacts) {
                            // A contact matches when its name or its first phone number contains
                            // the query, case-insensitively; e.g. "ra" matches "Ravi" and "987"
                            // matches a first number of "9876543210". Numbers after the first are
                            // not searched.
                            if (((model.getName() != null && model.getName().toLowerCase().contains(filterString.toLowerCase())) || (model.getPhoneList() != null && model.getPhoneList().size() > 0 && model.getPhoneList().get(0).toLowerCase().contains(filterString.toLowerCase())))) {
                                filteredList.add(model);
                            }
                        }
                        // The filtered list is pushed into the adapter and the full list stays
                        // untouched in contactFragment, so clearing the query can restore it.
                        contactFragment.getContactsAdapter().setContacts(filteredList);
                        contactFragment.getContactsAdapter().notifyDataSetChanged();
                    } else {
                        if (contactFragment != null && contactFragment.getContactsAdapter() != null) {
                            contactFragment.getContactsAdapter().setContacts(contactFragment.getContacts());
                            contactFragment.getContactsAdapter().notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while filtering is printed and the adapter keeps whatever list
                    // it last had.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both tab labels are first reset to the regular grey style, then only the label at the
     * selected position is recoloured, so the previously selected tab loses its highlight.
     */
    private void updateTabTextStyles(int position) {
        TextView entryTabTextView = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(android.R.id.text1);
        entryTabTextView.setTextAppearance(getActivity(), R.style.roboto_regular_default);
        entryTabTextView.setTextColor(getResources().getColor(R.color.color_A6A6A6));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            entryTabTextView.setLetterSpacing(letterSpacing);
        }

        TextView entryExitTabTextView = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(android.R.id.text1);
        entryExitTabTextView.setTextAppearance(getActivity(), R.style.roboto_regular_default);
        entryExitTabTextView.setTextColor(getResources().getColor(R.color.color_A6A6A6));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            entryExitTabTextView.setLetterSpacing(letterSpacing);
        }
        // Position 0 keeps the regular typeface and only darkens the colour; position 1 also
        // switches to the medium typeface. Any other position leaves both labels grey.
        if (position == 0) {
            entryTabTextView.setTextAppearance(getActivity(), R.style.roboto_regular_default);
            entryTabTextView.setTextColor(getResources().getColor(R.color.text_color));
        } else if (position == 1) {
            entryExitTabTextView.setTextAppearance(getActivity(), R.style.roboto_medium_default);
            entryExitTabTextView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests up to the server's frequent visitors for the current apartment and fills the
     * horizontal strip; frequentVisitorRecyclerView and frequentVisitorLayout must already be set,
     * because the callback uses them.
     */
    private void loadFrequentVisitors() {
        try {
            ResponseCallback<ApartmentList> responseCallback = new ResponseCallback<ApartmentList>() {
                @Override
                public void onSuccess(ApartmentList response) {
                    // A status of 1 means success; any other status shows the placeholder and the
                    // server's message.
                    if (response.getSts() == 1) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            // A fresh list is built, so the list the old adapter holds is left as
                            // it was.
                            contacts = new ArrayList<>();
                            for (Apartment apartment : response.getData()) {
                                Contact contact = new Contact();
                                contact.setName(apartment.getName());
                                ArrayList<String> strings = new ArrayList<>();
                                strings.add(apartment.getPhone());
                                contact.setPhoneList(strings);
                                // Entries with a null or empty name are left out and reported
                                // through Logger, so the strip can hold fewer items than the
                                // response.
                                if (contact.getName() != null && contact.getName().length() > 0) {
                                    contacts.add(contact);
                                } else {
                                    Logger.logException(new Exception("frequent visitor name is null for : "+PreferenceStore.getInstance().getString(getActivity(), "user_email", "")));
                                }
                            }
                            // A new adapter is created rather than updating the old one, because
                            // contacts now points to a different list.
                            contactAdapter = new FrequentVisitorAdapter(contacts, InviteGuestTabFragment.this);
                            frequentVisitorRecyclerView.setAdapter(contactAdapter);
                            contactAdapter.notifyDataSetChanged();
                            frequentVisitorRecyclerView.setVisibility(View.VISIBLE);
                            frequentVisitorLayout.setVisibility(View.GONE);
                            // Cached app-wide so setupFrequentVisitorList can show these visitors
                            // before the next request returns.
                            DoorAppController.getInstance().contacts = contacts;
                        } else {
                            // A successful response with no visitors shows the placeholder in
                            // place of the strip.
                            frequentVisitorRecyclerView.setVisibility(View.GONE);
                            frequentVisitorLayout.setVisibility(View.VISIBLE);
                        }
                        Logger.error(logTag, String.valueOf(response.getData()));
                    } else {
                        frequentVisitorLayout.setVisibility(View.VISIBLE);
                        frequentVisitorRecyclerView.setVisibility(View.GONE);
                        AppUtils.getInstance().showGreenToast(response.getMsg(), getActivity());
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On a network or server error the placeholder is shown and the strip hidden.
                    frequentVisitorLayout.setVisibility(View.VISIBLE);
                    frequentVisitorRecyclerView.setVisibility(View.GONE);
                }
            };
            // Without a current apartment or its id no request is sent and the strip keeps
            // whatever setupFrequentVisitorList gave it.
            if (DoorAppController.getInstance().getApartment() == null) {
                return;
            }
            if (DoorAppController.getInstance().getApartment().getId() == null) {
                return;
            }
            // The query string is built by appending a count and the apartment id directly to the
            // base URL.
            String url = ApiUrls.FREQUENT_VISITOR_URL+"5&apartmentId="+DoorAppController.getInstance().getApartment().getId();
            ApiRequest<ApartmentList> getFrequentVisitorsRequest = new ApiRequest<>(url, null,
                    Request.Method.GET, responseCallback, ApartmentList.class);
            if (contacts != null && contacts.size() > 0) {
                getFrequentVisitorsRequest.execute();
            } else {
                getFrequentVisitorsRequest.execute();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The title starts with a default and is replaced by the "title" argument when the caller
     * passes one; the subtitle and the invite-by label follow whether the current society is
     * commercial.
     */
    private void setupToolbar() {
        View toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        TextView titleTextView = (TextView) toolbarLayout.findViewById(R.id.title_text_view);
        titleTextView.setText("Invite Guest - Add");
        TextView subTitleTextView = (TextView) toolbarLayout.findViewById(R.id.sub_title_text_view);
        subTitleTextView.setText("Add Guest");

        ImageView back = (ImageView) toolbarLayout.findViewById(R.id.back_image_view_tool_bar);
        back.setOnClickListener(this);
        TextView inviteBy = (TextView) rootView.findViewById(R.id.invite_by);
        Bundle bundle = getArguments();
        String title = "Invite Guest - Add";
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }

        inviteBy.setText(AppUtils.isCurrentSocietyCommercial() ? R.string.invite_visitor_by : R.string.invite_guest_by);
        subTitleTextView.setText(AppUtils.isCurrentSocietyCommercial() ? "Add Visitor" : "Add Guest");
        // Set last so the argument or default title replaces the text set at the top.
        titleTextView.setText(title);
    }

    /**
     * Shows cached visitors at once when DoorAppController holds a non-empty list; otherwise the
     * adapter starts on this fragment's own, initially empty, list until loadFrequentVisitors
     * replaces it.
     */
    private void setupFrequentVisitorList() {
        frequentVisitorRecyclerView = (RecyclerView) rootView.findViewById(R.id.contacts_recycler_view);
        frequentVisitorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (DoorAppController.getInstance().contacts != null && DoorAppController.getInstance().contacts.size() > 0) {
            contacts = DoorAppController.getInstance().contacts;
        }
        contactAdapter = new FrequentVisitorAdapter(contacts, this);
        frequentVisitorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        frequentVisitorRecyclerView.setAdapter(contactAdapter);
        frequentVisitorRecyclerView.scrollToPosition(0);
        frequentVisitorRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Wires the search open and close icons; each lookup is null-checked, so a layout without one
     * of them still works.
     */
    private void setupSearchButtons() {
        try {
            ImageView backSearchImageView = (ImageView) rootView.findViewById(R.id.back_search_image_view);
            if (backSearchImageView != null) {
                backSearchImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // On API 21 and above both views are closed with a reverse circular
                            // reveal, which also shows the frequent strip again; below that only
                            // the search bar is hidden and the strip's visibility is not touched.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                animateSearchReveal(R.id.searchRelativeLayout, 1, false, true, false);
                                animateSearchReveal(R.id.searchRecyclerView, 1, true, true, false);
                            } else {
                                rootView.findViewById(R.id.searchRelativeLayout).setVisibility(View.GONE);
                            }
                            AppUtils.getInstance().hideKeyboardIfFocused(getActivity());
                            // Clearing the text fires afterTextChanged with an empty query, which
                            // restores the full contact list.
                            searchEditText.setText("");
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
            ImageView searchImageView = (ImageView) rootView.findViewById(R.id.searchImageView);
            if (searchImageView != null) {
                searchImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View searchImageViewView) {
                        try {
                            AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "SearchGuest", new HashMap<String, String>());
                            // Focus is requested before the reveal so the keyboard opened below
                            // attaches to the search box.
                            searchEditText.requestFocus();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                animateSearchReveal(R.id.searchRelativeLayout, 1, false, true, true);
                            } else {
                                rootView.findViewById(R.id.searchRelativeLayout).setVisibility(View.VISIBLE);
                            }
                            AppUtils.showKeyboard(getActivity(), searchEditText);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs a circular reveal on the view with the given id and needs API 21 or above, which both
     * callers check. show true reveals the view and hides the frequent strip; show false collapses
     * the view to GONE and shows the strip again.
     */
    public void animateSearchReveal(final int searchViewId, int originOffsetRightInActionBarSizes,
                                    boolean revealFromTopLeft, boolean reverseAnimation, final boolean show) {
        setFrequentVisitorVisible(show);
        final View v = rootView.findViewById(searchViewId);
        // Showing a view that is already visible is skipped, though the frequent strip has already
        // been hidden by the line above.
        if (v.getVisibility() == View.VISIBLE) {
            if (show) {
                return;
            }
        }
        int cx = v.getWidth();
        // Only whether the offset is positive matters. The centre moves left by the button width
        // minus half of it; e.g. a view 1000 px wide and a 96 px minimum button width give cx =
        // 1000 - (96 - 48) = 952.
        if (originOffsetRightInActionBarSizes > 0) {
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
                    - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        }
        // Moves the centre further left by the overflow button's minimum width.
        if (reverseAnimation) {
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cy = v.getHeight() / 2;
        // By default the circle grows from the vertical middle with a radius equal to cx.
        int radius = cx;
        // From the top edge the radius is doubled so the circle still covers the lower part of the
        // view; with cx 952 the radius becomes 1904.
        if (revealFromTopLeft) {
            cy = 1;
            radius = cx * 2;
        }
        Animator anim;
        if (show) {
            anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, (float) radius);
        } else {
            anim = ViewAnimationUtils
                    .createCircularReveal(v, cx, cy, (float) radius, 0);
        }
        anim.setDuration(220);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a closing reveal sets the view to GONE, and only once the animation ends,
                // so the view stays drawn while it shrinks.
                if (!show) {
                    super.onAnimationEnd(animation);
                    v.setVisibility(View.GONE);
                }
            }
        });

        // An opening reveal must make the view visible before starting, or the animation would
        // play on a hidden view.
        if (show) {
            v.setVisibility(View.VISIBLE);
        }
        anim.start();
    }

    /**
     * Enables or disables the add button and swaps its background; nothing happens before
     * onCreateView has found inviteTextView.
     */
    public void setAddButtonEnabled(boolean setEnabled) {
        try {
            if (setEnabled) {
                if (inviteTextView != null) {
                    inviteTextView.setClickable(true);
                    inviteTextView.setEnabled(true);
                    inviteTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_button));
                }
            } else {
                if (inviteTextView != null) {
                    inviteTextView.setClickable(false);
                    inviteTextView.setEnabled(false);
                    // The disabled drawable is only loaded while the fragment is attached to an
                    // activity.
                    if (getActivity() != null) {
                        inviteTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.disable_cell));
                    }
                }
            }
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }

    /**
     * Redraws the frequent strip after a visitor's selection changes elsewhere; does nothing
     * before the adapter exists.
     */
    public void refreshAdapter() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's back icon is registered here; it passes the press to the activity's
        // back handling.
        if (v.getId() == R.id.back_image_view_tool_bar) {
            getActivity().onBackPressed();
        }
    }

    // true hides the frequent visitor section, false shows it
    public void setFrequentVisitorVisible(boolean setInvisible) {
        // Hides or shows only the outer frequent visitor layout; the inner strip and placeholder
        // keep their own visibility.
        if (setInvisible) {
            frequentVisitorRootLayout.setVisibility(View.GONE);
        } else {
            frequentVisitorRootLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentTab(int no) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything after inflation sits in one try block, so a failure in any step is logged and
        // the partly wired view is still returned.
        rootView = inflater.inflate(R.layout.fragment_invite_guest_tab, container, false);
        try {
            frequentVisitorLayout = (RelativeLayout) rootView.findViewById(R.id.frequentVisitorLinearLayout);
            frequentVisitorRootLayout = (LinearLayout) rootView.findViewById(R.id.frequentVisitorRootLayout);
            // Runs before loadFrequentVisitors at the end, because the request callback needs the
            // recycler view it creates.
            setupFrequentVisitorList();
            setupToolbar();
            setupSearchButtons();
            setupSearchListener();
            RecyclerView searchRecyclerView = (RecyclerView) rootView.findViewById(R.id.searchRecyclerView);
            inviteTextView = (TextView) rootView.findViewById(R.id.invite_text_view);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            TextView placeHolderTextView = (TextView) rootView.findViewById(R.id.place_holder_frequent_text_view);
            TabLayout.Tab tab1 = tabLayout.newTab();
            TabLayout.Tab tab2 = tabLayout.newTab();

            TabLayout.Tab tab3 = tabLayout.newTab();
            tab1.setCustomView(R.layout.badged_tab);
            tab2.setCustomView(R.layout.badged_tab);
            tab3.setCustomView(R.layout.badged_tab);

            // Two tabs are added, "Number" at position 0 and "Contact" at position 1, matching the
            // order of the two pages below.
            tab1.setText("Number");
            tabLayout.addTab(tab1);
            tab2.setText("Contact");
            tabLayout.addTab(tab2);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


            List<BaseFragment> fragments = new ArrayList<>();
            numberFragment = new AddContactFragment();
            contactFragment = new InviteContactFragment();
            fragments.add(numberFragment);
            fragments.add(contactFragment);

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            // A limit above the page count keeps both pages alive, so the add button and the
            // search watcher can reach their views on either tab.
            viewPager.setOffscreenPageLimit(3);
            ResidentPagerAdapter taskFragmentPagerAdapter = new ResidentPagerAdapter(getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
            viewPager.setAdapter(taskFragmentPagerAdapter);
            // Swiping the pager selects the matching tab, and the tab listener below moves the
            // pager, keeping the two in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // The Number tab is shown first, so the search icon starts hidden.
            setSearchIconVisible(false);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    // The Number tab shows the frequent strip and hides search.
                    if (tab.getPosition() == 0) {
                        setFrequentVisitorVisible(false);
                        setSearchIconVisible(false);
                    }
                    // The Contact tab shows search; with contact permission the frequent strip is
                    // hidden, without it the strip stays visible.
                    if (tab.getPosition() == 1) {
                        setSearchIconVisible(true);
                        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
                            setFrequentVisitorVisible(true);
                        } else {
                            setFrequentVisitorVisible(false);
                        }
                    }
                    // A position of 2 uses call-log permission in the same way.
                    if (tab.getPosition() == 2) {
                        if (hasPermission(Manifest.permission.READ_CALL_LOG)) {
                            setFrequentVisitorVisible(true);
                            Logger.error("Alex", "onTabSelected: with permission");
                        } else {
                            setFrequentVisitorVisible(false);
                            Logger.error("Alex", "onTabSelected: without permission");
                        }
                    }
                    updateTabTextStyles(tab.getPosition());
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            rootView.findViewById(R.id.invite_text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reads the typed guest when hosted by InviteGuestActivity, and only when
                    // both name and phone have text.
                    if (getActivity() instanceof InviteGuestActivity) {
                        AppUtils.getInstance().logAnalyticsEvent("InviteGuest", "AddGuest", new HashMap<String, String>());
                        if (numberFragment != null && numberFragment.nameEditText != null && numberFragment.phoneEditText != null && !TextUtils.isEmpty(numberFragment.nameEditText.getText()) && !TextUtils.isEmpty(numberFragment.phoneEditText.getText())) {
                            // Fewer than ten characters after trimming is rejected: e.g. "98765"
                            // shows a toast, returns to the Number page and stops before any
                            // contact is added.
                            if (numberFragment.phoneEditText.getText().toString().trim().length() < 10) {
                                AppUtils.getInstance().showToast(getString(R.string.invalid_phone_number), getActivity());
                                viewPager.setCurrentItem(0, true);
                                numberFragment.phoneEditText.setFocusable(true);
                                return;
                            }
                            Contact contact = new Contact();
                            contact.setName(numberFragment.nameEditText.getText().toString().trim());
                            contact.setCountryCode(numberFragment.countryCodePicker.getSelectedCountryCode());
                            ArrayList<String> strings = new ArrayList<String>();
                            // The stored number is the typed number formatted with the picker's
                            // selected country code, which is also kept on the contact.
                            strings.add(AppUtils.getInstance().formatPhoneNumber(numberFragment.phoneEditText.getText().toString().trim(), numberFragment.countryCodePicker.getSelectedCountryCode()));
                            contact.setPhoneList(strings);
                            ((InviteGuestActivity) getActivity()).addContact(contact);
                        }
                    }
                    // Moves on to the invite screen only when the activity holds at least one
                    // selected contact, whether typed here or picked from a list; otherwise a
                    // toast asks for one.
                    if (!((InviteGuestActivity) getActivity()).getSelectedContacts().isEmpty()) {
                        ((InviteGuestActivity) getActivity()).showFragment(new InviteGuestFragment(), "InviteGuestFragment");
                    } else {
                        AppUtils.getInstance().showToast(getString(AppUtils.isCurrentSocietyCommercial() ? R.string.please_add_a_contact_to_invite_visitor : R.string.please_add_a_contact_to_invite_guest), getActivity());
                    }
                }
            });

            // Sent last, after every view the callback touches has been found.
            loadFrequentVisitors();
            placeHolderTextView.setText(getString(AppUtils.isCurrentSocietyCommercial() ? R.string.frequent_visitor_placeholder_commercial : R.string.frequent_visitor_placeholder));
            inviteTextView.setText(AppUtils.isCurrentSocietyCommercial() ? getString(R.string.add_visitor) : getString(R.string.add_guest));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The label counts the activity's selected contacts, e.g. three selected give "Add 3 Guest",
     * or "Add 3 Visitor" for a commercial society; with none it reads "Add Guest" and the button
     * is disabled.
     */
    public void updateAddButtonText() {
        String entry = " Guest";
        if (AppUtils.isCurrentSocietyCommercial()) {
            entry = " Visitor";
        }
        if (((InviteGuestActivity) getActivity()).getSelectedContacts().isEmpty()) {
            inviteTextView.setText("Add" + entry);
            setAddButtonEnabled(false);
        } else {
            int total = ((InviteGuestActivity) getActivity()).getSelectedContacts().size();
            inviteTextView.setText("Add " + total + entry);
            setAddButtonEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.error("", "");
    }

    /**
     * Returns without change when the view has not been inflated or the layout has no search icon.
     */
    public void setSearchIconVisible(boolean add) {
        if (rootView == null) return;
        ImageView searchImageView = (ImageView) rootView.findViewById(R.id.searchImageView);
        if (searchImageView == null) return;
        if (add) {
            searchImageView.setVisibility(View.VISIBLE);
        } else {
            searchImageView.setVisibility(View.GONE);
        }
    }
}
