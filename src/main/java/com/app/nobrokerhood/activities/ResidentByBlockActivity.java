/*
 * Shows the residents of one block as a paged, searchable list grouped into floor headers,
 * apartment headers and resident rows. onCreate reads the block id and name from the intent,
 * builds the views, wires search and asks for page 1. fetchResidents picks the residential or
 * commercial endpoint, and its callback flattens each apartment of a page into rows that either
 * replace or extend the adapter's items. The loading, reachedEnd and currentPage fields are shared
 * between the load-more scroll listener, which sets them before a request, and the response
 * callbacks, which clear or roll them back. Typing restarts the listing from page 1 after a 350 ms
 * pause, and a granted mic permission lets the adapter start a voice call.
 */
package com.app.nobrokerhood.activities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.app.doorcore.activities.DoorBaseActivity;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.ResidentByBlockAdapter;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.UnitLocation;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.Details;
import com.app.nobrokerhood.models.Parking;
import com.app.nobrokerhood.models.ResidentByBlockApartmentHeader;
import com.app.nobrokerhood.models.ResidentByBlockApartmentResident;
import com.app.nobrokerhood.models.ResidentByBlockHeader;
import com.app.nobrokerhood.models.ResidentByBlockModel;
import com.app.nobrokerhood.models.ResidentByBlockResponse;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.garroro.VoipConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the toolbar back arrow, the search icon and the search bar's back
 * arrow.
 */
public class ResidentByBlockActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {

    /**
     * After each successful response this points at only the rows built from that page, not at
     * everything shown. onError reads its size to decide whether the first page produced nothing.
     */
    private List<UnitLocation> residents = new ArrayList<>();
    private ResidentByBlockAdapter residentAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View errorView;
    /**
     * loading is set by the load-more listener before a request and cleared by either callback.
     * reachedEnd becomes true when a page returns no data and false again on any non-empty page.
     */
    private boolean loading = false, reachedEnd = false;
    /**
     * One-based page index. It is incremented before a load-more request and put back by onError
     * if that request fails.
     */
    private int currentPage = 1;
    /**
     * An empty searchQuery means no query parameter is sent.
     */
    private String societyId, blockId, blockName, searchQuery = "";
    private EditText searchEditText;
    private ImageView backButton;
    private RelativeLayout searchBarLayout;
    private TextView floorLabel;

