/*
 * Shows a two-tab ticket screen, personal and community, where each tab is a ComplaintsFragment
 * told its tab by a "screenType" argument. It also offers a popup filter that reloads both lists
 * and a button that opens CreateTicketActivity. onCreate reads an optional deep-link ticketId,
 * binds views, then setupInitialState builds the tabs, attaches the page listener and may jump to
 * a tab named by the "feature_name" extra. onResume then hands any pending ticketId to the
 * personal fragment. currentTab selects which count updateIssueCount shows and which analytics
 * event is logged, and the public count, filter and flag fields are open to code outside the
 * activity.
 */
package com.app.nobrokerhood.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.fragments.ComplaintsFragment;
import com.app.nobrokerhood.models.FilterNames;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Host activity for both ticket lists; it implements View.OnClickListener so one onClick handles
 * the back, create and filter views.
 */
public class NewComplaintsActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ImageView backButton;
    private LinearLayout filterSpinner;
    private FloatingActionButton createTicketButton;
    public RelativeLayout filterLayout;
    public TextView filterText;
    private View progressLayout;
    private RelativeLayout errorLayout;
    public TextView titleText;
    public TextView openIssuesText;
    private ComplaintsFragment personalFragment;
    private ComplaintsFragment communityFragment;
    /**
     * Filled from complaints_tab_arrays in setupTabs; the pager's visible titles come from the
     * strings passed to addFragment instead.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    /**
     * filterName holds the display name of the chosen filter and filterId its id, which is empty
     * for "All", both at start and after picking "All".
     */
    public String filterName;
    public String filterId;
    /**
     * 0 is the personal tab and 1 the community tab, matching the order fragments are added;
     * onPageSelected keeps it current.
     */
    public int currentTab = 0;
    /**
     * Read by updateIssueCount, which shows the count that matches currentTab.
     */
    public int communityCount;
    public int personalCount;
    /**
     * Both loaded flags are set false and filterApplied true each time a filter is picked, just
     * before both fragments reload.
     */
    public boolean personalLoaded;
    public boolean communityLoaded;
    public boolean filterApplied;
    /**
     * Set from a deep-link intent and consumed in onResume, which clears it so the ticket opens
     * only once.
     */
    public String ticketId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        AppUtils.getInstance().setStatusBarColor(NewComplaintsActivity.this, getResources().getColor(R.color.color_e3324a));

        setContentView(R.layout.activity_complaints_new);
        // Order matters: the ticket extra is read first, views are bound before setupInitialState
        // uses them, and listeners are attached after the views exist.
        readTicketFromIntent();
        bindViews();
        setupInitialState();
        setClickListeners();
        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Ticketing-home", new HashMap<>());
    }

    private void readTicketFromIntent() {
        Intent intent = getIntent();
        // A ticket is taken only when both the "deeplink" and "ticketId" extras are present.
        if (intent.hasExtra("deeplink") && intent.hasExtra("ticketId")) {
            Log.v("notification_check", "deeplink:" + intent.getStringExtra("deeplink") + " ticketId:" + intent.getStringExtra("ticketId"));
            String ticketId = intent.getStringExtra("ticketId");
            this.ticketId = ticketId;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so a deep-linked ticket opens after the tabs exist;
        // TextUtils.isEmpty also covers the null written below, so later resumes skip this.
        if (!TextUtils.isEmpty(ticketId)) {
            openTicketInFragment();
        }
        ticketId = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        createTicketButton.setOnClickListener(this);
        filterSpinner.setOnClickListener(this);
    }

    private void setupInitialState() {
        // The error view and tabs stay hidden until setupTabs reveals the tabs; the filter starts
        // as "All" with an empty id.
        errorLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        List<String> filterArr = Arrays.asList(getResources().getStringArray(R.array.filter_complaints_arrays));
        filterId = "";
        filterName = "All";

        titleText.setText(R.string.title_complaints);
        // A "title" extra replaces the default heading.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            titleText.setText(getIntent().getStringExtra("title"));
        }


        backButton.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN);
        filterText.setText("All");
        setupTabs();
    }

    private void bindViews() {
        titleText = findViewById(R.id.txtHeading);
        backButton = findViewById(R.id.back_button);
        tabLayout = findViewById(R.id.tablayout_complaints);
        viewPager = findViewById(R.id.viewpager_complaints);
        createTicketButton = findViewById(R.id.fabCreateTicketButton);
        // The create button stays hidden until setupTabs has built the pager.
        createTicketButton.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.rlErrorView);
        RelativeLayout mainLayout = findViewById(R.id.rlMainAllLayout);
        progressLayout = findViewById(R.id.progressbar_layout);
        filterText = findViewById(R.id.tvFilterText);
        filterLayout = findViewById(R.id.rlFilterLayout);
        openIssuesText = findViewById(R.id.txtOpenMyIssue);

        filterSpinner = findViewById(R.id.filterSpinner);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fabCreateTicketButton) {
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", "AddTicket", new HashMap<>());
            // The result for request code 1131 arrives in onActivityResult, which forwards it to
            // the fragments.
            startActivityForResult(new Intent(this, CreateTicketActivity.class), 1131);
        } else if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.filterSpinner) {
            showFilterMenu(v);
        }
    }

    /**
     * Logs a toggle event for the tab in currentTab; any value other than 0 or 1 logs nothing.
     */
    public void sendToggleEvent( ) {
        if (currentTab == 0) {
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", "Toggle-personal", new HashMap<>());
        } else if (currentTab == 1) {
            Log.v("sending_events_info", "currentIndex:" + currentTab + "Toggle community");
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", "Toggle-community", new HashMap<>());
        }
    }

    /**
     * Both tabs log the same event name; the branches differ only in the verbose log, and a
     * currentTab outside 0 or 1 logs nothing.
     */
    public void sendFilterEvent(String event) {
        if (currentTab == 0) {
            Log.v("sending_events_info", "Filter currentIndex:" + currentTab + event);
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", event, new HashMap<>());
        } else if (currentTab == 1) {
            AppUtils.getInstance().logAnalyticsEvent("Ticketing", event, new HashMap<>());
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in one matches index i in the
     * other; getCount follows the fragment list.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public List<Fragment> getFragments() {
            return this.fragments;
        }
    }

    /**
     * Removes each tab's horizontal padding and spaces the tabs with margins instead; the tab
     * strip is the TabLayout's first child. With start P and end E, the first tab gets margins (P,
     * E), the last (E, P) and middle tabs (E, E). Called as (15dp, 0) with two tabs, the first
     * gets start 15dp and the second end 15dp.
     */
    public void setTabPadding(TabLayout tabLayout, int paddingStart, int paddingEnd) {
        final int margin = paddingStart;
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = ((ViewGroup) tabStrip).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tabView = tabStripGroup.getChildAt(i);
                tabView.setMinimumWidth(0);
                // margins are set below, so the horizontal padding can be 0
                tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());

                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    if (i == 0) {
                        setMargins(layoutParams, margin, paddingEnd);
                    } else if (i == (childCount - 1)) {
                        setMargins(layoutParams, paddingEnd, paddingStart);
                    } else {
                        setMargins(layoutParams, paddingEnd, paddingEnd);
                    }
                }
            }
            // New layout params take effect only after a fresh layout pass.
            tabLayout.requestLayout();
        }
    }

    private void setMargins(ViewGroup.MarginLayoutParams layoutParams, int start, int end) {
        // On API 17 and above start/end margins follow the layout direction; older versions fall
        // back to left/right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(start);
            layoutParams.setMarginEnd(end);
        } else {
            layoutParams.leftMargin = start;
            layoutParams.rightMargin = end;
        }
    }

    private void setupTabs() {
        tabTitles.clear();
        final List<String> mTabs = Arrays.asList(getResources().getStringArray(R.array.complaints_tab_arrays));
        tabTitles.addAll(mTabs);
        Bundle bundle = new Bundle();
        // Each fragment gets its own Bundle. A new one is made for the community tab so the
        // personal fragment's arguments keep "personal".
        bundle.putString("screenType", "personal");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        personalFragment = new ComplaintsFragment();
        personalFragment.setArguments(bundle);
        pagerAdapter.addFragment(personalFragment, "PERSONAL");
        communityFragment = new ComplaintsFragment();
        bundle = new Bundle();
        bundle.putString("screenType", "community");
        communityFragment.setArguments(bundle);
        pagerAdapter.addFragment(communityFragment, "COMMUNITY");
        viewPager.setAdapter(pagerAdapter);
        // With two pages and a limit of 1, both fragments stay created, so a filter change can
        // reload both directly.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        float px =   15 ;
        // Converts 15dp to pixels for the current density; at density 2.0 this gives 30px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
        setTabPadding(tabLayout, padding, 0);
        tabLayout.setVisibility(View.VISIBLE);
        createTicketButton.setVisibility(View.VISIBLE);
        hideProgress();
        // The listener is attached before getIntentData so that switching to page 1 fires
        // onPageSelected, updating currentTab, the count and the toggle event.
        setupPageListener();
        getIntentData();
    }

    /**
     * Lists every loaded filter by display name. On selection the item title is used as the key
     * into the same map, so the lookup depends on the map's keys being those display names.
     */
    private void showFilterMenu(View v) {
        final PopupMenu popup = new PopupMenu(this, v);
        final Map<String, FilterNames> filters = AppUtils.getInstance().loadComplaintFilters();
        Iterator<FilterNames> iterator = filters.values().iterator();
        while (iterator.hasNext()) {
            FilterNames filterNames = iterator.next();
            popup.getMenu().add(filterNames.getDisplay_name());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterName = item.getTitle().toString();
                FilterNames filterNames = filters.get(filterName);
                filterId = filterNames.getId();
                // "All" always maps to an empty filterId, matching the initial state.
                if (filterName.equalsIgnoreCase("All")) {
                    filterId = "";
                }
                filterText.setText(filterName);
                personalLoaded = false;
                communityLoaded = false;
                filterApplied = true;
                final Fragment mFragment = pagerAdapter.getFragments().get(0);
                // Both fragments reload with the same filterId, so the two tabs stay on the same
                // filter.
                if (personalFragment != null) {
                    personalFragment.loadTickets(filterId, true);
                }
                final Fragment fragmentTwo = pagerAdapter.getFragments().get(1);
                if (communityFragment != null) {
                    communityFragment.loadTickets(filterId, true);
                }
                // For example, picking "All" logs "Filter - All".
                sendFilterEvent("Filter - " + filterName);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Chooses the starting tab from the "feature_name" extra, case-insensitively; any other value
     * leaves the personal tab showing.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("feature_name")) {
            String featureName = intent.getStringExtra("feature_name");
            if (viewPager == null) {
                return;
            }
            if ("PERSONAL_COMPLAINTS".equalsIgnoreCase(featureName)) {
                viewPager.setCurrentItem(0);
            } else if ("COMMUNITY_COMPLAINTS".equalsIgnoreCase(featureName)) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Only the personal fragment receives the deep-linked ticket.
     */
    private void openTicketInFragment() {
        if (TextUtils.isEmpty(ticketId))
            return;
        final Fragment mFragment = pagerAdapter.getFragments().get(0);
        if (personalFragment != null) {
            personalFragment.openTicket(ticketId, true);
            Log.e("robin", "ticket id " + ticketId);
        }
    }

    /**
     * For example, with currentTab 0 and personalCount 3 the label reads "3 ISSUES".
     */
    public void updateIssueCount() {
        if (currentTab == 0) {
            Log.v("check_total_tickets", "mPersonalCount:" + personalCount);
            openIssuesText.setText(personalCount + " ISSUES");
        } else if (currentTab == 1) {
            Log.v("check_total_tickets", "mCommunityCount:" + communityCount);
            openIssuesText.setText(communityCount + " ISSUES");
        }
    }

    private void refreshCurrentTab() {
        sendToggleEvent();
        emptyHook();
    }

    private void emptyHook() {

    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentTab is updated first because updateIssueCount and the toggle event both
                // read it.
                currentTab = position;
                Log.v("not_refresh_data", "Tab Changed:" + currentTab);
                updateIssueCount();
                refreshCurrentTab();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("on_activity_res", "New complaint::" + requestCode);

        if (data != null && resultCode == RESULT_OK) {
            if (data.hasExtra("new_ticket_created")) {
                Log.e("on_activity_res", "new ticket created, refresh list");
            }
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }
}
