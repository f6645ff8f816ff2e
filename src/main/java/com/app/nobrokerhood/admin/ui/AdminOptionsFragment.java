/*
 * Drives the society admin dashboard screen. It shows summary count cards and a configurable list
 * of admin options, and opens notice, approval, referral, support and write-to-us screens into the
 * activity's adminFrameLayout container. On view creation it binds the views, builds the option
 * list and paints any summaries cached in AdminActivity.summaryCache for the selected society. It
 * then always requests fresh summaries, notice data and, unless already held, referral banner
 * data. Summary responses flow through updateSummaryCounts, which fills the count labels and the
 * three pending-approval strings; updateOptionCounts copies those strings into option items before
 * filterOptions drops feature-disabled ones.
 */
package com.app.nobrokerhood.admin.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.SupportActivity;
import com.app.nobrokerhood.adapters.AdminOptionAdapter;
import com.app.nobrokerhood.adapters.AdminSummaryAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.RefreshListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.FragmentWriteToUs;
import com.app.nobrokerhood.fragments.ReferSocietyFragment;
import com.app.nobrokerhood.fragments.ResidentApprovalFragment;
import com.app.nobrokerhood.models.AdminCardUrl;
import com.app.nobrokerhood.models.AdminOptionItem;
import com.app.nobrokerhood.models.AdminReferralData;
import com.app.nobrokerhood.models.AdminSummary;
import com.app.nobrokerhood.models.AdminSummaryCount;
import com.app.nobrokerhood.models.GetAdminSummaryResponse;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.facebook.shimmer.ShimmerFrameLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for its own views, result callback for tagged ApiService requests,
 * refresh listener after an auth failure, and action listener for rows of AdminOptionAdapter.
 */
