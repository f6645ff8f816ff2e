/*
 * Shows a paged, searchable staff directory fetched from a GET endpoint into a RecyclerView.
 * onCreate binds views, installs an endless-scroll listener and a search watcher, then loads page
 * 1. Scrolling near the end advances page and loads it, and every search text change resets page
 * and endReached and reloads page 1 with the query. The loading, endReached and page fields are
 * shared by the scroll listener and the Volley callbacks and stop scrolling from requesting
 * another page while one is in flight. callPhone dials when CALL_PHONE is granted or shows
 * PermissionDialogFragment, and onRequestPermissionsResult either dials the saved number or stores
 * a never-ask-again flag.
 */
package com.app.nobrokerhood.adapters;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.ResidentResponse;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffDirectoryActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private StaffDirectoryAdapter adapter;
    /**
     * Holds only the most recent page returned by the server; the adapter keeps the accumulated
     * items.
     */
    private List residents = new ArrayList<>();
    private String societyId;
    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private View errorView;
    private ProgressBar progressBar;
    private ImageView backSearchImage;
    /**
     * True from the start of a request until its success or error callback; the scroll listener
     * reads it to avoid triggering another page.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back null or empty; it stops further scroll loads until a new search
     * resets it.
     */
    private boolean endReached = false;
    /**
     * One-based page counter; the scroll listener increments it before loading and onError may
     * roll it back.
     */
    private int page = 1;
    /**
     * Current search text; empty means no query parameter is sent and the first page uses the
     * blocking loader.
     */
    private String query = "";
    /**
     * Remembered so the permission result callback can dial the number after the system dialog.
     */
    private String phoneNumber = null;
    /**
     * Default title, replaced by the screen_title intent extra when present.
     */
    private String title = "Service Directory";

    private void loadSocietyId() {
        societyId = AppUtils.getInstance().getSelectedSocietyId(this);
    }

    private void setupRecyclerView() {
        // The adapter starts with this fresh list; later results reach it through setItems and
        // addItems.
        residents = new ArrayList<>();
        adapter = new StaffDirectoryAdapter(residents, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // loadMoreItems sets loading at once and advances page before the request, so the
        // callbacks see the page that was actually requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return endReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMoreItems() {
                loading = true;
                page = page + 1;
                loadCurrentPage();
            }
        });
    }

    private void setupSearch() {

        searchEditText = findViewById(R.id.editTextSearchUserName);
        // Only afterTextChanged acts: each edit resets paging and requests page 1 with the new
        // text, so several requests can be in flight while typing.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                query = editable.toString();
                page = 1;
                endReached = false;
                loadResidents(1);
            }
        });
    }


    private void bindViews() {

        recyclerView = findViewById(R.id.staffRecyclerView);
        //Handle Top Bar
        View topBar = findViewById(R.id.top_bar);
        TextView titleView = topBar.findViewById(R.id.title_view);
        if (null != getIntent() && getIntent().hasExtra("screen_title")) {
            title = getIntent().getStringExtra("screen_title");
        }
        titleView.setText(title);
        ImageView addBtn = topBar.findViewById(R.id.add_image_view);
        errorView = findViewById(R.id.errorView);
        progressBar = findViewById(R.id.progress);
        addBtn.setVisibility(View.VISIBLE);
        // The top bar's add button is reused as the search button, with a search icon tinted in
        // the accent colour; its click opens the search bar.
        addBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        addBtn.setColorFilter(getResources().getColor(R.color.colorAccent));
        addBtn.setOnClickListener(this);
        topBar.findViewById(R.id.back_btn).setOnClickListener(this);

        backSearchImage = findViewById(R.id.back_search_image_view);
        backSearchImage.setOnClickListener(this);

        searchLayout = findViewById(R.id.relativeLayout);
        searchEditText = findViewById(R.id.editTextSearchUserName);
    }

    private void loadCurrentPage() {
        loadResidents(page);
    }


    /**
     * cx starts at the view width; a positive color subtracts half the action-button minimum width
     * and noClear subtracts the overflow button width, moving the centre left from the right edge.
     * For example, with width 1080, minimum width 48 and overflow 36, cx is 1080 - 24 - 36 = 1020,
     * and cy is half the height.
     */
    public void revealView(int viewId, int color, boolean noClear, final boolean show) {
        // get the center for the clipping circle

        final View view = findViewById(viewId);

        int cx = view.getWidth();
        if (color > 0)
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
                    - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        if (noClear)
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        int cy = view.getHeight() / 2;

        Animator anim;
        // Showing grows the radius from 0 to cx and hiding shrinks it from cx to 0; the view is
        // set GONE only in onAnimationEnd so it stays visible while it shrinks.
        if (show)
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, (float) cx);
        else
            anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, (float) cx, 0);

        // make the view visible and start the animation
        anim.setDuration(220);

        // set the view to invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            }
        });
        // The view must be visible before the reveal starts or the animation plays on an invisible
        // view.
        if (show)
            view.setVisibility(View.VISIBLE);
        anim.start();

    }

    /**
     * Sends a GET with societyId, page, a page size of 20 and the encoded query, parsing the reply
     * into ResidentResponse; the first unfiltered page shows a blocking loader, while later pages
     * and searches rely on the inline progress bar.
     */
    public void loadResidents(final int page) {

        // Only pages past the first show the inline progress bar.
        if (page > 1)
            progressBar.setVisibility(View.VISIBLE);

        loading = true;

        // societyId is read from the selected society lazily, on the first request that finds it
        // unset.
        if (null == societyId) {
            loadSocietyId();
        }

        ResponseCallback callback = new ResponseCallback<ResidentResponse>() {
            @Override
            public void onSuccess(ResidentResponse responseObject) {

                try {
                    // A null or empty page marks the end of the list; with null data the size
                    // check below throws and control moves to the catch branch.
                    if (responseObject.getData() == null || responseObject.getData().size() == 0) {
                        endReached = true;
                    }
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                    residents = responseObject.getData();

                    // A non-empty page 1 replaces the adapter items, which covers a new search,
                    // and later pages append. An empty page 1 with a query shows the error view,
                    // while other empty pages leave the list unchanged.
                    if (residents.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        if (page > 1)
                            adapter.addItems(residents);
                        else
                            adapter.setItems(residents);

                        adapter.notifyDataSetChanged();
                    } else if (page == 1 && query.length() > 0) {
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (residents != null && residents.size() == 0) {
                        if (page == 1) {
                            recyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (null != progressBar && progressBar.isEnabled())
                        progressBar.setVisibility(View.GONE);
                }


            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                // Rolls back only if no newer request has moved the counter, so the next scroll
                // retries the failed page: if page 3 fails while the field is still 3, it becomes
                // 2 and the next scroll asks for 3 again.
                if (page > 1 && StaffDirectoryActivity.this.page == page)
                    StaffDirectoryActivity.this.page = page - 1;
                // residents holds the last successful page here, so the error view appears only
                // when that page was empty and page 1 failed.
                if (residents != null && residents.size() == 0) {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                if (null != progressBar && progressBar.isEnabled())
                    progressBar.setVisibility(View.GONE);

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", societyId);
        params.put("page", page + "");

        params.put("pageSize", 20 + "");

        if (query.length() > 0) {
            // URLEncoder.encode without a charset uses the platform default encoding and turns
            // spaces into plus signs.
            params.put("query", URLEncoder.encode(query));
        }
        String paramterString = AppUtils.getInstance().toQueryString(params);
        ApiRequest request = new ApiRequest<>(ApiUrls.STAFF_DIRECTORY_URL + paramterString, new HashMap<String, String>(), Request.Method.GET, callback, ResidentResponse.class);
        // The blocking loader appears only for the first page without a query; scrolling and
        // typing use non-blocking requests.
        if (query.length() <= 0 && page <= 1) {
            request.executeWithLoader("Loading...", getSupportFragmentManager());
        } else {
            request.execute();
        }
    }

    public boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * With the permission granted it dials directly. Otherwise a stored permission_call flag,
     * saved after a never-ask-again denial, shows the dialog with bundle_key "denied"; without the
     * flag it shows the "permission" variant, whose confirm callback dials the number.
     */
    public void callPhone(final String phone) {
        phoneNumber = phone;
        if (hasCallPermission()) {
            AppUtils.getInstance().dialPhone(phone, this);
        } else {
            if (PreferenceStore.getInstance().getBoolean(this, "permission_call", false)) {
                PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_call");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            } else {
                PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
                dialogFragment.setPermissionCallback(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.getInstance().dialPhone(phone, StaffDirectoryActivity.this);

                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "permission");
                bundle.putString("bundleTitleKey", "permission_call");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            }
        }
    }

    /**
     * Back closes an open search bar first by simulating its back button, which clears the text
     * and hides the bar.
     */
    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE)
            backSearchImage.performClick();
        else
            super.onBackPressed();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_image_view:
                Map<String, Object> params = new HashMap<>();
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchStaff", params);
                // Circular reveal is only available from Lollipop onward; older versions just
                // toggle visibility.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(searchLayout.getId(), 1, true, true);
                } else {
                    findViewById(searchLayout.getId()).setVisibility(View.VISIBLE);
                }

                searchEditText.requestFocus();
                AppUtils.hideKeyboard(this);
                break;

            case R.id.back_btn:

                finish();
                break;

            case R.id.back_search_image_view:
                // Clearing the text fires afterTextChanged, which reloads page 1 without a query.
                searchEditText.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(searchLayout.getId(), 1, true, false);
                    AppUtils.getInstance().hideKeyboard(this);
                } else {
                    findViewById(searchLayout.getId()).setVisibility(View.GONE);
                }

                AppUtils.hideKeyboardIfFocused(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_directory);
        bindViews();
        setupRecyclerView();
        setupSearch();
        loadResidents(1);

    }

    /**
     * Calls loadMoreItems when no load is running, the last page has not been reached, and the
     * first visible position plus the visible child count reaches the item count. For example, 20
     * items with 8 children visible from position 12 gives 20 >= 20, so the next page loads.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public abstract boolean isLastPage();

        public abstract boolean isLoading();

        protected abstract void loadMoreItems();

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading() && !isLastPage()) {
                if ((visibleItemCount + lastVisibleItem)
                        >= totalItemCount
                        && lastVisibleItem >= 0) {
                    Logger.error("StaffDirectoryActivity", "onScrolled() loadMoreItems()");
                    loadMoreItems();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 12 is handled. A denial that may still be asked again is only logged,
        // a grant dials the saved number, and a denial without rationale is treated as
        // never-ask-again and stores the permission_call flag that callPhone checks next time.
        if (requestCode == 12 && permissions.length > 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                Logger.error("denied", permissions[0]);

            } else {
                if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", permissions[0]);
                    AppUtils.getInstance().dialPhone(phoneNumber, this);

                } else {
                    Logger.error("set to never ask again", permissions[0]);
                    PreferenceStore.getInstance().saveValue(this, "permission_call", true);

                }
            }
        }
    }

}
