/*
 * Runs the home tab: a two-column grid of feature tiles, status banners above it, a notice-count
 * badge and an apartment switcher. The tile list comes from the app-wide home tiles, filtered by
 * the society's feature flags and the admin flag, and is rebuilt in onStart, after an apartment
 * switch and from the controller callback. onCreateView binds views, picks the selected apartment
 * from cached user data and starts the Firebase notice listener. onViewCreated registers on
 * EventBus and loads dues; onDestroyView undoes both. The presenter's StatusView callbacks only
 * store flags and a message, which reach the adapter when showLoading runs or the grid is rebuilt.
 */
package com.app.nobrokerhood.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.doorcore.app.AppContextHolder;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.HomeTileAdapter2;
import com.app.nobrokerhood.activities.HomeActivity;
import com.app.nobrokerhood.activities.MobileIntercomActivity;
import com.app.nobrokerhood.activities.NotificationsActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.abcode.bill.MaintenanceDuesPresenter;
import com.app.nobrokerhood.payment.listeners.StatusView;
import com.app.nobrokerhood.maintenance.api.MaintenanceApi;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.ForumQuestionModel;
import com.app.nobrokerhood.models.Helper;
import com.app.nobrokerhood.models.HomeTileNames;
import com.app.nobrokerhood.models.MaintenanceSummaryRefreshEvent;
import com.app.nobrokerhood.models.ResidentApartment;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SocietyFeature;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.SocietyFeatureWrapper;
import com.app.nobrokerhood.models.ThreadDetails;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.ModuleType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.moe.pushlibrary.MoEHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.orm.SugarRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the presenter's StatusView and as the click listener for every banner and header control
 * bound in onCreateView, routed by view id in onClick.
 */
public class GridMenuFragment extends BaseFragment implements View.OnClickListener, StatusView {

    private final String TAG = GridMenuFragment.class.getName();
    /**
     * Refilled from the app-wide tile map on every grid rebuild, so it always holds the unfiltered
     * tiles of the latest build.
     */
    HomeTileNames[] homeTiles = null;
    private View rootView;
    private View pinLessView;
    private MaintenanceDuesPresenter presenter;
    private HomeTileAdapter2 gridAdapter;
    private RelativeLayout intercomLayout, batteryLayout, courierLayout;
    private RelativeLayout notificationAlertLayout;
    /**
     * Set by the StatusView callbacks and passed to the adapter on each rebuild and each
     * showLoading, so a value stored before the grid exists is not lost.
     */
    private boolean isVisibleToUser = true;
    /**
     * Set true by hideContent and false by hideRetry; passed to the adapter together with the two
     * neighbouring fields.
     */
    private boolean refreshPending = false;
    /**
     * Holds the last string given to showToast; the adapter receives it as the third argument of
     * setMaintenanceBadgeVisible.
     */
    private String searchQuery = "";
    /**
     * Read by filterHiddenTiles to decide whether the ADMIN_APP tile stays. It is set in
     * onCreateView and again in switchApartment, each time before the grid is rebuilt.
     */
    private boolean isAdmin = false;
    /**
     * Kept as a field so the club dialog's Cancel handler can dismiss the dialog that was built
     * after the handler itself.
     */
    AlertDialog alertDialog = null;
    private ResidentApartment selectedApartment;
    private Helper helper;
    TextView nameText, addressText, courierText,courierCountText;
    /**
     * The reference and listener are stored as a pair so onDestroyView can detach exactly the
     * listener that loadNoticeCount attached.
     */
    private DatabaseReference noticeCountRef;
    private ValueEventListener noticeCountListener;

