/*
 * Shows the selected society's service approval requests in a paged list, with an optional
 * debounced search, and opens a detail screen for a chosen item. onViewCreated binds the views,
 * builds the adapter and an endless scroll listener, wires the search box and then requests page
 * 1. The scroll listener raises page and calls loadApprovals; a page-1 response replaces the list
 * or shows the empty state, and a later page is appended. The page, loading, endReached and
 * searchQuery fields are shared by the scroll listener, the search handler, the detail-completion
 * callback and the response callbacks.
 */
package com.app.nobrokerhood.admin.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.StaffApprovalAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.models.ApartmentResidentApproval;
import com.app.nobrokerhood.models.ApprovalDetails;
import com.app.nobrokerhood.models.ServiceApprovalResponse;
import com.app.nobrokerhood.models.StaffApprovalData;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceApprovalFragment extends BaseFragment implements View.OnClickListener, ApprovalDetailFragment.ActionListener {

    public static final String TAG = ServiceApprovalFragment.class.getName();
    private View showView;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView showText;
    private TextView titleText, emptyTitleText, emptyMessageText;
    private ImageView searchImage, emptyImage;
    /**
     * Starts as an empty list handed to the adapter; each successful response then replaces this
     * reference with its own data, which may be null.
     */
    private List<StaffApprovalData> staffApprovals = new ArrayList<>();
    private StaffApprovalAdapter adapter;
    private AppCompatAutoCompleteTextView searchEdit;
    /**
     * An empty value means no searchQuery parameter is sent and the empty state shows the
     * no-approvals text instead of the no-results text.
     */
    private String searchQuery = "";

    /**
     * Page number sent as "start", beginning at 1; loadMore increments it, search and
     * onActionCompleted reset it to 1, and a failed later page rolls it back.
     */
    private int page = 1;
    /**
     * Set when a response has null data or fewer than pageSize items; while true, the scroll
     * listener requests no further pages.
     */
    private Boolean endReached = false;
    /**
     * Set only by loadMore and cleared by either callback, so a scroll cannot start a second page
     * request while one is pending.
     */
    private boolean loading = false;
    /**
     * Sent as "length" and also used as the threshold that decides whether more pages may follow.
     */
    private int pageSize = 20;

    /**
     * Bound to the looper of the thread that creates the fragment; a debounced search message
     * resets paging and loads page 1 using the searchQuery field as it stands then, not the
     * message's object.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            endReached = false;
            page = 1;
            loadApprovals(1);
        }
    };

    /**
     * Builds a GET URL from the society id, page, pageSize and optional search text, then runs it
     * with a progress dialog; the callbacks capture the page argument so they can tell which
     * request they belong to.
     */
    private void loadApprovals(int page) {
        ResponseCallback<ServiceApprovalResponse> callback = new ResponseCallback<ServiceApprovalResponse>() {
            @Override
            public void onSuccess(ServiceApprovalResponse response) {
                Logger.error(TAG, "onSuccess");
                // With pageSize 20, a reply of 20 items leaves endReached false, so scrolling can
                // fetch more; a reply of 7 items sets it true.
                if (response.getData() == null || response.getData().size() < pageSize)
                    endReached = true;
                else
                    endReached = false;

                loading = false;
                staffApprovals = response.getData();
                // Later pages are appended to what the adapter holds; only page 1 replaces the
                // list or shows the empty state.
                if (page > 1) {
                    adapter.addApprovals(staffApprovals);
                } else if (page == 1) {
                    /* If staff approvals is null or empty, show the empty state,
                    otherwise show the list */
                    if (staffApprovals != null && staffApprovals.size() != 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setApprovals(staffApprovals);
                    } else
                        showEmptyState();
                }
                // Runs for both branches, so the adapter redraws after an append as well as after
                // a replace.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "onError");
                loading = false;
                // Rolls the counter back only if it still equals the failed page, so the next
                // scroll retries that page; e.g. page 3 fails while page is 3, page becomes 2 and
                // the next loadMore asks for 3 again, but a counter already reset to 1 by a search
                // is left alone.
                if (page > 1 && ServiceApprovalFragment.this.page == page)
                    ServiceApprovalFragment.this.page = page - 1;
                // A failed first page leaves nothing to show, so the empty state is used.
                if (page == 1)
                    showEmptyState();
            }
        };

        Map<String, String> data = new HashMap<>();
        data.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        data.put("start", String.valueOf(page));
        data.put("length", String.valueOf(pageSize));
        // The search text is URL-encoded before it goes into the map and is skipped entirely when
        // empty.
        if (!TextUtils.isEmpty(searchQuery))
            data.put("searchQuery", URLEncoder.encode(searchQuery));
        String query = AppUtils.getInstance().toQueryString(data);
        String url = ApiUrls.SERVICE_APPROVALS + query;
        // No extra headers or parameters are passed; everything travels in the query string.
        ApiRequest<ServiceApprovalResponse> request = new ApiRequest<>(url, new HashMap<String, String>(), Request.Method.GET, callback, ServiceApprovalResponse.class);
        request.executeWithProgress("Loading..", getFragmentManager());
    }

    /**
     * Packs the details into the new fragment's arguments with a service-approval flag and
     * registers this fragment as its ActionListener, so a completed action comes back through
     * onActionCompleted.
     */
    private void openDetails(ApprovalDetails details) {
        ApprovalDetailFragment fragment = new ApprovalDetailFragment();
        try {
            FragmentManager supportFragmentManager = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("service_approval_details", true);
            bundle.putSerializable("approval_details", details);
            fragment.setArguments(bundle);
            fragment.setListener(this);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Hide this fragment, add the details fragment to the admin frame
            // and add the transaction to the back stack so the user can navigate back
            transaction.hide(this);
            transaction.add(R.id.adminFrameLayout, fragment);
            transaction.addToBackStack(null);
            // Commit the transaction
            transaction.commit();
        } catch (Exception e) {
            // Any failure while building or committing the transaction is only logged, and the
            // list stays on screen.
            Logger.logException(e);
        }
    }

    /**
     * Must run after bindViews, since it uses the bound views, and before the first load, because
     * the response callbacks call into adapter.
     */
    private void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        adapter = new StaffApprovalAdapter(getActivity(), staffApprovals);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Item actions from the adapter arrive here with the StaffApprovalData of the row as the
        // object.
        adapter.setClickListener(new ItemActionCallback<Object>() {
            @Override
            public void onItemAction(Object object, View view, int position) {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ServiceApprovalCard", new HashMap<>());

                AppUtils.hideKeyboard(getActivity());
                StaffApprovalData data = (StaffApprovalData) object;
                // The nested getters are all inside this try, so a missing dailyHelpUI or person
                // is logged and no detail screen opens.
                try {
                    ApprovalDetails details = new ApprovalDetails();
                    details.setIcon(data.getDailyHelpUI().getPerson().getPhoto());
                    details.setName(data.getDailyHelpUI().getPerson().getName());
                    details.setType(data.getDailyHelpUI().getType());
                    details.setTypeUI(data.getDailyHelpUI().getTypeUI());
                    details.setPhoneNumber(data.getDailyHelpUI().getPerson().getPhone());
                    details.setRequestedDate(data.getApprovalRequestCreatedOn());
                    details.setPermanentAddress(data.getDailyHelpUI().getPerson().getAddress());
                    details.setAttachedPicList(data.getDailyHelpUI().getPerson().getVerificationDetails());
                    details.setId(data.getDailyHelpUI().getId());
                    details.setCode(data.getDailyHelpUI().getPerson().getCode());
                    // A null working-apartments list yields an empty name list rather than null.
                    List<String> stList = new ArrayList<>();
                    if (data.getDailyHelpUI().getWorkingApartments() != null)
                        for (ApartmentResidentApproval apartment : data.getDailyHelpUI().getWorkingApartments())
                            stList.add(apartment.getName());
                    details.setApartmentName(stList);
                    details.setGender(data.getDailyHelpUI().getGenderUI());
                    openDetails(details);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
        // loadMore marks loading, moves to the next page and requests it, so isLoading blocks
        // repeats until a callback clears the flag.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isEndReached() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                loading = true;
                page++;
                loadCurrentPage();
            }
        });
    }

    private void setupSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the text and schedules a search; clearing the box therefore
                // also reloads the unfiltered first page.
                searchQuery = s.toString();
                scheduleSearch(searchQuery);
            }
        });
    }

    /**
     * The search box starts hidden; the search icon, back area and "show" row all route clicks to
     * onClick.
     */
    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerviewStaffApproval);
        showView = v.findViewById(R.id.viewShow);
        showText = v.findViewById(R.id.textShow);
        titleText = v.findViewById(R.id.titleText);
        searchImage = v.findViewById(R.id.search_image_view);
        searchEdit = v.findViewById(R.id.mSearchEdit);
        emptyView = v.findViewById(R.id.empty_view);
        emptyTitleText = v.findViewById(R.id.text_empty_error_title);
        emptyMessageText = v.findViewById(R.id.text_empty_error_message);
        emptyImage = v.findViewById(R.id.image_empty);
        searchEdit.setVisibility(View.GONE);
        searchImage.setOnClickListener(this);
        v.findViewById(R.id.backLayout).setOnClickListener(this);
        titleText.setText(getString(R.string.title_service_approvals));
        showView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.viewShow) {
            showSortMenu(view);
        } else if (id == R.id.backLayout) {
            closeSearch();
        } else if (id == R.id.search_image_view) {
            // Swaps the title and search icon for the search box; on Lollipop and later the reveal
            // call casts the host activity to ScreenshotFeedbackActivity, so it must be hosted by
            // that type.
            titleText.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.GONE);
            AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchResidents", new HashMap<String, String>());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = searchEdit.getId();
                AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), cx, 1, true, true);
            } else
                getActivity().findViewById(searchEdit.getId()).setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            AppUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_service_approval, container, false);
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allowCallDirectly = false;
        for (String permission : permissions) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
            int result = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (showRationale) {
                Logger.error("denied", permission);
            } else if (result == PackageManager.PERMISSION_GRANTED) {
                if (permission.equals(Manifest.permission.CALL_PHONE))
                    allowCallDirectly = true;
            } else {
                if (permission.equals(Manifest.permission.CALL_PHONE))
                    PreferenceStore.getInstance().save(getActivity(), "permission_call", true);
            }
        }
        // The adapter places the call itself; nothing happens here if CALL_PHONE was not granted.
        if (allowCallDirectly)
            adapter.callPhone();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: views are bound before the adapter and search are set up, and the
        // first load comes last so its callbacks find the adapter ready.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
        setupSearch();
        loadApprovals(page);
    }

    @Override
    public void onActionCompleted() {
        page = 1;
        recyclerView.scrollToPosition(0);
        loadApprovals(page);
    }

    /**
     * Inner abstract listener; the fragment supplies the end, loading and load-more hooks, and it
     * only decides when to ask for more.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The names are swapped against their contents: firstVisibleItem holds the attached
            // child count and visibleItemCount holds the first visible position.
            final int firstVisibleItem = layoutManager.getChildCount();
            final int totalItemCount = layoutManager.getItemCount();
            final int visibleItemCount = layoutManager.findFirstVisibleItemPosition();

            // Fires once child count plus first visible position reaches the total; e.g. 20 items,
            // 8 children, first visible 12 gives 20 >= 20 and loads more. A first position of -1,
            // as with an empty list, never triggers.
            if (!isLoading() && !isEndReached() &&
                    firstVisibleItem + visibleItemCount >= totalItemCount &&
                    visibleItemCount >= 0) {
                Logger.error(TAG, "onScrolled() loadMoreItems()");
                loadMore();
            }
        }

        public abstract boolean isEndReached();

        public abstract boolean isLoading();

        protected abstract void loadMore();
    }

    /**
     * Requests whatever page the counter now holds, after loadMore has incremented it.
     */
    private void loadCurrentPage() {
        loadApprovals(page);
    }

    /**
     * Offers 10, 20 and 30 as choices; picking one only changes the label text and leaves pageSize
     * as it is.
     */
    private void showSortMenu(View view) {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(getActivity(), view);

        List<String> sorts = new ArrayList<>();
        sorts.add("10");
        sorts.add("20");
        sorts.add("30");
        for (String item : sorts)
            popup.getMenu().add(item);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showText.setText("Show  " + item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Uses the no-results texts when a search is active and the no-approvals texts otherwise, with
     * the same image in both cases.
     */
    void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.ic_empty_service_approval);
        if (TextUtils.isEmpty(searchQuery)) {
            emptyTitleText.setText(getString(R.string.no_service_approval_title));
            emptyMessageText.setText(getString(R.string.no_service_approval_message));
        } else {
            emptyTitleText.setText(getString(R.string.no_serach_title));
            emptyMessageText.setText(getString(R.string.no_search_message));
        }
    }

    /**
     * With the search box open, clearing its text also schedules a reload of the unfiltered list;
     * with it closed, the back press is passed to the activity.
     */
    void closeSearch() {
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchEdit.setText("");
            titleText.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = searchEdit.getId();
                AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), cx, 1, true, false);
            } else
                getActivity().findViewById(searchEdit.getId()).setVisibility(View.GONE);
            AppUtils.hideKeyboardIfFocused(getActivity());
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Debounces typing: pending what=100 messages are dropped before a new one is queued, so
     * typing "abc" quickly leads to a single load 350 ms after the last key.
     */
    protected void scheduleSearch(CharSequence searchQuery) {
        searchHandler.removeMessages(100);
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(100, searchQuery), 350);
    }

}
