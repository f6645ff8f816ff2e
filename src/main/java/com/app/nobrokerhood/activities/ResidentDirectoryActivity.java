/*
 * Shows a society's residents either grouped by block (or area) or as a paged, searchable
 * alphabetical list in one RecyclerView, swapping between a block adapter and a resident adapter.
 * onCreate wires the views, the search box and the list, then calls loadBlocks; a single returned
 * block hands off to ResidentByBlockActivity, otherwise the blocks are shown and page 1 of
 * residents is fetched. The fields page, isLoading and isLastPage are shared between loadResidents
 * and the scroll listener to drive paging. Typed search text is debounced through a Handler that
 * resets to page 1. The text of viewByTextView acts as the current mode flag that menu, paging and
 * back handling all test.
 */
package com.app.nobrokerhood.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.BlockAdapter;
import com.app.nobrokerhood.adapters.ResidentDirectoryAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.BlockModel;
import com.app.nobrokerhood.models.BlockResponse;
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

public class ResidentDirectoryActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    private RecyclerView residentRecyclerView;
    private ResidentDirectoryAdapter residentAdapter;

    /**
     * Replaced by a new list on each successful resident load, so after the first load it is no
     * longer the list handed to the adapter constructor; the adapter receives pages through its
     * own update and add methods.
     */
    private List residents = new ArrayList<>();
    private List<BlockModel> blocks = new ArrayList<>();
    /**
     * Set before a page request and cleared in both callbacks, so the scroll listener does not
     * fire a second request while one is pending.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page number of the most recent resident request, starting at 1; the scroll listener
     * increments it and the debounced search resets it.
     */
    private int page = 1;
    private ImageView searchImageView;
    private LinearLayout viewByLayout;
    private TextView viewByTextView;
    private RelativeLayout searchLayout;
    private EditText searchEditText;
    /**
     * Empty means no "query" parameter is sent and a page-1 load runs without the progress bar.
     */
    private String searchQuery = "";
    private String societyId;
    private String screenTitle = "Residents Directory";
    private ProgressBar progressBar;
    private ImageView backSearchButton;

    private View errorView;
    private BlockAdapter blockAdapter;

    private void initSocietyId() {
        societyId = AppUtils.getInstance().getSelectedSocietyId(this);
    }


    /**
     * The block adapter is attached first, so the screen opens in block mode; the resident adapter
     * is attached only once the user switches to alphabetical order or a search returns results.
     */
    private void setupRecyclerView() {
        residents = new ArrayList();
        residentAdapter = new ResidentDirectoryAdapter(residents, this);
        blockAdapter = new BlockAdapter(blocks, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        residentRecyclerView.setLayoutManager(layoutManager);
        residentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        residentRecyclerView.setAdapter(blockAdapter);

        residentRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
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
                // Paging applies only to the alphabetical resident list
                if (viewByTextView.getText().toString().toUpperCase().contains("ALPHABETICAL")
                        || residentRecyclerView.getAdapter() == residentAdapter) {
                    isLoading = true;
                    // page is advanced before the request and reset to 1 when a new search is
                    // scheduled.
                    page += 1;
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Every edit stores the full text in searchQuery and restarts the debounce, so the request
     * that eventually runs reads the latest query.
     */
    private void setupSearch() {
        searchEditText = findViewById(R.id.editTextQuery);

        if (AppUtils.isCurrentSocietyCommercial()) {
            searchEditText.setHint(getString(R.string.search_by_name));
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
                scheduleSearch(searchQuery);
            }
        });
    }

    private void setupViews() {
        residentRecyclerView = findViewById(R.id.residentRecyclerView);

        View layout = findViewById(R.id.layout);
        TextView headerTextView = layout.findViewById(R.id.header_text_view);

        // This local variable is separate from the searchEditText field, which is assigned later
        // in setupSearch.
        TextView searchEditText = findViewById(R.id.editTextQuery);

        // The caller can override the default header text through the "screen_title" extra.
        if (getIntent() != null && getIntent().hasExtra("screen_title")) {
            screenTitle = getIntent().getStringExtra("screen_title");
        }
        if (AppUtils.isCurrentSocietyCommercial()) {
            searchEditText.setHint(getString(R.string.search_by_name));
        }

        headerTextView.setText(screenTitle);

        searchImageView = layout.findViewById(R.id.add_image_view);
        searchImageView.setVisibility(View.VISIBLE);
        searchImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        searchImageView.setColorFilter(getResources().getColor(R.color.colorAccent));
        searchImageView.setOnClickListener(this);

        searchLayout = findViewById(R.id.relativeLayout);
        viewByTextView = findViewById(R.id.textViewby);
        View backToolBarImageView = layout.findViewById(R.id.back_image_view);
        backToolBarImageView.setOnClickListener(this);
        backSearchButton = findViewById(R.id.back_search_image_view);
        backSearchButton.setOnClickListener(this);
        errorView = findViewById(R.id.errorView);
        progressBar = findViewById(R.id.progressBar);
        viewByLayout = findViewById(R.id.viewByLayout);

        // Commercial societies label the mode as areas, and the popup below tests for "AREAS" as
        // well as "BLOCK".
        if (AppUtils.isCurrentSocietyCommercial()) {
            viewByTextView.setText(getString(R.string.in_areaWise));

        }

        viewByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(ResidentDirectoryActivity.this, v);

                // The popup offers only the mode that is not current: block or area mode offers
                // alphabetical order, and alphabetical mode offers area for commercial societies
                // or block otherwise.
                if (viewByTextView.getText().toString().toUpperCase().contains("BLOCK") ||
                        viewByTextView.getText().toString().toUpperCase().contains("AREAS")) {
                    popup.getMenu().add(getString(R.string.alphabetical));
                } else if (AppUtils.isCurrentSocietyCommercial()) {
                    popup.getMenu().add(getString(R.string.area));
                } else {
                    popup.getMenu().add(getString(R.string.block));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Titles are compared, ignoring case, with fixed texts; only a match
                        // switches mode, and any other title just closes the menu because true is
                        // returned in every case. The new label keeps the "VIEW BY:" prefix, and
                        // the title inside it is what later contains() checks look for.
                        if (item.getTitle().toString().equalsIgnoreCase("ALPHABETICAL ORDER")) {
                            viewByTextView.setText("VIEW BY:  " + item.getTitle());
                            showResidentList();
                        } else if (item.getTitle().toString().equalsIgnoreCase("BLOCK/FLATWISE") || item.getTitle().toString().equalsIgnoreCase(getString(R.string.area))) {
                            viewByTextView.setText("VIEW BY:  " + item.getTitle());
                            showBlockList();
                        }
                        return true;
                    }
                });

                popup.show();

            }
        });

    }

    private void loadNextPage() {
        loadResidents(page);
    }

    /**
     * With no blocks loaded, the error view replaces the list rather than showing an empty one.
     */
    private void showBlockList() {
        if (blocks.size() > 0) {
            errorView.setVisibility(View.GONE);
            residentRecyclerView.setVisibility(View.VISIBLE);
            residentRecyclerView.setAdapter(blockAdapter);
        } else {
            residentRecyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the accumulated residents field, so the list counts as non-empty once any page has
     * returned items.
     */
    private void showResidentList() {
        searchImageView.setVisibility(View.VISIBLE);
        if (residents.size() > 0) {
            errorView.setVisibility(View.GONE);
            residentRecyclerView.setVisibility(View.VISIBLE);
            residentRecyclerView.setAdapter(residentAdapter);
        } else {
            residentRecyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs a circular reveal centred near the right edge of the view, growing from radius 0 to
     * open it or shrinking to 0 to close it. With a 1000 px view and a 48 px action button width,
     * a positive minimumVisibleChars removes 48 - 24 = 24 px, and isExpanding then also removes
     * the overflow button width; the remainder is both the centre x and the full radius.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateReveal(int viewId, final int minimumVisibleChars,
                              final boolean isExpanding, final boolean isShowTaskBar) {
        int paddingLeft = 0;

        final View myView = findViewById(viewId);
        int width = myView.getWidth();

        if (minimumVisibleChars > 0) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) -
                    (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        }
        if (isExpanding) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }

        int cx = width + paddingLeft; //this is required if there is padding in a containing layout
        int cy = myView.getHeight() / 2; // vertical center of the view
        Animator anim;
        if (isShowTaskBar) {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, width);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, width, 0);
        }
        anim.setDuration(220);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When closing, the view is hidden only after the shrink finishes; making it GONE
                // earlier would cut the animation off.
                if (!isShowTaskBar) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.GONE);
                }
            }
        });
        // make the view visible and start the animation
        if (isShowTaskBar) {
            // When opening, the view must be visible before the animation starts or the reveal
            // would not be seen.
            myView.setVisibility(android.view.View.VISIBLE);
        }
        anim.start();
    }

    /**
     * Fetches one page of 20 residents for the selected society, adding the current search text
     * when there is one. Page 1 replaces the adapter contents and later pages are appended, so
     * calls for later pages must follow a page-1 load with the same query.
     */
    public void loadResidents(final int page) {

        // The society id is looked up lazily, so this works even if loadBlocks has not run first.
        if (societyId == null) {
            initSocietyId();
        }

        ResponseCallback<ResidentResponse> responseCallback = new ResponseCallback<ResidentResponse>() {
            @Override
            public void onSuccess(ResidentResponse response) {
                try {
                    // A full page of 20 means more may follow; for example 7 results mark the last
                    // page and stop the scroll listener until a new page-1 load returns a full
                    // page.
                    if (response.getData() != null && response.getData().size() >= 20) {
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    // The list field keeps the accumulated list, so later size checks see every
                    // loaded page.
                    List pageResidents = response.getData() != null ? response.getData() : new ArrayList();
                    if (page > 1) {
                        List allResidents = new ArrayList(residents);
                        allResidents.addAll(pageResidents);
                        residents = allResidents;
                    } else {
                        residents = new ArrayList(pageResidents);
                    }
                    if (pageResidents.size() > 0) {
                        residentRecyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);

                        // Page 1 goes through updateResidents to replace the old rows, such as
                        // results of an earlier query; later pages are added to the end.
                        if (page > 1) {
                            residentAdapter.addResidents(pageResidents);
                        } else {
                            residentAdapter.updateResidents(pageResidents);
                            // A non-empty search switches the recycler to the resident adapter
                            // even when block mode was showing.
                            if (!TextUtils.isEmpty(searchQuery)) {
                                showResidentList();
                            }

                        }
                        residentAdapter.notifyDataSetChanged();
                    } else if (page == 1) {
                        if (searchQuery.length() > 0) {
                            residentRecyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On error isLoading is reset and the page counter stepped back, so endless
                // scrolling can request the failed page again.
                isLoading = false;
                // The page parameter is the request's own page. The counter steps back only if no
                // newer request has moved it: page 3 failing while the counter is still 3 sets it
                // to 2, so the next scroll asks for page 3 again, but a failed page 3 after a
                // search has reset the counter to 1 changes nothing.
                if (page > 1 && ResidentDirectoryActivity.this.page == page) {
                    ResidentDirectoryActivity.this.page = page - 1;
                }
                progressBar.setVisibility(View.GONE);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", societyId);
        params.put("page", "" + page);
        // This size of 20 is also the threshold in onSuccess and the minimum item count in
        // EndlessScrollListener, so all three must change together.
        params.put("pageSize", "20");
        if (searchQuery.length() > 0) {
            // The query is percent-encoded before toQueryString joins the parameters.
            params.put("query", URLEncoder.encode(searchQuery));
        }
        String queryString = AppUtils.getInstance().toQueryString(params);

        Map<String, String> mapHeaders = new HashMap<>();
        ApiRequest<ResidentResponse> apiRequest = new
                ApiRequest<>(ApiUrls.RESIDENT_DIRECTORY + queryString, mapHeaders,
                Request.Method.GET, responseCallback, ResidentResponse.class);

        // The progress bar appears only for searches and later pages; the unfiltered first page
        // loads silently, while both branches send the same request.
        if (searchQuery.length() > 0 || page > 1) {
            progressBar.setVisibility(View.VISIBLE);
            apiRequest.execute();
        } else {
            progressBar.setVisibility(View.GONE);
            apiRequest.execute();
        }
    }

    /**
     * Fetches the society's blocks behind a "Loading..." progress dialog and, when there is more
     * than one, goes on to load page 1 of residents, so both lists are filled at startup.
     */
    public void loadBlocks() {

        if (societyId == null) {
            initSocietyId();
        }

        ResponseCallback<BlockResponse> responseCallback = new ResponseCallback<BlockResponse>() {
            @Override
            public void onSuccess(BlockResponse response) {
                try {
                    errorView.setVisibility(View.GONE);

                    blocks = response.getData();
                    // With exactly one block there is nothing to choose, so its residents open
                    // directly in ResidentByBlockActivity and this screen finishes without loading
                    // residents.
                    if (blocks.size() == 1) {
                        BlockModel blockModel = blocks.get(0);
                        Intent intent = new Intent(ResidentDirectoryActivity.this, ResidentByBlockActivity.class);
                        intent.putExtra("Block_id", blockModel.getId());
                        intent.putExtra("Block_name", blockModel.getName());
                        startActivity(intent);
                        finish();
                    } else {
                        blockAdapter.setBlocks(blocks);
                        blockAdapter.notifyDataSetChanged();
                        residentRecyclerView.setVisibility(View.VISIBLE);
                        loadResidents(1);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    // A null data list makes the size call throw into this catch, where the null
                    // check leaves the views unchanged; the error view appears only for a non-null
                    // empty block list.
                    if (blocks != null && blocks.size() == 0) {
                        residentRecyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (blocks != null && blocks.size() == 0) {
                    residentRecyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("societyId", societyId);
        if (searchQuery.length() > 0) {
            params.put("query", URLEncoder.encode(searchQuery));
        }
        String queryString = AppUtils.getInstance().toQueryString(params);

        Map<String, String> mapHeaders = new HashMap<>();
        ApiRequest<BlockResponse> apiRequest = new ApiRequest<>(ApiUrls.SOCIETY_BLOCKS + queryString, mapHeaders,
                Request.Method.GET, responseCallback, BlockResponse.class);

        apiRequest.executeWithProgress("Loading...", getSupportFragmentManager());
    }

    /**
     * Every message resets paging and reloads page 1; the query text stored in the message is not
     * read, since searchQuery already holds the latest text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            page = 1;
            loadResidents(1);
        }
    };

    // Debounces search input before reloading the first page
    protected void scheduleSearch(CharSequence text) {
        // Removing pending messages with what 100 before posting means only the last edit within
        // 350 ms sends a request: typing "abc" quickly gives one page-1 load for "abc".
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), 350);
    }

    public boolean isRecordAudioDenied(Context context) {
        // True when RECORD_AUDIO is not granted; onRequestPermissionsResult uses it to decide
        // whether the call can go ahead.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onBackPressed() {
        // While the search bar is open, back closes it through the same path as its back button
        // instead of leaving the screen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            backSearchButton.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_image_view:
                Map<String, String> map = new HashMap<>();
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchResidents", map);

                // The circular reveal needs API 21, so older devices simply make the search bar
                // visible.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    animateReveal(searchLayout.getId(), 1, true, true);
                } else {
                    findViewById(searchLayout.getId()).setVisibility(View.VISIBLE);
                }
                searchEditText.requestFocus();
                // INVISIBLE rather than GONE keeps the row's space in the layout while the search
                // bar covers it.
                viewByLayout.setVisibility(View.INVISIBLE);
                AppUtils.hideKeyboard(this);

                break;

            case R.id.back_image_view:
                finish();

                break;

            case R.id.back_search_image_view:

                // Clearing the text fires afterTextChanged, so 350 ms later page 1 is reloaded
                // with no query.
                searchEditText.setText("");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    animateReveal(searchLayout.getId(), 1, true, false);
                } else {
                    findViewById(searchLayout.getId()).setVisibility(View.GONE);
                }

                viewByLayout.setVisibility(View.VISIBLE);

                // A search may have switched the recycler to residents, so block mode is restored
                // when the label contains "BLOCK".
                if (viewByTextView.getText().toString().toUpperCase().contains("BLOCK")) {
                    showBlockList();
                }

                AppUtils.hideKeyboardIfFocused(this);

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupViews assigns the views the later steps use, setupRecyclerView
        // creates the adapters, and loadBlocks runs last because its callbacks use both adapters
        // and views. The content root is assigned to the inherited superView field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident_directory);
        superView = findViewById(android.R.id.content);

        setupViews();
        setupSearch();
        setupRecyclerView();

        loadBlocks();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1254 is the microphone request; once granted, the adapter proceeds with the
        // call.
        if (requestCode == 1254 && !isRecordAudioDenied(this)) {
            if (residentAdapter != null)
                residentAdapter.callResident();
            return;
        }

        if (requestCode == 1254 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // When no rationale should be shown after a denial, the permission dialog is shown
            // with the "denied" key; otherwise a toast explains that the mic is needed.
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                PermissionDialogFragment permissionDialog = new PermissionDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_voice");
                permissionDialog.setArguments(bundle);
                permissionDialog.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());

            } else {
                AppUtils.getInstance().showToast("Mic permission required to make call.", this);
            }

        }
    }

    /**
     * Scroll listener that asks for the next page when the end of the list comes into view; the
     * subclass supplies the loading and last-page state and the load action.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Must be the same manager set on the RecyclerView, since the position counts are read
         * from it.
         */
        LinearLayoutManager layoutManager;

        public EndlessScrollListener(LinearLayoutManager llm) {
            this.layoutManager = llm;
        }

        protected abstract void loadMoreItems();

        public abstract boolean isLastPage();

        public abstract boolean isLoading();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Then you start the next page loading when scroll is
            // on the last item or with X such items missing to end.
            if (!isLoading() && !isLastPage()) {
                // Fires when the last item is visible: with 20 items, 8 visible and the first at
                // position 12, 8 + 12 >= 20. A first position of -1 means nothing is laid out, and
                // lists of fewer than 20 items never trigger a load.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0 && totalItemCount >= 20) {
                    Logger.debug(DoorBaseActivity.TAG, "onScrolled() loadMoreItems()");
                    loadMoreItems();
                }
            }
        }
    }
}