    /**
     * Called lazily from fetchResidents when societyId is still null.
     */
    private void loadSocietyId() {
        societyId = AppUtils.getInstance().getSelectedSocietyId(this);
    }
    /**
     * Needs recyclerView and floorLabel to be found already, which is why setupViews calls it
     * last.
     */
    private void setupRecyclerView() {
        residentAdapter = new ResidentByBlockAdapter(residents, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(residentAdapter);
        // onLoadMore raises loading and the page number before the request, so further scroll
        // events during the request are ignored by the listener's isLoading check.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(linearLayoutManager) {
            @Override
            public boolean isEndReached() {
                return reachedEnd;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void onLoadMore() {
                loading = true;
                currentPage++;
                loadNextPage();
            }
        });

        // Keeps the sticky floor label in step with scrolling by showing the floor of the first
        // completely visible row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = ((LinearLayoutManager) ResidentByBlockActivity.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                floorLabel.setVisibility(VISIBLE);
                // The label is made visible even when no row comes back for that position; its
                // text then keeps the previous floor.
                UnitLocation earlyComment = residentAdapter.getItemAt(firstVisibleItem);
                if (earlyComment != null) {
                    floorLabel.setText("FLOOR " + earlyComment.getFloorNumber());
                }
            }
        });

    }

    /**
     * Every edit stores the text and schedules a delayed search instead of requesting at once.
     */
    private void setupSearch() {
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored in the field because the delayed handler ignores the message payload and
                // fetchResidents reads searchQuery directly.
                searchQuery = s.toString();
                scheduleSearch(searchQuery);
            }
        });
    }

    /**
     * Commercial societies get the bare block name as title and no recycler header. Residential
     * ones get "Residents of" plus the name.
     */
    private void setupViews() {
        // Setup toolbar
        View toolbar = findViewById(R.id.layoutToolbar);
        TextView toolbarTitleTextView = toolbar.findViewById(com.app.nobrokerhood.R.id.nameOfAmenity);
        toolbarTitleTextView.setText("Residents of " + blockName);
        if(AppUtils.isCurrentSocietyCommercial()){
            toolbarTitleTextView.setText(blockName);
        }
        ImageView searchIcon = toolbar.findViewById(com.app.nobrokerhood.R.id.add_image_view);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        searchIcon.setColorFilter(getResources().getColor(R.color.colorAccent));

        recyclerView = findViewById(R.id.recyclerView);
        errorView = findViewById(R.id.errorView);

        //RecycleHeader
        View layoutRecyleHeader = findViewById(R.id.layoutRecyleHeader);
        TextView headerTextView = findViewById(com.app.nobrokerhood.R.id.headerTextView);
        TextView betaTextView = findViewById(com.app.nobrokerhood.R.id.betaTextView);
        View blueView = findViewById(R.id.blueView);

        if (AppUtils.isCurrentSocietyCommercial()) {
            layoutRecyleHeader.setVisibility(GONE);
        } else {
            layoutRecyleHeader.setVisibility(VISIBLE);
        }
        VoipConfiguration voipConfiguration = AppUtils.getVoipConfiguration();
        if (voipConfiguration != null) {
            headerTextView.setText(voipConfiguration.getHeaderText());
            headerTextView.setVisibility(voipConfiguration.isShowHeader() ? VISIBLE : GONE);
            betaTextView.setVisibility(voipConfiguration.isShowHeader() && voipConfiguration.isShowBeta() ? VISIBLE : GONE);
            blueView.setVisibility(voipConfiguration.isShowHeader() ? VISIBLE : GONE);
        }
        // Runs after the VoIP configuration is applied, so with calling disabled the three header
        // views end up hidden whatever the configuration said.
        if (!AppUtils.isFeatureEnabled(SocietyFeatureEnum.P2P_CALLING.name(), false)){
            headerTextView.setVisibility(GONE);
            betaTextView.setVisibility(GONE);
            blueView.setVisibility(GONE);
        }


        searchBarLayout = findViewById(R.id.relativeLayout);
        TextView search_icon = findViewById(R.id.textViewby);

        View backImageView = toolbar.findViewById(com.app.nobrokerhood.R.id.back_image_view);
        backImageView.setOnClickListener(this);

        backButton = findViewById(R.id.back_search_image_view);
        backButton.setOnClickListener(this);
        floorLabel = findViewById(R.id.textFloorNumber);
        // Stays hidden until scrolling or the first page gives it a floor.
        floorLabel.setVisibility(View.GONE);

        progressBar = findViewById(R.id.pb_progress_bar);
        progressBar.setVisibility(GONE);
        searchIcon.setOnClickListener(this);
        searchIcon.setVisibility(GONE);

        setupRecyclerView();
    }

    /**
     * Uses currentPage as already incremented by onLoadMore.
     */
    private void loadNextPage() {
        fetchResidents(currentPage);
    }

    /**
     * Circular reveal or hide centred on the view's vertical middle, near its right edge. The
     * radius equals that x position, so the circle just reaches the left edge. If the button min
     * width were 48 px, the overflow width 36 px and the view 1080 px wide, startRad > 0 with
     * hasOverflow would give a centre x of 1080 - 24 - 36 = 1020, growing from radius 0 to 1020
     * over 220 ms. A reveal makes the view visible first. A hide sets it GONE only when the
     * animation ends.
     */
    public void animateSearchReveal(final int id, final int startRad, final boolean hasOverflow, final boolean reveal) {
        final View view = findViewById(id);
        int width = view.getWidth();
        if (startRad > 0) {
            width -= (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        }
        if (hasOverflow) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int height = view.getHeight() / 2;
        Animator anim;
        if (reveal) {
            anim = ViewAnimationUtils.createCircularReveal(view, width, height, 0, width);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(view, width, height, width, 0);
        }
        anim.setDuration(220);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!reveal) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            }
        });
        if (reveal) {
            view.setVisibility(View.VISIBLE);
        }
        anim.start();
    }
    /**
     * The currentPage parameter shadows the field. The callbacks use the parameter as the page
     * this request asked for and compare it with the field.
     */
    public void fetchResidents(int currentPage) {
        if (societyId == null) {
            loadSocietyId();
        }

        ResponseCallback<ResidentByBlockResponse> responseCallback = new ResponseCallback<ResidentByBlockResponse>() {

            @Override
            public void onSuccess(ResidentByBlockResponse response) {
                try {
                    // A null or empty data list is taken as the end of the pages.
                    if (response.getData() != null && response.getData().size() != 0) {
                        reachedEnd = false;
                    } else {
                        reachedEnd = true;
                    }
                    loading = false;
                    // Rows for this page only, in display order: a floor header when the floor
                    // changes, an apartment header, then that apartment's residents.
                    List<UnitLocation> newResidentList = new ArrayList<>();
                    List<ResidentByBlockModel> residentsArray = response.getData() != null ? response.getData() : new ArrayList<ResidentByBlockModel>();
                    // Seeded with the floor of the last item already shown. A page that continues
                    // the same floor then adds no second floor header. "0" is the starting
                    // value on page 1 or when the adapter is empty.
                    String floorNumber = "0";
                    if (currentPage > 1 && residentAdapter != null && residentAdapter.getItemCount() > 0) {
                        UnitLocation updatedUnitLocation = residentAdapter.getItemAt(residentAdapter.getItemCount() - 1);
                        floorNumber = updatedUnitLocation.getFloorNumber();
                    }

                    String apartmentMame;
                    List<ResidentByBlockApartmentResident> residentArray;
                    for (int j = 0; j < residentsArray.size(); j++) {
                        residentArray = residentsArray.get(j)
                                .getResidents();
                        Details details = residentsArray.get(j)
                                .getDetails();
                        List<Parking> parkingsArray = residentsArray.get(j)
                                .getParkings();
                        List<String> parkings = new ArrayList<>();
                        if (parkingsArray != null && parkingsArray.size() > 0) {
                            for (Parking parking : parkingsArray) {
                                parkings.add(parking.getName());
                            }
                        }
                        // If rows were already built on this page, the current floor is reset to
                        // the floor of the last built row and the check below adds the header.
                        // Otherwise the first floor header of the page is added here and the
                        // sticky label is updated. Traced on page 1 with floors 3, 3, 4: the first
                        // apartment adds header 3 here; the second adds nothing; the third resets
                        // to 3 and the next check adds header 4.
                        if (!TextUtils.isEmpty(floorNumber) && !floorNumber.equals(details.getFloor())) {
                            if (newResidentList.size() > 0) {
                                floorNumber = newResidentList.get(newResidentList.size() - 1).getFloorNumber();
                            } else {
                                newResidentList.add(new ResidentByBlockHeader(details.getFloor(), details.getName()));
                                floorNumber = details.getFloor();
                                if (TextUtils.isEmpty(floorNumber) && AppUtils.isCurrentSocietyCommercial()) {
                                    // A commercial unit with a blank floor hides the label instead
                                    // of showing "FLOOR " with nothing after it.
                                    floorLabel.setVisibility(GONE);
                                } else {
                                    floorLabel.setVisibility(VISIBLE);
                                    floorLabel.setText("FLOOR " + floorNumber);
                                }
                            }
                        }
                        // An empty current floor also adds a header, so consecutive apartments
                        // with blank floors each get their own floor header.
                        if (TextUtils.isEmpty(floorNumber) || !floorNumber.equals(details.getFloor())) {
                            floorNumber = details.getFloor();
                            newResidentList.add(new ResidentByBlockHeader(details.getFloor(), details.getName()));
                        }

                        // On later pages, the apartment header is skipped when the apartment name
                        // equals that of the last adapter item, ignoring case. That way an
                        // apartment split across two pages gets one header.
                        apartmentMame = "0";
                        if (currentPage > 1 && residentAdapter != null && residentAdapter.getItemCount() > 0) {
                            UnitLocation updatedUnitLocation = residentAdapter.getItemAt(residentAdapter.getItemCount() - 1);
                            apartmentMame = updatedUnitLocation.getApartmentName();
                        }

                        if (!apartmentMame.equalsIgnoreCase(details.getName())) {
                            newResidentList.add(new ResidentByBlockApartmentHeader(details.getName(),
                                    parkings,
                                    details.getExt(),
                                    details.getFloor()));
                        }

                        // Each resident row copies its apartment's floor, occupancy and name. The
                        // sticky label and the next page's header seeding read these. The
                        // apartment id is copied only for non-commercial societies.
                        for (int i = 0; i < residentArray.size(); i++) {
                            if (!AppUtils.isCurrentSocietyCommercial()) {
                                residentArray.get(i)
                                        .setApartmentId(details.getId());
                            }
                            residentArray.get(i)
                                    .setFloorNumber(details.getFloor());

                            residentArray.get(i)
                                    .setOccupancyStatus(details.getOccupancyStatus());

                            residentArray.get(i)
                                    .setApartmentName(details.getName());
                            newResidentList.add(residentArray.get(i));
                        }
                    }

                    // Replaces the field with this page's rows only.
                    residents = newResidentList;
                    progressBar.setVisibility(GONE);
                    // An empty later page leaves the adapter as it is. An empty first page shows
                    // the error view but does not clear the adapter's existing items.
                    if (residents.size() > 0) {
                        errorView.setVisibility(GONE);
                        if (currentPage > 1) {
                            residentAdapter.appendItems(residents);
                        } else {
                            residentAdapter.setItems(residents);
                        }
                        residentAdapter.notifyDataSetChanged();

                    } else if (currentPage == 1) {
                        errorView.setVisibility(VISIBLE);
                    }
                } catch (Exception e) {
                    // Any exception while building rows is logged and the rest of the callback is
                    // skipped.
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(com.android.volley.VolleyError volleyError) {
                progressBar.setVisibility(GONE);
                loading = false;
                // Rolls the page back only if no newer request has moved the field. If page 3
                // fails while the field is 3, it becomes 2 and the next scroll asks for page 3
                // again. If a search reset it to 1 meanwhile, it is left alone.
                if (currentPage > 1 && ResidentByBlockActivity.this.currentPage == currentPage) {
                    ResidentByBlockActivity.this.currentPage = currentPage - 1;
                }
                // The error view only covers a failed first page when nothing was loaded before.
                if (residents.size() == 0 && currentPage == 1) {
                    errorView.setVisibility(VISIBLE);
                }
            }
        };

        // Pages hold 20 apartments. The search text is URL-encoded before being handed to
        // toQueryString.
        Map<String, String> params = new HashMap<>();
        params.put("societyId", societyId);
        params.put("blockId", blockId);
        params.put("page", currentPage + "");
        params.put("pageSize", 20 + "");
        if (searchQuery.length() > 0) {
            params.put("query", URLEncoder.encode(searchQuery));
        }
        String queryParams = AppUtils.getInstance().toQueryString(params);

        String residentBlockUrl = ApiUrls.RESIDENTS_BY_BLOCK + queryParams;
        if(AppUtils.isCurrentSocietyCommercial()) {
            residentBlockUrl = ApiUrls.COMMERCIAL_RESIDENTS_BY_BLOCK + queryParams;
        }

        ApiRequest<ResidentByBlockResponse> apiRequest =
                new ApiRequest<>(residentBlockUrl, new HashMap<String, String>(), Request.Method.GET, responseCallback, ResidentByBlockResponse.class);
        // Page 1 loads with a blocking "Loading..." progress dialog. Later pages use the inline
        // progress bar, which both callbacks hide again.
        if (currentPage > 1) {
            progressBar.setVisibility(View.VISIBLE);
            apiRequest.execute();
        } else {
            apiRequest.executeWithProgress("Loading...", getSupportFragmentManager());
        }
    }

    /**
     * Debounces typing. Removing the pending message 100 before posting means only the last edit
     * within 350 ms triggers a fetch. Typing "ab" quickly schedules on "a", cancels and
     * reschedules on "b", and sends one request 350 ms after "b".
     */
    protected void scheduleSearch(CharSequence s) {
        searchHandler.removeMessages(100);
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(100, s), 350);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * fetch runs there.
     */
    private final Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            //On search should start listing from page 1
            currentPage = 1;
            fetchResidents(1);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.app.nobrokerhood.R.id.back_image_view:
                finish();
                break;
            case com.app.nobrokerhood.R.id.add_image_view:
                AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "SearchBlockResidents", new HashMap<>());
                // Circular reveal exists from Lollipop on; older versions just toggle visibility.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateSearchReveal(searchBarLayout.getId(), 1, true, true);
                } else {
                    findViewById(searchBarLayout.getId()).setVisibility(View.VISIBLE);
                }
                searchEditText.requestFocus();
                // Keyboard handling is left to the AppUtils helpers in both search cases.
                AppUtils.hideKeyboard(this);
                break;

            case R.id.back_search_image_view:
                // Clearing the text fires afterTextChanged, which schedules a page-1 fetch with an
                // empty query and so reloads the unfiltered list.
                searchEditText.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateSearchReveal(searchBarLayout.getId(), 1, true, false);
                } else {
                    findViewById(searchBarLayout.getId()).setVisibility(View.GONE);
                }
                AppUtils.hideKeyboardIfFocused(this);
                break;
        }
    }

    /**
     * blockName must be read before setupViews builds the title, and setupViews must run before
     * fetchResidents touches the progress bar, error view and adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_resident_by_block_activity);
        Intent intent = getIntent();
        if (intent != null) {
            blockId = intent.getStringExtra("Block_id");
            blockName = intent.getStringExtra("Block_name");
        }
        setupViews();
        setupSearch();
        fetchResidents(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1254 is the mic request. Once RECORD_AUDIO is granted, the adapter is asked
        // to start the voice call.
        if (requestCode == 1254 && !permissionRequired()) {
            if (residentAdapter != null) residentAdapter.startVoiceCall();
            //Permission given
        } else if (requestCode == 1254 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When Android says no rationale should be shown, a permission dialog fragment is
            // opened with the "denied" arguments. Otherwise a toast explains that the mic is
            // needed.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "denied");
                bundle.putString("bundleTitleKey", "permission_voice");
                permissionDialogFragment.setArguments(bundle);
                permissionDialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            } else {
                AppUtils.getInstance().showToast("Mic permission required to make call.", this);
            }

            //Permission not given...
        }
    }

    /**
     * True while RECORD_AUDIO is not granted.
     */
    public boolean permissionRequired() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Subclasses supply the loading and end-of-pages state. The listener only decides when to ask
     * for more.
     */
    public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        public LoadMoreScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Fires when the last item is on screen. With 20 items, the first visible at position
            // 14 and 6 children, 6 + 14 >= 20 triggers a load. A negative first position, as on an
            // empty list, does not.
            if (!isLoading()
                    && !isEndReached()
                    && visibleItemCount + firstVisibleItemPosition >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                // Logged at error level on every trigger.
                Logger.error(DoorBaseActivity.TAG, "onScrolled() loadMoreItems()");
                onLoadMore();
            }
        }

        protected abstract void onLoadMore();

        public abstract boolean isLoading();

        public abstract boolean isEndReached();
    }

}
