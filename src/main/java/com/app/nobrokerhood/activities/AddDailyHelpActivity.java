/*
 * Shows the daily helps of one type that are available in the current apartment, lets the user add
 * one or call one, and offers search, a rating sort and a gender or "currently inside" filter.
 * onCreate wires the views and loads page 1. loadDailyHelps appends each page to dailyHelpsList,
 * and populateList builds the adapter once, with a scroll listener that asks for the next page
 * near the end of the list. Searching swaps other data into the adapter but leaves dailyHelpsList
 * alone, so clearing the query brings the paged list back. Adding a help posts it to the server,
 * stores the returned list in DoorAppController and finishes this screen with a result. Calling a
 * help first checks the CALL_PHONE permission, and keeps the number until the permission reply
 * arrives.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.app.nobrokerhood.adapters.DailyHelpAdapter;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.DailyHelpsWrapper;
import com.app.nobrokerhood.models.HelpApartmentModel;
import com.app.nobrokerhood.models.MyDailyHelpInviteModel;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most setup calls must run after bindViews, because they read the view fields it fills.
 */
public class AddDailyHelpActivity extends ScreenshotFeedbackActivity implements View.OnClickListener {
    LinearLayoutManager layoutManager;
    /**
     * Paged results gathered across loads. A successful page 1 clears it before appending, so a
     * sort or filter change replaces the content rather than adding to it. The adapter is built
     * over this same list.
     */
    private List<DailyHelps> dailyHelpsList = new ArrayList<>();
    private ImageView ratingSortImageView, backImageView, backSearchImageView, searchImageView;
    private LinearLayout ratingSortLayout, filterLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private DailyHelpAdapter adapter;
    private RecyclerView recyclerView;
    private TextView titleTextView, subTitleTextView, placeHolderTextView, filterTextView, addTextView;
    private RelativeLayout addNewHelpLayout, recyclerViewLayout, searchOverlay;
    private View searchLayout;
    /**
     * helpType is the display name from the "bundleItem" extra and stays "" without it.
     * searchQuery is null until text is typed; null or empty means paged mode, and anything else
     * means the search results are on screen.
     */
    private String helpType = "", searchQuery;
    /**
     * loading is true while a paged request is in flight. lastPageReached stops further scroll
     * loads once a short page arrives.
     */
    private boolean shouldOpenMyService = false, loading = false, lastPageReached = false, searching;
    /**
     * One-based number of the last page requested. The sort toggle, the filter menu and onCreate
     * reset it to 1, and the scroll listener increments it.
     */
    private int page = 1;

    /**
     * genderFilter is null, "FEMALE", "MALE", "currentlyInside" or "BOTH"; null and "BOTH" add no
     * filter parameter. sortOrder is null, "rating,asc" or "rating,desc". previousSortOrder keeps
     * the value from before the last toggle, so the icon can fall back to it if the load fails.
     */
    private String genderFilter, sortOrder, previousSortOrder;
    private EditText searchEditText;
    /**
     * Number saved by dialNumber, so onRequestPermissionsResult can dial it once the permission is
     * granted.
     */
    private String pendingPhone = null;

    private void bindClickListeners() {
        ratingSortLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);