public class AdminOptionsFragment
        extends BaseFragment
        implements
        View.OnClickListener,
        ApiService.ResultCallback,
        RefreshListener,
        AdminOptionAdapter.AdminOptionActionListener {

    public static final String TAG = AdminOptionsFragment.class.getName();
    private LinearLayout mainLayout;
    private RelativeLayout errorLayout;
    private Button retryButton;
    private TextView titleText;
    private TextView currentlyInCountText;
    private TextView staffOnDutyCountText;
    private TextView totalFlatCountText;
    private TextView pendingApprovalCountText;
    private TextView allComplaintsCountText;
    private TextView residentApprovalCountText;
    private TextView staffApprovalCountText;
    private TextView serviceApprovalCountText;
    private TextView referEarnMoreText;
    private TextView earnMoreDescText;
    private ImageView backImage;
    private RecyclerView dashboardRecycler;
    private RelativeLayout referSocietyLayout;
    /**
     * Set true once a summary request ends empty or in error, so fetchAdminSummary sends the next
     * request behind a loading dialog instead of silently; a cache hit in onViewCreated sets it
     * back to false.
     */
    private boolean isEmptyState = false;
    /**
     * Replaced in onViewCreated by an instance whose callback is this fragment; the retry button
     * reuses that instance for notice types and recipients.
     */
    private ApiService viewHelper = new ApiService();
    private AdminSummaryAdapter summaryAdapter;
    /**
     * Summary cards currently shown; setupSummaryAdapter mutates these items in place (url and
     * enable flag) before building the adapter.
     */
    private List<AdminSummary> summaries = new ArrayList<>();
    private ShimmerFrameLayout shimmerContainer;
    /**
     * Limits the auth-failure hand-off to one per fragment instance; nothing here resets it, so a
     * second AuthFailureError shows the error view.
     */
    private boolean hasRetried = false;
    /**
     * Pending approval counts kept as text from the "Pending Approvals" summary; they are empty
     * until a summary arrives and are reset to empty at the start of each updateSummaryCounts.
     */
    private String residentsPendingCount = "";
    private String staffPendingCount = "";
    private String servicesPendingCount = "";
    private String hybridUrl = "";
    private View supportFaqView;
    private View writeToUsView;
    private RecyclerView dynamicListRecycler;
    /**
     * Full option list loaded from config; updateOptionCounts writes counts into these items but
     * hands the adapter a filtered copy, so disabled or feature-off items stay here and are
     * checked again on each update.
     */
    private List<AdminOptionItem> adminOptions;
    private AdminOptionAdapter optionsAdapter;

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_options, container, false);
    }

    /**
     * Order matters here: bindViews must run first because the cache path and every later call
     * touch the bound views, and setupOptionsList inside it creates optionsAdapter before
     * updateSummaryCounts feeds counts into it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        List<AdminSummary> summaryList = null;
        // A cache hit for the selected society paints the cards at once; the shimmer started here
        // is hidden again just below when the cached list is non-empty.
        if (AdminActivity.summaryCache != null) {
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
            summaryList = AdminActivity.summaryCache.getSummaries(
                    AppUtils.getInstance().getSelectedSocietyId(getActivity()));
        }
        if (summaryList != null && !summaryList.isEmpty()) {
            shimmerContainer.setVisibility(View.GONE);
            isEmptyState = false;
            updateSummaryCounts(summaryList);
            summaries = summaryList;
            setupSummaryAdapter();
        } else {
            // On a miss, or when no cache exists, the shimmer keeps running until
            // fetchAdminSummary finishes, and the cache is replaced with a fresh empty instance,
            // dropping entries kept for any other society.
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
            AdminActivity.summaryCache = new AdminActivity.AdminSummaryCache();
        }
        // The network fetch runs even after a cache hit, so cached counts are shown first and then
        // overwritten by the response.
        String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(this.getActivity());
        this.fetchAdminSummary(selectedSocietyId);
        try {
            this.viewHelper = new ApiService();
            this.viewHelper.setCallback(this);
            this.viewHelper.getNoticeTypes(this.getContext());
            this.viewHelper.getNoticeRecipients(this.getContext());
            // When AdminActivity.lastTitle holds a JSON string, it is read as AdminReferralData
            // and shown directly; otherwise a request tagged GetReferralData is made and onResult
            // paints the banner when it completes.
            if (AdminActivity.lastTitle != null) {
                AdminReferralData adminRefData = new Gson()
                        .fromJson(AdminActivity.lastTitle, AdminReferralData.class);
                this.showReferralData(adminRefData);
            } else {
                new ApiService(getContext(), this, "GetReferralData").getReferralData(null);
            }
        } catch (Exception e) {
            // Any failure in this block, including a malformed colour string in the referral data,
            // is logged and does not stop openHybridUrlFromArguments below.
            Logger.logException(e);
        }
        openHybridUrlFromArguments();
    }

    /**
     * Replaces the content of adminFrameLayout and adds the transaction to the back stack, so Back
     * returns to this dashboard; an empty Bundle is attached as arguments. If there is no fragment
     * manager, the resulting exception is logged and nothing opens.
     */
    private void openWriteToUs() {
        try {
            Fragment fragment = new FragmentWriteToUs();
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = this.getFragmentManager();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.adminFrameLayout, fragment, "FragmentWriteToUs");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same replace-and-back-stack pattern as openWriteToUs, but tagged with
     * PostNoticeFragment.TAG.
     */
    private void openPostNotice() {
        try {
            Fragment fragment = new PostNoticeFragment();
            Bundle bundle = new Bundle();
            FragmentManager fragmentManager = this.getFragmentManager();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.adminFrameLayout, fragment, PostNoticeFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike the other openers, a failure here is written with Logger.error using only the
     * exception message.
     */
    private void openReferSociety() {
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.adminFrameLayout, new ReferSocietyFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Opens the resident approval list; reached both from the static row click and from the
     * RESIDENT_APPROVAL option in openScreen.
     */
    private void openResidentApprovals() {
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.adminFrameLayout, new ResidentApprovalFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens service approvals through the same container and back stack; reached from the static
     * row and from the SERVICE_APPROVAL option.
     */
    private void openServiceApprovals() {
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.adminFrameLayout, new ServiceApprovalFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens staff approvals; the matching option action is STAFF_SECURITY_APPROVAL, not a
     * staff-only name.
     */
    private void openStaffApprovals() {
        try {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.adminFrameLayout, new StaffApprovalFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deep-link support: only a non-empty hybridUrl argument containing openInHybrid=true launches
     * HybridGenericActivity. Any other value is stored in hybridUrl but not opened.
     * DoorAppController.lastTimestamp is stamped just before launching, as openUrl also does.
     */
    private void openHybridUrlFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("hybridUrl")) {
            hybridUrl = arguments.getString("hybridUrl");
            if (!TextUtils.isEmpty(hybridUrl) && hybridUrl.contains("openInHybrid=true")) {
                DoorAppController.lastTimestamp = System.currentTimeMillis();
                HybridGenericActivity.openFromActivity(getActivity(), hybridUrl);
            }
        }
    }

    /**
     * Requests summaries for the given society. The callback writes to the shared cache, the
     * adapter and the labels, and stops and hides the shimmer on both success branches.
     */
    private void fetchAdminSummary(String societyId) {
        ResponseCallback<GetAdminSummaryResponse> callback = new ResponseCallback<GetAdminSummaryResponse>() {
            @Override
            public void onSuccess(GetAdminSummaryResponse response) {
                Logger.error(AdminOptionsFragment.TAG, "onSuccess");
                List<AdminSummary> summaryList = response.getData();
                // A null or empty list counts as an empty state: the main layout is hidden and the
                // error layout shown, and isEmptyState makes the next request show a loading
                // dialog.
                if (summaryList != null && summaryList.size() > 0) {
                    // Cached under the society id captured when the request was built, even if the
                    // selection has changed by the time the response arrives.
                    AdminActivity.summaryCache.putSummaries(societyId, summaryList);
                    summaries = summaryList;
                    setupSummaryAdapter();
                    // updateSummaryCounts runs after setupSummaryAdapter, so the cards are built
                    // before the labels and option counts change.
                    updateSummaryCounts(summaryList);
                    mainLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    mainLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    isEmptyState = true;
                }
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(AdminOptionsFragment.TAG, "onError");
                // The first auth failure hands this fragment to AppUtils for a refresh; later errors show the error view
                if (error.getClass().equals(AuthFailureError.class) && !hasRetried) {
                    // Set before registering so that an auth failure on the re-fetch falls to the
                    // error branch instead of registering again.
                    hasRetried = true;
                    AppUtils.getInstance().setCallback(AdminOptionsFragment.this);
                } else {
                    // Any other error, or a second auth failure, shows the error view with its
                    // retry button and marks the empty state.
                    errorLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    isEmptyState = true;
                }
            }
        };
        // societyId goes out as a query parameter built by toQueryString and appended to
        // ADMIN_SUMMARY_URL; the header or body map passed for this GET is empty.
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("societyId", societyId);
        String finalUrl = ApiUrls.ADMIN_SUMMARY_URL + AppUtils.getInstance().toQueryString(queryParams);
        ApiRequest<GetAdminSummaryResponse> request = (new ApiRequest(
                finalUrl,
                new HashMap<String, String>(),
                Request.Method.GET,
                callback,
                GetAdminSummaryResponse.class));
        // Example: after a failed first load isEmptyState is true, so tapping retry shows the
        // "Loading.." dialog through the fragment manager. On first entry it is false, and the
        // request runs with only the shimmer as feedback.
        if (isEmptyState) {
            request.showLoading("Loading..", this.getFragmentManager());
        } else {
            request.execute();
        }
    }

    /**
     * Builds the horizontal card strip. The column count passed to the adapter is the larger of 4
     * and the most counts any one summary carries; for example, summaries with 3 and 6 counts give
     * 6.
     */
    private void setupSummaryAdapter() {
        AppUtils utils = AppUtils.getInstance();
        List<AdminCardUrl> list = utils.getAdminCardUrls(getActivity());
        try {
            int gridColumns = 4;
            for (AdminSummary item : summaries) {
                int count = item.getCounts().size();
                if ((gridColumns - count) < 0) {
                    gridColumns = count;
                }
                // Cards without a URL borrow the url and enable flag from the stored AdminCardUrl
                // whose title matches the summary description, ignoring case; if several titles
                // match, the last one wins.
                if (TextUtils.isEmpty(item.getUrl()) && list != null && list.size() > 0) {
                    for (AdminCardUrl r : list) {
                        if (r.getTitle().equalsIgnoreCase(item.getSummaryTypeDesc())) {
                            item.setUrl(r.getUrl());
                            item.setEnable(r.isEnable());
                        }
                    }
                }
            }
            summaryAdapter = new AdminSummaryAdapter(getActivity(), this.summaries, gridColumns);
            dashboardRecycler.setItemAnimator(new DefaultItemAnimator());
            dashboardRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            dashboardRecycler.setAdapter(summaryAdapter);
        } catch (Exception e) {
            // Any exception, such as a summary with null counts, is logged, and setAdapter is not
            // reached, so the strip keeps whatever adapter it had.
            Logger.logException(e);
        }
    }

    /**
     * Must run before anything touches the view fields. It also sets the title from the "title"
     * argument when present, falling back to the admin_app_title string.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.rl_post_notice).setOnClickListener(this);
        view.findViewById(R.id.rl_resident_approvals).setOnClickListener(this);
        view.findViewById(R.id.rl_staff_approvals).setOnClickListener(this);
        view.findViewById(R.id.rl_service_approvals).setOnClickListener(this);

        titleText = view.findViewById(R.id.textTitle);
        currentlyInCountText = view.findViewById(R.id.textCurrentlyInCount);
        staffOnDutyCountText = view.findViewById(R.id.textStaffOnDutyCount);
        totalFlatCountText = view.findViewById(R.id.textTotalFlatCount);
        pendingApprovalCountText = view.findViewById(R.id.textPendingApprovalCount);
        allComplaintsCountText = view.findViewById(R.id.textAllComplaintsCount);
        residentApprovalCountText = view.findViewById(R.id.textResidentApprovalCount);
        staffApprovalCountText = view.findViewById(R.id.textStaffApprovalCount);
        serviceApprovalCountText = view.findViewById(R.id.textServiceApprovalCount);
        backImage = view.findViewById(R.id.imageBack);
        errorLayout = view.findViewById(R.id.ll_error_view);
        retryButton = view.findViewById(R.id.button_retry);
        mainLayout = view.findViewById(R.id.mainLayout);
        dashboardRecycler = view.findViewById(R.id.recycler_view_admin_dashboard);
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        referSocietyLayout = view.findViewById(R.id.rl_refer_society);
        referEarnMoreText = view.findViewById(R.id.text_refer_more_earn_more);
        earnMoreDescText = view.findViewById(R.id.text_earn_more_desc);
        ImageView bgImage = view.findViewById(R.id.image_bg);
        supportFaqView = view.findViewById(R.id.view_support_faq);
        writeToUsView = view.findViewById(R.id.view_write_to_us);
        dynamicListRecycler = view.findViewById(R.id.rv_dynamic_list);
        // The error view starts hidden; only the empty and error paths of fetchAdminSummary reveal
        // it.
        errorLayout.setVisibility(View.GONE);
        supportFaqView.setOnClickListener(this);
        writeToUsView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        referSocietyLayout.setOnClickListener(this);
        titleText.setText(getString(R.string.admin_app_title));
        if (getArguments() != null) {
            if (getArguments().containsKey("title")) {
                titleText.setText(getArguments().getString("title"));
            }
        }
        // setupOptionsList runs here, before any summary arrives, so option counts start as empty
        // strings.
        setupOptionsList();
        hideReferSocietyIfUnsupported();
    }

    /**
     * Drops from the given list every option whose action exactly matches, case-sensitively, the
     * feature type of a disabled society feature, then hands that list to the adapter. The loop
     * walks the field this.adminOptions while removing from the parameter of the same name, which
     * is a separate list when called from updateOptionCounts. With no feature data, nothing is
     * removed.
     */
    private void filterOptions(List<AdminOptionItem> adminOptions) {
        Map<String, Boolean> descMapAvail = new HashMap<>();
        SocietyFeatureWrapper wrapper = AppUtils.getInstance().getSocietyFeatures();
        if ((wrapper != null) && (wrapper.getData() != null) && (!wrapper.getData().isEmpty())) {
            for (SocietyFeature feature : wrapper.getData()) {
                // Only disabled features enter the map; its Boolean values are never read, only
                // its keys.
                if (!feature.isEnable()) {
                    descMapAvail.put(feature.getFeatureType(), feature.isEnable());
                }
            }
        }
        for (AdminOptionItem item : this.adminOptions) {
            if (descMapAvail.containsKey(item.getAction())) {
                adminOptions.remove(item);
            }
        }
        this.optionsAdapter.updateItems(adminOptions);
    }

    /**
     * Loads options through AppUtils.loadList with key admin_options_list and default
     * default_admin_options. It then pushes the first list to the adapter through
     * updateOptionCounts, which also applies the feature filtering.
     */
    private void setupOptionsList() {
        adminOptions = AppUtils.loadList(getActivity(), "admin_options_list", "default_admin_options", AdminOptionItem.class);
        optionsAdapter = new AdminOptionAdapter(getContext(), adminOptions, this);
        dynamicListRecycler.setItemAnimator(new DefaultItemAnimator());
        dynamicListRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        dynamicListRecycler.setAdapter(optionsAdapter);
        updateOptionCounts();
    }

    /**
     * Hides the refer-society entry for commercial societies and for apartments whose society
     * default country code is not "91" (compared ignoring case); this fragment never makes it
     * visible again.
     */
    private void hideReferSocietyIfUnsupported() {
        if (AppUtils.isCurrentSocietyCommercial() || (!AppUtils.getInstance().resolveSelectedApartment()
                .getSociety().getDefaultCountryCode().equalsIgnoreCase("91"))
        ) {
            referSocietyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each summary description to its total count, then fills five labels by fixed
     * description keys; a key absent from the response shows as 0.
     */
    private void updateSummaryCounts(List<AdminSummary> summaries) {
        Map<String, Integer> summaryCounts = new HashMap<>();
        this.residentsPendingCount = "";
        this.staffPendingCount = "";
        this.servicesPendingCount = "";
        try {
            if (summaries != null) {
                for (int i = 0; i < summaries.size(); i++) {
                    summaryCounts.put(summaries.get(i).getSummaryTypeDesc(), summaries.get(i).getTotalCount());
                    // The Pending Approvals summary also supplies per-kind values under Residents,
                    // Staffs and Services. If any of these keys is missing, the lookup throws, the
                    // catch below logs it and the remaining updates in this call are skipped.
                    if ("Pending Approvals".equalsIgnoreCase(summaries.get(i).getSummaryTypeDesc())) {
                        this.residentsPendingCount = summaries.get(i).getCounts().get("Residents").getValue();
                        this.staffPendingCount = summaries.get(i).getCounts().get("Staffs").getValue();
                        this.servicesPendingCount = summaries.get(i).getCounts().get("Services").getValue();
                    }
                }
            }
            // Runs before the labels are set, so option rows get the new pending counts even if a
            // later label update throws.
            updateOptionCounts();
            String summaryCount_currentlyIn = String.valueOf(summaryCounts.get("Currently In") == null ? 0 : summaryCounts.get("Currently In"));
            String summaryCount_staffOnDuty = String.valueOf(summaryCounts.get("Staff on Duty") == null ? 0 : summaryCounts.get("Staff on Duty"));
            String summaryCount_totalFlats = String.valueOf(summaryCounts.get("Total Flats") == null ? 0 : summaryCounts.get("Total Flats"));
            String summaryCount_totalApproval = String.valueOf(summaryCounts.get("Pending Approvals") == null ? 0 : summaryCounts.get("Pending Approvals"));
            String summaryCount_totalComplaints = String.valueOf(summaryCounts.get("All Complaints") == null ? 0 : summaryCounts.get("All Complaints"));

            this.currentlyInCountText.setText(summaryCount_currentlyIn);
            this.staffOnDutyCountText.setText(summaryCount_staffOnDuty);
            this.totalFlatCountText.setText(summaryCount_totalFlats);
            this.pendingApprovalCountText.setText(summaryCount_totalApproval);
            this.allComplaintsCountText.setText(summaryCount_totalComplaints);
            // A badge shows only for a non-empty count other than "0": "3" shows 3, while "" or
            // "0" hides it.
            if (!TextUtils.isEmpty(this.residentsPendingCount)&&!this.residentsPendingCount.equalsIgnoreCase("0")) {
                this.residentApprovalCountText.setVisibility(View.VISIBLE);
                this.residentApprovalCountText.setText("" + this.residentsPendingCount);
            } else {
                this.residentApprovalCountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.servicesPendingCount)&&!this.servicesPendingCount.equalsIgnoreCase("0")) {
                this.serviceApprovalCountText.setVisibility(View.VISIBLE);
                this.serviceApprovalCountText.setText("" + this.servicesPendingCount);
            } else {
                this.serviceApprovalCountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.staffPendingCount)&&!this.staffPendingCount.equalsIgnoreCase("0")) {
                this.staffApprovalCountText.setVisibility(View.VISIBLE);
                this.staffApprovalCountText.setText("" + this.staffPendingCount);
            } else {
                this.staffApprovalCountText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable colour string, so both
     * hex fields must hold valid colours.
     */
    private void showReferralData(AdminReferralData adminRefData) {
        referEarnMoreText.setText(adminRefData.getReferalAdBannerBigText());
        earnMoreDescText.setText(adminRefData.getReferalAdBannerSmallText());
        referEarnMoreText.setTextColor(Color.parseColor(adminRefData.getReferalAdBannerBigTextColorHex()));
        earnMoreDescText.setTextColor(Color.parseColor(adminRefData.getReferalAdBannerSmallTextColorHex()));
    }

    /**
     * Copies the pending counts onto the three approval options (actions matched ignoring case),
     * collects every option not marked disabled into a new list, and passes that list to
     * filterOptions. Counts are written onto the shared item objects, so the same items in
     * adminOptions carry them too.
     */
    private void updateOptionCounts() {
        try {
            if (adminOptions != null) {
                List<AdminOptionItem> filteredOptions = new ArrayList<>();
                for (int i = 0; i < adminOptions.size(); i++) {
                    if (!adminOptions.get(i).isDisabled()) {
                        if (adminOptions.get(i).getAction().equalsIgnoreCase("RESIDENT_APPROVAL")) {
                            adminOptions.get(i).setCount(residentsPendingCount);
                        }
                        if (adminOptions.get(i).getAction().equalsIgnoreCase("SERVICE_APPROVAL")) {
                            adminOptions.get(i).setCount(servicesPendingCount);
                        }
                        if (adminOptions.get(i).getAction().equalsIgnoreCase("STAFF_SECURITY_APPROVAL")) {
                            adminOptions.get(i).setCount(staffPendingCount);
                        }
                        filteredOptions.add(adminOptions.get(i));
                    }
                }
                filterOptions(filteredOptions);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Re-fetches summaries for whichever society is selected now; this fragment registers itself
     * as AppUtils' refresh listener after a first auth failure.
     */
    @Override
    public void onRefresh() {
        String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(this.getActivity());
        this.fetchAdminSummary(selectedSocietyId);
    }

    /**
     * Logs a PageOpen event with the option title. URLs flagged openInHybrid=true or isHybrid=true
     * open in HybridGenericActivity after lastTimestamp is stamped; everything else, including a
     * null URL, goes to openInChromeTab with request code 1436.
     */
    @Override
    public void openUrl(AdminOptionItem item) {
        AppUtils.getInstance().logAnalyticsEvent("PageOpen", item.getTitle(), new HashMap<String, String>());
        if (item.getUrl() != null && (item.getUrl().contains("openInHybrid=true")
                || item.getUrl().contains("isHybrid=true"))) {
            DoorAppController.lastTimestamp = System.currentTimeMillis();
            HybridGenericActivity.openFromActivity(getActivity(), item.getUrl());
        } else {
            AppUtils.getInstance().openInChromeTab(getActivity(), 1436, item.getUrl());
        }
    }

    /**
     * Static rows and the refer-society, support and write-to-us views route here by view id; ids
     * not listed fall to the no-op default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.button_retry: {
                // Retry repeats the summary fetch and re-requests notice types and recipients
                // through viewHelper, whose callback is this fragment.
                String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(getActivity());
                fetchAdminSummary(selectedSocietyId);

                viewHelper.getNoticeTypes(this.getActivity());
                viewHelper.getNoticeRecipients(this.getActivity());
                break;
            }
            case R.id.rl_post_notice: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "PostNotice", new HashMap<String, String>());
                openPostNotice();
                break;
            }
            case R.id.rl_resident_approvals: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ResidentApprovals", new HashMap<String, String>());
                openResidentApprovals();
                break;
            }
            case R.id.rl_staff_approvals: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "StaffApprovals", new HashMap<String, String>());
                openStaffApprovals();
                break;
            }
            case R.id.rl_service_approvals: {
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ServiceApprovals", new HashMap<String, String>());
                openServiceApprovals();
                break;
            }
            case R.id.view_support_faq: {
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Support", new HashMap<String, String>());
                getActivity().startActivity(new Intent(getActivity(), SupportActivity.class));
                break;
            }
            case R.id.view_write_to_us: {
                AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Admin-mc-request", new HashMap<String, String>());
                openWriteToUs();
                break;
            }
            case R.id.rl_refer_society: {
                openReferSociety();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Stops the shimmer animation while paused; its visibility is left unchanged.
     */
    @Override
    public void onPause() {
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mirrors the matching onClick cases, including their analytics events; any action other than
     * these four does nothing here.
     */
    @Override
    public void openScreen(AdminOptionItem item) {
        switch (item.getAction()) {
            case "POST_NOTICE":
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "PostNotice", new HashMap<String, String>());
                openPostNotice();
                break;
            case "RESIDENT_APPROVAL":
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ResidentApprovals", new HashMap<String, String>());
                openResidentApprovals();
                break;
            case "STAFF_SECURITY_APPROVAL":
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "StaffApprovals", new HashMap<String, String>());
                openStaffApprovals();
                break;
            case "SERVICE_APPROVAL":
                AppUtils.getInstance().logAnalyticsEvent("AdminApp", "ServiceApprovals", new HashMap<String, String>());
                openServiceApprovals();
                break;
        }
    }

    /**
     * Only the GetReferralData tag is handled. It ignores object and rebuilds the banner from JSON
     * stored under the adminRefMetaData preference; other tags are ignored.
     */
    @Override
    public void onResult(Object object, String tag) {
        if (tag.equalsIgnoreCase("GetReferralData")) {
            String metaData = PreferenceStore.getInstance().getString(getContext(), "adminRefMetaData", null);
            AdminReferralData adminRefData = new Gson().fromJson(metaData, AdminReferralData.class);
            this.showReferralData(adminRefData);
        }
    }
}