    /**
     * Rebuilds the grid from scratch each time: it copies the current tiles, drops hidden ones,
     * swaps in the chat tile and installs a fresh adapter. It needs rootView and helper, so it may
     * only run after onCreateView.
     */
    private void setupGridMenu() {

        RecyclerView menuRecyclerView = rootView.findViewById(R.id.nav_menu_recycler_view);
        selectedApartment = AppUtils.getInstance().resolveSelectedApartment();
        Logger.error("jordan", "jordan" + selectedApartment.getSociety().getId());
        // Tile order is whatever iteration order the values() view of the app-wide tile map gives.
        homeTiles = AppUtils.getInstance().getHomeTiles().values().toArray(new HomeTileNames[0]);
        Logger.verbose("gride_menu_home", "tilesName:" + homeTiles);
        // A List of Object rather than of HomeTileNames, so replaceChatTile can put the chat tile
        // object into the same list.
        List<Object> tilesName = new ArrayList<>();
        for (HomeTileNames homeTileNames : homeTiles) {
            tilesName.add(homeTileNames);
            Logger.verbose("gride_menu_home", "homeTileNames:" + homeTileNames);
        }
        Logger.verbose("home_page_tiles", "list:" + tilesName.size());
        // Two columns; the span lookup below decides when a single tile takes the full row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        menuRecyclerView.setLayoutManager(gridLayoutManager);
        // Filtering runs before the chat swap, so the CHAT_FEATURE tile is still a HomeTileNames
        // when the feature flags are checked against it.
        filterHiddenTiles(tilesName);
        // The swap happens in place, so the list size, and with it the span rule below, stays the
        // same.
        replaceChatTile(tilesName);
        gridAdapter = new HomeTileAdapter2(tilesName, helper, (ScreenshotFeedbackActivity) getActivity());
        gridAdapter.setMaintenanceBadgeVisible(isVisibleToUser, refreshPending, searchQuery);
        // The lookup reads tilesName when the layout runs, so it sees the list after filtering and
        // replacement.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the last tile of an odd-sized list spans both columns. With 5 tiles,
                // position 4 gets span 2 and fills its row alone. With 4 tiles, every position
                // gets span 1.
                if (position == tilesName.size() - 1 && tilesName.size() % 2 != 0) {
                    return 2;
                }
                return 1;
            }
        });
        menuRecyclerView.setAdapter(gridAdapter);

    }

    /**
     * Removes tiles from the given list in place. A tile whose id matches a society feature type
     * follows that feature's enabled flag. Otherwise it follows its own hide flag. ADMIN_APP is
     * removed for non-admins either way.
     */
    private void filterHiddenTiles(List<Object> tilesName) {
        // Maps feature type to enabled flag; if the feature list repeats a type, the later entry
        // wins.
        HashMap<String, Boolean> societyFeatureFiltered = new HashMap<>();
        SocietyFeatureWrapper societyFeatureWrapper = AppUtils.getInstance().getSocietyFeatures();
        if (societyFeatureWrapper != null && societyFeatureWrapper.getData() != null && !societyFeatureWrapper.getData().isEmpty()) {

            // When the wrapper or its data is null or empty, the map stays empty, so every tile
            // falls back to its own hide flag.
            for (SocietyFeature societyFeature : societyFeatureWrapper.getData()) {
                societyFeatureFiltered.put(societyFeature.getFeatureType(), societyFeature.isEnable());
            }
        }

        // && binds tighter than ||, so each term is containsKey && enabled. If any one of chat,
        // poll or forum is enabled, CHAT_FEATURE is forced on, and the chat tile stays even when
        // chat itself is disabled.
        if (societyFeatureFiltered.containsKey("CHAT_FEATURE") && societyFeatureFiltered.get("CHAT_FEATURE") || societyFeatureFiltered.containsKey("POLL_FEATURE") && societyFeatureFiltered.get("POLL_FEATURE") || societyFeatureFiltered.containsKey("FORUM_FEATURE") && societyFeatureFiltered.get("FORUM_FEATURE")) {
            societyFeatureFiltered.put("CHAT_FEATURE", true);
        }

        // Removals are collected first and applied afterwards, because removing from tilesName
        // while the for-each loop walks it would throw ConcurrentModificationException.
        List<HomeTileNames> hiddenTileIds = new ArrayList<>();
        for (Object t : tilesName) {
            if (t instanceof HomeTileNames) {
                HomeTileNames homeTileNames = (HomeTileNames) t;
                // A feature entry overrides the tile's own hide flag in both directions. For
                // example, a tile marked hidden whose feature is enabled is shown, and a visible
                // tile whose feature is disabled is hidden.
                if (societyFeatureFiltered.containsKey(homeTileNames.getTileid()) && societyFeatureFiltered.get(homeTileNames.getTileid()) != null) {
                    if (!societyFeatureFiltered.get(homeTileNames.getTileid())) {
                        hiddenTileIds.add(homeTileNames);
                    }
                } else if (homeTileNames.isHideTile()) {
                    hiddenTileIds.add(homeTileNames);
                }
                // This check runs after the feature checks, so ADMIN_APP can be added twice;
                // removeAll then removes it once, with no harm from the duplicate.
                if (homeTileNames.getTileid().equalsIgnoreCase("ADMIN_APP") && !isAdmin) {
                    hiddenTileIds.add(homeTileNames);
                }
            }
        }
        // removeAll matches by equals and removes every occurrence of each collected tile.
        tilesName.removeAll(hiddenTileIds);
    }

    /**
     * The only StatusView callback that touches the screen: it pushes the three stored values to
     * the adapter and redraws all tiles.
     */
    @Override
    public void showLoading() {
        // Before the first grid build the adapter is null, so the values are only stored and are
        // applied by setupGridMenu later.
        if (gridAdapter != null) {
            gridAdapter.setMaintenanceBadgeVisible(isVisibleToUser, refreshPending, searchQuery);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This callback and the four below only record state; nothing is redrawn until showLoading
     * runs or the grid is rebuilt.
     */
    @Override
    public void showOffline() {
        isVisibleToUser = true;
    }

    @Override
    public void hideRetry() {
        refreshPending = false;
    }

    @Override
    public void showRetry() {
        isVisibleToUser = false;
    }

    @Override
    public void hideContent() {
        refreshPending = true;
    }

    @Override
    public void showToast(String message) {
        searchQuery = message;
    }

    /**
     * Gives the tile adapter a way back to this fragment. It must run before setupGridMenu, which
     * passes helper to the adapter; onCreateView calls it before the grid is first built in
     * onStart.
     */
    public void initHelper() {

        helper = new Helper() {
            @Override
            public BaseFragment getFragmentInstance() {
                return GridMenuFragment.this;
            }
        };
    }

    /**
     * Fetches the pending courier count and shows or hides the courier banner from it. The request
     * goes on the shared Volley queue, and its callbacks touch courierLayout and courierText, so
     * the views from onCreateView must be bound by then.
     */
    private void loadCourierCount() {
        try {
            Map<String, String> q = new HashMap<>();
            q.put("apartmentId", DoorAppController.getInstance().getApartment().getId());
            q.put("personId", AppUtils.getInstance().getPersonId(DoorAppController.getInstance()));
            q.put("societyId", AppUtils.getInstance().getSocietyId(DoorAppController.getInstance()));
            AppUtils.getInstance().appendCommonParams(q);
            String url;
            // The URL template is filled with the society id first and then the apartment id, in
            // that order.
            url = String.format(com.app.nobrokerhood.utilities.ApiUrls.COURIER_COUNT_URL, AppUtils.getInstance().getSocietyId(DoorAppController.getInstance()), DoorAppController.getInstance().getApartment().getId());
            Logger.info(TAG, "getCourierToBeCollectedCount URL " + url);
            // On success the banner is shown only when sts equals 1 and totalPending is positive.
            // A missing sts, any other sts or a zero count hides it.
            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Logger.info(TAG, "getCourierToBeCollectedCount response: " + response);
                        AppUtils.getInstance().trackEvent("collectCourier", "Collect courier count Response Success", new HashMap());
                        JSONObject jsonObjectResult = new JSONObject(response);
                        // The count is stored on the controller only on the sts == 1 path, and a
                        // zero count is stored too.
                        if (jsonObjectResult.has("sts")) {
                            if (jsonObjectResult.getInt("sts") == 1) {
                                JSONObject jsonObjectdata = jsonObjectResult.getJSONObject("data");
                                int totalCount = jsonObjectdata.optInt("totalPending", 0);
                                DoorAppController.getInstance().setCount(totalCount);
                                // Example: totalPending 3 shows the plural string filled with "3";
                                // totalPending 1 uses the separate singular string.
                                if(totalCount>0){
                                    courierLayout.setVisibility(View.VISIBLE);
                                    if (totalCount == 1) {
                                        courierText.setText(getString(R.string.you_have_one_parcel_to_collect));
                                    } else {
                                        courierText.setText(getString(R.string.you_have_parcel_to_collect, String.valueOf(totalCount)));
                                    }
                                }else {
                                    courierLayout.setVisibility(View.GONE);
                                }
                            } else {
                                courierLayout.setVisibility(View.GONE);
                            }
                        } else {
                            courierLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // A malformed body, or data without a "data" object, lands here, and the
                        // banner keeps whatever visibility it had.
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                // On a network or server error the event is tracked and logged, and the banner is
                // left as it was.
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.getInstance().trackEvent("collectCourier", "Collect courier count Response failed", new HashMap());
                    Logger.logException(error);
                }
            }) {
                // Every request carries the app's common headers from AppUtils.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> params = AppUtils.getRequestHeaders();
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = super.getParams();

                    return params;
                }

            };
            // Any exception while building the request, for example when no apartment is set on
            // the controller, is caught below and no request is sent.
            AppContextHolder.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Subscribes to the person's notice-count node in Firebase Realtime Database and mirrors the
     * count into the controller and the adapter's badge view. It is called once per onCreateView,
     * and onDestroyView removes the listener, so listeners do not pile up when the view is
     * recreated.
     */
    private void loadNoticeCount() {
        // The person id comes from the cached user data. Without cached data it keeps its initial
        // value.
        UserDataWrapper data = new EncryptedFileStore<UserDataWrapper>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom").getCached();
        String person = "";
        if (data != null) {
            person = data.getData().getUser().getPerson().getId();
        }

        // The reference stays null if no database instance is returned, and then no listener is
        // attached.
        DatabaseReference firebasePostRef = null;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        if (firebaseDatabase != null) {
            firebasePostRef = firebaseDatabase.getReference("person/" + person + "/notice-count");
        }
        // Keeps the notice badge in sync with the person's notice count
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                try {
                    // The node is read as a Long; a null value leaves both the controller and the
                    // badge unchanged, and a value of another type throws ClassCastException,
                    // which is caught and logged below.
                    Long noticeCount = (Long) dataSnapshot.getValue();
                    if (noticeCount != null) {
                        // The Long goes through a string into an int; a count beyond int range
                        // throws NumberFormatException, which is caught and logged below.
                        DoorAppController.getInstance().noticeCount = Integer.parseInt("" + noticeCount);
                        // The badge view comes from the adapter and is null until a bound tile
                        // provides it; in that case only the controller count is updated.
                        if (noticeCount > 0 && gridAdapter != null && gridAdapter.getItemCountView() != null) {
                            Logger.error("casey", "onDataChange: INSIDE " + noticeCount);
                            gridAdapter.getItemCountView().setVisibility(View.VISIBLE);
                            gridAdapter.getItemCountView().setText("" + noticeCount);
                        } else {
                            // A zero or negative count hides the badge and resets its text to "0".
                            if (gridAdapter != null && gridAdapter.getItemCountView() != null) {
                                gridAdapter.getItemCountView().setVisibility(View.GONE);
                                gridAdapter.getItemCountView().setText("0");
                                Logger.error("casey", "onDataChange: OUTSIDE");
                            }
                        }

                        Logger.error(TAG, "COUNT " + dataSnapshot.toString());
                    }
                } catch (Exception e) {

                    Logger.logException(e);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(TAG, "TAG");
            }
        };

        // A value listener delivers the current value once when it is attached and again on every
        // change; the pair is stored for removal in onDestroyView.
        if (firebasePostRef != null) {
            firebasePostRef.addValueEventListener(postListener);
            noticeCountRef = firebasePostRef;
            noticeCountListener = postListener;
        }
    }

    /**
     * Called from onResume, after an apartment switch and on the courier preference event. When
     * the manage-courier preference is off, the banner is hidden without any network call.
     */
    private void refreshCourierVisibility() {
        try {
            Boolean prefCourier = PreferenceStore.getInstance().getBoolean(DoorAppController.getInstance(), "pref_manage_courier", false);
            if (prefCourier) {
                loadCourierCount();
            } else {
                courierLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Recomputes three banners: notifications disabled, intercom and battery optimization. It runs
     * on every resume, after the battery banner is dismissed and once per apartment in
     * switchApartment, so it must tolerate repeated calls; setting the same click listener again
     * is harmless.
     */
    private void updateBannerVisibility() {

        notificationAlertLayout.setOnClickListener(this);
        // The notification banner shows exactly when AppUtils reports notifications disabled for
        // this activity.
        if (AppUtils.getInstance().isNotificationDisabled(getActivity())) {
            notificationAlertLayout.setVisibility(View.VISIBLE);
        } else {
            notificationAlertLayout.setVisibility(View.GONE);
        }
        Apartment apartment = DoorAppController.getInstance().getApartment();

        intercomLayout.setOnClickListener(this);
        // An intercom value longer than 4 characters counts as configured and hides the banner.
        // For example, a 10-character value hides it, while a null or 4-character value leads to
        // the club check below.
        if ((apartment != null && apartment.getIntercom() != null && apartment.getIntercom().length() > 4)) {
            intercomLayout.setVisibility(View.GONE);

        } else {

            // Club societies don't show the intercom banner
            ResidentApartment residentApartment = AppUtils.getInstance().resolveSelectedApartment();
            if (residentApartment != null && residentApartment.getSociety() != null
                    && residentApartment.getSociety().getSocietyType() != null
                    && residentApartment.getSociety().getSocietyType().equalsIgnoreCase(ModuleType.CLUB.name())) {
                intercomLayout.setVisibility(View.GONE);
            } else

                intercomLayout.setVisibility(View.VISIBLE);

        }

        // getActivity() is dereferenced below, so a call while detached throws, and the exception
        // is caught and logged.
        batteryLayout.setOnClickListener(this);
        try {
            String packageName = getActivity().getPackageName();
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            Boolean hideBattery = PreferenceStore.getInstance().getBoolean(getActivity(), "prefHideHomeBattery", false);
            // isIgnoringBatteryOptimizations exists from API 23. The banner shows only when the
            // app is not exempt and the user has not closed it through closeNotificationImageView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean ignoringOptimizationProblem = pm.isIgnoringBatteryOptimizations(packageName);
                if (!ignoringOptimizationProblem && !hideBattery) {
                    batteryLayout.setVisibility(View.VISIBLE);
                } else {
                    batteryLayout.setVisibility(View.GONE);
                }
            } else {
                // Below API 23 the battery banner is always hidden.
                batteryLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces every HomeTileNames with id CHAT_FEATURE, compared case-insensitively, with the
     * tile object from AppUtils.getChatTile, keeping its position.
     */
    private void replaceChatTile(List<Object> tilesName) {
        for (int j = 0; j < tilesName.size(); j++) {
            // The instanceof check skips entries already replaced, so a second call leaves the
            // list unchanged.
            if (tilesName.get(j) instanceof HomeTileNames && ((HomeTileNames) tilesName.get(j)).getTileid().equalsIgnoreCase("CHAT_FEATURE")) {
                tilesName.set(j, AppUtils.getInstance().getChatTile());
            }
        }

    }

    /**
     * Routes clicks from all views that register this fragment as listener; ids not listed are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.batteryOptimizeRelativeLayout:
                final BatteryOptimizationDialogFragment dialog = new BatteryOptimizationDialogFragment(); // show dialog
                dialog.show(getFragmentManager(), "BatteryOptimizationDialogFragment");
                break;
            // Stores the dismissal, then reruns updateBannerVisibility so the battery banner hides
            // at once instead of on the next resume.
            case R.id.closeNotificationImageView:
                PreferenceStore.getInstance().putBoolean(getActivity(), "prefHideHomeBattery", true);
                updateBannerVisibility();
                break;

            case R.id.notificationAlertRelativeLayout:
                NotificationDisabledDialog notificationDisabledDialog = new NotificationDisabledDialog(); // show dialog
                notificationDisabledDialog.show(getActivity().getSupportFragmentManager(), "NotificationDisabledDialogFragment");
                break;

            case R.id.pinLessLayout:
                PinLessMessageSheet.Companion.show(getFragmentManager(), "PinLessMessageSheet");
                break;

            case R.id.intercomRelativeLayout:
                // Navigation is blocked when the adapter reports an unsuitable apartment state;
                // before the grid exists, the adapter is null and the intercom screen opens
                // unchecked.
                if (gridAdapter!=null && !gridAdapter.checkApartmentState()) return;
                startActivity(new Intent(getActivity(), MobileIntercomActivity.class));
                break;

            case R.id.notificationRelativeLayout:
                startActivity(new Intent(getActivity(), NotificationsActivity.class));
                break;

            // Opens the visitors screen with the "tab" extra set to "2" and tracks the page open.
            case R.id.rlCourierCount:
                AppUtils.getInstance().trackEvent("collectCourier", "PageOpen-CollectCourier", new HashMap());
                Intent intent = new Intent(getActivity(), VisitorsActivity.class);
                intent.putExtra("tab", "2");
                startActivity(intent);
                break;
        }
    }

    /**
     * The presenter is created once per fragment instance, not per view, so it outlives view
     * recreation; onDestroyView only detaches the dues view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is passed as the StatusView, so the presenter reports through the setters
        // above.
        presenter = new MaintenanceDuesPresenter(new MaintenanceApi(), this);
    }

    /**
     * Binds the views, selects the apartment from cached user data, wires the address switcher,
     * starts the notice listener and installs the controller callback. The grid is not built here;
     * onStart builds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_grid_menu, container, false);
        nameText =  rootView.findViewById(R.id.textViewName);
        addressText =  rootView.findViewById(R.id.textViewAddress);
        notificationAlertLayout = (RelativeLayout) rootView.findViewById(R.id.notificationAlertRelativeLayout);
        intercomLayout = (RelativeLayout) rootView.findViewById(R.id.intercomRelativeLayout);
        batteryLayout = (RelativeLayout) rootView.findViewById(R.id.batteryOptimizeRelativeLayout);
        pinLessView = rootView.findViewById(R.id.pinLessLayout);
        pinLessView.setOnClickListener(this);
        // The pin-less entry shows only when the device supports beacons and the BEACON feature is
        // enabled; the second argument to isFeatureEnabled is true.
        if (AppUtils.isBeaconSupported()&& AppUtils.isFeatureEnabled(SocietyFeatureEnum.BEACON.name(), true)) {
            pinLessView.setVisibility(View.VISIBLE);
        } else {
            pinLessView.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.closeNotificationImageView).setOnClickListener(this);
        courierText = rootView.findViewById(R.id.tv_courier_text);
        courierLayout = rootView.findViewById(R.id.rlCourierCount);
        courierCountText =rootView.findViewById(R.id.tv_courier_count);
        courierLayout.setOnClickListener(this);
        // The courier banner's action label is underlined through a span rather than a text style.
        SpannableString content = new SpannableString("View");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        courierCountText.setText(content);
        RelativeLayout click = rootView.findViewById(R.id.addressRelativeLayout);
        // Must precede any grid build because the adapter receives helper.
        initHelper();
        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<UserDataWrapper>(getActivity(), "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper authValue = encryptedFileStore.getCached();
        // Without cached apartments the header stays empty and isAdmin keeps its last value.
        if (authValue != null && authValue.getData() != null && authValue.getData().getApartments() != null) {

            try {
                nameText.setText(authValue.getData().getUser().getPerson().getName());
                // Every apartment flagged selected applies its state in turn, so if several are
                // flagged the last one wins the controller apartment, address and society id.
                for (ResidentApartment residentApartment : authValue.getData().getApartments()) {
                    if (residentApartment != null && residentApartment.isSelected()) {
                        DoorAppController.getInstance().setApartment(residentApartment.getApartment());
                        updateAddressText(residentApartment);
                        PreferenceStore.getInstance().putString(getContext(), "society_id", residentApartment.getSociety().getId());
                        AppUtils.getInstance().onSocietySelected();
                        // isAdmin is read from the user after onSocietySelected, so it reflects
                        // the society just chosen.
                        isAdmin = authValue.getData().getUser().isAdminOfSelectedSociety();
                        PreferenceStore.getInstance().putBoolean(getContext(), "is_admin", isAdmin);

                    }
                }
                // Fallback when no apartment is flagged selected: the address is still empty, so
                // the first apartment is used. For example, with two apartments and neither
                // selected, index 0 becomes current.
                if (TextUtils.isEmpty(addressText.getText().toString()) && !authValue.getData().getApartments().isEmpty()) {


                    updateAddressText(authValue.getData().getApartments().get(0));
                    DoorAppController.getInstance().setApartment(authValue.getData().getApartments().get(0).getApartment());
                    PreferenceStore.getInstance().putString(getContext(), "society_id", authValue.getData().getApartments().get(0).getSociety().getId());
                    AppUtils.getInstance().onSocietySelected();
                    isAdmin = authValue.getData().getUser().isAdminOfSelectedSociety();
                    PreferenceStore.getInstance().putBoolean(getContext(), "is_admin", isAdmin);

                }
            }catch (NullPointerException e){
                // A null anywhere in the cached data stops the selection here; the rest of
                // onCreateView still runs.
                Logger.logException(e);
            }
        }

        // The notification tile in the header also routes through onClick.
        rootView.findViewById(R.id.notificationRelativeLayout).setOnClickListener(this);
        // Opens a popup listing every cached apartment; picking one calls switchApartment with the
        // item title and a null society id, so matching falls to the name comparison.
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AppUtils.getInstance().trackEvent("PageOpen", "SwitchFlats-initiate", new HashMap<>());
                    EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<UserDataWrapper>(getActivity(), "user_data", UserDataWrapper.class, "/db/custom");
                    UserDataWrapper authValue = encryptedFileStore.getCached();
                    // The popup is anchored to the address text view.
                    final PopupMenu popup = new PopupMenu(getContext(), addressText);
                    if (authValue != null && authValue.getData() != null && authValue.getData().getApartments() != null && !authValue.getData().getApartments().isEmpty()) {
                        for (ResidentApartment residentApartment : authValue.getData().getApartments()) {

                            // Menu titles use the same three formats that switchApartment compares
                            // against. The long form here uses ", " before the society, unlike the
                            // " - " shown by updateAddressText, so a title must come from this
                            // loop to match.
                            if(AppUtils.useBracketAddressFormat(residentApartment))
                                popup.getMenu().add(residentApartment.getApartment().getName() + " (" + residentApartment.getSociety().getName() + ")");
                            else if(AppUtils.useShortAddressFormat(residentApartment))
                                popup.getMenu().add(residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName());
                            else
                                popup.getMenu().add(residentApartment.getApartment().getName() + ", " + residentApartment.getArea().getName() + ", " + residentApartment.getSociety().getName());

                            Logger.verbose("society_id_name", "Name ::" + residentApartment.getApartment().getName() + ",ID :" + residentApartment.getSociety().getId());
                        }
                    }
                    // The listener returns true to mark the selection as consumed.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            AppUtils.getInstance().trackEvent("PageOpen", "SwitchFlats-select", new HashMap<>());
                            // Passing null for societyId makes switchApartment match by the
                            // displayed title.
                            switchApartment(item.getTitle().toString(), null);
                            // Only the first child fragment is checked, and only a
                            // HoodExploreFragment in that position is told about the society
                            // change.
                            if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().size() > 0) {
                                if (getChildFragmentManager().getFragments().get(0) instanceof HoodExploreFragment) {
                                    ((HoodExploreFragment) getChildFragmentManager().getFragments().get(0)).onSocietyChanged();
                                }
                            }


                            return true;
                        }
                    });

                    popup.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        // Attaches the Firebase listener; its reference is kept for onDestroyView.
        loadNoticeCount();
        // The controller holds a single callback, so assigning it replaces any earlier one. When
        // fired, it rebuilds the grid and the home activity's bottom navigation; failures such as
        // a detached fragment are logged.
        DoorAppController.getInstance().callback = new DoorAppController.CallbackListener() {
            @Override
            public void onCallback() {
                try {

                    setupGridMenu();
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).updateBottomNavigation();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        };


        // The battery dialog is shown on every view creation while prefShowBatteryOptimize is
        // false; this class only reads that preference and never sets it.
        if (!PreferenceStore.getInstance().getBoolean(getActivity(), "prefShowBatteryOptimize", false)) {
            BatteryOptimizationDialogFragment batteryOptimizationDialogFragment = new BatteryOptimizationDialogFragment();
            batteryOptimizationDialogFragment.show(getFragmentManager(), "BatteryOptimizationDialogFragment");
        }

        return rootView;
    }

    /**
     * Undoes what the view set up: the EventBus registration from onViewCreated, the presenter's
     * dues view and the Firebase listener from loadNoticeCount.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onViewCreated, so each view lifetime registers and
        // unregisters once.
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDestroyView: ");
        presenter.detachDuesView();
        // Removing the listener stops callbacks from writing into a destroyed view's adapter; both
        // fields are then cleared so a later call finds nothing to remove.
        if (noticeCountRef != null && noticeCountListener != null) {
            noticeCountRef.removeEventListener(noticeCountListener);
        }
        noticeCountRef = null;
        noticeCountListener = null;
    }

    /**
     * Delivered on the main thread because the handler may change the courier banner's visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        if (response != null) {
            // Only a Response with sts 1929 and the message "pref_manage_courier" triggers a
            // courier refresh; all other responses are ignored.
            if (response.getSts() == 1929
                    && response.getMsg().equals("pref_manage_courier")) {
                refreshCourierVisibility();
            }
        }
    }

    /**
     * Makes one cached apartment the selected one and refreshes everything that depends on it. A
     * non-empty societyId matches by society id; otherwise name is compared with the three popup
     * title formats. Cached user data must exist, because authValue is dereferenced without a
     * check.
     */
    public void switchApartment(String name, String societyId) {
        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<UserDataWrapper>(getActivity(), "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper authValue = encryptedFileStore.getCached();
        // Society data is reset before the loop, so nothing from the previous society survives the
        // switch.
        AppUtils.getInstance().resetSocietyData();
        // Each apartment is either selected or deselected, and the grid and banners are refreshed
        // once per apartment as the loop runs.
        for (ResidentApartment residentApartment : authValue.getData().getApartments()) {

            // For example, with societyId null and name "A-101, Green Park", the second format
            // matches an apartment "A-101" in society "Green Park". Every apartment that matches
            // is marked selected.
            if (!TextUtils.isEmpty(societyId) ? societyId.equalsIgnoreCase(residentApartment.getSociety().getId()) : (name.equals(residentApartment.getApartment().getName() + ", " + residentApartment.getArea().getName() + ", " + residentApartment.getSociety().getName()) || (name.equals(residentApartment.getApartment().getName() + " (" + residentApartment.getSociety().getName() + ")")) || (name.equals(residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName())))) {
                // Local chat threads, forum questions and contacts are deleted on a match, so
                // nothing from the old society is shown.
                SugarRecord.deleteAll(ThreadDetails.class);
                SugarRecord.deleteAll(ForumQuestionModel.class);
                SugarRecord.deleteAll(UserContact.class);
                // The selection is saved at once, so resolveSelectedApartment inside the following
                // setupGridMenu call sees the new apartment.
                residentApartment.setSelected(true);
                encryptedFileStore.save(authValue);
                updateAddressText(residentApartment);
                // Stored as "society, area - apartment". approveConsent compares against this
                // exact string to restore the selection after consent.
                PreferenceStore.getInstance().putString(getContext(), "SELECTED", residentApartment.getSociety().getName() + ", " + residentApartment.getArea().getName() + " - " + residentApartment.getApartment().getName());

                DoorAppController.getInstance().setApartment(residentApartment.getApartment());
                PreferenceStore.getInstance().putString(getContext(), "society_id", residentApartment.getSociety().getId());
                AppUtils.getInstance().onApartmentSwitched(getActivity());
                Logger.error("casey", "onMenuItemClick: " + residentApartment.getSociety().getId());
                Logger.error("chat_society_changed", "fetchSocietyFeature Gridemenu");
                AppUtils.getInstance().refreshHomeData();

                // After the grid is rebuilt, the club dialog is offered when the new apartment
                // belongs to a club society.
                setupGridMenu();
                showClubMembershipDialog(residentApartment);

            } else {
                Logger.verbose("chat_society_changed", "fetchSocietyFeature Gridemenu else");
                // Non-matching apartments also trigger a rebuild, and their flag is cleared only
                // after it, so the loop rebuilds the grid once per apartment.
                setupGridMenu();
                residentApartment.setSelected(false);
            }
            updateBannerVisibility();
        }
        // Saved again after the loop so the cleared flags of non-matching apartments persist.
        encryptedFileStore.save(authValue);
        String societyid = AppUtils.getInstance().getSocietyId(getActivity());
        String apartmentId = AppUtils.getInstance().getCurrentApartment().getId();

        // The analytics unique id is set only when both an apartment id and a person id exist.
        if (!TextUtils.isEmpty(apartmentId) && authValue.getData().getUser()!=null && authValue.getData().getUser().getPerson()!=null
        && !TextUtils.isEmpty(authValue.getData().getUser().getPerson().getId())
        ) {
            // Formatted as personId_apartmentId. For example, person "p1" and apartment "a9" give
            // "p1_a9".
            String customerID = String.format("%s_%s",
                    authValue.getData().getUser().getPerson().getId(),
                    AppUtils.getInstance().getCurrentApartment().getId());
            MoEHelper.getInstance(DoorAppController.getInstance()).setUniqueId(customerID);
        }

        // The admin flag is read after the switch, so the admin tile follows the new society. The
        // grid is rebuilt once the flag is set.
        isAdmin = authValue.getData().getUser().isAdminOfSelectedSociety();
        PreferenceStore.getInstance().putBoolean(getContext(), "is_admin", isAdmin);
        // This final rebuild applies the refreshed isAdmin to the ADMIN_APP tile.
        setupGridMenu();
        // Dues are then reloaded for the new society and apartment, and the result comes back
        // through the StatusView setters.
        presenter.loadDues(societyid, apartmentId);
        refreshCourierVisibility();

    }

    /**
     * Uses EventBus's default posting thread mode, so it runs on whichever thread posts the event,
     * and reloads dues for the current society and apartment.
     */
    @Subscribe
    public void refreshEvent(MaintenanceSummaryRefreshEvent event) {
        Log.d(TAG, "refreshEvent: ");
        String societyid = AppUtils.getInstance().getSocietyId(getActivity());
        String apartmentId = AppUtils.getInstance().getCurrentApartment().getId();
        presenter.loadDues(societyid, apartmentId);
    }

    /**
     * Registers this fragment for both event handlers and starts the first dues load for the
     * current apartment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        String societyid = AppUtils.getInstance().getSocietyId(getActivity());
        Apartment apt = AppUtils.getInstance().getCurrentApartment();
        // When no current apartment exists, dues are not loaded.
        if (apt != null) {
            String apartmentId = apt.getId();
            presenter.loadDues(societyid, apartmentId);
        }
    }

    /**
     * Opens the add-help dialog on the activity's fragment manager with the openMyService argument
     * set to true.
     */
    public void showHelpDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        AddHelpDialogFragment addNewHelpDialogFragment = new AddHelpDialogFragment();

        Bundle data = new Bundle();
        data.putBoolean("openMyService", true);
        addNewHelpDialogFragment.setArguments(data);

        addNewHelpDialogFragment.show(fm, "AddNewHelpDialogFragment");
    }

    /**
     * The grid is rebuilt on every start, so tile changes made while the fragment was stopped
     * appear.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // A failing build, for example with no selected apartment, is logged instead of
            // crashing start.
            setupGridMenu();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Banners and the courier count are rechecked on each resume, for example after the user
     * returns from the battery or notification settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBannerVisibility();
        refreshCourierVisibility();

    }

    /**
     * Shows the club membership dialog only when the apartment's society type is CLUB and club
     * access is not approved. It returns true exactly when the dialog was shown.
     */
    public boolean showClubMembershipDialog(final ResidentApartment selectedApartment) {
        boolean isClubDialogVisible = false;

        boolean showClubDialog = selectedApartment != null && selectedApartment.getSociety() != null
                && selectedApartment.getSociety().getSocietyType() != null
                && selectedApartment.getSociety().getSocietyType().equalsIgnoreCase(ModuleType.CLUB.name());

        // Both conditions must hold. Approved club access, or any other society type, shows
        // nothing and returns false.
        if (!AppUtils.isClubAccessApproved() && showClubDialog) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            alertDialogBuilder.setTitle("Club Membership");
            alertDialogBuilder.setMessage("You can view the club membership and access the facilities from ResidentHub app.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Continue sends the consent approval for the apartment whose club dialog this
                    // is.
                    approveConsent(selectedApartment);
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is assigned before the dialog is shown, so it is set by the time
                    // Cancel can be pressed.
                    alertDialog.dismiss();
                }
            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            isClubDialogVisible = true;
        }

        return isClubDialogVisible;
    }

    /**
     * Sets the header address in one of three formats chosen by AppUtils; the long form reads
     * "apartment, area - society".
     */
    public void updateAddressText(ResidentApartment residentApartment) {

        if(AppUtils.useBracketAddressFormat(residentApartment))
            addressText.setText(residentApartment.getApartment().getName() + " (" + residentApartment.getSociety().getName() + ")");
        else if(AppUtils.useShortAddressFormat(residentApartment))
            addressText.setText(residentApartment.getApartment().getName() + ", " + residentApartment.getSociety().getName());
        else
            addressText.setText(residentApartment.getApartment().getName() + ", " + residentApartment.getArea().getName() + " - " + residentApartment.getSociety().getName());
    }

    /**
     * Posts consent approval for the person, and for the apartment when it has an id. On success,
     * the server's user data replaces the cache, with the selection restored from the SELECTED
     * preference.
     */
    private void approveConsent(ResidentApartment residentApartment) {

        // Errors are only logged; the cached user data stays unchanged.
        ResponseCallback<UserDataWrapper> callback = new ResponseCallback<UserDataWrapper>() {
            @Override
            public void onSuccess(UserDataWrapper value) {
                try {

                    // The verified flag is stored only when data is present. The toast and the
                    // user id below still dereference data, so a response without data throws and
                    // is caught, and nothing is saved.
                    if (value.getData() != null) {
                        PreferenceStore.getInstance().putBoolean(getActivity(), "userVerifiedPref", value.getData().getUser().isUserVerified());
                    }
                    AppUtils.getInstance().showToast("Account Verified Successfully", getActivity());


                    Logger.verbose("getAuthUserId", "getAuthUser ID::savedata:" + value.getData().getUserIdHex());
                    AppUtils.getInstance().saveUserIdHex(value.getData().getUserIdHex());
                    EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<UserDataWrapper>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");

                    // Every returned apartment is flagged selected or not, so the saved copy
                    // carries the same selection that switchApartment wrote.
                    if (value != null && value.getData() != null && value.getData().getApartments() != null) {
                        for (ResidentApartment residentApartment : value.getData().getApartments()) {
                            // The comparison string must match the "society, area - apartment"
                            // format written in switchApartment. If no apartment matches, none is
                            // selected, and the society id and onSocietySelected are not updated.
                            if (residentApartment != null && residentApartment.getSociety() != null
                                    && PreferenceStore.getInstance().getString(getActivity(), "SELECTED", "").equals(residentApartment.getSociety().getName() + ", " + residentApartment.getArea().getName() + " - " + residentApartment.getApartment().getName())) {
                                residentApartment.setSelected(true);
                                PreferenceStore.getInstance().putString(getActivity(), "society_id", residentApartment.getSociety().getId());
                                AppUtils.getInstance().onSocietySelected();
                            } else {
                                residentApartment.setSelected(false);
                            }
                        }
                    }
                    Logger.error("saveUserData", "" + value.getData().getApartments().size());
                    // Saving replaces the cached user data with the server response.
                    encryptedFileStore.save(value);

                } catch (Exception e) {
                    Logger.logException(e);
                }

            }

            @Override
            public void onError(VolleyError error) {
                Logger.error(TAG, "ERROR : ");
            }

        };
        // personId is always sent; apartmentId is added only when the apartment has an id.
        HashMap<String, String> q = new HashMap<>();
        q.put("personId", AppUtils.getInstance().getPersonId(getActivity()));
        if (residentApartment != null && residentApartment.getApartment() != null && residentApartment.getApartment().getId() != null) {
            q.put("apartmentId", residentApartment.getApartment().getId());
        }
        // Sent as a POST to the consent approve endpoint under the base URL, with the result
        // parsed as UserDataWrapper.
        ApiRequest<UserDataWrapper> request = new ApiRequest(ApiUrls.BASE_URL + "api/v1/user/consent/approve", q, Request.Method.POST, callback, UserDataWrapper.class);
        request.execute();
    }
}
