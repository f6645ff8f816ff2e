/*
 * Hosts a pager of booking lists with two tab labels: amenity bookings at page 0 and class
 * bookings at page 1. The class page is left out, and its tab hidden, for club or commercial
 * societies. The tab to open first comes from the EXTRA_START_TAB argument set by newInstance and
 * read in onCreate. onViewCreated binds the tab views before building the pager, because pager
 * setup hides or highlights those tabs. Tab taps move the pager, and the page-change listener
 * recolours the tabs, so taps and swipes end in the same highlight.
 */
package com.app.nobrokerhood.facilities.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters2.BookingPagerAdapter;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesTabs extends BaseFragment {

    /**
     * Start-tab choices passed through newInstance; setupViewPager maps FACILITY to page 0 and
     * CLASS to page 1.
     */
    public enum FacilityTabType {
        FACILITY(0), CLASS(1);

        FacilityTabType(int index) {
        }
    }

    public static final String EXTRA_START_TAB = "extra.start.tab";

    private TextView classTab;
    private TextView facilityTab;
    private ViewPager pager;

    /**
     * Null when the arguments carry no start tab, in which case the facility tab is highlighted.
     */
    private FacilityTabType initialTab;

    private void bindViews(final View view) {
        facilityTab = view.findViewById(R.id.tv_facility_tab);
        classTab = view.findViewById(R.id.tv_class_tab);
        // Looks up tv_facility_tab again, the same view as facilityTab, so in a commercial society
        // the facility tab and the bookings tab both read "Meetings".
        TextView myBookingsText = view.findViewById(R.id.tv_facility_tab);
        TextView myBookingTab = view.findViewById(R.id.tv_my_booking_tab);
        myBookingTab.setText("My Bookings");
        if (AppUtils.isCurrentSocietyCommercial()) {
            myBookingTab.setText("Meetings");
            myBookingsText.setText("Meetings");
        }
        view.findViewById(R.id.iv_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // Tab taps only move the pager; the colours change in onPageSelected.
        facilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0, true);
            }
        });
        classTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1, true);
            }
        });
    }

    /**
     * Stores the start tab as a Serializable argument so onCreate can read it back.
     */
    public static FacilitiesTabs newInstance(FacilityTabType type) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_START_TAB, type);

        FacilitiesTabs fragment = new FacilitiesTabs();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Gives the chosen tab the solid capsule with white text and the other tab the bordered
     * capsule with the regular text colour; it only restyles and never moves the pager.
     */
    private void selectTab(FacilityTabType tabType) {
        switch (tabType) {
            case FACILITY:
                facilityTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.capsule_solid_0cb88f));
                facilityTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                classTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.capsule_solid_fafafa_border_1dp_e6e6e6));
                classTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                break;

            case CLASS:
                classTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.capsule_solid_0cb88f));
                classTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                facilityTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.capsule_solid_fafafa_border_1dp_e6e6e6));
                facilityTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                break;
        }
    }

    private void setupViewPager(View view) {
        FacilityBookingsFragment facilityFragment = new FacilityBookingsFragment();
        ClassBookingsFragment classFragment = new ClassBookingsFragment();
        List<BaseFragment> list = new ArrayList<>();
        list.add(facilityFragment);
        // The class page is added only for a society that is neither a club nor commercial;
        // otherwise the pager holds just the facility page and the class tab is hidden.
        if (!AppUtils.isClubSociety(AppUtils.getInstance().resolveSelectedApartment()) && !AppUtils.isCurrentSocietyCommercial())
            list.add(classFragment);
        else
            classTab.setVisibility(View.GONE);
        // The child fragment manager is used because the pages are nested inside this fragment.
        BookingPagerAdapter pagerAdapter = new BookingPagerAdapter(list, getChildFragmentManager());
        pager = view.findViewById(R.id.vp_my_bookings);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectTab(FacilityTabType.FACILITY);
                        break;

                    case 1:
                        selectTab(FacilityTabType.CLASS);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // onPageSelected does not fire for the page shown on first load, so the starting highlight
        // is set here directly; for CLASS the pager also jumps to page 1 without animation.
        if (initialTab == null) {
            selectTab(FacilityTabType.FACILITY);
        } else if (initialTab == FacilityTabType.CLASS) {
            selectTab(FacilityTabType.CLASS);
            pager.setCurrentItem(1);
        } else if (initialTab == FacilityTabType.FACILITY) {
            selectTab(FacilityTabType.FACILITY);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only when the key is present, so initialTab stays null otherwise.
        if (getArguments() != null && getArguments().containsKey(EXTRA_START_TAB))
            initialTab = (FacilityTabType) getArguments().getSerializable(EXTRA_START_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facility_bookings_parent, container, false);
    }

    /**
     * bindViews must run first: setupViewPager hides or restyles the tab views it binds, and the
     * tab click handlers use the pager that setupViewPager assigns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViewPager(view);
    }
}
