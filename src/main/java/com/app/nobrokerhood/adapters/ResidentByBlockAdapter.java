/*
 * Shows one block's residents in a RecyclerView as floor headers, apartment header cards and
 * resident rows, and lets the user call a resident or block or unblock them. Each row's type comes
 * from the runtime class of its UnitLocation. Binding looks at the next item to pick
 * rounded-corner backgrounds, so an apartment header and its residents join into one card. Call
 * and options controls appear only when both the app-wide calling flag and the user's cached
 * person-to-person setting are on; two ID lists read from preferences then decide which controls
 * each row gets. Blocking and unblocking go through a confirm dialog and a POST, then two
 * refetches whose callbacks reload those ID lists and redraw the list.
 */
package com.app.nobrokerhood.adapters;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ResidentByBlockActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.UnitLocation;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.ResidentByBlockApartmentHeader;
import com.app.nobrokerhood.models.ResidentByBlockApartmentResident;
import com.app.nobrokerhood.models.ResidentByBlockHeader;
import com.app.nobrokerhood.models.ResidentWrapper;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.app.doorcore.preferences.PreferenceStore;
import com.bumptech.glide.Glide;
import com.garroro.VoipActivity;
import com.garroro.VoipEvents;
import com.garroro.VoipService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResidentByBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only as the tag for the caller and callee IDs logged in startVoiceCall.
     */
    private final String logTag = ResidentByBlockAdapter.class.getName();

    /**
     * Holds the three UnitLocation subtypes in display order; the adapter keeps the caller's list
     * by reference, so setItems swaps it and appendItems changes it in place.
     */
    private List<UnitLocation> items;
    private ResidentByBlockActivity activity;
    /**
     * Set by a row's call button just before startVoiceCall runs, which reads it without a null
     * check. When startVoiceCall asks for permission instead, this stays set, so a later call to
     * startVoiceCall still targets the same resident.
     */
    private ResidentByBlockApartmentResident selectedResident;
    private ResidentByBlockApartmentResident pendingBlockResident;

    /**
     * Read once when the adapter is built and compared case-insensitively with each resident ID to
     * strip the controls from the user's own row.
     */
    String currentUserId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());

    /**
     * Read only at construction, so a change to the app-wide calling flag shows up only in a new
     * adapter.
     */
    private boolean isCallingEnabled = AppUtils.isP2PCallingEnabled();
    /**
     * Rows whose ID is in this list get the blocked label and an options menu offering Unblock. It
     * starts empty so contains() works when nothing is stored.
     */
    private List<String> blockedUserIds = new ArrayList<>();
    /**
     * Rows whose ID is in this list lose the call button but keep the options menu. It starts
     * empty so contains() works when nothing is stored.
     */
    private List<String> blockedByUserIds = new ArrayList<>();
    /**
     * Defaults to false and stays false when the cached user data or its notification settings are
     * missing, which hides every call and options control.
     */
    private boolean personCallingAllowed;

    /**
     * Reads both blocking lists and the calling setting once, so the first bind already has them;
     * later reloads happen only after a block or unblock succeeds.
     */
    public ResidentByBlockAdapter(List<UnitLocation> items, ResidentByBlockActivity activity) {
        this.items = items;
        this.activity = activity;

        // Reads the cached user data from local encrypted storage; each level of the chain is
        // null-checked because getCached can return nothing.
        EncryptedFileStore<UserDataWrapper> userDataWrapperStore = new EncryptedFileStore<>(DoorAppController.getInstance().getApplicationContext(),
                "user_data", UserDataWrapper.class,
                "/db/custom");
        UserDataWrapper cachedData = userDataWrapperStore.getCached();
        if (cachedData != null && cachedData.getData() != null && cachedData.getData().getNotifcationSettings() != null) {
            personCallingAllowed = cachedData.getData().getNotifcationSettings().isPersonToPersonCalling();
        }

        // An absent key gives the empty default and leaves the list empty. A stored wrapper with
        // null data keeps the current list. Gson throws on malformed JSON, and here that would
        // happen inside the constructor.
        String blockedByUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_BY_USERS_KEY, "");
        if (!TextUtils.isEmpty(blockedByUsersString)) {
            Gson jsonEncoder = new Gson();
            ResidentWrapper wrapper = jsonEncoder.fromJson(blockedByUsersString, ResidentWrapper.class);
            if (wrapper != null && wrapper.getData() != null)
                blockedByUserIds = wrapper.getData();
        }

        // Same parsing as above, for the list of IDs that get the blocked label.
        String blockedUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_USERS_KEY, "");
        if (!TextUtils.isEmpty(blockedUsersString)) {
            Gson jsonEncoder = new Gson();
            ResidentWrapper wrapper = jsonEncoder.fromJson(blockedUsersString, ResidentWrapper.class);
            if (wrapper != null && wrapper.getData() != null)
                blockedUserIds = wrapper.getData();
        }
    }

    /**
     * The menu resource holds both Block and Unblock; one is removed, so isEnabled true offers
     * Block and false offers Unblock.
     */
    private void showOptionsMenu(View anchor, boolean isEnabled, ResidentByBlockApartmentResident resident) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.inflate(R.menu.voip_call_menu);
        if (isEnabled) {
            popup.getMenu().removeItem(R.id.unBlockUserMenuItem);
        } else {
            popup.getMenu().removeItem(R.id.blockUserMenuItem);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item opens a YES/NO confirm, and only YES sends the request. The handled
                // cases return true to consume the click; any other item returns false.
                switch (item.getItemId()) {
                    case R.id.blockUserMenuItem:
                        pendingBlockResident = resident;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Are you sure you want to block " + resident.getName() + "?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Society and person IDs are read when YES is pressed, not when
                                // the menu opened.
                                requestBlock(AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()),
                                        AppUtils.getInstance().getPersonId(DoorAppController.getInstance()),
                                        resident.getId(), resident);
                            }
                        });

                        builder.setNegativeButton("NO", null);

                        builder.show();
                        return true;
                    case R.id.unBlockUserMenuItem:
                        pendingBlockResident = resident;
                        AlertDialog.Builder unblockUserConfirmBuilder = new AlertDialog.Builder(activity);
                        unblockUserConfirmBuilder.setMessage("Are you sure you want to unblock " + resident.getName() + "?");
                        unblockUserConfirmBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestUnblock(AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()),
                                        AppUtils.getInstance().getPersonId(DoorAppController.getInstance()),
                                        resident.getId(), resident);
                            }
                        });

                        unblockUserConfirmBuilder.setNegativeButton("NO", null);

                        unblockUserConfirmBuilder.show();
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * POSTs an unblock for the pair of person IDs in the chosen society. Success updates this
     * resident's flag at once and then refreshes the stored blocking lists.
     */
    private void requestUnblock(String socId, String srcPerId, String destPerId, ResidentByBlockApartmentResident resident) {
        ResponseCallback<Response> blockUserCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response object) {
                if (object != null) {
                    if (object.getSts() == 1) {
                        // Binding treats a null flag as not blocked, but the row keeps its blocked
                        // label while the ID is still in blockedUserIds. It changes only once an
                        // onUpdated callback below reloads that list.
                        resident.setBlocked(null);
                        notifyDataSetChanged();
                        if (!TextUtils.isEmpty(object.getMsg())) {
                            AppUtils.getInstance().showGreenToast(object.getMsg(), DoorAppController.getInstance());
                        } else {
                            AppUtils.getInstance().showGreenToast("User has been unblocked", DoorAppController.getInstance());
                        }
                        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
                        String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());

                        // Both fetches are started together, and each callback re-reads both
                        // preference keys and redraws, so the lists shown are those read by
                        // whichever callback runs last. An empty stored string leaves the
                        // in-memory list as it was rather than clearing it.
                        AppUtils.getInstance().fetchResident(personId, societyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedByUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_BY_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedByUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedByUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedByUserIds = wrapper.getData();
                                }

                                String blockedUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedUserIds = wrapper.getData();
                                }
                                notifyDataSetChanged();
                            }
                        });

                        // Same reload as the previous callback, run when the details fetch reports
                        // an update.
                        AppUtils.getInstance().fetchResidentDetails(personId, societyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedByUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_BY_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedByUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedByUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedByUserIds = wrapper.getData();
                                }

                                String blockedUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedUserIds = wrapper.getData();
                                }
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // A non-success status changes nothing locally and shows a toast only when
                        // the server sent a message.
                        if (!TextUtils.isEmpty(object.getMsg())) {
                            AppUtils.getInstance().showToast(object.getMsg(), DoorAppController.getInstance());
                        }
                    }
                }
            }

            // A network or HTTP failure is only logged; the user sees no message and the row keeps
            // its state.
            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        };
        // Block and unblock send the same three form fields; only the URL differs.
        Map<String, String> params = new HashMap<>();
        params.put("societyId", socId);
        params.put("sourcePersonId", srcPerId);
        params.put("destPersonId", destPerId);

        // A progress dialog is shown on the activity's fragment manager while the request runs.
        new ApiRequest<>(ApiUrls.UNBLOCK_USER_URL, params, Request.Method.POST, blockUserCallback, Response.class).showProgress("Please wait...", activity.getSupportFragmentManager());
    }


    /**
     * Mirrors requestUnblock against the block URL: on success it marks the resident blocked,
     * redraws, and refreshes both stored lists through the same two fetches.
     */
    private void requestBlock(String socId, String srcPerId, String destPerId, ResidentByBlockApartmentResident resident) {
        ResponseCallback<Response> blockUserCallback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response object) {
                if (object != null) {
                    if (object.getSts() == 1) {
                        // A true flag sends the row into the blocked branch of onBindViewHolder at
                        // once, before the refetched lists arrive.
                        resident.setBlocked(new Boolean(true));
                        notifyDataSetChanged();
                        if (!TextUtils.isEmpty(object.getMsg())) {
                            AppUtils.getInstance().showGreenToast(object.getMsg(), DoorAppController.getInstance());
                        } else {
                            AppUtils.getInstance().showGreenToast("User has been blocked", DoorAppController.getInstance());
                        }
                        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
                        String societyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());

                        AppUtils.getInstance().fetchResident(personId, societyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedByUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_BY_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedByUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedByUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedByUserIds = wrapper.getData();
                                }

                                String blockedUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedUserIds = wrapper.getData();
                                }
                                notifyDataSetChanged();
                            }
                        });

                        AppUtils.getInstance().fetchResidentDetails(personId, societyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedByUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_BY_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedByUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedByUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedByUserIds = wrapper.getData();
                                }

                                String blockedUsersString = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.BLOCKED_USERS_KEY, "");
                                if (!TextUtils.isEmpty(blockedUsersString)) {
                                    Gson jsonEncoder = new Gson();
                                    ResidentWrapper wrapper = jsonEncoder.fromJson(blockedUsersString, ResidentWrapper.class);
                                    if (wrapper != null && wrapper.getData() != null)
                                        blockedUserIds = wrapper.getData();

                                }
                                notifyDataSetChanged();

                            }
                        });
                    } else {
                        // As with unblocking, a failed status only shows the server message if
                        // there is one.
                        if (!TextUtils.isEmpty(object.getMsg())) {
                            AppUtils.getInstance().showToast(object.getMsg(), DoorAppController.getInstance());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("societyId", socId);
        params.put("sourcePersonId", srcPerId);
        params.put("destPersonId", destPerId);

        // The request is built and started in one expression, with the progress dialog shown on
        // the activity's fragment manager.
        new ApiRequest<>(ApiUrls.BLOCK_USER_URL, params, Request.Method.POST, blockUserCallback, Response.class).showProgress("Please wait...", activity.getSupportFragmentManager());
    }

    /**
     * Runs in two stages: if the activity reports that a permission is still needed, it asks for
     * audio recording and stops; otherwise it confirms the call with a dialog. The runtime request
     * exists only on API 23 and up, so on older versions a required permission makes the tap do
     * nothing. Request code 1254 lets the activity match the permission result.
     */
    public void startVoiceCall() {

        if (activity.permissionRequired()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1254);
            }
        } else {


            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage("You want to call " + selectedResident.getName() + " via GateLink app?");
            dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty resident ID makes YES do nothing.
                    String dest = selectedResident.getId();
                    if (!TextUtils.isEmpty(dest)) {

                        // Checked only after YES, so the confirm dialog shows even when offline;
                        // with no network it shows a toast and starts nothing.
                        if (!AppUtils.getInstance().isNetworkConnected(activity)) {
                            AppUtils.getInstance().showToast(activity.getResources().getString(R.string.internet_not_available), activity);
                            return;
                        }

                        String userId = AppUtils.getInstance().getPersonId(activity);
                        Logger.error(logTag, "userId : " + userId);
                        Logger.error(logTag, "caller : " + dest);

                        // The helper builds the intent from the caller ID, the callee ID and the
                        // outgoing voice call type; the extras added below ride on this one
                        // intent.
                        Intent intent = VoipService.getIntentData(activity, userId, dest, VoipActivity.CALL_TYPE.VOICE_OUTGOING);
                        CallNotificationModel model = new CallNotificationModel();

                        // The model carries the selected resident's name and, when present, their
                        // photo.
                        model.setSourceUserName(selectedResident.getName());
                        if (!TextUtils.isEmpty(selectedResident.getPhoto())) {
                            model.setSourceProfilePic(selectedResident.getPhoto());
                        }
                        intent.putExtra("model", model);
                        if (!TextUtils.isEmpty(selectedResident.getApartmentName())) {
                            intent.putExtra("destApartmentName", selectedResident.getApartmentName());
                        }

                        // This destApartmentId is overwritten further down when the resident has
                        // an apartment ID. For example, with ID p1 and apartment a9 the extra ends
                        // as a9; with an empty apartment ID it stays p1.
                        if (!TextUtils.isEmpty(selectedResident.getId())) {
                            intent.putExtra("destApartmentId", selectedResident.getId());
                        }

                        // The caller's own apartment name and ID are each added only when
                        // non-empty.
                        Apartment sourceApt = AppUtils.getInstance().getSelectedApartment();
                        if (sourceApt != null && !TextUtils.isEmpty(sourceApt.getName())) {
                            intent.putExtra("sourceApartmentName", sourceApt.getName());
                        }
                        if (sourceApt != null && !TextUtils.isEmpty(sourceApt.getId())) {
                            intent.putExtra("sourceApartmentId", sourceApt.getId());
                        }

                        if (AppUtils.getInstance().getSelectedApartment() != null && !TextUtils.isEmpty(AppUtils.getInstance().getSelectedApartment().getName())) {
                            intent.putExtra("sourceApartmentId", AppUtils.getInstance().getSelectedApartment().getId());
                        }
                        if (!TextUtils.isEmpty(selectedResident.getApartmentId())) {
                            intent.putExtra("destApartmentId", selectedResident.getApartmentId());
                        }
                        // The same intent first starts the call service, then is retargeted to the
                        // call screen, so both receive identical extras.
                        activity.startService(intent);
                        intent.setClass(activity, VoipActivity.class);
                        activity.startActivity(intent);
                        // The click event is sent after both launches have been requested.
                        VoipEvents.sendEvent(VoipEvents.CALL_START_CLICKED);
                    }
                }
            });

            dialogBuilder.setNegativeButton("NO", null);

            dialogBuilder.show();

        }
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must call a notify method.
     * The raw type accepts anything, but each element must be a UnitLocation, or the cast in
     * onBindViewHolder fails.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, set in the constructor or by setItems.
        return items.size();
    }

    /**
     * Returns 0 for floor headers, 1 for apartment headers and 2 for residents; any other subtype
     * falls back to 0. These numbers must match the cases in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof ResidentByBlockHeader) {
            return 0;
        } else if (items.get(position) instanceof ResidentByBlockApartmentHeader) {
            return 1;
        } else if (items.get(position) instanceof ResidentByBlockApartmentResident) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null item leaves the holder as it was, so a recycled view keeps its earlier content.
        UnitLocation item = items.get(position);
        if (item != null) {
            UnitLocation nextItem = null;
            // The next item is null only at the last position; it decides the corner shape of
            // apartment cards.
            if (position < items.size() - 1) {
                nextItem = items.get(position + 1);
            }
            // Both the item and the holder are type-checked, so in commercial societies, where
            // type 0 makes a BlankViewHolder, floor items bind nothing.
            if (item instanceof ResidentByBlockHeader && holder instanceof FloorHeaderViewHolder) {
                ResidentByBlockHeader header = (ResidentByBlockHeader) item;
                // Empty floor numbers and the literal text NULL, in any case, hide the whole
                // header; floor 3 shows as FLOOR 3.
                if (!TextUtils.isEmpty(header.getFloorNumber()) && !header.getFloorNumber().equalsIgnoreCase("NULL")) {
                    ((FloorHeaderViewHolder) holder).mainItemLayout.setVisibility(View.VISIBLE);
                    ((FloorHeaderViewHolder) holder).floorNumberTextView.setText("FLOOR " + header.getFloorNumber());
                } else {
                    ((FloorHeaderViewHolder) holder).mainItemLayout.setVisibility(View.GONE);
                }
            } else if (item instanceof ResidentByBlockApartmentResident && holder instanceof ResidentViewHolder) {
                final ResidentByBlockApartmentResident resident = (ResidentByBlockApartmentResident) item;
                ResidentViewHolder viewHolder = (ResidentViewHolder) holder;
                viewHolder.nameTextView.setText(resident.getName());
                // Both branches load a circle-cropped image and rebind the click action, so a
                // recycled row never keeps the previous resident's photo or tap behaviour. Only
                // the branch with a photo enables that action.
                if (resident.photo != null) {
                    Glide.with(activity)
                            .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                            .load(resident.photo)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(viewHolder.profileImageView);
                    // bind default click
                    AppUtils.getInstance().bindDefaultClickAction(resident.photo, activity, viewHolder.profileImageView, true);

                } else {
                    Glide.with(activity)
                            .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(viewHolder.profileImageView);
                    AppUtils.getInstance().bindDefaultClickAction(null, activity, viewHolder.profileImageView, false);
                }
                // Shows the resident type label when the type is non-empty.
                if (!TextUtils.isEmpty(resident.getType())) {
                    viewHolder.userTypeTextView.setVisibility(View.VISIBLE);
                    viewHolder.userTypeTextView.setText(resident.getType());
                } else {
                    viewHolder.userTypeTextView.setVisibility(View.GONE);
                }
                // In commercial societies the designation replaces the type. A null designation
                // hides the label even when a type exists, while an empty designation shows an
                // empty label.
                if (AppUtils.isCurrentSocietyCommercial()) {
                    if (resident != null && resident.getDesignation() != null) {
                        viewHolder.userTypeTextView.setVisibility(View.VISIBLE);
                        viewHolder.userTypeTextView.setText(resident.getDesignation());
                    } else {
                        viewHolder.userTypeTextView.setVisibility(View.GONE);
                    }

                }

                // The last resident of a run, meaning the next item is a header or the list ends,
                // gets rounded lower corners to close the card; earlier residents get a plain
                // white square background so the rows stack.
                if (!(nextItem instanceof ResidentByBlockApartmentResident)) {
                    viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_lower_corner_white);
                } else {
                    viewHolder.rootLayout.setBackgroundResource(R.color.white);
                }

                // The branches are checked in order: own row, blocked-by, blocked, then normal. A
                // resident in both lists takes the blocked-by branch, so no blocked label shows,
                // but its menu offers Unblock.
                if (isCallingEnabled && personCallingAllowed) {
                    //hide menu button for current user
                    if (currentUserId != null && currentUserId.length() > 0 && currentUserId.equalsIgnoreCase(resident.getId())) {
                        viewHolder.callImageView.setVisibility(View.GONE);
                        viewHolder.optionsImageView.setVisibility(View.GONE);
                        viewHolder.blockedTextView.setVisibility(View.GONE);
                    } else if (blockedByUserIds.contains(resident.getId())) {
                        viewHolder.callImageView.setVisibility(View.GONE);
                        viewHolder.optionsImageView.setVisibility(View.VISIBLE);
                        viewHolder.blockedTextView.setVisibility(View.GONE);
                        viewHolder.optionsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Worked out at click time, so list reloads after binding are
                                // reflected without a rebind.
                                boolean alreadyBlocked = blockedUserIds.contains(resident.getId()) || (resident.getBlocked() != null && resident.getBlocked());
                                showOptionsMenu(v, !alreadyBlocked, resident);
                            }
                        });
                    } else if (blockedUserIds.contains(resident.getId()) || (resident.getBlocked() != null && resident.getBlocked())) {
                        viewHolder.callImageView.setVisibility(View.GONE);
                        viewHolder.optionsImageView.setVisibility(View.VISIBLE);
                        viewHolder.blockedTextView.setVisibility(View.VISIBLE);
                        // The label's background must be a GradientDrawable in the layout, or this
                        // cast fails; it is tinted grey on every bind.
                        GradientDrawable drawable = (GradientDrawable) viewHolder.blockedTextView.getBackground();
                        drawable.setColor(holder.itemView.getContext().getResources().getColor(R.color.color_cccccc));
                        viewHolder.optionsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsMenu(v, false, resident);
                            }
                        });
                    } else {
                        // Normal row: the call button records the resident before startVoiceCall,
                        // which reads selectedResident.
                        viewHolder.blockedTextView.setVisibility(View.GONE);
                        viewHolder.callImageView.setVisibility(View.VISIBLE);
                        viewHolder.callImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedResident = resident;
                                startVoiceCall();
                            }
                        });
                        viewHolder.optionsImageView.setVisibility(View.VISIBLE);
                        viewHolder.optionsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsMenu(v, true, resident);
                            }
                        });
                    }
                } else {
                    // With calling off in the app or in the user's settings, no row shows any
                    // call, menu or blocked control.
                    viewHolder.callImageView.setVisibility(View.GONE);
                    viewHolder.optionsImageView.setVisibility(View.GONE);
                    viewHolder.blockedTextView.setVisibility(View.GONE);
                }

            } else if (item instanceof ResidentByBlockApartmentHeader && holder instanceof ApartmentHeaderViewHolder) {
                ResidentByBlockApartmentHeader header = (ResidentByBlockApartmentHeader) item;
                ApartmentHeaderViewHolder viewHolder = (ApartmentHeaderViewHolder) holder;
                // The apartment header's name goes into the flat number text.
                viewHolder.flatNumberTextView.setText(header.getName());

                // Parking spots are joined after a leading space: P1 and P2 show as " P1, P2", and
                // no spots show " --".
                if (header.getParking() != null && header.getParking().size() != 0) {
                    String formattedString = TextUtils.join(", ", header.getParking());

                    viewHolder.parkingNumberTextView.setText(" " + formattedString);
                } else
                    viewHolder.parkingNumberTextView.setText(" --");

                // An extension of 12 shows as "Ext : 12"; null or empty shows "Ext : -- ".
                if (header.getExt() != null && !header.getExt().isEmpty()) {
                    viewHolder.extTextView.setText("Ext : " + header.getExt());
                } else {
                    viewHolder.extTextView.setText("Ext : -- ");
                }

                // A header with no residents after it, because the next item is a header or the
                // list ends, forms a fully rounded card. A header followed by a resident rounds
                // only its top, and the last resident closes the card.
                if (nextItem == null ||
                        nextItem instanceof ResidentByBlockApartmentHeader ||
                        nextItem instanceof ResidentByBlockHeader) {
                    viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_corner_white);
                } else if (nextItem instanceof ResidentByBlockApartmentResident) {
                    viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_upper_corner_white);
                }

                // Extension, parking value and parking label show or hide together. The "--"
                // placeholders set above appear only when the other field has data; for example,
                // an extension with no parking shows " --" for parking.
                if ((header.getExt() != null && !header.getExt().isEmpty()) ||
                        (header.getParking() != null && header.getParking().size() != 0)) {
                    viewHolder.extTextView.setVisibility(View.VISIBLE);
                    viewHolder.parkingNumberTextView.setVisibility(View.VISIBLE);
                    viewHolder.parkingLabelTextView.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.extTextView.setVisibility(View.GONE);
                    viewHolder.parkingNumberTextView.setVisibility(View.GONE);
                    viewHolder.parkingLabelTextView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * The commercial check runs when a holder is created, so type 0 becomes a blank row in
     * commercial societies and a floor header otherwise. getItemViewType only produces 0, 1 or 2.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {

            case 0:
                if (AppUtils.isCurrentSocietyCommercial()) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resident_by_block_blank, parent, false);
                    return new BlankViewHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resident_by_block_header, parent, false);
                    return new FloorHeaderViewHolder(view);
                }

            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apartment_header, parent, false);
                return new ApartmentHeaderViewHolder(view);

            case 2:
                // Reuses the view variable declared in case 1, since all cases of a switch share
                // one scope.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apartment_resident, parent, false);
                return new ResidentViewHolder(view);

        }
        return null;

    }

    /**
     * Adds to the current list in place without notifying, so the caller's original list grows
     * too, and it must be mutable or addAll throws UnsupportedOperationException.
     */
    public void appendItems(List items) {
        this.items.addAll(items);
    }


    /**
     * Returns null for position 0 and below; a position past the end throws from the list.
     */
    public UnitLocation getItemAt(int position) {
        if (position > 0) {
            return items.get(position);
        }
        return null;
    }


    /**
     * Holds the apartment card's name, extension and parking views plus the root layout whose
     * background sets the card's corners.
     */
    public class ApartmentHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView flatNumberTextView, extTextView, parkingNumberTextView, parkingLabelTextView;
        private RelativeLayout rootLayout;

        public ApartmentHeaderViewHolder(View v) {
            super(v);

            flatNumberTextView = v.findViewById(R.id.flatNumberTextView);
            extTextView = v.findViewById(R.id.textExt);
            parkingNumberTextView = v.findViewById(R.id.textParkingNumber);
            parkingLabelTextView = v.findViewById(R.id.textParking);
            rootLayout = v.findViewById(R.id.rlRoot);
        }
    }

    /**
     * Holds the floor title and the layout that onBindViewHolder hides when the floor number is
     * empty or NULL.
     */
    public class FloorHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView floorNumberTextView;
        private RelativeLayout mainItemLayout;

        public FloorHeaderViewHolder(View v) {
            super(v);
            floorNumberTextView = v.findViewById(R.id.textFloorNumber);
            mainItemLayout = v.findViewById(R.id.rv_main_item);
        }
    }

    /**
     * Used for type 0 in commercial societies; it keeps no fields, so onBindViewHolder binds
     * nothing to it.
     */
    public class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View v) {
            super(v);
            RelativeLayout mainItemLayout = v.findViewById(R.id.rv_main_item);

        }
    }


    /**
     * Fields are package-visible so the adapter can reach them; call, options and blocked views
     * have their visibility set on every bind because the holders are recycled.
     */
    public class ResidentViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView, userTypeTextView, blockedTextView;
        ImageView profileImageView, optionsImageView;
        ImageView callImageView;
        private RelativeLayout rootLayout;

        public ResidentViewHolder(View v) {
            super(v);
            nameTextView = v.findViewById(R.id.nameTextView);
            userTypeTextView = v.findViewById(R.id.apartmentUserTypeTextView);
            profileImageView = v.findViewById(R.id.profileImageView);
            rootLayout = v.findViewById(R.id.rlRoot);
            callImageView = v.findViewById(R.id.callImageView);
            blockedTextView = v.findViewById(R.id.textViewBlocked);
            optionsImageView = v.findViewById(R.id.imageViewOptions);
        }
    }
}
