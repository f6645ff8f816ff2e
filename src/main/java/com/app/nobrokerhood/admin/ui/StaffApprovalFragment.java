/*
 * Shows staff approval requests for the selected society in a paged list, with a debounced search
 * and a detail screen for each request. The fields page, endOfList, loadingMore and searchQuery
 * are shared by the scroll listener, the search handler and the request callbacks. onViewCreated
 * binds the views, installs the adapter and scroll listener, loads page 1 and only then attaches
 * the search watcher. Scrolling to the end raises page and loads the next page. A text change
 * waits 350 ms and then reloads page 1 with the current query. onSuccess marks the end of the list
 * when a page has fewer than pageSize items, and onError rolls page back.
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
import com.app.nobrokerhood.adapters.StaffApprovalAdapter2;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ApprovalDetails;
import com.app.nobrokerhood.models.StaffApprovalData;
import com.app.nobrokerhood.models.StaffApprovalResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaffApprovalFragment extends com.app.nobrokerhood.fragments.BaseFragment
        implements View.OnClickListener, ApprovalDetailFragment.ActionListener {

    public static final String TAG = StaffApprovalFragment.class.getName();

    private RecyclerView recyclerView;

    private View showView;

    private TextView showText;

    private AppCompatAutoCompleteTextView searchEditText;

    private View emptyView;

    private ImageView emptyImage;

    private TextView emptyErrorTitle;

    private TextView emptyErrorMessage;

    private TextView titleText;

    private ImageView searchImageView;

    private StaffApprovalAdapter2 adapter;

    private List<StaffApprovalData> staffApprovalList = new ArrayList<>();

    private String searchQuery = "";

    private int page = 1;

    private Boolean endOfList = false;

    private boolean loadingMore = false;

    /**
     * Sent as "length" with every request and used in onSuccess to detect the last page; a page
     * shorter than this ends pagination.
     */
    private int pageSize = 20;
    /**
     * Debounce target for scheduleSearch: every search restarts from page 1 and clears endOfList
     * so scrolling can paginate the new result set again. The page field is reset here as well.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            endOfList = false;
            page = 1;
            loadStaffApprovals(1);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_staff_approval, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionCall = false;
        for (String permissionId : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionId)) {
                Logger.error("denied", permissionId);
            } else if (ContextCompat.checkSelfPermission(getActivity(), permissionId) == PackageManager.PERMISSION_GRANTED) {
                if (permissionId.equals(Manifest.permission.CALL_PHONE))
                    permissionCall = true;
            } else {
                if (permissionId.equals(Manifest.permission.CALL_PHONE))
                    PreferenceStore.getInstance().save(getActivity(), "permission_call", true);
            }

        }

        if (permissionCall)
            adapter.showCallDialog();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        setupRecyclerView();

        loadStaffApprovals(page);

        setupSearch();
    }

    private void setupRecyclerView() {
        adapter = new StaffApprovalAdapter2(getActivity(), staffApprovalList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemActionCallback<Object>() {
            @Override
            public void onItemAction(Object item, View view, int position) {
                // The card's nested getDailyHelpUI and getPerson chains are read inside a try
                // block. If any of them throws, the exception is logged and the detail screen is
                // not opened.
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "StaffApprovalCard", new HashMap<>());
                AppUtils.hideKeyboard(getActivity());
                StaffApprovalData data = (StaffApprovalData) item;
                try {

                    ApprovalDetails approvalDetails = new ApprovalDetails();

                    approvalDetails.setIcon(data.getDailyHelpUI().getPerson().getPhoto());

                    approvalDetails.setName(data.getDailyHelpUI().getPerson().getName());

                    approvalDetails.setType(data.getDailyHelpUI().getType());

                    approvalDetails.setTypeUI(data.getDailyHelpUI().getTypeUI());

                    approvalDetails.setPhoneNumber(data.getDailyHelpUI().getPerson().getPhone());

                    approvalDetails.setRequestedDate(data.getApprovalRequestCreatedOn());

                    approvalDetails.setPermanentAddress(data.getDailyHelpUI().getPerson().getAddress());

                    approvalDetails.setAttachedPicList(data.getDailyHelpUI().getPerson().getVerificationDetails());

                    approvalDetails.setId(data.getDailyHelpUI().getId());

                    approvalDetails.setCode(data.getDailyHelpUI().getPerson().getCode());

                    openApprovalDetails(approvalDetails);

                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMore() {
                // loadingMore is set before the request so that the many onScrolled events that
                // follow cannot start another load. It is cleared again in onSuccess or onError.
                loadingMore = true;
                page++;
                loadCurrentPage();
            }

            @Override
            public boolean isLastPage() {
                return endOfList;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }
        });

    }

    private void loadCurrentPage() {
        loadStaffApprovals(page);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clearing done in hideSearch, stores the text and
                // schedules a reload of page 1. So closing the search also reloads the list
                // without a query.
                searchQuery = s.toString();
                scheduleSearch(searchQuery);
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerviewStaffApproval);

        showView = view.findViewById(R.id.viewShow);

        showText = view.findViewById(R.id.textShow);

        titleText = view.findViewById(R.id.textTitle);

        searchImageView = view.findViewById(R.id.search_image_view);

        searchEditText = view.findViewById(R.id.edittext_search);

        emptyView = view.findViewById(R.id.empty_view);

        emptyErrorTitle = view.findViewById(R.id.text_empty_error_title);

        emptyErrorMessage = view.findViewById(R.id.text_empty_error_message);

        emptyImage = view.findViewById(R.id.image_empty);

        // The search field starts hidden behind the title, and the empty view stays hidden until a
        // first-page load comes back empty or fails.
        searchEditText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        searchImageView.setOnClickListener(this);
        view.findViewById(R.id.imageBack).setOnClickListener(this);
        showView.setOnClickListener(this);
        titleText.setText(getString(R.string.title_staff_approvals));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewShow:
                showPageSizeMenu(view);
                break;

            case R.id.imageBack:
                hideSearch();
                break;

            case R.id.search_image_view:
                titleText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.GONE);
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchResidents", new HashMap<>());

                // Both branches need the host activity: the reveal casts it to
                // ScreenshotFeedbackActivity, which throws if the host is of another type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), searchEditText.getId(), 1, true, true);
                else getActivity().findViewById(searchEditText.getId()).setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                AppUtils.hideKeyboard(getActivity());
                break;

        }
    }

    private void showPageSizeMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);

        List<String> types = new ArrayList<>();

        types.add("10");
        types.add("20");
        types.add("30");

        for (String s : types) {
            popup.getMenu().add(s);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen entry sets only the label text. pageSize is not read from the menu.
                showText.setText("Show  " + item.getTitle());
                return true;
            }
        });

        popup.show();
    }

    /**
     * The back button first closes an open search, clearing its text and restoring the title and
     * search icon. Only when search is already hidden does it leave the screen.
     */
    void hideSearch() {
        if (searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            titleText.setVisibility(View.VISIBLE);
            searchImageView.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), searchEditText.getId(), 1, true, false);
            else getActivity().findViewById(searchEditText.getId()).setVisibility(View.GONE);

            AppUtils.hideKeyboardIfFocused(getActivity());
        } else getActivity().onBackPressed();
    }

    /**
     * The parameter shadows the page field, and the callbacks capture it, so each response knows
     * which page it asked for even if the field has changed since.
     */
    private void loadStaffApprovals(int page) {
        ResponseCallback<StaffApprovalResponse> callback = new ResponseCallback<StaffApprovalResponse>() {
            @Override
            public void onSuccess(StaffApprovalResponse response) {
                Logger.error(TAG, "onSuccess");
                // A null data list counts as the last page. Example: with pageSize 20, a page of
                // 13 items sets endOfList, and the scroll listener then stops asking for more.
                staffApprovalList = response.getData();
                if (response.getData() == null || response.getData().size() < pageSize)
                    endOfList = true;
                else
                    endOfList = false;
                // Cleared before updating the adapter so the next scroll event can trigger another
                // page; onError clears it too, so a failed load does not block further paging.
                loadingMore = false;
                staffApprovalList = response.getData();
                // Pages after the first are appended through addStaff, while page 1 replaces the
                // whole list or shows the empty state.
                if (page > 1)
                    adapter.addStaff(staffApprovalList);
                else if (page == 1) {
                    if (staffApprovalList == null || staffApprovalList.size() == 0)
                        showEmptyState();
                    else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setStaffList(staffApprovalList);
                    }
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "onError");
                loadingMore = false;
                // The field is rolled back only if no later load has changed it. Example: page 3
                // fails while page is still 3, so page becomes 2 and the next scroll to the end
                // requests page 3 again.
                if (page > 1 && StaffApprovalFragment.this.page == page)
                    StaffApprovalFragment.this.page = page - 1;
                if (page == 1)
                    showEmptyState();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        // "start" carries the page number (1, 2, 3…), not an item offset. "searchQuery" is added
        // only when text was typed, and it is URL-encoded before the map is turned into a query
        // string.
        params.put("start", String.valueOf(page));
        params.put("length", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(searchQuery))
            params.put("searchQuery", URLEncoder.encode(searchQuery));
        params.put("isStaff", "true");

        String baseUrl = AppUtils.getInstance().toQueryString(params);
        String url = ApiUrls.STAFF_APPROVALS + baseUrl;
        new ApiRequest<>(url, new HashMap<>(), Request.Method.GET, callback, StaffApprovalResponse.class).execute("Loading..", getFragmentManager());
    }

    void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.ic_empty_staff_approval);
        // The empty-state text depends on whether a query is active, so an empty search result
        // reads differently from having no approvals at all.
        if (TextUtils.isEmpty(searchQuery)) {
            emptyErrorTitle.setText(getString(R.string.no_staff_approval_title));
            emptyErrorMessage.setText(getString(R.string.no_staff_approval_message));
        } else {
            emptyErrorTitle.setText(getString(R.string.no_serach_title));
            emptyErrorMessage.setText(getString(R.string.no_search_message));
        }
    }

    protected void scheduleSearch(CharSequence query) {

        // Dropping any pending message with what 100 before posting a new one means only the last
        // edit within 350 ms triggers a load. Example: typing "abc" with 100 ms between keys gives
        // one load, 350 ms after "c". The handler reads the searchQuery field, not msg.obj.
        searchHandler.removeMessages(100);


        Message msg = searchHandler.obtainMessage(100, query);
        searchHandler.sendMessageDelayed(msg, 350);

    }

    /**
     * Reloads the first page of staff approvals. Called back from {@link ApprovalDetailFragment}.
     */
    @Override
    public void onActionCompleted() {
        page = 1;
        // The list is scrolled to the top before page 1 reloads, because the response replaces the
        // list from its start.
        recyclerView.scrollToPosition(0);
        loadStaffApprovals(page);
    }

    /**
     * Calls loadMore when the last child item is visible and no load is running and the end has
     * not been reached. The subclass supplies those checks through the abstract methods.
     */
    public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        /**
         * Works with a LinearLayoutManager only.
         */
        public PaginationScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


            if (!isLoading() && !isLastPage()) {
                // Example: 20 items, first visible position 14 and 6 visible children give 14 + 6
                // ≥ 20, so a load starts. The check on firstVisibleItemPosition skips the -1 that
                // is returned when no item is laid out.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    Logger.error(TAG, "onScrolled() loadMoreItems()");
                    loadMore();
                }
            }
        }

        protected abstract void loadMore();

        public abstract boolean isLastPage();

        public abstract boolean isLoading();
    }


    private void openApprovalDetails(ApprovalDetails approvalDetails) {
        ApprovalDetailFragment approvalDetailFragment = new ApprovalDetailFragment();

        try {
            FragmentManager fm = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("staff_approval_details", true);
            bundle.putSerializable("approval_details", approvalDetails);
            approvalDetailFragment.setArguments(bundle);
            approvalDetailFragment.setListener(this);
            final FragmentTransaction ft = fm.beginTransaction();
            // This fragment is hidden rather than replaced, so its views and scroll position
            // survive. Because the transaction is on the back stack, going back removes the detail
            // screen and shows this list again. The listener set above lets the detail screen call
            // onActionCompleted to reload.
            ft.hide(this);
            ft.add(R.id.adminFrameLayout, approvalDetailFragment);
            ft.addToBackStack(null);
            ft.commit();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

}
