/*
 * Shows the apartment's current visitors in a paged list and lets the resident dial a phone
 * number. A caller passes the first page to showVisitors, which resets the paging state, builds
 * the adapter and attaches an endless scroll listener. Each time that listener asks for more,
 * currentPage is incremented and loadVisitors fetches that page and appends it to the adapter.
 * Dialing starts in onTextChanged, which stores the number and then dials, shows a permission
 * dialog or shows a denied dialog. Which of these happens depends on the CALL_PHONE grant and on a
 * "permission_call" preference flag that onRequestPermissionsResult sets.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.adapters.VisitorListAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.TextChangeListener;
import com.app.nobrokerhood.models.Visitor;
import com.app.nobrokerhood.models.VisitorWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EndlessScrollListener;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentVisitorsFragment extends BaseFragment implements View.OnClickListener, TextChangeListener {

    private static final String TAG = CurrentVisitorsFragment.class.getName();
    /**
     * Cached from setUserVisibleHint; loadVisitors reads it to choose between a blocking progress
     * dialog, the inline progress bar, or no indicator.
     */
    private boolean isUserVisible;
    private VisitorListAdapter visitorAdapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout headerLayout;
    private ProgressBar progressBar;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is handed to the VisitorListAdapter in showVisitors, which clears and
     * refills it on every call.
     */
    private List visitors = new ArrayList<>();
    private View rootView;

    /**
     * isLoadingMore is set by loadMoreItems before a request and cleared in both callbacks, so the
     * scroll listener cannot start overlapping requests; isLastPage stops further paging until
     * showVisitors resets it.
     */
    private boolean isLoadingMore = false, isLastPage = false;
    /**
     * Returned to EndlessScrollListener as its visible threshold.
     */
    private int pageThreshold = 3;
    /**
     * Page numbers are 1-based; page 1 always arrives through showVisitors, so loadVisitors is
     * reached from scrolling with page 2 or later.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_current_visitors, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerViewVisitors);
        emptyLayout = rootView.findViewById(R.id.linear_layout);
        headerLayout = rootView.findViewById(R.id.relativeLayoutHeader);
        progressBar = rootView.findViewById(R.id.loadingPanel);
        View addVisitor = rootView.findViewById(R.id.addLinearLayout);
        addVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                Intent intent = new Intent(getActivity(), NotifyGateActivity.class);
                intent.putExtra("bundleHideGuest", true);
                // Request code 300 identifies this launch; the extra "bundleHideGuest" is set to
                // true.
                startActivityForResult(intent, 300);
            }
        });
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Always calls super first so the base Fragment keeps its own visibility hint.
        isUserVisible = isVisibleToUser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Written by onTextChanged and read by both dial paths, so it holds the most recent text when
     * a deferred dial runs.
     */
    String phoneNumber;

    @Override
    public void onTextChanged(String text) {
        phoneNumber = text;
        checkCallPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is examined. If a rationale should still be shown,
        // the user denied once and nothing else happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
            Logger.error("PERM denied", permissions[0]);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(),
                    permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                Logger.error("onReq callPerm", permissions[0]);
                callToNumber();
            } else {
                // Denied with no rationale is treated as "never ask again"; the stored flag sends
                // later checkCallPermission calls to the denied dialog.
                Logger.error("PERM set to never ask again", permissions[0]);
                PreferenceStore.getInstance().putValue(getActivity(), "permission_call", true);
            }
        }
    }


    /**
     * Returns true only when the permission is already granted and dialing has been started;
     * onTextChanged ignores the result.
     */
    private boolean checkCallPermission() {
        boolean returnValue = false;
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            returnValue = true;
            // The host activity must be a ScreenshotFeedbackActivity, otherwise the cast throws;
            // unlike callToNumber, this path does not catch it.
            AppUtils.dialPhone(phoneNumber, (ScreenshotFeedbackActivity) getActivity());
        } else {
            // Once the call permission was permanently denied, only show the denied dialog
            if (PreferenceStore.getInstance().getBoolean(getActivity(), "permission_call", false)) {
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_call");
                permissionDialogFragment.setArguments(bundle);
                permissionDialogFragment.show(getFragmentManager(), PermissionDialogFragment.class.getName());
            } else {
                // Not yet flagged as permanently denied: the dialog is shown with "permission" as
                // its key, and its confirm callback dials directly.
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                permissionDialogFragment.setPermissionCallback(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        callToNumber();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "permission");
                bundle.putString("bundleTitleKey", "permission_call");
                permissionDialogFragment.setArguments(bundle);
                permissionDialogFragment.show(getFragmentManager(), PermissionDialogFragment.class.getName());
            }
        }
        return returnValue;
    }


    /**
     * Any exception from the cast or from dialing is logged rather than propagated, because this
     * is called from dialog and permission callbacks.
     */
    public void callToNumber() {
        Log.i(TAG, "callToNumber: callPerm");
        try {
            AppUtils.dialPhone(phoneNumber, (ScreenshotFeedbackActivity) getActivity());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void hideProgress() {
        // progressBar is null until onCreateView runs, and it is only hidden when currently
        // visible.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches page currentPage with five visitors per page for the current apartment and appends
     * the result to the existing adapter, so showVisitors must have run first.
     */
    private void loadVisitors() {
        ResponseCallback<VisitorWrapper> visitorResponseCallback = new ResponseCallback<VisitorWrapper>() {
            @Override
            public void onSuccess(VisitorWrapper response) {
                try {
                    hideProgress();
                    isLoadingMore = false;
                    List<Visitor> visitors = response.getData().getCurrent();
                    visitorAdapter.addVisitors(visitors);
                    // With pageSize 5, a page of 3 visitors marks the end; a full page of 5 leaves
                    // paging open, even if the next page turns out empty.
                    if (visitors == null || visitors.size() < 5 || visitors.size() == 0) {
                        isLastPage = true;
                    }
                } catch (Exception e) {
                    // Failures such as a missing data object are only printed; isLoadingMore has
                    // already been cleared, so scrolling can retry.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgress();
                isLoadingMore = false;
                // Rolls back the increment from loadMoreItems. If page 3 fails, currentPage
                // returns to 2, and the next scroll requests page 3 again.
                currentPage--;
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        params.put("pageSize", "5");
        params.put("visitorCategory", "CURRENT");

        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
        String queryString = AppUtils.getInstance().toQueryString(params);
        ApiRequest<VisitorWrapper> visitorsApiRequest = new ApiRequest<>(ApiUrls.BASE_URL + "api/v2/secured/visit/all?" + queryString, new HashMap<>(), Request.Method.GET, visitorResponseCallback, VisitorWrapper.class);

        // The else on the last branch belongs to the outer if. Visible with page 2 or later:
        // background request plus inline bar. Visible with page 1: blocking "Please wait..."
        // dialog. Hidden: silent request.
        if (isUserVisible)
            if (currentPage > 1) {
                visitorsApiRequest.execute();
                progressBar.setVisibility(View.VISIBLE);
            } else
                visitorsApiRequest.executeWithProgress("Please wait...", getActivity().getSupportFragmentManager());
        else
            visitorsApiRequest.execute();

    }

    /**
     * Entry point for fresh data: starts paging over from page 1 and replaces the list contents
     * and the adapter.
     */
    public void showVisitors(VisitorWrapper visitorResponse) {

        currentPage = 1;
        isLastPage = false;
        visitors.clear();

        visitors.addAll(visitorResponse.getData().getCurrent());

        // A new adapter is created on every call; the fragment itself is passed in, along with the
        // value 2.
        visitorAdapter = new VisitorListAdapter(this, visitors, 2);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(visitorAdapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public int getVisibleThreshold() {
                return pageThreshold;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoadingMore;
            }

            @Override
            protected void loadMoreItems() {
                // The flag is set before the request so that isLoading() reports true while it is
                // in flight.
                isLoadingMore = true;
                currentPage++;
                loadVisitors();
            }
        });

        // An empty first page hides the header and shows the empty-state layout; otherwise the
        // reverse.
        if (visitors.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until showVisitors has run at least once.
     */
    public VisitorListAdapter getVisitorAdapter() {
        return visitorAdapter;
    }

}
