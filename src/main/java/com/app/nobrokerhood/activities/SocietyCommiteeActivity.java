/*
 * Lists society committee members page by page, five per request, with a search bar that restarts
 * the list from page 1 on every text change. onCreate sets up the toolbar and views, then the
 * search watcher, then the recycler view, and then loads page 1. Scrolling to the end calls
 * loadMore through EndlessScrollListener. That listener reads the shared loading and endReached
 * flags, and currentPage is bumped before loadResidents runs. A page 1 response replaces the
 * adapter contents and later pages are appended; a short page marks the end, and a failed later
 * page rolls currentPage back so it is fetched again.
 */
package com.app.nobrokerhood.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.SocietyCommitteeAdapter2;
import com.app.nobrokerhood.callbacks.ResponseCallback;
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

public class SocietyCommiteeActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * Holds the latest page returned by the server after each successful load; the adapter is
     * first given the empty list created in setupRecyclerView.
     */
    private List residents;
    private ProgressBar progressBar;
    /**
     * Set true in loadMore and cleared in both response callbacks, so scroll events during a
     * request don't start another one.
     */
    private boolean loading = false;
    /**
     * Set once a page returns fewer than five items or no data, and reset when the search text
     * changes.
     */
    private boolean endReached = false;
    /**
     * Number of the most recently requested page, starting at 1; it is incremented before a scroll
     * load and decremented if that page fails.
     */
    private int currentPage = 1;
    private RecyclerView residentRecyclerView;
    private RelativeLayout searchContainer;
    private ImageView backSearchImageView;
    private SocietyCommitteeAdapter2 residentAdapter;
    /**
     * Current search text, read when each request is built, so it applies to every page of the
     * list.
     */
    private String searchQuery = "";
    private EditText searchEditText;
    /**
     * Default title, replaced by the screen_title extra when present.
     */
    private String screenTitle = "Society Committee";
    private String societyId;


    /**
     * Called lazily from loadResidents whenever societyId is still null.
     */
    private void loadSocietyId() {
        societyId = AppUtils.getInstance().getSelectedSocietyId(SocietyCommiteeActivity.this);

    }


    /**
     * initializes the list with a {@link SocietyCommitteeAdapter2} and endless scrolling
     */
    private void setupRecyclerView() {
        residents = new ArrayList<>();

        // The adapter is given this list cast to ArrayList, since the field is declared as a raw
        // List.
        residentAdapter = new SocietyCommitteeAdapter2((ArrayList) residents, SocietyCommiteeActivity.this);

        LinearLayoutManager residentLayoutManager = new LinearLayoutManager(this);
        residentRecyclerView.setLayoutManager(residentLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        residentRecyclerView.setItemAnimator(itemAnimator);
        residentRecyclerView.setAdapter(residentAdapter);

        // The anonymous listener reads the activity's flags directly, so the paging state lives in
        // the activity, not in the listener.
        residentRecyclerView.addOnScrollListener(new EndlessScrollListener(residentLayoutManager) {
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
                // Loading is flagged before the request so that further scroll callbacks skip, and
                // the page number is advanced first so that loadNextPage asks for the next page.
                loading = true;
                currentPage++;
                loadNextPage();
            }
        });
    }

    private void setupSearchWatcher() {
        searchEditText = (EditText)findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including clearing the box when search is closed, resets paging and
                // reloads page 1 with the new query.
                searchQuery = editable.toString();
                currentPage = 1;
                endReached = false;
                loadResidents(1);
            }
        });
    }

    private void setupToolbar() {
        // Also finds the recycler view and the progress bar, so this must run before
        // setupRecyclerView and any load.
        residentRecyclerView = (RecyclerView) findViewById(R.id.residentRecyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        View toolbar = (View) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);

        if (getIntent() != null && getIntent().hasExtra("screen_title")) {
            screenTitle = getIntent().getStringExtra("screen_title");
        }
        titleView.setText(screenTitle);

        ImageView addImageView = (ImageView) toolbar.findViewById(R.id.add_image_view);
        addImageView.setVisibility(View.VISIBLE);
        // The toolbar's add icon is reused as the search button and tinted with the accent color.
        addImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        addImageView.setColorFilter(getResources().getColor(R.color.colorAccent));
        addImageView.setOnClickListener(this);

        searchContainer = (RelativeLayout) findViewById(R.id.relativeLayout);

        //set click on back
        toolbar.findViewById(R.id.imageViewBack).setOnClickListener(this);

        backSearchImageView = (ImageView) findViewById(R.id.back_search_image_view);
        backSearchImageView.setOnClickListener(this);
    }

    /**
     * loads next page
     */
    private void loadNextPage() {
        loadResidents(currentPage);
    }

    /**
     * shows animation to search bar
     *
     * @param toolbarId    id of the view to reveal or hide
     * @param menuItemId   positive if a menu item offset applies
     * @param hasOverflow  true if an overflow menu offset applies
     * @param animateIn    true if animating in otherwise out
     */
    public void animateReveal(int toolbarId, final int menuItemId, final boolean hasOverflow, final boolean animateIn) {
        final View toolbar = findViewById(toolbarId);
        // cx places the reveal center near the right edge: with menuItemId above zero it moves
        // left by the action button width minus its half (a 96 px button moves it 48 px), and with
        // hasOverflow it moves further by the overflow button width. cx is also the radius, so the
        // circle grows from 0 to cx or shrinks from cx to 0.
        int cx = toolbar.getWidth();
        if (menuItemId > 0) {
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        }

        if (hasOverflow) {
            cx -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }

        // Vertical center of the view.
        int cy = toolbar.getHeight() / 2;

        Animator anim;
        if (animateIn) {
            anim = ViewAnimationUtils.createCircularReveal(toolbar, cx, cy, 0, cx);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(toolbar, cx, cy, cx, 0);
        }

        anim.setDuration(220);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide direction needs cleanup: the view is set to GONE once the shrink
                // finishes, so it stops taking space and touches.
                if (!animateIn) {
                    super.onAnimationEnd(animation);
                    toolbar.setVisibility(View.GONE);
                }
            }
        });

        // make the view visible and start the animation
        if (animateIn)
            toolbar.setVisibility(View.VISIBLE);

        anim.start();
    }


    /**
     * loads resident data
     */
    public void loadResidents(final int page) {

        // The bottom progress bar is shown only for later pages; page 1 uses the blocking loader
        // or no indicator at all.
        if (page > 1)
            progressBar.setVisibility(View.VISIBLE);

        if (societyId == null)
            loadSocietyId();

        ResponseCallback responseCallback = new ResponseCallback<ResidentResponse>() {
            @Override
            public void onSuccess(ResidentResponse response) {
                try {
                    if (response.getData() != null) {
                        int items = response.getData().size();

                        // A page with fewer than the five requested items is taken as the last
                        // one; for example, three items on page 4 stop further scroll loads.
                        if (items < 5)
                            endReached = true;
                    }else {
                        endReached = true;
                    }

                    loading = false;
                    residents = response.getData();
                    progressBar.setVisibility(View.GONE);
                    // Page 1, whether at startup or after a new search, replaces the adapter list,
                    // and later pages are appended.
                    if (page > 1) {
                        residentAdapter.addResidents(residents);
                    } else {
                        residentAdapter.setResidents(residents);
                    }
                    residentAdapter.notifyDataSetChanged();


                } catch (Exception e) {
                    // If handling fails here, for example on a null response, the bottom progress
                    // bar is hidden so it does not stay on screen.
                    e.printStackTrace();
                    if (progressBar != null && progressBar.isEnabled())
                        progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                // currentPage is rolled back only when it still equals the failed page; a failure
                // on page 3 resets it to 2, so the next scroll to the end asks for page 3 again.
                if (page > 1 && currentPage == page)
                    currentPage--;
                if (progressBar != null && progressBar.isEnabled())
                    progressBar.setVisibility(View.GONE);
            }
        };

        Map<String, String> data = new HashMap<>();

        data.put("societyId", societyId);
        data.put("page", page+"");
        // The length of 5 matches the short-page check in onSuccess.
        data.put("length", "5");

        if (searchQuery.length() > 0) {
            // The query is URL-encoded before it joins the query string.
            data.put("query", URLEncoder.encode(searchQuery));
        }
        String p=AppUtils.getInstance().toQueryString(data);
        ApiRequest<ResidentResponse> request = new ApiRequest<>(ApiUrls.SOCIETY_COMMITTEE_URL+p, new HashMap<String, String>(), Request.Method.GET, responseCallback, ResidentResponse.class);

        // Only the first unfiltered page uses the loader dialog; searches and later pages run
        // without blocking the screen.
        if (searchQuery.length() > 0 || page>1) {
            request.execute();
        } else {
            request.executeWithLoader("Loading...", getSupportFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {
        // While the search bar is open, back closes it through the same click handler instead of
        // leaving the screen.
        if (searchContainer.getVisibility() == View.VISIBLE) {
            backSearchImageView.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_commitee);
        // Stores the root content view in the inherited superView field.
        superView = findViewById(android.R.id.content);

        // The toolbar setup finds the recycler view, so it must come before setupRecyclerView and
        // the first load.
        setupToolbar();
        setupSearchWatcher();
        setupRecyclerView();
        loadResidents(1);
    }


    /**
     * Scroll listener that asks for more items once the last item is visible; subclasses supply
     * the loading and end flags and the load action.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Fires when the visible window reaches the last item: with 10 items, first visible
            // position 6 and 4 children, 6 + 4 >= 10 fires. A first position of -1, as when no
            // item is visible, is excluded.
            if (!isLoading() && !isEndReached() && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                //end of the list has been observed
                Logger.error(DoorBaseActivity.TAG, "onScrolled() loadMoreItems()");
                loadMore();
            }
        }

        public abstract boolean isEndReached();

        public abstract boolean isLoading();

        protected abstract void loadMore();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        //dummy
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image_view:
                Map<String, String> data=new HashMap<String,String>();


                // Logs an analytics event with an empty parameter map when search opens.
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchResidents", data);
                // A circular reveal needs API 21, so older versions just toggle visibility.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    animateReveal(searchContainer.getId(), 1, true, true);
                else
                    findViewById(searchContainer.getId()).setVisibility(View.VISIBLE);

                searchEditText.requestFocus();
                AppUtils.hideKeyboard(this);
                break;
            case R.id.back_search_image_view:
                // Clearing the text fires the watcher, which reloads page 1 without a query before
                // the bar is hidden.
                searchEditText.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateReveal(searchContainer.getId(), 1, true, false);
                } else {
                    findViewById(searchContainer.getId()).setVisibility(View.GONE);
                }
                AppUtils.hideKeyboardIfFocused(this);
                break;
            case R.id.imageViewBack:
                finish();
                break;
        }
    }
}
