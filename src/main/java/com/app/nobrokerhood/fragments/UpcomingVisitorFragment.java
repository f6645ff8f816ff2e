/*
 * Lists the pending visitors for the selected apartment in a RecyclerView, loading them page by
 * page from ApiService with an optional date range and search text. The same screen lets the user
 * pick a date filter, add a visitor or place a call. Filter menu choices, date picker results and
 * the host activity's date listener all end in loadVisitors, which calls applyDateFilter to turn
 * the filter label into startDate and endDate before sending the request. onResult then rebuilds
 * the list through populateList, appends a page, or replaces the items after pause, resume or
 * cancel requests. Paging state (page, isLoading, allLoaded) is shared by loadVisitors, onResult
 * and the scroll listener that populateList creates, so page 2 can only be requested after a
 * non-empty page-1 response has built the list.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DateRangePickerActivity;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.adapters.UpcomingVisitorAdapter;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.TextInputListener;
import com.app.nobrokerhood.models.FrequentVisitorResponse;
import com.app.nobrokerhood.models.GetFrequentResponse;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click handler, date-filter listener, phone-input listener, API callback and
 * adapter item callback, so all of these entry points read and write the same fields below.
 */
public class UpcomingVisitorFragment extends BaseFragment implements View.OnClickListener, VisitorsActivity.DateFilterListener, TextInputListener, ApiService.ResultCallback, ItemActionCallback<Object> {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout headerLayout;
    private UpcomingVisitorAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to every adapter that populateList builds; populateList clears it and
     * refills it with the page-1 results.
     */
    private List pendingVisitors = new ArrayList();
    private FloatingActionButton addButton;
    private TextView filterText;
    /**
     * Date bounds sent with each request. After applyDateFilter they may hold URL-encoded text,
     * and both are empty strings when no filter is set.
     */
    String startDate;
    String endDate;

    /**
     * Number received through onTextChanged and dialed by makeCall once the call permission is
     * held.
     */
    String phoneNumber;
    private ProgressBar progressBar;
    /**
     * isLoading is set only by the scroll listener while a later page is in flight; allLoaded
     * stops the listener once a short page arrives.
     */
    boolean isLoading = false;
    boolean allLoaded = false;
    /**
     * Minimum item count before the scroll listener may request another page.
     */
    int threshold = 3;
    /**
     * Page index sent to the server, starting at 1; loadNextPage increments it before the request
     * and onResult steps it back if that request returns null.
     */
    int page = 1;
    private String searchQuery = "";

    private View rootView;

    /**
     * Returns true only when CALL_PHONE is already granted, and in that case dials at once.
     * Otherwise it shows PermissionDialogFragment, either in denied mode when the stored
     * permission_call flag is set, or in permission mode with a callback that dials on confirm.
     */
    private boolean ensureCallPermission() {
        boolean landingOnPad = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

        if (!landingOnPad) {

            // The flag is written by onRequestPermissionsResult when the permission is refused and
            // no rationale is due.
            if (PreferenceStore.getInstance().getBoolean(getActivity(), "permission_call", false)) {

                PermissionDialogFragment mdf = new PermissionDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_call");
                mdf.setArguments(bundle);
                mdf.show(getFragmentManager(), PermissionDialogFragment.class.getName());
            } else {

                PermissionDialogFragment mdf = new PermissionDialogFragment();
                mdf.setPermissionCallback(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        makeCall();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "permission");
                bundle.putString("bundleTitleKey", "permission_call");

                mdf.setArguments(bundle);
                mdf.show(getFragmentManager(), PermissionDialogFragment.class.getName());
            }
        } else {
            makeCall();
            return true;
        }

        return false;
    }

