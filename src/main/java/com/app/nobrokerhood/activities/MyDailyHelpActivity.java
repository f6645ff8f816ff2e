/*
 * Shows the resident's daily helps in a RecyclerView and lets them call, mute, remove or add one.
 * The shared `dailyHelps` list is handed once to `DailyHelpAdapter2` and afterwards only mutated
 * in place, with a trailing placeholder row of view type 2 appended unless the `bundle_key` extra
 * was present. `onResume` first paints any list cached on the `DoorAppController` singleton, then
 * `loadDailyHelps` fetches the apartment's list and stores it back in that cache. Adapter rows
 * call back into `makeCall`, `updateNotification` and `removeDailyHelp`. In `onCreate` the order
 * matters: views are bound before the extras are read, and the adapter is built after them.
 */
package com.app.nobrokerhood.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.adapters.DailyHelpAdapter2;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ConfirmListener;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.AddHelpDialogFragment;
import com.app.nobrokerhood.fragments.PermissionDialogFragment;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.DailyHelpsWrapper;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the controller's `InitListener` in `onCreate` and clears it in `onDestroy`,
 * so `onInit` can reload the list while this screen exists.
 */
public class MyDailyHelpActivity extends ScreenshotFeedbackActivity implements View.OnClickListener, DoorAppController.InitListener {
    private TextView titleText;
    private ImageView addButton, backButton;
    private View headerView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private DailyHelpAdapter2 adapter;
    /**
     * Always the same instance the adapter holds; it is refilled with `clear`/`addAll` rather than
     * replaced, so the adapter's reference stays valid.
     */
    private List<DailyHelps> dailyHelps = new ArrayList<>();
    /**
     * Only consumed by the adapter constructor, so it must be set before `setupRecyclerView` runs.
     */
    private boolean inviteHelp = false;
    /**
     * When true, no placeholder row is appended, which changes the empty test in `removeDailyHelp`
     * from size 1 to size 0.
     */
    private boolean hasBundleKey;
    private LinearLayout addNewHelpLayout;
    private AddHelpDialogFragment addHelpDialog;
    /**
     * Remembered so `onRequestPermissionsResult` can dial the number after the user grants
     * CALL_PHONE.
     */
    private String pendingPhone = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        superView = findViewById(android.R.id.content);