        // The back arrow inside the search overlay hides the overlay. The reverse circular reveal
        // needs API 21, so older devices just hide it.
        backSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(R.id.relativeLayout, 1, true, false);
                } else {
                    findViewById(R.id.relativeLayout).setVisibility(View.GONE);
                }
                // Clearing the text fires afterTextChanged with a query shorter than two
                // characters, which puts dailyHelpsList back into the adapter.
                searchEditText.setText("");
                AppUtils.hideKeyboard(AddDailyHelpActivity.this);
            }
        });

    }

    /**
     * The popup is rebuilt on every click. The "Currently Inside" entry appears only when the
     * DAILY_HELP_INSIDE_SOCIETY_FILTER preference is true at that moment.
     */
    private void setupFilterMenu() {
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(AddDailyHelpActivity.this, view);
                popupMenu.getMenu().add("Female");
                popupMenu.getMenu().add("Male");
                if (PreferenceStore.getInstance().getBoolean(AddDailyHelpActivity.this, "DAILY_HELP_INSIDE_SOCIETY_FILTER", false)) {
                    popupMenu.getMenu().add("Currently Inside");
                }
                popupMenu.getMenu().add("Any");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen title is shown as is and mapped to a filter value. "Any"
                        // falls through to the last branch and becomes "BOTH", which sends no
                        // filter at all.
                        filterTextView.setText(item.getTitle().toString());
                        if (item.getTitle().toString().equalsIgnoreCase("Female")) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "FilterNewHelp-FEMALE", new HashMap<String, String>());
                            genderFilter = "FEMALE";
                        } else if (item.getTitle().toString().equalsIgnoreCase("Male")) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "FilterNewHelp-MALE", new HashMap<String, String>());
                            genderFilter = "MALE";
                        } else if (item.getTitle().toString().equalsIgnoreCase("Currently Inside")) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "FilterNewHelp-currentlyInside", new HashMap<String, String>());
                            genderFilter = "currentlyInside";
                        } else {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "FilterNewHelp-BOTH", new HashMap<String, String>());
                            genderFilter = "BOTH";
                        }
                        // A filter change re-runs whichever list is on screen. Without a search it
                        // reloads from page 1.
                        if (TextUtils.isEmpty(searchQuery)) {
                            page = 1;
                            loadDailyHelps(helpType, page);
                        } else {
                            // While a search is active, the search is re-sent with the new filter
                            // and the page counter is left unchanged.
                            searchDailyHelp(searchQuery);
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * The first call creates the adapter, the layout manager and the scroll listener. Later calls
     * only show the list and refresh it, because the adapter already holds dailyHelpsList and sees
     * the appended items.
     */
    private void populateList() {

        if (adapter == null) {
            adapter = new DailyHelpAdapter(dailyHelpsList, AddDailyHelpActivity.this);

            layoutManager = new LinearLayoutManager(AddDailyHelpActivity.this);


            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();

            // Requests the next page when the last item comes into view. For example, with 10
            // visible rows starting at position 20 and 30 items in total, 10 + 20 >= 30 triggers
            // page 2. The loading flag set in loadDailyHelps keeps repeated scroll callbacks from
            // sending duplicate requests for the same page.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLoading() && !isLastPageReached()) {

                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0) {

                            // Search results are not paged, so scrolling during a search never
                            // loads more.
                            if (TextUtils.isEmpty(searchQuery)) {
                                page++;
                                loadDailyHelps(helpType, page);
                            }
                        }
                    }
                }
            });

        }
        // Hides the "add new help" placeholder that an empty first page may have shown earlier.
        recyclerView.setVisibility(View.VISIBLE);
        addNewHelpLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void bindViews() {
        placeHolderTextView = findViewById(R.id.placeHolderTextView);
        subTitleTextView = findViewById(R.id.subTitleTextView);
        ratingSortImageView = findViewById(R.id.ratingSortImageView);
        ratingSortLayout = findViewById(R.id.ratingSortLinearLayout);
        Spinner filterSpinner = findViewById(R.id.sortSpinner);
        filterLayout = findViewById(R.id.filterSpinner);

        recyclerView = findViewById(R.id.recycler_view_add_daily_help);

        // The title, the add label, the back arrow and the search icon belong to the included
        // header layout, so they are looked up inside it. The search overlay is
        // R.id.relativeLayout, which revealView and the back handling also use.
        searchLayout = findViewById(R.id.search_layout_id);
        titleTextView = searchLayout.findViewById(R.id.title);
        addTextView = searchLayout.findViewById(R.id.add_text_view);

        backImageView = searchLayout.findViewById(R.id.imageView_back);
        searchImageView = searchLayout.findViewById(R.id.add_image_view);

        searchImageView = searchLayout.findViewById(R.id.add_image_view);
        // The header's add-image slot is reused as a tinted search icon, and onClick treats it as
        // the search button.
        searchImageView.setImageResource(R.drawable.ic_search_black_24dp);
        searchImageView.setColorFilter(ContextCompat.getColor(AddDailyHelpActivity.this, R.color.gradient_end_color));
        searchEditText = findViewById(R.id.etSearch);
        searchImageView.setVisibility(View.VISIBLE);
        backSearchImageView = findViewById(R.id.back_search_image_view);
        backSearchImageView.setVisibility(View.VISIBLE);

        addNewHelpLayout = findViewById(R.id.addNewHelpRelativeLayout);
        recyclerViewLayout = findViewById(R.id.recyclerViewRelativeLayout);
        searchOverlay = findViewById(R.id.relativeLayout);

        filterTextView = findViewById(R.id.filter_text);

    }

    /**
     * Needs the bound text views, and must run before the first load because helpType chooses the
     * type that is requested.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("bundleItem")) {
                helpType = intent.getStringExtra("bundleItem");
                titleTextView.setText(helpType);

                subTitleTextView.setText("Available " + helpType);
                placeHolderTextView.setText("Sorry, No " + helpType + " are listed\nin your society");
            }
            // When true, a successful add also opens MyDailyHelpActivity after this screen
            // finishes.
            if (intent.hasExtra("openMyService")) {
                shouldOpenMyService = intent.getBooleanExtra("openMyService", false);
            }
        }
    }

    /**
     * Results go straight into the adapter and never into dailyHelpsList. An empty or missing
     * reply clears the adapter and shows the server's message, or a default string when there is
     * none. Network errors are ignored, and exceptions thrown while building the request are only
     * logged.
     */
    private void searchDailyHelp(String query) {
        try {

            Logger.error("meera", "AddDailyHelpActivity searchDailyHelp text " + query);

            ResponseCallback<DailyHelpsWrapper> responseCallback = new ResponseCallback<DailyHelpsWrapper>() {
                @Override
                public void onSuccess(DailyHelpsWrapper response) {
                    if (adapter != null && response != null && response.getData() != null && response.getData().size() > 0) {
                        adapter.setHelps(response.getData());
                        adapter.notifyDataSetChanged();
                    } else if (adapter != null) {

                        ArrayList<DailyHelps> searchDailyHelps = new ArrayList<>();
                        adapter.setHelps(searchDailyHelps);
                        adapter.notifyDataSetChanged();
                        if (response == null || TextUtils.isEmpty(response.getMsg())) {
                            AppUtils.getInstance().showToast(getString(R.string.no_serach_title), AddDailyHelpActivity.this);
                        } else {
                            AppUtils.getInstance().showToast(response.getMsg(), AddDailyHelpActivity.this);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            // Encoding keeps spaces and symbols in the query from breaking the URL; for example
            // "ram kumar" is sent as "ram+kumar".
            String encoded = URLEncoder.encode(query);
            String urlOverride = null;
            // The same filter mapping as in loadDailyHelps: "currentlyInside" is sent as its own
            // parameter set to true, MALE or FEMALE as gender, and null or "BOTH" adds nothing.
            if (genderFilter != null && !genderFilter.equalsIgnoreCase("both")) {
                if (genderFilter.equalsIgnoreCase("currentlyInside")) {
                    urlOverride = "?type=" + AppUtils.getInstance().resolveTypeId(helpType) + "&query=" + encoded + "&" + genderFilter + "=true&apartmentId=" + DoorAppController.getInstance().getCurrentApartment().getId();
                } else {
                    urlOverride = "?type=" + AppUtils.getInstance().resolveTypeId(helpType) + "&query=" + encoded + "&gender=" + genderFilter + "&apartmentId=" + DoorAppController.getInstance().getCurrentApartment().getId();
                }
            } else {
                urlOverride = "?type=" + AppUtils.getInstance().resolveTypeId(helpType) + "&query=" + encoded + "&apartmentId=" + DoorAppController.getInstance().getCurrentApartment().getId();
            }

            new ApiRequest<DailyHelpsWrapper>(ApiUrls.GET_DAILY_HELP_URL + urlOverride, null, Request.Method.GET, responseCallback, DailyHelpsWrapper.class).send();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only afterTextChanged acts. A trimmed query of two or more characters triggers a server
     * search on every edit; for example "a" restores the paged list, while "ab" searches.
     */
    private void setupSearchWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchQuery = editable.toString().trim();

                if (searchQuery.length() > 1) {
                    searchDailyHelp(searchQuery);
                    searching = true;
                } else {
                    searching = false;
                    if (adapter != null) {
                        adapter.setHelps(dailyHelpsList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // Shows the icon of the current sort order, or of the previous one when the load did not succeed.
    private void updateSortIcon(boolean currentRequest) {
        if (currentRequest) {
            if (sortOrder == null) {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_default));
            } else if (sortOrder.equalsIgnoreCase("rating,asc")) {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_low_to_high));
            } else {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_high_to_low));
            }
        } else {
            if (previousSortOrder == null) {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_default));
            } else if (previousSortOrder.equalsIgnoreCase("rating,asc")) {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_low_to_high));
            } else {
                ratingSortImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sort_high_to_low));
            }
        }
    }

    /**
     * Posts the help's type, the person id and the current apartment id behind a progress dialog.
     * A reply with sts 1 replaces the controller's dailyHelps, marks it initialized, returns
     * result code 1276 to the caller and closes this screen. Any other status shows the server
     * message, and a null reply shows a generic message.
     */
    public void sendAddDailyHelp(DailyHelps helps) {
        ResponseCallback callback = new ResponseCallback<DailyHelpsWrapper>() {
            @Override
            public void onSuccess(DailyHelpsWrapper response) {
                try {
                    if (response != null) {
                        if (response.getSts() == 1) {
                            DoorAppController.getInstance().dailyHelps = response.getData();
                            DoorAppController.getInstance().initialized = true;
                            setResult(1276);
                            AddDailyHelpActivity.this.finish();

                            // startActivity after finish() still launches the next screen, so
                            // MyDailyHelpActivity opens in place of this one.
                            if (shouldOpenMyService) {
                                startActivity(new Intent(AddDailyHelpActivity.this, MyDailyHelpActivity.class));
                            }
                        } else {
                            AppUtils.getInstance().showToast(response.getMsg(), AddDailyHelpActivity.this);
                        }
                    } else {
                        AppUtils.getInstance().showToast("Something went wrong", AddDailyHelpActivity.this);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("type", helps.getAttributes().getType());
        params.put("personId", helps.getPerson().getId());
        params.put("apartmentId", DoorAppController.getInstance().getCurrentApartment().getId());

        Logger.error("ADD DAILY HELP API PARAM", helps.getAttributes().getType() + " :: " + helps.getId());

        new ApiRequest<DailyHelpsWrapper>(ApiUrls.ADD_DAILY_HELP, params, Request.Method.POST, callback, DailyHelpsWrapper.class)
                .sendWithProgress("Please wait...", getSupportFragmentManager());

    }


    /**
     * With the permission already granted, it dials at once. Otherwise the "permission_call"
     * preference decides which dialog appears. It is true only after onRequestPermissionsResult
     * saw a denial without rationale; then the dialog opens in "denied" mode. Before that, a
     * permission dialog opens whose confirm callback dials the number.
     */
    public void dialNumber(String phone){
        pendingPhone = phone;
        if (!hasCallPermission()) {
            if (PreferenceStore.getInstance().getBoolean(AddDailyHelpActivity.this, "permission_call", false)) {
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
                        AppUtils.getInstance().logAnalyticsEvent("SocietyCommiteeDirectory", "CallSocietyCommitee", new HashMap<String, String>());
                        AppUtils.getInstance().dialPhone(phone, AddDailyHelpActivity.this);

                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key", "permission");
                bundle.putString("bundleTitleKey", "permission_call");
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
            }

        } else {
            AppUtils.getInstance().dialPhone(phone,AddDailyHelpActivity.this);
        }

    }

    /**
     * Any touch while some view has focus hides the keyboard first. The event is then dispatched
     * as usual, so taps still reach their targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View v = getCurrentFocus();
        if (v != null) {
            AppUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the profile screen's reply, which carries personID and apartmentId. For each help
     * whose person matches, and only when the returned apartment is the selected one, the selected
     * apartment is added to that help's first apartment group. If the help has no groups yet, a
     * new group is created with the resident's society name. The list is changed in place, and the
     * adapter is notified.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == DailyHelpAdapter.profileRequestCode) {
                String personID = data.getStringExtra("personID");
                String apartmentId = data.getStringExtra("apartmentId");
                for (DailyHelps arModel : dailyHelpsList) {
                    if (arModel.getPerson().getId().equals(personID)) {
                        Apartment selectedApartment = AppUtils.getInstance().getSelectedApartment();
                        ResidentApartment residentApartment = AppUtils.getInstance().resolveSelectedApartment();
                        if (apartmentId.equals(selectedApartment.getId())) {
                            if (arModel.getApartments() != null && arModel.getApartments().size() > 0) {
                                arModel.getApartments().get(0).getApartments().add(selectedApartment);
                            } else {
                                List<Apartment> apartments = new ArrayList<>();
                                apartments.add(selectedApartment);
                                List<HelpApartmentModel> helpApartmentModels = new ArrayList<>();
                                HelpApartmentModel apartmentModel = new HelpApartmentModel();
                                apartmentModel.setApartments(apartments);
                                apartmentModel.setSociety(residentApartment.getSociety().getName());
                                helpApartmentModels.add(apartmentModel);
                                arModel.setApartments(helpApartmentModels);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //hide search overlay and then hide keyboard.
        if (searchOverlay.getVisibility() == View.VISIBLE) {
            // The search overlay is hidden here without the reveal animation. Clearing the text
            // also restores the paged list through the text watcher.
            searchQuery = "";
            searchEditText.setText("");
            searchOverlay.setVisibility(View.GONE);
            searchEditText.clearFocus();
            AppUtils.hideKeyboard(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ratingSortLinearLayout:
                AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "SortNewHelp-rating", new HashMap<String, String>());
                // Cycles the sort order: null, then "rating,asc", then "rating,desc", then back to
                // asc. There is no return to null. The list then reloads from page 1 with the new
                // order.
                previousSortOrder = sortOrder;
                if (sortOrder == null) {
                    sortOrder = "rating,asc";
                } else if (sortOrder.equalsIgnoreCase("rating,asc")) {
                    sortOrder = "rating,desc";
                } else if (sortOrder.equalsIgnoreCase("rating,desc")) {
                    sortOrder = "rating,asc";
                }
                page = 1;
                loadDailyHelps(helpType, page);
                break;
            case R.id.add_text_view:
                // Only collapses the bottom sheet when one has been set.
                if (bottomSheetBehavior != null)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.search_image_view:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(R.id.relativeLayout, 1, true, true);
                } else {
                    findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageView_back:
                finish();
                break;
            case R.id.add_image_view:
                // Opens the search overlay and focuses the search field, with the same API 21
                // split as the back arrow.
                AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "SearchNewHelp", new HashMap<String, String>());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    revealView(R.id.relativeLayout, 1, true, true);
                } else {
                    findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);
                }
                Logger.error("Ravi", "onClick: ");
                searchEditText.requestFocus();
                AppUtils.hideKeyboard(this);
                break;

            case R.id.back_search_image_view:
                searchEditText.clearFocus();
                AppUtils.hideKeyboard(this);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);
        // The content view must be set before bindViews looks up any view.
        setContentView(R.layout.activity_add_daily_help);
        bindViews();
        bindClickListeners();
        setupSearchWatcher();
        readIntentExtras();
        setupFilterMenu();
        page = 1;
        // Loads the first page. While dailyHelpsList is still empty, the request shows a progress
        // dialog.
        loadDailyHelps(helpType, 1);    //Fire the API
    }

    /**
     * Runs a 220 ms circular reveal or hide centred vertically on the view. The centre x is the
     * view width minus any offsets, and the radius grows from 0 to that x, or shrinks from that x
     * to 0. For example, a positive inset with a minimum button width M subtracts M - M/2 (integer
     * division, so M = 97 removes 49), and showEnd also subtracts the overflow button width. A
     * reveal makes the view visible before starting; a hide sets it GONE only when the animation
     * ends. ViewAnimationUtils needs API 21, which is why the callers check the SDK version.
     */
    public void revealView(final int id, final int inset, final boolean showEnd, final boolean reveal) {
        final View view = findViewById(id);
        int width = view.getWidth();

        if (inset > 0)
            width -= (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);

        if (showEnd)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        final int centerY = view.getHeight() / 2;

        Animator anim;
        if (reveal)
            anim = ViewAnimationUtils.createCircularReveal(view, width, centerY, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(view, width, centerY, width, 0);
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

        if (reveal)
            view.setVisibility(View.VISIBLE);
        anim.start();

    }


    /**
     * Marks a load as in flight, builds the query and sends it. On success, a non-empty page is
     * appended to dailyHelpsList (after clearing it on page 1), the list is shown, and the sort
     * icon reflects the new order. An empty first page shows the placeholder instead. Errors clear
     * the loading flag, so scrolling can try again.
     */
    public void loadDailyHelps(String type, final int page) {
        loading = true;
        ResponseCallback callback = new ResponseCallback<DailyHelpsWrapper>() {
            @Override
            public void onSuccess(DailyHelpsWrapper response) {
                try {
                    loading = false;
                    if (response.getSts() == 1) {
                        // An empty successful first page shows the "add new help" placeholder instead
                        // of the list. The sort icon falls back to the previous order.
                        if (response != null && response.getSts() == 1 && response.getData().size() > 0) {
                            updateSortIcon(true);
                            recyclerView.setVisibility(View.GONE);
                            recyclerViewLayout.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                dailyHelpsList.clear();
                            }
                            dailyHelpsList.addAll(response.getData());
                            populateList();
                        } else if (page == 1) {
                            updateSortIcon(false);
                            recyclerView.setVisibility(View.GONE);
                            addNewHelpLayout.setVisibility(View.VISIBLE);
                        }
                        // A page shorter than the requested size of 30 is taken as the last one,
                        // so a reply with 12 items stops further scroll loads. A full first page
                        // clears the flag again.
                        if (response != null && response.getSts() == 1 && (response.getData().size() == 0 || response.getData().size() < 30)) {
                            lastPageReached = true;
                        } else if (page == 1) {
                            lastPageReached = false;
                        }
                    } else {
                        // Any status other than 1 shows the server's message, and the list stays
                        // as it was.
                        AppUtils.getInstance().showToast(response.getMsg(), AddDailyHelpActivity.this);

                    }
                } catch (Exception e) {
                    // Any exception while handling the reply shows a generic message. The loading
                    // flag has already been cleared.
                    e.printStackTrace();
                    AppUtils.getInstance().showToast("Something went wrong", AddDailyHelpActivity.this);

                }
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                // The sort icon falls back to the order in use before the last toggle.
                updateSortIcon(false);
            }
        };

        Map<String, String> params = new HashMap<>();
        // The type falls back to "SPORT" unless a daily help entry's display name matches the
        // requested type, ignoring case. In that case the entry's type id is used, and the first
        // match wins.
        params.put("type", "SPORT");
        for (MyDailyHelpInviteModel dailyHelpModel : AppUtils.getInstance().getDailyHelpList()) {
            if (dailyHelpModel.getDisplay_name().equalsIgnoreCase(type)) {
                params.put("type", dailyHelpModel.getTypeId());
                break;
            }
        }
        // Asks for 30 items per page, the same size the last-page check compares against.
        params.put("size", "30");
        params.put("selfExclude", "true");
        params.put("page", page + "");

        if (sortOrder != null) {
            params.put("sort", sortOrder);
        }
        if (genderFilter != null && !genderFilter.equalsIgnoreCase("both")) {
            if (genderFilter.equalsIgnoreCase("currentlyInside")) {
                params.put("currentlyInside", "true");
            } else {
                params.put("gender", genderFilter);
            }
        }
        params.put("apartmentId", DoorAppController.getInstance().getCurrentApartment().getId());

        // Joins the parameters as key=value pairs separated by '&', in the HashMap's iteration
        // order.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> item : params.entrySet()) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(item.getKey() + "=" + item.getValue());
        }

        ApiRequest<DailyHelpsWrapper> getAllMyDailyHelpServices = new ApiRequest<>(ApiUrls.GET_DAILY_HELP_URL + "?" + builder.toString(), new HashMap<String, String>(),
                Request.Method.GET, callback, DailyHelpsWrapper.class);

        // A page-1 reload while items are already shown, such as after a sort or filter change,
        // runs without a progress dialog. First loads and later pages show the dialog.
        if (page == 1 && dailyHelpsList != null && dailyHelpsList.size() > 0) {
            getAllMyDailyHelpServices.send(); //Fire the API
        } else {
            getAllMyDailyHelpServices.sendWithProgress("Please wait...", getSupportFragmentManager()); //Fire the API
        }

    }

    public boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Read by the scroll listener to stop loading pages after a short page.
     */
    public boolean isLastPageReached() {
        return lastPageReached;
    }

    /**
     * Read by the scroll listener so only one paged request is in flight at a time.
     */
    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reacts only to request code 12 and inspects only the first permission. A denial that still
     * allows a rationale is just logged. A grant dials the saved pendingPhone. A denial without
     * rationale stores "permission_call" as true, so dialNumber shows the "denied" dialog from
     * then on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {    //denied
                Logger.error("denied", permissions[0]);
            } else {
                if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {  //allowed
                    Logger.error("allowed", permissions[0]);
                    AppUtils.getInstance().dialPhone(pendingPhone,AddDailyHelpActivity.this);
                } else {  //set to never ask again
                    Logger.error("set to never ask again", permissions[0]);
                    PreferenceStore.getInstance().saveValue(this, "permission_call", true);
                }
            }
        }

    }

}
