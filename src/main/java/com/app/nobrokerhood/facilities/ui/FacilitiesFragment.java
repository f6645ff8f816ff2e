/*
 * Hosts the amenities screen: a title bar, a My Bookings shortcut and a ViewPager of listing tabs.
 * The facility listing is always the first page. The class listing is added as a second page only
 * for societies that are neither club nor commercial, and otherwise the tab strip is hidden.
 * newInstance stores the starting tab and an optional title in the arguments, and onCreate reads
 * them back. onViewCreated binds the views before building the tabs, because setupTabs needs the
 * pager and the tab layout.
 */
package com.app.nobrokerhood.facilities.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters2.FacilityPagerAdapter;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host for the facility and class listings.
 */
public class FacilitiesFragment extends BaseFragment{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View myBookingsView;
    /**
     * Starting page from the arguments; setupTabs acts only on 0 and 1, and any other value leaves
     * the pager on its first page.
     */
    private int selectedTab = 0;
    private TextView titleView;
    /**
     * Header text: replaced by a non-empty title argument in onCreate, then recomputed in
     * setupTabs.
     */
    private String title = "Amenities";

    private void openBookings(FacilitiesTabs.FacilityTabType tabType) {
        FragmentActivity activity = getActivity();
        if(activity instanceof FacilitiesActivity) {
            FacilitiesActivity facilitiesActivity = (FacilitiesActivity) activity;
            facilitiesActivity.showScreen(false, true, tabType);
        }
    }

    private void bindViews(View view) {
        myBookingsView = view.findViewById(R.id.rl_my_bookings);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.vp);
        titleView = view.findViewById(R.id.tv_title);
        // The header is set here, before setupTabs recomputes title. It therefore shows the
        // argument or the default, while the pager adapter gets the recomputed value.
        titleView.setText(title);

        TextView bookingsTv = view.findViewById(R.id.tv_my_bookings);

        // Commercial societies label the bookings shortcut "Meetings" instead of the layout's
        // text.
        if(AppUtils.isCurrentSocietyCommercial()){
            bookingsTv.setText("Meetings");
        }

        myBookingsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The bookings type follows the visible page: page 0 opens facility bookings, page
                // 1 opens class bookings, and any other index does nothing.
                int currentTab = viewPager.getCurrentItem();
                if (currentTab == 0) {
                    openBookings(FacilitiesTabs.FacilityTabType.FACILITY);
                } else if (currentTab == 1) {
                    openBookings(FacilitiesTabs.FacilityTabType.CLASS);
                }
            }
        });

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

    }

    public static FacilitiesFragment newInstance(int selectedTab, String title) {

        Bundle args = new Bundle();
        args.putInt("android.selected.tab", selectedTab);
        // A null or empty title is left out, so onCreate keeps the default header text.
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title);
        }
        FacilitiesFragment fragment = new FacilitiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        FacilityListingFragment facilityListingFragment = FacilityListingFragment.newInstance();
        ClassListingFragment classListingFragment = ClassListingFragment.newInstance();

        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(facilityListingFragment);
        if(!AppUtils.isClubSociety(AppUtils.getInstance().resolveSelectedApartment()) && !AppUtils.isCurrentSocietyCommercial()) {
            fragmentList.add(classListingFragment);
        } else {
            // With only the facility page there is nothing to switch between, so the tab strip is
            // hidden.
            tabLayout.setVisibility(View.GONE);
        }

        if(AppUtils.isCurrentSocietyCommercial()){
            // Commercial societies get a rooms-oriented title; this value goes to the pager
            // adapter, not to the header view.
            title = "Rooms & Bookings";
        }else {
            title = "Amenities";
        }

        FacilityPagerAdapter adapter = new FacilityPagerAdapter(fragmentList, getChildFragmentManager(), title);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager clamps the index to the last page, so asking for page 1 when only the facility
        // page exists stays on page 0.
        switch (selectedTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;

            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            selectedTab = args.getInt("android.selected.tab", 0);
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facilities, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setupTabs();

    }
}
