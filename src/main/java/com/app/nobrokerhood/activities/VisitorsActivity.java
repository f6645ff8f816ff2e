/*
 * Hosts the visitor list screen: a tab bar over a view pager of visitor fragments, a search box
 * and a frame for inviting a guest. onCreate decides from the "bundle_key" extra whether the
 * screen is embedded, with only the Current tab, then builds the title, tabs, search and parcel
 * badge and picks the starting page from intent extras. loadVisitors fetches all visit data for
 * the selected apartment in one request and pushes it into the current, past, denied and expected
 * fragments. It runs again on search text changes, on the controller's done callback, on results
 * for request 300 and on "GENERAL" event-bus messages.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ResidentPagerAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.CourierVisitorsFragment;
import com.app.nobrokerhood.fragments.InviteGuestFragment;
import com.app.nobrokerhood.fragments.PastVisitorsFragment;
import com.app.nobrokerhood.fragments.CurrentVisitorsFragment;
import com.app.nobrokerhood.fragments.UpcomingVisitorFragment;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.ReviewList;
import com.app.nobrokerhood.models.VisitorWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.google.android.material.tabs.TabLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisitorsActivity extends ScreenshotFeedbackActivity implements View.OnClickListener, DoorAppController.DoneListener {

    /**
     * Holds the last response whose status was 1; each later response with that status replaces
     * it.
     */
    public VisitorWrapper visitorWrapper;
    public ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * showInviteGuestFragment rebuilds contacts so that it holds only this contact, or nothing
     * when it is null.
     */
    public Contact selectedContact = null;
    public FrameLayout inviteFrame;
    /**
     * onActivityResult forwards the date-range extras to this listener whenever a result carries
     * data.
     */
    public DateFilterListener dateFilterListener;
    ViewPager viewPager;
    ImageView backButton;
    private TabLayout tabLayout;
    private CurrentVisitorsFragment currentFragment;
    private UpcomingVisitorFragment expectedFragment;
    private PastVisitorsFragment pastFragment;
    private PastVisitorsFragment deniedFragment;
    private CourierVisitorsFragment courierFragment;
    private TextView titleView;
    private SearchView searchView;
    private ImageView searchIcon;
    private boolean searchVisible;
    /**
     * Page index as text, taken from the "tab" extra or derived from "screen"; when non-empty it
     * is parsed and applied last in onCreate, after the feature_name choice.
     */
    String tab = "";
    private String screen;
    private String featureName;
    /**
     * Raw, unencoded text of the last search; onMessageEvent reloads with it so the filter
     * survives a refresh.
     */
    private String searchQuery = "";
    /**
     * True when the intent carries "bundle_key"; setupTabs reads it, and so do every courier
     * search and every visitor response.
     */
    private boolean embedded = false;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            Logger.error("Alex", "onQueryTextChange: " + query.toString().trim());
            searchQuery = query;
            loadVisitors(URLEncoder.encode(query));
            searchCouriers(query);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView; results already follow
            // each change of text.
            return false;
        }
    };

    private void searchCouriers(String query) {
        try {
            // Runs only outside the embedded layout and only when the parcels tab exists;
            // resetPaging comes first so the results start from the first page. Exceptions are
            // logged, not thrown.
            if (!embedded && courierFragment != null && PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(),
                    "pref_manage_courier", false)) {
                courierFragment.resetPaging();
                courierFragment.fetchCouriers(query);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setupTitle() {
        titleView = findViewById(R.id.textViewTitle);
        titleView.setText("My Visitors");
        // When the "title" extra is present it replaces the default title.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            titleView.setText(getIntent().getStringExtra("title"));
        }
    }

    private void setupSearch() {
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color), PorterDuff.Mode.MULTIPLY);
        searchView.setIconifiedByDefault(false);

        ImageView mag = searchView.findViewById(R.id.search_mag_icon);
        mag.setColorFilter(ContextCompat.getColor(this, R.color.gradient_end_color));
        ((ViewGroup) mag.getParent()).removeView(mag);

        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(this);
        searchView.setQueryHint("Enter Name");
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Tabs and fragments are added under the same conditions and in the same order, Current,
     * Expected, Parcels, Past, Denied, so each tab position matches its pager page. With the
     * courier preference on, Past is at 3 and Denied at 4; with it off they are at 2 and 3. The
     * embedded layout has only Current.
     */
    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Current");
        tabLayout.addTab(tab);

        if (!embedded) {
            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setText("Expected");
            tabLayout.addTab(tab1);

            if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                TabLayout.Tab tab2 = tabLayout.newTab();
                tab2.setText("Parcels");
                tabLayout.addTab(tab2);
            }

            TabLayout.Tab tab3 = tabLayout.newTab();
            tab3.setText("Past");
            tabLayout.addTab(tab3);

            TabLayout.Tab tab4 = tabLayout.newTab();
            tab4.setText("Denied");
            tabLayout.addTab(tab4);
        }

        currentFragment = new CurrentVisitorsFragment();
        expectedFragment = new UpcomingVisitorFragment();
        pastFragment = new PastVisitorsFragment();
        // Two separate PastVisitorsFragment instances; loadVisitors tells them apart by passing
        // "past" or "denied" to showVisitors.
        deniedFragment = new PastVisitorsFragment();
        // All five fragments are created in every mode, so these fields are non-null after
        // setupTabs even when their tab is left out.
        courierFragment = new CourierVisitorsFragment();

        List<BaseFragment> list = new ArrayList<>();
        list.add(currentFragment);

        if (!embedded) {
            list.add(expectedFragment);
            if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                list.add(courierFragment);
            }
            list.add(pastFragment);
            list.add(deniedFragment);
        }


        viewPager = findViewById(R.id.pager);
        // A limit of five covers the largest page count, so every page stays created while off
        // screen, including those that loadVisitors updates directly.
        viewPager.setOffscreenPageLimit(5);
        final ResidentPagerAdapter adapter = new ResidentPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), list);
        viewPager.setAdapter(adapter);
        // Swiping moves the tab highlight, and the tab listener below moves the pager, so the two
        // stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Positions 0 to 3 each log one analytics event; higher positions log none.
                if (tab.getPosition() == 0) {
                    AppUtils.getInstance().logAnalyticsEvent("Visitors", "CurrentVisitors", new HashMap<>());
                } else if (tab.getPosition() == 1) {
                    AppUtils.getInstance().logAnalyticsEvent("Visitors", "ExpectedVisitors", new HashMap<>());
                } else if (tab.getPosition() == 2) {
                    AppUtils.getInstance().logAnalyticsEvent("Visitors", "PastVisitors", new HashMap<>());
                } else if (tab.getPosition() == 3) {
                    AppUtils.getInstance().logAnalyticsEvent("Visitors", "DeniedVisitors", new HashMap<>());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        Intent iin = getIntent();
        if (iin != null) {
            Bundle args = iin.getExtras();
            if (args != null) {
                if (args.containsKey("bundleTitleKey")) {
                    // A true "bundleTitleKey" opens the Expected page, index 1.
                    Boolean value = (Boolean) args.getBoolean("bundleTitleKey");
                    if (value) {
                        viewPager.setCurrentItem(1);
                    }
                }
                // The same "bundle_key" extra that sets embedded also hides the tab bar.
                if (args.containsKey("bundle_key")) {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Puts the controller's count on the tab at position 2 only when the courier preference is on,
     * that tab's text is "Parcels" (case ignored) and the count is above zero; in every other case
     * the badge is hidden. An exception, for example when there is no tab at position 2, is logged
     * instead of thrown.
     */
    private void updateParcelBadge() {
        try {
            int count = DoorAppController.getInstance().getCount();
            if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)
                    && tabLayout.getTabAt(2).getText().toString().equalsIgnoreCase("PARCELS") && count > 0) {
                tabLayout.getTabAt(2).getOrCreateBadge().setNumber(count);
                tabLayout.getTabAt(2).getOrCreateBadge().setBackgroundColor(ContextCompat.getColor(this, R.color.green));
                tabLayout.getTabAt(2).getOrCreateBadge().setBadgeTextColor(ContextCompat.getColor(this, R.color.white));
                tabLayout.getTabAt(2).getOrCreateBadge().setVisible(true);
            } else {
                tabLayout.getTabAt(2).getOrCreateBadge().setVisible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Passes the "expectedRefresh" marker and the query on to the expected fragment, so the
     * Expected page follows the shared search.
     */
    public void refreshExpectedVisitors(String query) {
        if (expectedFragment != null) {
            expectedFragment.loadVisitors("expectedRefresh", query);
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void loadVisitors(String query) {
        try {
            // Status 1 stores the wrapper and fills the fragments; status 0 shows the server
            // message as a toast; errors are ignored.
            ResponseCallback responseCallback = new ResponseCallback<VisitorWrapper>() {
                @Override
                public void onSuccess(VisitorWrapper response) {
                    if (response.getSts() == 1) {
                        visitorWrapper = response;
                        try {
                            if (!embedded) {
                                pastFragment.showVisitors(response, "past");
                                deniedFragment.showVisitors(response, "denied");
                            }
                            currentFragment.showVisitors(response);
                            // query is the argument of loadVisitors, so after a search it is the
                            // URL-encoded text.
                            refreshExpectedVisitors(query);
                            // Each expired visit rating goes into the controller's shared map
                            // under its identifier; a repeated identifier overwrites the earlier
                            // entry.
                            for (ReviewList reviewList : response.getData().getExpiredVisitRatings()) {
                                DoorAppController.getInstance().getReviewLists().put(reviewList.getIdentifier(), reviewList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.getSts() == 0) {
                        AppUtils.getInstance().showToast(response.getMsg(), VisitorsActivity.this);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            };
            if (DoorAppController.getInstance() != null && DoorAppController.getInstance().getApartment() != null && DoorAppController.getInstance().getApartment().getId() != null) {
                String url = "";
                // An empty or null query asks for the first page of five visits; otherwise the
                // query parameter takes the place of paging, so apartment A1 with "Ravi+K" gives
                // "api/v2/secured/visit/all?apartmentId=A1&query=Ravi+K".
                if (TextUtils.isEmpty(query))
                    url = "api/v2/secured/visit/all?apartmentId=" + DoorAppController.getInstance().getApartment().getId() + "&pageSize=5&page=1";
                else
                    url = "api/v2/secured/visit/all?apartmentId=" + DoorAppController.getInstance().getApartment().getId() + "&query=" + query;
                // method 0 is a GET request
                ApiRequest<VisitorWrapper> fetchVisitors = new ApiRequest<>(ApiUrls.BASE_URL + url, new HashMap<>(), Request.Method.GET, responseCallback, VisitorWrapper.class);
                // Search requests run without the blocking "Please wait..." loader; the unfiltered
                // load shows it through the fragment manager.
                if (!TextUtils.isEmpty(query))
                    fetchVisitors.execute();
                else
                    fetchVisitors.executeWithLoader("Please wait...", getSupportFragmentManager());
            } else {
                // Without a selected apartment id no request is made, and the missing id is only
                // logged.
                Logger.logException(new Throwable("apartment id is null"));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void hideInviteFrame() {
        inviteFrame.setVisibility(View.GONE);
    }

    /**
     * Relies on inviteFrame bound in onCreate. The guest fragment replaces what is in frame_layout
     * and goes on the back stack, so Back pops it; hideInviteFrame hides the frame again.
     */
    public void showInviteGuestFragment(InviteGuestFragment inviteGuestFragment) {
        contacts.clear();
        if (selectedContact != null) {
            contacts.add(selectedContact);
        }
        inviteFrame.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, inviteGuestFragment);
        transaction.addToBackStack("inviteGuestFragment");
        transaction.commit();
    }

    @Override
    public void onDone() {
        // Called through the controller's doneListener, which onCreate points at this activity; it
        // reloads the unfiltered list.
        loadVisitors(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 300 reloads the visitors; separately, any result that carries data goes to the
        // date filter listener, whatever the request code.
        if (requestCode == 300) {
            loadVisitors(null);
        }
        if (data != null && dateFilterListener != null) {
            dateFilterListener.onDateFilterChanged(data.getStringExtra("A"), data.getStringExtra("START_DATE"), data.getStringExtra("END_DATE"));
            Logger.error("Alex", "onActivityResult: " + data.getStringExtra("A") + " " + data.getStringExtra("START_DATE") + " " + data.getStringExtra("END_DATE"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                // Back first closes an open search: setQuery("", true) clears the text, which
                // fires onQueryTextChange and reloads the unfiltered list; only the next Back
                // finishes the activity.
                if (searchVisible) {
                    searchIcon.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);

                    searchVisible = false;
                    searchView.setQuery("", true);
                    searchView.clearFocus();
                } else
                    finish();
                break;
            case R.id.imageViewSearch:
                // Opening search hides the icon and the title and shows the search view in their
                // place.
                searchIcon.setVisibility(View.GONE);
                AppUtils.getInstance().logAnalyticsEvent("Visitors", "SearchVisitor", new HashMap<>());
                searchView.requestFocus();
                searchVisible = true;
                searchView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        try {
            setContentView(R.layout.activity_visitors);
            searchView = findViewById(R.id.searchView);
            searchIcon = findViewById(R.id.imageViewSearch);
            searchIcon.setOnClickListener(this);
            searchIcon.setColorFilter(ContextCompat.getColor(VisitorsActivity.this, R.color.gradient_end_color));
            inviteFrame = findViewById(R.id.frame_layout);
            // Must be set before setupTabs, which builds the tab and fragment lists from it.
            embedded = getIntent() != null && getIntent().hasExtra("bundle_key");
            setupTitle();
            setupTabs();
            setupSearch();
            // Reads tabLayout, so it has to come after setupTabs.
            updateParcelBadge();


            // Makes this activity the controller's target for onDone; onDestroy sets it back to
            // null.
            DoorAppController.getInstance().doneListener = this;
            Logger.error("Sam", "VisitorsActivity onCreate --- " + getIntent().getStringExtra("tab"));
            Intent intent = getIntent();
            if (intent != null) {
                tab = getIntent().getStringExtra("tab");
                // This local only feeds screen and the "VISITOR_PAST" check; the featureName field
                // used below comes only from the "feature_name" extra.
                String featureName = getIntent().getStringExtra("screen");
                screen = featureName;
                // with the parcels tab present, the past tab moves one position to the right
                if ("VISITOR_PAST".equalsIgnoreCase(featureName)) {
                    if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                        tab = "3";
                    } else
                        tab = "2";
                }
            }
            if (intent.hasExtra("feature_name")) {
                featureName = intent.getStringExtra("feature_name");
            }
            // Maps feature_name to a page with the same indices as setupTabs; "COURIER_MANAGE"
            // selects page 2 only when the parcels tab exists, and otherwise the page stays as it
            // is.
            if ("CURRENT".equalsIgnoreCase(featureName)) {
                viewPager.setCurrentItem(0);
            } else if ("EXPECTED".equalsIgnoreCase(featureName)) {
                viewPager.setCurrentItem(1);
            } else if ("PAST".equalsIgnoreCase(featureName)) {
                if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                    viewPager.setCurrentItem(3);
                } else
                    viewPager.setCurrentItem(2);
            } else if ("DENIED".equalsIgnoreCase(featureName)) {
                if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                    viewPager.setCurrentItem(4);
                } else
                    viewPager.setCurrentItem(3);
            } else if ("COURIER_MANAGE".equalsIgnoreCase(featureName)) {
                if (PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false)) {
                    viewPager.setCurrentItem(2);
                }
            }
            // Applied last, so a non-empty tab overrides the feature_name choice; a non-numeric
            // value throws, the catch below logs it, and registerVisitListener is skipped.
            if (!TextUtils.isEmpty(tab)) {
                viewPager.setCurrentItem(Integer.parseInt(tab));
            }


            AppUtils.getInstance().registerVisitListener();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorAppController.getInstance().doneListener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyEvent event) {
        // Only "GENERAL" events, compared ignoring case, trigger a reload, and it uses the last
        // search text.
        if (event != null && event.getKey() != null && event.getKey().equalsIgnoreCase("GENERAL")) {
            loadVisitors(searchQuery);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cancels the active timers of the current, past and expected adapters while the
            // screen is paused; the denied and courier adapters are not touched.
            if (currentFragment != null && currentFragment.getVisitorAdapter() != null && currentFragment.getVisitorAdapter().getActiveTimer() != null) {
                currentFragment.getVisitorAdapter().getActiveTimer().cancel();
            }
            if (pastFragment != null && pastFragment.getVisitorsAdapter() != null && pastFragment.getVisitorsAdapter().getActiveTimer() != null) {
                pastFragment.getVisitorsAdapter().getActiveTimer().cancel();
            }
            if (expectedFragment != null && expectedFragment.getAdapter() != null && expectedFragment.getAdapter().getTimer() != null) {
                expectedFragment.getAdapter().getTimer().cancel();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error(DoorBaseActivity.TAG, DoorBaseActivity.TAG);
        if (!DoorAppController.getInstance().enabled) {
            DoorAppController.getInstance().enabled = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so onMessageEvent receives events only while the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the date type and the start and end dates taken from the "A", "START_DATE" and
     * "END_DATE" result extras.
     */
    public interface DateFilterListener {
        void onDateFilterChanged(String dateType, String startDate, String endDate);
    }
}