    /**
     * Turns the label in filterText into startDate and endDate, then copies the host activity's
     * search text into searchQuery. Labels other than the four handled here leave both dates
     * unchanged.
     */
    private void applyDateFilter(){
        if(filterText.getText().toString().equalsIgnoreCase("Today")){
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-Today", new HashMap<>());
            Calendar today = Calendar.getInstance();
            // Today: start is today's bare date and end is the same date with 23:59 appended, so
            // the range covers the whole day.
            startDate = new SimpleDateFormat("dd/MM/yyyy").format(today.getTime());
            endDate = new SimpleDateFormat("dd/MM/yyyy").format(today.getTime()) ;
            endDate += " 23:59";

            try {
                // Only strings that contain a space are encoded, so startDate keeps its slashes
                // while endDate has its slashes, space and colon escaped as %2F, + and %3A.
                if (endDate.contains(" ")) {
                    endDate = URLEncoder.encode(endDate, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if(filterText.getText().toString().equalsIgnoreCase("Tomorrow")){
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-Tomorrow", new HashMap<>());
            Calendar tomorrow = Calendar.getInstance();
            // Tomorrow: end is tomorrow's date at 23:59. Start comes from moving the same calendar
            // to 00:00 tomorrow and stepping back one minute, which lands on today's date at
            // 23:59.
            tomorrow.add(Calendar.DATE, 1);

            endDate = new SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
            endDate += " 23:59";

            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.add(Calendar.MINUTE, -1);
            startDate = format.format(tomorrow.getTime()) ;

            try {
                if (endDate.contains(" ")) {
                    endDate = URLEncoder.encode(endDate, "utf-8");
                }
                if (startDate.contains(" ")) {
                    startDate = URLEncoder.encode(startDate, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if(filterText.getText().toString().equalsIgnoreCase("Custom")){
            // Custom: the dates come from the picker through onActivityResult or from
            // onDateFilterChanged, and only endDate is encoded. Encoding removes every space, so a
            // value already encoded by an earlier page load fails the contains check and is not
            // encoded twice.
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-Custom", new HashMap<>());
            try {
                if (endDate.contains(" ")) {
                    endDate = URLEncoder.encode(endDate, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }  else if(filterText.getText().toString().equalsIgnoreCase("Filter By")){
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-None", new HashMap<>());
            // Filter By is the label set by the None menu item and means no date bounds.
            startDate = "";
            endDate = "";
        }

        // When the host is VisitorsActivity, its trimmed query always replaces searchQuery,
        // including any value loadVisitors just stored from its search argument; a null or empty
        // query clears it.
        if (getActivity() != null && getActivity() instanceof VisitorsActivity) {
            if(((VisitorsActivity) getActivity()).getSearchQuery() != null && ((VisitorsActivity) getActivity()).getSearchQuery().length()>0){
                searchQuery = ((VisitorsActivity) getActivity()).getSearchQuery().trim();
            }else{
                searchQuery = "";
            }
        }
    }

    /**
     * Hides the paging spinner only if it is visible at the time.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Dials phoneNumber through the host activity cast to ScreenshotFeedbackActivity; any
     * exception, including a failed cast, is logged instead of thrown.
     */
    public void makeCall() {
        Logger.info("UpcomingVisitorFragment", "callToNumber: " + "callPerm");
        try {
            AppUtils.dialPhone(phoneNumber, (ScreenshotFeedbackActivity) getActivity());
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Puts paging back in its starting state before a fresh page-1 load.
     */
    private void resetPaging() {
        page = 1;
        isLoading = false;
        allLoaded = false;
    }

    /**
     * Rebuilds the list from a page-1 response. It clears and refills pendingVisitors, creates a
     * new adapter and layout manager, and attaches a scroll listener whose callbacks read the
     * fragment's isLoading, allLoaded and threshold fields. Each call adds one more listener to
     * recyclerView.
     */
    public void populateList(FrequentVisitorResponse response) {
        page = 1;
        allLoaded = false;
        pendingVisitors.clear();
        pendingVisitors.addAll(response.getData().getPending());
        adapter = new UpcomingVisitorAdapter(pendingVisitors, this, getActivity(), this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            public boolean isLastPage() {
                return allLoaded;
            }

            public boolean isLoading() {
                return isLoading;
            }

            public int getThreshold() {
                return threshold;
            }

            @Override
            protected void loadNextPage() {
                // Marks the load in flight and advances page before the request, so that onResult
                // treats the response as an append; loadVisitors recomputes the date filter and
                // search from the current label.
                isLoading = true;
                page = page + 1;
                loadVisitors("ExpectedVisitors", "");
            }
        });
        if (pendingVisitors.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a request for the current page. The type names the request, and onResult checks it
     * again. PauseEntry, ResumeEntry, cancel and expectedRefresh force page 1 so the list reloads
     * from the top. A non-empty search is stored, though applyDateFilter may then overwrite it.
     */
    public void loadVisitors(String type, String search) {
        if(!TextUtils.isEmpty(search)) {
            searchQuery = search;
        }

        if(type.equalsIgnoreCase("PauseEntry") || type.equalsIgnoreCase("ResumeEntry") || type.equalsIgnoreCase("cancel") || type.equalsIgnoreCase("expectedRefresh")){
            page = 1;
        }

        applyDateFilter();

        // The spinner is shown only for appended pages; onResult hides it on both the null and the
        // non-null path.
        if (page != 1) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Needs an attached activity and a selected apartment; startDate and endDate go out
        // exactly as applyDateFilter left them.
        new ApiService(getActivity(), this, type).getFrequentVisitors(
                getActivity().getSupportFragmentManager(),
                AppUtils.getInstance().getSelectedApartment().getId(),
                AppUtils.getInstance().getSelectedSocietyId(getActivity()),
                searchQuery,
                page,
                startDate,
                endDate);
    }

    public UpcomingVisitorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Called by VisitorsActivity after onCreateView registers this fragment. The label is shown
     * and then read back by applyDateFilter, so Today or Tomorrow recompute the dates and ignore
     * start and end, Custom encodes end, and Filter By clears both.
     */
    @Override
    public void onDateFilterChanged(String label, String start, String end) {
        this.startDate = start;
        this.endDate = end;

        filterText.setText(label);
        if (adapter != null)
            adapter.clearItems();
        resetPaging();
        loadVisitors("ExpectedVisitors", "");
    }

    @Override
    public void onItemAction(Object item, View view, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returns from DateRangePickerActivity with START_DATE and END_DATE extras;
        // setting the label to Custom makes applyDateFilter keep these dates.
        if (data != null && requestCode == 100) {
            startDate = data.getStringExtra("START_DATE");
            endDate = data.getStringExtra("END_DATE");
            filterText.setText("Custom");

            if (adapter != null)
                adapter.clearItems();

            page = 1;
            loadVisitors("ExpectedVisitors", "");

        } else if (requestCode == 300) {
            if (adapter != null) {
                adapter.clearItems();
            }
            page = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFloatingButton:
            case R.id.addLinearLayout:
                // The host activity handles back first, then NotifyGateActivity is started for
                // result 300 with bundleHideGuest set to true.
                getActivity().onBackPressed();
                Intent intNotify = new Intent(getActivity(), NotifyGateActivity.class);
                intNotify.putExtra("bundleHideGuest", true);
                startActivityForResult(intNotify, 300);
                break;
            case R.id.textViewFilterBy:
                // Menu titles are matched as strings in the switch below, so each title and its
                // case label must stay identical.
                final PopupMenu dropdownMenu = new PopupMenu(getContext(), filterText);
                dropdownMenu.getMenu().add("None");
                dropdownMenu.getMenu().add("Today");
                dropdownMenu.getMenu().add("Tomorrow");
                dropdownMenu.getMenu().add("Custom");

                dropdownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getTitle().toString()) {

                            case "Custom":
                                // Custom only resets the page and opens the picker; loading waits
                                // for onActivityResult with request code 100.
                                page = 1;
                                Intent mIntent = new Intent(getContext(), DateRangePickerActivity.class);
                                mIntent.putExtra("FROM", "EXPECTED");
                                startActivityForResult(mIntent, 100);
                                break;
                            case "Today":
                                resetPaging();
                                filterText.setText("Today");
                                if (adapter != null)
                                    adapter.clearItems();
                                loadVisitors("ExpectedVisitors", "");
                                break;
                            case "Tomorrow":
                                resetPaging();
                                filterText.setText("Tomorrow");
                                if (adapter != null)
                                    adapter.clearItems();
                                loadVisitors("ExpectedVisitors", "");
                                break;

                            case "None":
                                resetPaging();
                                // None shows the Filter By label, which applyDateFilter maps to
                                // empty dates.
                                filterText.setText("Filter By");
                                if (adapter != null)
                                    adapter.clearItems();
                                loadVisitors("ExpectedVisitors", "");
                                break;
                        }
                        return true;
                    }
                });
                dropdownMenu.show();
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the views and registers this fragment as the activity's date filter listener; the
        // cast requires the host to be VisitorsActivity. The list is filled only when a response
        // reaches onResult.
        rootView = inflater.inflate(R.layout.fragment_upcoming_visitor, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.linear_layout);
        contentLayout = rootView.findViewById(R.id.relativeLayout);
        headerLayout = rootView.findViewById(R.id.relativeLayoutHeader);
        addButton = rootView.findViewById(R.id.addFloatingButton);
        addButton.setOnClickListener(this);
        filterText = rootView.findViewById(R.id.textViewFilterBy);
        filterText.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        ((VisitorsActivity) getActivity()).dateFilterListener = this;
        rootView.findViewById(R.id.addLinearLayout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first requested permission is checked. If a rationale is due, the refusal is
        // only logged. If the permission is granted, the number is dialed. Otherwise the
        // permission_call flag is set, so ensureCallPermission shows its denied dialog from then
        // on.
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]);
        if (rationale) {
            Logger.error("PERM denied", permissions[0]);
        } else if (ContextCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Logger.error("onReq callPerm", permissions[0]);
            makeCall();
        } else {
            Logger.error("PERM set to never ask again", permissions[0]);
            PreferenceStore.getInstance().putValue(getActivity(), "permission_call", Boolean.TRUE);
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Stores the entered number, then either dials it at once when permission is held or
        // starts the permission dialog flow.
        phoneNumber = text;
        ensureCallPermission();
    }

    @Override
    public void onResult(Object result, String reqType) {
        // A null result means no data came back. If a later page was being loaded, page is stepped
        // back so the next scroll asks again: page 3 failing returns page to 2, and the next
        // loadNextPage requests 3 again.
        if (result != null) {
            FrequentVisitorResponse planResponse = (FrequentVisitorResponse) result;
            hideProgress();
            // Requests other than pause, resume and cancel either rebuild the list on page 1 or
            // append to it on later pages.
            if (planResponse != null && (!reqType.equalsIgnoreCase("PauseEntry") && !reqType.equalsIgnoreCase("ResumeEntry") && !reqType.equalsIgnoreCase("cancel"))) {

                if (page == 1) {
                    if (planResponse.getData().getPending().size() > 0) {
                        populateList(planResponse);
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        isLoading = false;
                        List<GetFrequentResponse> items = planResponse.getData().getPending();
                        if (adapter != null)
                            adapter.addItems(items);
                        // A page of fewer than 5 items counts as the last one: a page of 4 sets
                        // allLoaded and stops further requests, while exactly 5 lets one more page
                        // be requested.
                        if (items == null || items.size() < 5 || items.size() == 0)
                            allLoaded = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                    }
                }
            } else {
                // Pause, resume and cancel requests were forced to page 1, so their results
                // replace the adapter contents in place instead of rebuilding the list; with no
                // adapter yet, only the visibility changes.
                List<GetFrequentResponse> items = planResponse.getData().getPending();
                if (items.size() > 0) {

                    if(adapter!=null){
                        adapter.clearItems();
                        adapter.addItems(items);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            hideProgress();
            if (isLoading) {
                isLoading = false;
                page = page - 1;
            }
        }
    }

    /**
     * Inner class, so it can reach addButton; subclasses supply the loading, last-page and
     * threshold state and the page request itself.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager manager) {
            this.layoutManager = manager;
        }

        public abstract boolean isLoading();

        public abstract boolean isLastPage();

        public abstract int getThreshold();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstPos = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            int lastVisible = layoutManager.findFirstVisibleItemPosition();

            // Request the next page once the end of the list comes into view
            if (!isLoading() && !isLastPage()) {
                // The request fires when the child count plus the first visible position reaches
                // itemCount, meaning the last item is on screen: with 10 items, 4 children and
                // first visible 6, 4 + 6 = 10 triggers a load.
                if ((firstPos + lastVisible) >= itemCount) {
                    // lastVisible is -1 when no item is laid out, and lists shorter than the
                    // threshold never page.
                    if (lastVisible >= 0 && itemCount >= getThreshold()) {
                        loadNextPage();
                    }
                }
            }
            // Scrolling down hides the add button and scrolling up shows it again.
            if (dy > 0 && addButton.getVisibility() == View.VISIBLE) {
                addButton.hide();
            } else if (dy < 0 && addButton.getVisibility() != View.VISIBLE) {
                addButton.show();
            }
        }

        protected abstract void loadNextPage();
    }

}
