/*
 * Shows a paged list of either expired ("past") or denied visitors for the current apartment, with
 * a date-range filter and a call action. showVisitors seeds the list with a first page the caller
 * has already fetched, builds the adapter and attaches an endless-scroll listener. That listener
 * raises currentPage and calls loadVisitors, which builds the query from the filter label and
 * appends each returned page to the adapter. Filter choices clear the adapter and, in most paths,
 * reset paging before reloading. The paging flags are shared by the scroll listener and the
 * request callbacks, and showVisitors needs the views bound in onCreateView.
 */
package com.app.nobrokerhood.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DateRangePickerActivity;
import com.app.nobrokerhood.activities.NotifyGateActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PastVisitorsFragment extends BaseFragment implements View.OnClickListener, TextChangeListener, VisitorsActivity.DateFilterListener {

    /**
     * Log tag, used only by callToNumber.
     */
    private static final String TAG = PastVisitorsFragment.class.getName();
    private RecyclerView visitorsList;
    private LinearLayout emptyStateLayout;
    private RelativeLayout headerLayout, contentLayout;
    private TextView filterByText, titleText;
    /**
     * Backing list handed to the adapter in showVisitors; the empty-state checks read this list,
     * not the page just fetched.
     */
    private List<Visitor> visitors = new ArrayList<>();
    private VisitorListAdapter visitorsAdapter;
    private View rootView;
    /**
     * Set by onTextChanged and read by callToNumber when it dials.
     */
    String phoneNumber;
    private LinearLayoutManager layoutManager;
    /**
     * The scroll listener reads both flags. isLoading is set in loadMoreItems and cleared by the
     * response or error; isLastPage is set when a page comes back short.
     */
    private boolean isLoading = false, isLastPage = false;
    /**
     * visibleThreshold goes to EndlessScrollListener; currentPage is 1-based and sent as the
     * "page" query value.
     */
    private int visibleThreshold = 3, currentPage = 1;
    /**
     * Set in showVisitors. loadVisitors treats "past" (any case) as expired and every other value
     * as denied.
     */
    String visitorType;
    private ProgressBar progressBar;
    /**
     * The start and end dates come from the picker result or onDateFilterChanged and are sent only
     * when the filter label reads "Custom".
     */
    String customStartDate;
    String customEndDate;


    /**
     * Has three outcomes. If permission is granted it dials at once and returns true. If the
     * "permission_call" preference is set, it shows the dialog in "denied" mode with no callback.
     * Otherwise it shows the dialog in "permission" mode and dials on confirm. The caller in this
     * class ignores the result.
     */
    private boolean requestCallPermission() {
        boolean callPermissionAllowed = false;

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {

            // Permission has already been granted
            callPermissionAllowed = true;

            callToNumber();


        } else if (PreferenceStore.getInstance().getBoolean(
                getActivity(), "permission_call", false))
        {
            // The user chose never to be asked again
            PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "denied");
            bundle.putString("bundleTitleKey", "permission_call");
            permissionDialogFragment.setArguments(bundle);

            permissionDialogFragment.show(getFragmentManager(), PermissionDialogFragment.class.getName());
        } else {
            PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
            // Dialing waits for the user to confirm the dialog.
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
        // The method returns false whenever a dialog was shown, because the outcome arrives later
        // through the callback.
        return callPermissionAllowed;

    }
    /**
     * hide progress bar
     */
    private void hideProgressBar() {
        // Only hides the bar when it is bound and showing, so calling this repeatedly or before
        // binding does nothing.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests page currentPage of the chosen category with five items per page, adds a date range
     * derived from the filter label, and on success appends the page to the adapter. The request
     * is asynchronous; the callbacks below update the paging flags.
     */
    private void loadVisitors() {
        ResponseCallback<VisitorWrapper> responseCallback = new ResponseCallback<VisitorWrapper>() {
            @Override
            public void onSuccess(VisitorWrapper response) {
                try {
                    hideProgressBar();
                    // isLoading is cleared before any parsing, so an exception later in this block
                    // still lets the scroll listener request the next page.
                    isLoading = false;
                    List<Visitor> data = null;
                    // The list read from the response must match the visitorCategory sent below.
                    if( "past".equalsIgnoreCase(visitorType)) {
                        data = response.getData().getExpired();
                        visitorsAdapter.addVisitors(response.getData().getExpired());
                    } else {
                        data = response.getData().getDenied();
                        visitorsAdapter.addVisitors(response.getData().getDenied());
                    }
                    // A page shorter than the requested pageSize of 5 ends paging. For example, 3
                    // items sets isLastPage, and the listener then stops calling loadMoreItems.
                    // This number must stay equal to the "pageSize" parameter.
                    if (data == null || data.size() < 5 || data.size() == 0) {
                        isLastPage = true;
                    }

                    // Unlike showVisitors, the empty state here leaves the header visible.
                    if (visitors.isEmpty()) {
                        headerLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        visitorsList.setVisibility(View.GONE);
                        emptyStateLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyStateLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        visitorsList.setVisibility(View.VISIBLE);
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
               // A failed page is rolled back and loading is allowed again, so the next scroll
               // retries the same page.
               hideProgressBar();
               // Page 1 is never decremented, so currentPage stays at 1 or more.
               if (currentPage > 1) {
                   currentPage--;
               }
               isLoading = false;
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", currentPage + "");
        params.put("pageSize", "5");
        if( "past".equalsIgnoreCase(visitorType)) {
            params.put("visitorCategory", "EXPIRED");
        } else {
            params.put("visitorCategory", "DENIED");
        }

        params.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
        // The date range is chosen by comparing the visible filter label case-insensitively, so
        // the label texts set by the popup handler must match these strings.
        if(filterByText.getText().toString().equalsIgnoreCase("Last Week")){
            Calendar calendar = Calendar.getInstance();
            // Dates are formatted as dd/MM/yyyy in the device's default time zone and locale. For
            // "Last Week", toTime is today and fromTime is seven days earlier.
            String toDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            String sincetDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            params.put("toTime", toDateData);
            params.put("fromTime", sincetDateData);
        }else if(filterByText.getText().toString().equalsIgnoreCase("Yesterday")){
            Calendar calendar = Calendar.getInstance();
            String toDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            String sincetDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            params.put("toTime", toDateData);
            params.put("fromTime", sincetDateData);
        }else if(filterByText.getText().toString().equalsIgnoreCase("Custom")) {
            try {
                // Only the end date is URL-encoded, and only when it contains a space. The encoded
                // value is written back to the field, so later loads reuse it.
                if (customEndDate.contains(" ")) {
                    customEndDate = URLEncoder.encode(customEndDate, "utf-8");
                }
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("toTime", customEndDate);
            params.put("fromTime", customStartDate);
        } else if(filterByText.getText().toString().equalsIgnoreCase("Today")){
            Calendar calendar = Calendar.getInstance();
            String toDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, +1);
            String sincetDateData = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
            params.put("toTime", sincetDateData);
            params.put("fromTime", toDateData);
            
        }else if(filterByText.getText().toString().equalsIgnoreCase("Filter By")){
            params.remove("toTime");
            params.remove("fromTime");
        }
        // The bottom spinner appears only for pages after the first; the success and error
        // callbacks hide it.
        if( currentPage > 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // AppUtils turns the parameter map into the query string. The request is a GET with an
        // empty header map.
        String url = AppUtils.getInstance().toQueryString(params);
        ApiRequest<VisitorWrapper> apiRequest = new ApiRequest<VisitorWrapper>(
                ApiUrls.baseUrl+"api/v2/secured/visit/all?" + url,
                new HashMap<String, String>(), Request.Method.GET, responseCallback, VisitorWrapper.class);
        apiRequest.execute();
    }

    /**
     * Makes the next load ask for page 1 and re-enables the scroll listener after a last page.
     */
    private void resetPaging() {
        currentPage = 1;
        isLoading = false;
        isLastPage = false;
    }

    /**
     * Dials through the host activity, cast to ScreenshotFeedbackActivity. A failed cast or a dial
     * error is logged, not thrown.
     */
    public void callToNumber() {
        Logger.info(TAG, "callToNumber: callPerm");

        try {
            AppUtils.dialPhone(phoneNumber, (ScreenshotFeedbackActivity) getActivity());
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Seeds the list from an already fetched wrapper. A category of "denied" (any case) shows the
     * denied list with adapter mode 3 and hides the filter; any other value shows the expired list
     * with mode 1. It also stores the category that loadVisitors uses for later pages.
     */
    public void showVisitors(VisitorWrapper wrapper, String visitorCatgory) {
        visitorType = visitorCatgory;
        // Restarts paging from page 1 so the first scroll requests page 2.
        currentPage = 1;
        isLastPage = false;
        visitors.clear();
        if( "denied".equalsIgnoreCase(visitorCatgory)) {
            visitors.addAll(wrapper.getData().getDenied());
            visitorsAdapter = new VisitorListAdapter(this, visitors, 3);
            filterByText.setVisibility(View.GONE);
            titleText.setText("Denied visitors by you or guard");
        } else {
            titleText.setText("Past visitors");
            visitors.addAll(wrapper.getData().getExpired());

            visitorsAdapter = new VisitorListAdapter(this, visitors, 1);
        }
        layoutManager = new LinearLayoutManager(getActivity());
        visitorsList.setLayoutManager(layoutManager);
        visitorsList.setItemAnimator(new DefaultItemAnimator());
        visitorsList.setAdapter(visitorsAdapter);
        visitorsList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public int getVisibleThreshold() {
                return visibleThreshold;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            // The flag is set before the request so the listener does not fire again until the
            // callback clears it. The page is raised first so loadVisitors asks for the next page.
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage++;
                loadVisitors();
            }
        });

            // On an empty first page the header is hidden as well as the list area.
            if (visitors.isEmpty()) {
            Logger.error("Sam", "getData: show empty state");
            headerLayout.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.VISIBLE);
        } else {
            Logger.error("Sam", "getData: show fill state");
            emptyStateLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until showVisitors has run.
     */
    public VisitorListAdapter getVisitorsAdapter() {
        return visitorsAdapter;
    }

    @Override
    public void onDateFilterChanged(String menuName, String startDate, String endDate) {
        customStartDate = startDate;
        customEndDate = endDate;
        filterByText.setText(menuName);
        if( visitorsAdapter != null) {
            visitorsAdapter.clearVisitors();
        }
        isLoading = false;
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of result data is checked, not requestCode or resultCode. The date
        // picker is started with request code 100.
        if (data != null) {
            customStartDate = data.getStringExtra("START_DATE");
            customEndDate = data.getStringExtra("END_DATE");
            filterByText.setText("Custom");
            // Clears the list and restarts from page 1 with the custom range.
            visitorsAdapter.clearVisitors();
            resetPaging();
            loadVisitors();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewFilterBy) {

            // Menu items are told apart by their title text in the switch, so the titles added
            // here must match the case labels exactly.
            PopupMenu popup = new PopupMenu(getContext(), filterByText);
            popup.getMenu().add("None");
            popup.getMenu().add("Today");
            popup.getMenu().add("Yesterday");
            popup.getMenu().add("Last Week");
            popup.getMenu().add("Custom");
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getTitle().toString()) {
                        case "Custom":
                            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-Custom", new HashMap<String, String>());
                            // Nothing is loaded here: the picker's result arrives in
                            // onActivityResult, which sets the "Custom" label and loads.
                            resetPaging();
                            Intent intent = new Intent(getContext(), DateRangePickerActivity.class);
                            intent.putExtra("PAST", "PAST");
                            startActivityForResult(intent, 100);
                            break;
                        case "None":
                            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-None", new HashMap<String, String>());
                            resetPaging();
                            // This label differs in case from the "Filter By" string checked in
                            // loadVisitors, which still matches because that comparison ignores
                            // case.
                            filterByText.setText("Filter by");
                            visitorsAdapter.clearVisitors();
                            loadVisitors();
                            break;
                        case "Today":
                            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-today", new HashMap<String, String>());
                            resetPaging();
                            filterByText.setText("Today");
                            visitorsAdapter.clearVisitors();
                            loadVisitors();
                            break;
                        case "Yesterday":
                            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-yesterday", new HashMap<String, String>());
                            resetPaging();
                            filterByText.setText("Yesterday");
                            visitorsAdapter.clearVisitors();
                            loadVisitors();
                            break;
                        case "Last Week":
                            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Filter-LastWeek", new HashMap<String, String>());
                            resetPaging();
                            filterByText.setText("Last Week");
                            visitorsAdapter.clearVisitors();
                            loadVisitors();
                            break;

                    }
                    return true;
                }
            });
            //Popup menu as completely initialized and shown on screen
            popup.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and registers this fragment as the host's date filter listener, so the
        // host must be a VisitorsActivity or the cast fails.
        rootView = inflater.inflate(R.layout.fragment_past_visitor, container, false);
        visitorsList = rootView.findViewById(R.id.recyclerView);
        emptyStateLayout = rootView.findViewById(R.id.linear_layout);
        headerLayout = rootView.findViewById(R.id.relativeLayoutHeader);
        contentLayout = rootView.findViewById(R.id.relativeLayout);
        filterByText = rootView.findViewById(R.id.textViewFilterBy);
        filterByText.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.textView);
        progressBar = rootView.findViewById(R.id.progress_bar);
        ((VisitorsActivity) getActivity()).dateFilterListener = this;
        // Pops the current screen, then opens NotifyGateActivity with the guest option hidden,
        // using request code 300.
        rootView.findViewById(R.id.addLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
                // Notify guard Click
                Intent intent = new Intent(getActivity(), NotifyGateActivity.class);
                intent.putExtra("bundleHideGuest", true);
                startActivityForResult(intent, 300);
            }
        });
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
            Logger.error("PERM denied", permissions[0]);
        } else if (ContextCompat.checkSelfPermission(getContext(), permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Logger.error("onReq callPerm", permissions[0]);
            callToNumber();
        } else {
            Logger.error("PERM set to never ask again", permissions[0]);
            PreferenceStore.getInstance().setBoolean(getActivity(), "permission_call", true);

        }
    }

    @Override
    public void onTextChanged(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        requestCallPermission();
    }
}
