/*
 * Lists resident approval requests for the selected society one page at a time and lets an admin
 * open each request. onViewCreated binds the views, builds the adapter and scroll listener, loads
 * page 1 and then starts watching the search box. The fields page, isLoading and isLastPage link
 * the scroll listener to loadApprovals: the listener sets isLoading and increases page, and the
 * response callback clears isLoading and sets isLastPage. Typing in the search box is debounced
 * through a Handler, which resets paging and reloads page 1 with the current searchQuery. Tapping
 * a card builds an ApprovalDetails and shows ApprovalDetailFragment over this list; when that
 * fragment reports a finished action, the list reloads from page 1.
 */
package com.app.nobrokerhood.fragments;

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
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.ResidentApprovalAdapter;
import com.app.nobrokerhood.admin.ui.ApprovalDetailFragment;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.ApprovalDetails;
import com.app.nobrokerhood.models.ResidentApprovalData;
import com.app.nobrokerhood.models.ResidentApprovalResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ResidentApprovalFragment extends BaseFragment implements View.OnClickListener, ApprovalDetailFragment.ActionListener {


    public static final String TAG = ResidentApprovalFragment.class.getName();
    private RecyclerView recyclerView;
    private ResidentApprovalAdapter adapter;
    private List<ResidentApprovalData> approvalList = new ArrayList<>();
    private ImageView searchImageView;
    private AppCompatAutoCompleteTextView searchEditText;
    private View emptyView;
    private TextView emptyTitleTextView, emptyMessageTextView;
    private ImageView emptyImageView;
    /**
     * Sent as the "length" parameter. A response with fewer rows than this marks the last page.
     */
    private int pageSize = 20;
    private String searchQuery = "";
    private TextView showCountTextView;
    private TextView titleTextView;
    /**
     * The 1-based page most recently requested. It is sent as "start", so "start" carries a page
     * number, not a row offset.
     */
    private int page = 1;
    private Boolean isLastPage = false;
    private boolean isLoading = false;

    public ResidentApprovalFragment() {
    }

    // Runs the delayed search: reloads the list from the first page
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the query but is not read here. loadApprovals reads the searchQuery
            // field, which afterTextChanged has already updated.
            isLastPage = false;
            page = 1;
            loadApprovals(1);
        }
    };

    /**
     * Fetches requestedPage; page 1 replaces the list or shows the empty state, while later pages are
     * appended.
     */
    private void loadApprovals(final int requestedPage) {

        ResponseCallback<ResidentApprovalResponse> idResponseCallback = new ResponseCallback<ResidentApprovalResponse>() {
            @Override
            public void onSuccess(ResidentApprovalResponse response) {
                Logger.error(TAG, "onSuccess");
                // With pageSize 20, a page of 13 rows, or a null list, sets isLastPage. A page of
                // exactly 20 rows does not, so one more request is made, and it may come back
                // empty.
                if (response.getData() == null || response.getData().size() < pageSize) {
                    isLastPage = true;
                } else {
                    isLastPage = false;

                }
                // Cleared on success and on error, so the scroll listener can request further
                // pages.
                isLoading = false;
                // The field is replaced by the page just received, which may be null; the adapter
                // is then given that page alone.
                approvalList = response.getData();
                if (requestedPage > 1) {
                    adapter.appendItems(approvalList);
                } else if (requestedPage == 1) {
                    if (approvalList == null || approvalList.size() == 0) {
                        showEmptyState();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setItems(approvalList);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "onError");
                // A failed first page shows the empty state. A failed later page moves page back
                // by one, but only if no newer request has changed page since. For example, if
                // page 3 fails while page is still 3, page becomes 2 and the next scroll asks for
                // page 3 again.
                if (requestedPage == 1) {
                    showEmptyState();
                } else if (page == requestedPage) {
                    page = requestedPage - 1;
                }
                isLoading = false;
            }
        };
        // Sends societyId, start (the page number), length (pageSize), and searchQuery,
        // URL-encoded, only when the query is non-empty.
        HashMap<String, String> loginMap = new HashMap<String, String>();

        loginMap.put("societyId", AppUtils.getInstance().getSelectedSocietyId(getActivity()));

        loginMap.put("start", String.valueOf(requestedPage));
        loginMap.put("length", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(searchQuery)) {
            loginMap.put("searchQuery", URLEncoder.encode(searchQuery));
        }

        String finalUrl = AppUtils.getInstance().toQueryString(loginMap);
        String requestUrl = ApiUrls.RESIDENT_APPROVALS_URL + finalUrl;
        ApiRequest<ResidentApprovalResponse> getCategoryServicesRequest = new ApiRequest<>(requestUrl,
                new HashMap<String, String>(), 0,
                idResponseCallback, ResidentApprovalResponse.class);
        // Each request, including every later page, runs with a "Loading.." progress indicator.
        getCategoryServicesRequest.executeWithProgress("Loading..", getFragmentManager());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resident_approval, container, false);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the current permission state instead of grantResults. If a permission is in the
        // rationale state, it is only logged. If CALL_PHONE is now granted, the adapter places the
        // pending call after the loop. If CALL_PHONE is neither granted nor in the rationale
        // state, "permission_call" is stored as true.
        boolean fromCall = false;
        for (String permKey : permissions) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permKey)) {
                Logger.error("denied", permKey);
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), permKey) == PackageManager.PERMISSION_GRANTED) {
                    if (permKey.equals(Manifest.permission.CALL_PHONE)) {
                        fromCall = true;
                    }
                } else {
                    if (permKey.equals(Manifest.permission.CALL_PHONE)) {
                        PreferenceStore.getInstance().putValue(getActivity(), "permission_call", true);
                    }
                }
            }
        }
        if (fromCall) {
            adapter.callResident();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
        // page is still 1 here, so the first load always fetches page 1.
        loadApprovals(page);
        setupSearch();

    }

    private void setupRecyclerView() {
        // The adapter starts with the empty approvalList; later pages reach it through setItems
        // and appendItems.
        adapter = new ResidentApprovalAdapter(getActivity(), approvalList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemActionCallback<Object>() {
            @Override
            public void onItemAction(Object item, View view, int position) {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ResidentApprovalCard", new HashMap<String, Object>());
                // requireNonNull throws if the fragment is no longer attached to an activity.
                AppUtils.hideKeyboard(Objects.requireNonNull(getActivity()));
                ResidentApprovalData residentApprovalData = (ResidentApprovalData) item;
                // Every getter chain below runs inside the try. A null anywhere in it, such as a
                // missing person or apartment, is logged and the tap opens nothing.
                try {
                    ApprovalDetails approvalDetails = new ApprovalDetails();
                    approvalDetails.setIcon(residentApprovalData.getOwnerORTenantUI().getPerson().getPhoto());
                    approvalDetails.setName(residentApprovalData.getOwnerORTenantUI().getPerson().getName());
                    approvalDetails.setTypeUI(residentApprovalData.getOwnerORTenantUI().getResidentTypeUI());
                    approvalDetails.setType(residentApprovalData.getOwnerORTenantUI().getResidentType());
                    List<String> aparment = new ArrayList<>();
                    aparment.add(residentApprovalData.getOwnerORTenantUI().getApartment().getName());
                    approvalDetails.setApartmentName(aparment);
                    approvalDetails.setApartmentId(residentApprovalData.getOwnerORTenantUI().getApartment().getId());
                    approvalDetails.setResidentType(residentApprovalData.getOwnerORTenantUI().getResidentType());
                    approvalDetails.setPhoneNumber((residentApprovalData.getOwnerORTenantUI().getPerson().getPhone()));
                    approvalDetails.setEmailId(residentApprovalData.getOwnerORTenantUI().getPerson().getEmail());
                    approvalDetails.setId(residentApprovalData.getOwnerORTenantUI().getPerson().getId());
                    approvalDetails.setRequestedDate(residentApprovalData.getApprovalRequestCreatedOn());
                    approvalDetails.setVehicleModel(residentApprovalData.getOwnerORTenantUI().getVehicles());
                    // Vehicle type and number come from the first vehicle only and are null when
                    // the list is null or empty; the whole list goes to setVehicleModel.
                    approvalDetails.setVehicleType(residentApprovalData.getOwnerORTenantUI().getVehicles() == null || residentApprovalData.getOwnerORTenantUI().getVehicles().size() == 0 ? null : residentApprovalData.getOwnerORTenantUI().getVehicles().get(0).getType());
                    approvalDetails.setVehicleNumber(residentApprovalData.getOwnerORTenantUI().getVehicles() == null || residentApprovalData.getOwnerORTenantUI().getVehicles().size() == 0 ? null : residentApprovalData.getOwnerORTenantUI().getVehicles().get(0).getNumber());
                    approvalDetails.setAttachedPicList(residentApprovalData.getOwnerORTenantUI().getPerson().getVerificationDetails());
                    approvalDetails.setCode(residentApprovalData.getOwnerORTenantUI().getPerson().getCode());
                    openApprovalDetails(approvalDetails);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;

            }

            @Override
            protected void loadMoreItems() {
                // isLoading is set before the request, so later scroll events do nothing until the
                // callback clears it.
                isLoading = true;
                page = page + 1;
                loadCurrentPage();
            }
        });
    }

    private void openApprovalDetails(ApprovalDetails approvalDetails) {
        try {
            ApprovalDetailFragment approvalDetailFragment = new ApprovalDetailFragment();
            FragmentManager ft = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putBoolean("resident_approval_details", true);
            bundle.putSerializable("approval_details", approvalDetails);
            // Registering this fragment as the listener is what makes onActionCompleted reload the
            // list.
            approvalDetailFragment.setListener(this);
            approvalDetailFragment.setArguments(bundle);
            FragmentTransaction transaction = ft.beginTransaction();
            // The list is hidden, not replaced, so its views and loaded items stay in place.
            // addToBackStack lets back bring it into view again.
            transaction.hide(this);
            transaction.add(R.id.adminFrameLayout, approvalDetailFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadCurrentPage() {
        loadApprovals(page);
    }

    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager llManager) {
            this.layoutManager = llManager;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            // firstVisibleItemPosition holds the number of attached child views, and
            // visibleItemsCount holds the adapter position of the first visible item.
            int firstVisibleItemPosition = layoutManager.getChildCount();
            int lastItem = layoutManager.getItemCount();
            int visibleItemsCount = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading() && !isLastPage()) {
                // True when the last item is on screen. For example, with 20 items, 6 child views
                // and the first visible at position 14, 6 + 14 = 20 >= 20 loads more. The check
                // visibleItemsCount >= 0 rules out NO_POSITION (-1) on an empty list.
                if ((firstVisibleItemPosition + visibleItemsCount) >= lastItem && visibleItemsCount >= 0) {
                    Logger.error(TAG, "onScrolled() loadMoreItems()");
                    loadMoreItems();
                }
            }
        }

        public abstract boolean isLastPage();

        public abstract boolean isLoading();

        protected abstract void loadMoreItems();
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.viewShow) {
            showPageSizeMenu(v);

        } else if (i == R.id.search_image_view) {
            {
                // Swaps the title and search icon for the search box, then focuses it and opens
                // the keyboard.
                titleTextView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.GONE);
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchResidents", new HashMap<String, Object>());

                // Below Lollipop the circular reveal is not available, so the view is just made
                // visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), searchEditText.getId(), 1, true, true);
                } else {
                    getActivity().findViewById(searchEditText.getId()).setVisibility(View.VISIBLE);
                }
                searchEditText.requestFocus();
                AppUtils.getInstance().showKeyboard(getActivity());
            }
        }
        else if(i==R.id.cancelImageView){
            closeSearch();
        }


    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviewStaffApproval);
        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        ImageView closeImageView=(ImageView) view.findViewById(R.id.cancelImageView);
        Group showCountLayout = view.findViewById(R.id.group_show_count);
        View showCountHorizontalView = view.findViewById(R.id.viewShow);
        showCountTextView = (TextView) view.findViewById(R.id.textShow);
        searchImageView = (ImageView) view.findViewById(R.id.search_image_view);
        searchEditText = (AppCompatAutoCompleteTextView) view.findViewById(R.id.event_etm_search);
        emptyView = (View) view.findViewById(R.id.empty_view);
        emptyTitleTextView = (TextView) view.findViewById(R.id.text_empty_error_title);
        emptyMessageTextView = (TextView) view.findViewById(R.id.text_empty_error_message);
        emptyImageView = (ImageView) view.findViewById(R.id.image_empty);
        // Starting state: search box and page-size group hidden, list shown, empty view hidden.
        searchEditText.setVisibility(View.GONE);
        showCountLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showCountHorizontalView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.title_resident_approvals));

    }

    private void showPageSizeMenu(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        List<String> centers = new ArrayList<>();
        centers.add("10");
        centers.add("20");
        centers.add("30");

        for (String s : centers) {
            popup.getMenu().add(s);
        }

        // Set a listener for item click events
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sets the label to "Show  " plus the chosen entry, for example "Show  30".
                showCountTextView.setText("Show  " + item.getTitle());
                return true;
            }
        });

        // Show the PopupMenu
        popup.show();
    }

    void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyImageView.setImageResource(R.drawable.ic_empty_resident_approval);

        // The text depends on whether a search is active: with no query it says there are no
        // approvals; otherwise it uses the no-search-results strings.
        if (TextUtils.isEmpty(searchQuery)) {
            emptyTitleTextView.setText(getString(R.string.no_resident_approval_title));
            emptyMessageTextView.setText(getString(R.string.no_resident_approval_message));

        } else {
            emptyTitleTextView.setText(getString(R.string.no_serach_title));
            emptyMessageTextView.setText(getString(R.string.no_search_message));

        }
    }

    void closeSearch() {
        if (searchEditText.getVisibility() == View.VISIBLE) {
            // Clearing the text fires afterTextChanged, which sets searchQuery to "" and schedules
            // a reload of the full list.
            searchEditText.setText("");
            titleTextView.setVisibility(View.VISIBLE);
            searchImageView.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUtils.getInstance().circularRevealView((ScreenshotFeedbackActivity) getActivity(), searchEditText.getId(), 1, true, false);
            } else {
                getActivity().findViewById(searchEditText.getId()).setVisibility(View.GONE);
            }
            AppUtils.hideKeyboardIfFocused(getActivity());
        } else {
            // When the search box is already hidden, the close button acts as a back press.
            getActivity().onBackPressed();
        }
    }
    private void setupSearch(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // searchQuery changes at once on each keystroke, but the reload waits for the
                // debounce.
                searchQuery = s.toString();
                scheduleSearch(searchQuery);
            }
        });
    }
    // Debounces typing: only the last change within 350 ms triggers a search
    protected void scheduleSearch(CharSequence text) {
        // 100 is the message code used only here. Typing "a" and then "b" within 350 ms removes
        // the message for "a", so one reload runs 350 ms after "b".
        handler.removeMessages(100);
        Message msg = handler.obtainMessage(100, text);
        handler.sendMessageDelayed(msg, 350L);
    }

    @Override
    public void onActionCompleted() {

        // isLastPage is not reset here; the page-1 response sets it again.
        page = 1;
        recyclerView.scrollToPosition(0);
        loadApprovals(page);


    }
}