        setContentView(R.layout.activity_my_daily_help);
        bindViews();
        setClickListeners();
        // Must follow `bindViews` because it touches `addButton` and `titleText`, and must precede
        // `setupRecyclerView` because `inviteHelp` is read there.
        readIntentExtras();
        setupRecyclerView();
        AppUtils.getInstance().refreshServices();
        // Replaces whatever listener the singleton held; `onInit` then triggers `loadDailyHelps`.
        DoorAppController.getInstance().initListener = this;
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addNewHelpLayout.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        adapter = new DailyHelpAdapter2(dailyHelps, this, inviteHelp);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.mystaff_recyclerview);
        // Nested scrolling is off so the list scrolls with its parent layout instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
        headerView = findViewById(R.id.header_layout);
        titleText = headerView.findViewById(R.id.title_text_dohd);
        // Default title, overwritten in `readIntentExtras` when a `title` extra is present.
        titleText.setText("My Services");
        addButton = headerView.findViewById(R.id.add_image_view);
        backButton = headerView.findViewById(R.id.back_image_view);
        addButton.setVisibility(View.VISIBLE);
        emptyLayout = findViewById(R.id.addNewHelpRelativeLayout);
        addNewHelpLayout = findViewById(R.id.addNewHelpLinearLayout);

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("bundleInviteHelp")) {
                inviteHelp = intent.getBooleanExtra("bundleInviteHelp", false);
                // The button is hidden whenever the extra exists, even if its value is false and
                // `inviteHelp` therefore stays false.
                addButton.setVisibility(View.GONE);
            }

            // Only the presence of the key matters; its value is never read.
            if (intent.hasExtra("bundle_key")) {
                hasBundleKey = true;
            }
            if (intent.hasExtra("title")) {
                titleText.setText(intent.getStringExtra("title"));
            }
        }

    }

    /**
     * `true` hides the list and shows the empty layout; `false` does the reverse, so exactly one
     * of the two is visible.
     */
    private void toggleEmptyState(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

        }
    }

    public boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Has three paths. With the permission granted it dials at once. If the `permission_call`
     * preference is set, `onRequestPermissionsResult` has stored that the user refused without a
     * rationale, so a dialog with key `denied` is shown. Otherwise a dialog with key `permission`
     * is shown whose confirm callback dials.
     */
    public void makeCall(String phone) {
        pendingPhone = phone;
        if (hasCallPermission()) {
            AppUtils.getInstance().dialPhone(phone, this);
        } else if (PreferenceStore.getInstance().getBoolean(this, "permission_call", false)) {
            PermissionDialogFragment fragment = new PermissionDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "denied");
            bundle.putString("bundleTitleKey", "permission_call");
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
        } else {
            PermissionDialogFragment fragment = new PermissionDialogFragment();
            // The callback dials straight away on confirm; this activity does not check the
            // permission again first.
            fragment.setPermissionCallback(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    AppUtils.getInstance().dialPhone(phone, MyDailyHelpActivity.this);


                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "permission");
            bundle.putString("bundleTitleKey", "permission_call");
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), PermissionDialogFragment.class.getName());
        }


    }

    public void showAddNewHelpDialog() {
        addHelpDialog = new AddHelpDialogFragment();
        addHelpDialog.show(getSupportFragmentManager(), "AddNewHelpDialogFragment");
    }

    /**
     * Sends the new mute state, then settles the row's notification level from the reply. When
     * `sts` is 1, `isMuted` true sets "APARTMENT", and `isMuted` false sets null and shows a
     * toast. A non-1 `sts`, a null response or a network error sets the opposite value. Example:
     * `isMuted` true with `sts` 0 leaves the level null and toasts the server message.
     */
    public void updateNotification(final DailyHelps dailyHelp, final boolean isMuted) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response != null) {
                    if (response.getSts() == 1) {
                        if (isMuted) {
                            dailyHelp.getAttributes().setNotificationLevel("APARTMENT");
                        } else {
                            AppUtils.getInstance().showGreenToast(getString(R.string.muted_gate_entry_notification_for) + dailyHelp.getPerson().getName(), MyDailyHelpActivity.this);
                            dailyHelp.getAttributes().setNotificationLevel(null);
                        }
                    } else {
                        if (isMuted) {
                            dailyHelp.getAttributes().setNotificationLevel(null);
                        } else {
                            dailyHelp.getAttributes().setNotificationLevel("APARTMENT");
                        }
                        AppUtils.getInstance().showToast(response.getMsg(), MyDailyHelpActivity.this);
                    }
                } else {
                    if (isMuted) {
                        dailyHelp.getAttributes().setNotificationLevel(null);
                    } else {
                        dailyHelp.getAttributes().setNotificationLevel("APARTMENT");
                    }
                    AppUtils.getInstance().showToast("Something went wrong", MyDailyHelpActivity.this);
                }
                // Runs on every success path so the row redraws with whichever level was chosen.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                if (isMuted) {
                    dailyHelp.getAttributes().setNotificationLevel(null);
                } else {
                    dailyHelp.getAttributes().setNotificationLevel("APARTMENT");
                }
                // The error path also redraws, so the row shows the restored level.
                adapter.notifyDataSetChanged();
            }
        };


        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string sends the boolean as the text "true" or "false".
        params.put("notification", "" + isMuted);
        params.put("id", dailyHelp.getId());

        ApiRequest<Response> request = new ApiRequest<Response>(ApiUrls.UPDATE_HELP_NOTIFICATION, params, Request.Method.POST, callback, Response.class);
        request.execute();
    }


    @Override
    public void onInit() {
        Logger.error("Robin", "refreshService: called");
        // Called by the controller's init callback, so a list requested before the apartment was
        // known is fetched once init completes.
        loadDailyHelps();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1276 is the result code on which the open add-help dialog is closed; the `try` keeps a
        // failing `dismiss` from crashing the activity.
        if (resultCode == 1276) {
            try {
                if (addHelpDialog != null) {
                    addHelpDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.addNewHelpLinearLayout:
                // The two entry points log different event names but open the same dialog.
                AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "AddNewHelp", new HashMap<>());
                showAddNewHelpDialog();
                break;
            case R.id.add_image_view:
                AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "AddNewHelp-headerButton", new HashMap<>());
                showAddNewHelpDialog();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the singleton's listener whatever it currently holds, so the controller stops
        // calling `loadDailyHelps` on this activity.
        DoorAppController.getInstance().initListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 12 is handled, and only the first permission in the array is
        // inspected.
        if (requestCode == 12) {
            // A pending rationale means a plain denial, which is only logged and leaves
            // `pendingPhone` undialled.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                Logger.error("denied", permissions[0]);
            } else {
                if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    Logger.error("allowed", permissions[0]);
                    AppUtils.getInstance().dialPhone(pendingPhone, this);

                } else {
                    Logger.error("set to never ask again", permissions[0]);
                    // Denied with no rationale is treated as "never ask again", and the flag
                    // routes later `makeCall` calls to the `denied` dialog.
                    PreferenceStore.getInstance().putValue(this, "permission_call", true);
                }
            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {


            // Shows the cached list immediately when it is non-empty. Example: three cached helps
            // and `hasBundleKey` false give four rows, the last being the placeholder.
            if (DoorAppController.getInstance().dailyHelps != null && DoorAppController.getInstance().dailyHelps.size() > 0) {
                if (dailyHelps != null) {
                    if (DoorAppController.getInstance().dailyHelps != null) {
                        dailyHelps.clear();
                        dailyHelps.addAll(DoorAppController.getInstance().dailyHelps);
                        if (!hasBundleKey) {
                            DailyHelps addViewDailyHelp = new DailyHelps();
                            addViewDailyHelp.setViewType(2);
                            dailyHelps.add(addViewDailyHelp);
                        }
                        adapter.setDailyHelps(dailyHelps);
                        adapter.notifyDataSetChanged();
                    }

                }
                if (DoorAppController.getInstance().dailyHelps == null || DoorAppController.getInstance().dailyHelps.size() == 0) {

                    toggleEmptyState(true);

                } else {
                    toggleEmptyState(false);
                }
                // The cache is consumed once here; the next successful `loadDailyHelps` fills it
                // again.
                DoorAppController.getInstance().dailyHelps = null;
            }
            // Always refetches, even after painting from the cache, so the cached rows are
            // replaced by fresh data.
            loadDailyHelps();
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    public void removeDailyHelp(final DailyHelps dailyHelp) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response != null) {
                    if (response.getSts() == 1) {
                        // Removes the clicked object itself, so the placeholder row stays at the
                        // end.
                        dailyHelps.remove(dailyHelp);
                        adapter.notifyDataSetChanged();
                        AppUtils.getInstance().showGreenToast(dailyHelp.getPerson().getName() + getString(R.string.has_been_removed_from_your_flat), MyDailyHelpActivity.this);
                        // A size of 1 means only the placeholder row is left. When hasBundleKey
                        // is set there is no placeholder, so the list must be empty instead.
                        if (dailyHelps.size() == (hasBundleKey ? 0 : 1)) {

                            toggleEmptyState(true);
                        }
                    } else {
                        AppUtils.getInstance().showGreenToast(response.getMsg(), MyDailyHelpActivity.this);

                    }


                }
            }

            @Override
            public void onError(VolleyError error) {

                // On a network error nothing is removed; the list is only redrawn.
                adapter.notifyDataSetChanged();
            }
        };

        Map<String, String> params = new HashMap<>();
        // Removal is sent as a status change to "false" on the help's id, behind a blocking
        // progress dialog.
        params.put("status", "false");
        params.put("id", dailyHelp.getId());
        ApiRequest<Response> request = new ApiRequest<>(ApiUrls.UPDATE_HELP_STATUS, params, Request.Method.POST, callback, Response.class);
        request.executeWithProgress("Please wait...", getSupportFragmentManager());

    }


    /**
     * Fetches the current apartment's helps and, when data is returned, caches them on the
     * controller and rebuilds the shared list plus the placeholder row. Errors are ignored and
     * leave the current rows as they are.
     */
    public void loadDailyHelps() {
        ResponseCallback<DailyHelpsWrapper> callback = new ResponseCallback<DailyHelpsWrapper>() {
            @Override
            public void onSuccess(DailyHelpsWrapper dailyHelpsWrapper) {
                Logger.error("TAG", "TAG");
                if (dailyHelps != null) {
                    // With null data the list is left untouched, but the empty layout is still
                    // shown below.
                    if (dailyHelpsWrapper.getData() != null) {
                        DoorAppController.getInstance().dailyHelps = dailyHelpsWrapper.getData();
                        dailyHelps.clear();
                        dailyHelps.addAll(dailyHelpsWrapper.getData());
                        if (!hasBundleKey) {
                            DailyHelps addViewDailyHelp = new DailyHelps();
                            addViewDailyHelp.setViewType(2);
                            dailyHelps.add(addViewDailyHelp);
                        }
                        adapter.setDailyHelps(dailyHelps);
                        adapter.notifyDataSetChanged();
                    }

                }
                // The empty test uses the server data, not `dailyHelps`, whose size includes the
                // placeholder row.
                if (dailyHelpsWrapper.getData() == null || dailyHelpsWrapper.getData().size() == 0) {

                    toggleEmptyState(true);

                } else {
                    toggleEmptyState(false);
                }
                Logger.error("TAG", "TAG");
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // Without an apartment id no request is made; `onInit` retries once the controller is
        // ready.
        if (DoorAppController.getInstance() != null && DoorAppController.getInstance().getApartment() != null && DoorAppController.getInstance().getApartment().getId() != null) {


            ApiRequest<DailyHelpsWrapper> request = new ApiRequest<>(ApiUrls.GET_DAILY_HELPS + "?apartmentId=" + DoorAppController.getInstance().getApartment().getId(), new HashMap<String, String>(), Request.Method.GET, callback, DailyHelpsWrapper.class);

            // A list already shown from the cache refreshes silently, while a first load with no
            // rows blocks behind a progress dialog.
            if (dailyHelps != null && dailyHelps.size() > 0) {
                request.execute();
            } else {
                request.executeWithProgress("Please wait...", this.getSupportFragmentManager());
            }
        }


    }


}
