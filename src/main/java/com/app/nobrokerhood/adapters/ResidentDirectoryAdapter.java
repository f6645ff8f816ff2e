/*
 * Fills a RecyclerView with resident rows: name, apartment or designation, occupancy badge,
 * intercom extension, parkings and photo, plus call, block and unblock controls when
 * person-to-person calling is on. The constructor reads the calling flags, the current person's id
 * and two person-id lists from stored preferences. For each row, onBindViewHolder uses those lists
 * to pick between no controls, a blocked label with an unblock menu, or a call button with a block
 * menu. Choosing block or unblock leads through a confirmation dialog to blockResident or
 * unblockResident, which post to the server and, on success, refetch resident data and re-read
 * both lists before rebinding. The call button stores the row in selectedResident and calls
 * callResident, which either asks for the microphone permission or starts the voice call service
 * and screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ResidentDirectoryActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.fragments.ContactUpdateListener;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.CallNotificationModel;
import com.app.nobrokerhood.models.ResidentModel;
import com.app.nobrokerhood.models.ResidentWrapper;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.EncryptedFileStore;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.garroro.VoipActivity;
import com.garroro.VoipEvents;
import com.garroro.VoipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds adapter-wide state that every row reads. The two id lists are replaced after a block or
 * unblock succeeds, each time followed by notifyDataSetChanged. selectedResident is the row last
 * picked from a menu or call button, and callResident reads it.
 */
public class ResidentDirectoryAdapter extends RecyclerView.Adapter<ResidentDirectoryAdapter.ResidentViewHolder> {
    /**
     * Raw list: onBindViewHolder casts each element to ResidentModel, so an element of any other
     * type throws there and is swallowed by the bind's catch.
     */
    private List residents;
    public ResidentDirectoryActivity activity;
    /**
     * Read once from the cached user data in the constructor; stays false when the cache, its data
     * or its getNotifcationSettings value is missing.
     */
    private boolean personToPersonCalling;
    /**
     * Read once at construction from AppUtils.isP2PCallingEnabled; both this and
     * personToPersonCalling must be true before a row even reaches the per-person checks in
     * onBindViewHolder.
     */
    private boolean voipEnabled;

    /**
     * Taken once when the adapter is created, so a later change of logged-in person is not seen;
     * the row whose person id matches it, ignoring case, gets no call or block controls.
     */
    String currentUserId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
    /**
     * Ids from the ALLOWED_PERSON_IDS_KEY preference; a row whose id is listed shows the blocked
     * label and an options menu offering unblock. It starts as an empty list, so contains never
     * runs on null.
     */
    private List<String> allowedPersonIds = new ArrayList<>();
    /**
     * Ids from the RESTRICTED_PERSON_IDS_KEY preference; a listed row gets no call button, label
     * or options. This check runs before the allowed-list check, so an id in both lists shows no
     * controls.
     */
    private List<String> restrictedPersonIds = new ArrayList<>();
    /**
     * Row last chosen from the options menu or call button; callResident reads it when it builds
     * the call dialog and again when Yes is tapped.
     */
    private ResidentModel selectedResident;

    /**
     * Reads everything once, so later changes to the cached user data or the calling flag are not
     * seen by this instance; only the two id lists are re-read later, after a block or unblock
     * succeeds.
     */
    public ResidentDirectoryAdapter(List residents, ResidentDirectoryActivity activity) {
        this.residents = residents;
        this.voipEnabled = AppUtils.isP2PCallingEnabled();
        this.activity = activity;

        // The store is opened only to take its cached value; the person-to-person flag comes from
        // that value's notification settings.
        EncryptedFileStore<UserDataWrapper> encryptedFileStore = new EncryptedFileStore<UserDataWrapper>(DoorAppController.getInstance().getApplicationContext(), "user_data", UserDataWrapper.class, "/db/custom");
        UserDataWrapper userDataWrapper = encryptedFileStore.getCached();
        if (userDataWrapper != null && userDataWrapper.getData() != null && userDataWrapper.getData().getNotifcationSettings() != null) {
            this.personToPersonCalling = userDataWrapper.getData().getNotifcationSettings().isPersonToPersonCalling();
        }


        // An empty or missing preference, or JSON that parses to null or has no data, leaves the
        // list empty as initialised.
        String blockedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.RESTRICTED_PERSON_IDS_KEY, "");
        if (!TextUtils.isEmpty(blockedResidentsData)) {
            ResidentWrapper data = new Gson().fromJson(blockedResidentsData, ResidentWrapper.class);
            if (data != null && data.getData() != null) {
                restrictedPersonIds = data.getData();
            }
        }

        // Same parsing as the restricted list, applied to the allowed list.
        String allowedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.ALLOWED_PERSON_IDS_KEY, "");
        if (!TextUtils.isEmpty(allowedResidentsData)) {
            ResidentWrapper data = new Gson().fromJson(allowedResidentsData, ResidentWrapper.class);
            if (data != null && data.getData() != null) {
                allowedPersonIds = data.getData();
            }
        }
    }

    /**
     * Posts the three ids to UNBLOCK_PERSON_URL behind a loader. On sts 1 it clears the row's
     * blocked flag to null and rebinds at once, then starts two refetches whose listeners each
     * re-read both id lists and rebind again. Clearing the flag alone may not remove the blocked
     * label: a row whose id is still in allowedPersonIds keeps it until a refetch stores a list
     * without that id.
     */
    private void unblockResident(String societyId, String sourcePersonId, String destPersonId, ResidentModel residentModel) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response t) {
                // A null response does nothing; any sts other than 1 only shows the server
                // message, when there is one, and leaves the row untouched.
                if (t != null) {
                    if (t.getSts() == 1) {
                        residentModel.setBlocked(null);
                        notifyDataSetChanged();
                        if (!TextUtils.isEmpty(t.getMsg())) {
                            AppUtils.getInstance().showGreenToast(t.getMsg(), DoorAppController.getInstance());
                        } else {
                            // Fallback text when the server sends no message.
                            AppUtils.getInstance().showGreenToast("User has been unblocked", DoorAppController.getInstance());
                        }
                        // Both refetches use the current person and selected society read fresh
                        // here, not the currentUserId captured at construction.
                        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
                        String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
                        // fetchResident and fetchResidentDetails run independently and their
                        // listeners have identical bodies, so whichever finishes last sets the
                        // lists, and each one triggers its own full rebind.
                        AppUtils.getInstance().fetchResident(personId, selectedSocietyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                // An empty stored value, or one that parses to null data, keeps
                                // the list read earlier instead of clearing it.
                                String blockedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.RESTRICTED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(blockedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(blockedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        restrictedPersonIds = data.getData();
                                    }
                                }

                                String allowedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.ALLOWED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(allowedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(allowedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        allowedPersonIds = data.getData();
                                    }
                                }

                                notifyDataSetChanged();
                            }
                        });
                        // Second refetch; its listener repeats the same re-read of both lists and
                        // the rebind.
                        AppUtils.getInstance().fetchResidentDetails(personId, selectedSocietyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.RESTRICTED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(blockedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(blockedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        restrictedPersonIds = data.getData();
                                    }
                                }

                                String allowedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.ALLOWED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(allowedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(allowedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        allowedPersonIds = data.getData();
                                    }
                                }

                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (!TextUtils.isEmpty(t.getMsg())) {
                            AppUtils.getInstance().showToast(t.getMsg(), DoorAppController.getInstance());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        };

        // Request fields: the society, the acting person and the person being unblocked;
        // showOptionsMenu passes the selected society id and the current person id for the first
        // two.
        Map map = new HashMap();
        map.put("societyId", societyId);
        map.put("sourcePersonId", sourcePersonId);
        map.put("destPersonId", destPersonId);

        // The loader dialog is attached to the activity's fragment manager, so the activity must
        // still be alive.
        new ApiRequest<Response>(ApiUrls.UNBLOCK_PERSON_URL, map, Request.Method.POST, callback, Response.class).executeWithLoader("Please wait...", activity.getSupportFragmentManager());
    }

    /**
     * Mirrors unblockResident against BLOCK_PERSON_URL. On sts 1 it sets the row's blocked flag to
     * true, so the next bind shows the blocked label and unblock menu before the refetched lists
     * arrive. It then refetches and re-reads both id lists the same way.
     */
    private void blockResident(String societyId, String sourcePersonId, String destPersonId, ResidentModel residentModel) {
        ResponseCallback<Response> callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response t) {
                if (t != null) {
                    if (t.getSts() == 1) {
                        // The setter takes a reference type, since unblockResident passes null;
                        // block stores true, and unblock sets null rather than false.
                        residentModel.setBlocked(new Boolean(true));
                        notifyDataSetChanged();
                        if (!TextUtils.isEmpty(t.getMsg())) {
                            AppUtils.getInstance().showGreenToast(t.getMsg(), DoorAppController.getInstance());
                        } else {
                            AppUtils.getInstance().showGreenToast("User has been blocked", DoorAppController.getInstance());
                        }
                        String personId = AppUtils.getInstance().getPersonId(DoorAppController.getInstance());
                        String selectedSocietyId = AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance());
                        // Same pair of refetches as in unblockResident; the listeners replace a
                        // list only when its stored value parses to non-null data.
                        AppUtils.getInstance().fetchResident(personId, selectedSocietyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.RESTRICTED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(blockedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(blockedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        restrictedPersonIds = data.getData();
                                    }
                                }

                                String allowedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.ALLOWED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(allowedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(allowedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        allowedPersonIds = data.getData();
                                    }
                                }

                                notifyDataSetChanged();
                            }
                        });
                        AppUtils.getInstance().fetchResidentDetails(personId, selectedSocietyId, new ContactUpdateListener() {
                            @Override
                            public void onUpdated() {
                                String blockedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.RESTRICTED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(blockedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(blockedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        restrictedPersonIds = data.getData();
                                    }
                                }

                                String allowedResidentsData = PreferenceStore.getInstance().getString(DoorAppController.getInstance(), ApiUrls.ALLOWED_PERSON_IDS_KEY, "");
                                if (!TextUtils.isEmpty(allowedResidentsData)) {
                                    ResidentWrapper data = new Gson().fromJson(allowedResidentsData, ResidentWrapper.class);
                                    if (data != null && data.getData() != null) {
                                        allowedPersonIds = data.getData();
                                    }
                                }

                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On a failure status only the server message, if any, is shown; the row
                        // is left as it was.
                        if (!TextUtils.isEmpty(t.getMsg())) {
                            AppUtils.getInstance().showToast(t.getMsg(), DoorAppController.getInstance());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Logger.logException(error);
            }
        };

        Map map = new HashMap();
        map.put("societyId", societyId);
        map.put("sourcePersonId", sourcePersonId);
        map.put("destPersonId", destPersonId);

        new ApiRequest<Response>(ApiUrls.BLOCK_PERSON_URL, map, Request.Method.POST, callback, Response.class).executeWithLoader("Please wait...", activity.getSupportFragmentManager());
    }

    /**
     * Inflates voip_call_menu and removes one of its two items. isAllowed true drops unblock and
     * leaves block; false drops block and leaves unblock. The remaining item opens a YES/NO dialog
     * whose YES runs the matching network call for this row's person.
     */
    private void showOptionsMenu(View view, boolean isAllowed, ResidentModel residentModel) {
        final PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.voip_call_menu);
        if (isAllowed) {
            popupMenu.getMenu().removeItem(R.id.unBlockUserMenuItem);
        } else {
            popupMenu.getMenu().removeItem(R.id.blockUserMenuItem);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.blockUserMenuItem) {
                    // Also recorded in the shared field, though the dialog below passes the
                    // captured residentModel, not selectedResident, to blockResident.
                    selectedResident = residentModel;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The name is read with no null check on the person; the options button is
                    // only made visible and given this handler in onBindViewHolder when
                    // getPerson() is non-null.
                    builder.setMessage("Are you sure you want to block " + residentModel.getPerson().getName() + "?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Society and acting person are read when YES is tapped; the target is
                            // this row's person id.
                            blockResident(AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()), AppUtils.getInstance().getPersonId(DoorAppController.getInstance()), residentModel.getPerson().getId(), residentModel);
                        }
                    });
                    // A null listener on NO just lets the dialog dismiss without any action.
                    builder.setNegativeButton("NO", null);
                    builder.show();
                    return true;
                } else if (itemId == R.id.unBlockUserMenuItem) {
                    selectedResident = residentModel;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure you want to unblock " + residentModel.getPerson().getName() + "?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            unblockResident(AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance()), AppUtils.getInstance().getPersonId(DoorAppController.getInstance()), residentModel.getPerson().getId(), residentModel);
                        }
                    });
                    builder.setNegativeButton("NO", null);
                    builder.show();
                    return true;
                } else {
                    // Any other item id is reported as unhandled by returning false.
                    return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Swaps the list reference without notifying, so rows change on screen only after the caller
     * or a later notifyDataSetChanged triggers a rebind. A null list makes getItemCount return 0.
     */
    public void updateResidents(List residents) {
        this.residents = residents;
    }

    @Override
    public int getItemCount() {
        if (residents != null) {
            return residents.size();
        }
        return 0;
    }

    /**
     * Appends into the current list object itself, so the list handed to the constructor or to
     * updateResidents also changes for its owner and must support addAll. No notify is sent here
     * either.
     */
    public void addResidents(List residents) {
        this.residents.addAll(residents);
    }

    /**
     * The whole bind runs inside a catch-all. If one step throws, such as a badge background that
     * is not a GradientDrawable, the remaining steps are skipped and the recycled row keeps its old
     * values from then on.
     */
    @Override
    public void onBindViewHolder(ResidentViewHolder residentViewHolder, int position) {
        try {
            ResidentModel resident = (ResidentModel) residents.get(position);
            if (resident != null) {
                if (resident.getPerson() != null && !TextUtils.isEmpty(resident.getPerson().getName())) {
                    // Upper-cases only the first letter: "abc def" becomes "Abc def", and a
                    // one-letter name "a" becomes "A" because substring(1) is empty.
                    residentViewHolder.nameTextView.setText(resident.getPerson().getName().substring(0, 1).toUpperCase() + resident.getPerson().getName().substring(1));
                } else {
                    residentViewHolder.nameTextView.setText("--");
                }

                // With a type, the name is upper-cased and the type appended, so name "a-101" with
                // type T gives "A-101 (T)"; without a type the name is shown as stored, not
                // upper-cased.
                if (resident.getApartment() != null && !TextUtils.isEmpty(resident.getApartment().getName())) {
                    if (resident.getType() != null) {
                        residentViewHolder.apartmentTextView.setText(resident.getApartment().getName().toUpperCase() + " (" + resident.getType() + ")");
                    } else {
                        residentViewHolder.apartmentTextView.setText(resident.getApartment().getName());
                    }
                } else {
                    residentViewHolder.apartmentTextView.setText("--");
                }

                // In a commercial society the apartment line is overwritten by the person's
                // designation, or "--", replacing whatever was set just above.
                if (AppUtils.isCurrentSocietyCommercial()) {
                    if (resident.getPerson() != null && resident.getPerson().getDesignation() != null) {
                        residentViewHolder.apartmentTextView.setText(resident.getPerson().getDesignation());
                    } else {
                        residentViewHolder.apartmentTextView.setText("--");
                    }
                }

                // The null check lets a row layout without this view skip the badge. Otherwise its
                // background is cast to GradientDrawable and recoloured through
                // AppUtils.getRoleColor by occupancy status, with "NA" used when the status is
                // missing.
                if (residentViewHolder.occupancyTextView != null) {
                    GradientDrawable shape = (GradientDrawable) residentViewHolder.occupancyTextView.getBackground();
                    if (resident.getApartment() != null && resident.getApartment().getOccupancyStatus() != null) {
                        residentViewHolder.occupancyTextView.setText(resident.getApartment().getOccupancyStatus());
                        shape.setColor(AppUtils.getRoleColor(resident.getApartment().getOccupancyStatus(), activity));
                    } else {
                        residentViewHolder.occupancyTextView.setText("--");
                        shape.setColor(AppUtils.getRoleColor("NA", activity));
                    }
                }

                // Extension "12" shows "Ext : 12"; a null or empty extension shows "Ext : --".
                if (resident.getApartment() != null && resident.getApartment().getExt() != null && !TextUtils.isEmpty(resident.getApartment().getExt())) {
                    residentViewHolder.extTextView.setText("Ext : " + resident.getApartment().getExt());
                } else {
                    residentViewHolder.extTextView.setText("Ext : --");
                }

                // A row with no person shows the placeholder photo.
                if (resident.getPerson() != null && resident.getPerson().getPhoto() != null) {
                    Glide.with(activity)
                            .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                            .load(resident.getPerson().getPhoto())
                            .apply(RequestOptions.circleCropTransform())
                            .into(residentViewHolder.profileImageView);
                    // Called in both branches, so every bind passes this row's photo and true, or
                    // null and false, to bindDefaultClickAction.
                    AppUtils.getInstance().bindDefaultClickAction(resident.getPerson().getPhoto(), activity, residentViewHolder.profileImageView, true);
                } else {
                    Glide.with(activity)
                            .setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .into(residentViewHolder.profileImageView);
                    AppUtils.getInstance().bindDefaultClickAction(null, activity, residentViewHolder.profileImageView, false);
                }

                if (resident.getParkings() != null && resident.getParkings().size() > 0) {
                    // Parkings are joined with ", " after a leading space: two parkings P1 and P2
                    // show " P1, P2".
                    String displayParking = TextUtils.join(", ", resident.getParkings());
                    residentViewHolder.parkingTextView.setText(" " + displayParking);
                } else {
                    residentViewHolder.parkingTextView.setText(" --");
                }

                // The bottom strip and its divider show when either the extension or the parkings
                // have content. With neither, both are GONE, so the "Ext : --" and " --" texts set
                // above stay hidden.
                if ((resident.getApartment() != null && resident.getApartment().getExt() != null && !resident.getApartment().getExt().isEmpty())
                        || (resident.getParkings() != null && resident.getParkings().size() != 0)) {
                    residentViewHolder.dividerView.setVisibility(View.VISIBLE);
                    residentViewHolder.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    residentViewHolder.dividerView.setVisibility(View.GONE);
                    residentViewHolder.bottomLayout.setVisibility(View.GONE);
                }

                // Call and block controls are only shown when person-to-person calling is enabled
                if (voipEnabled && personToPersonCalling && resident.getPerson() != null) {
                    // The current user's own row gets no controls; a null or empty currentUserId
                    // never matches any row.
                    if (currentUserId != null && currentUserId.length() > 0 && currentUserId.equalsIgnoreCase(resident.getPerson().getId())) {
                        residentViewHolder.callImageView.setVisibility(View.GONE);
                        residentViewHolder.blockedTextView.setVisibility(View.GONE);
                        residentViewHolder.optionsImageView.setVisibility(View.GONE);
                    } else if (restrictedPersonIds.contains(resident.getPerson().getId())) {
                        residentViewHolder.callImageView.setVisibility(View.GONE);
                        residentViewHolder.blockedTextView.setVisibility(View.GONE);
                        residentViewHolder.optionsImageView.setVisibility(View.GONE);
                    } else if ((allowedPersonIds.contains(resident.getPerson().getId())) || (resident.getBlocked() != null && resident.getBlocked())) {
                        residentViewHolder.callImageView.setVisibility(View.GONE);
                        residentViewHolder.blockedTextView.setVisibility(View.VISIBLE);
                        residentViewHolder.optionsImageView.setVisibility(View.VISIBLE);
                        residentViewHolder.optionsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsMenu(v, false, resident);
                            }
                        });
                        // The label's background is recoloured to color_cccccc on each bind of
                        // such a row.
                        GradientDrawable shape = (GradientDrawable) residentViewHolder.blockedTextView.getBackground();
                        shape.setColor(residentViewHolder.itemView.getContext().getResources().getColor(R.color.color_cccccc));
                    } else {
                        // Every other row gets the call button and an options menu with isAllowed
                        // true, offering only block. Listeners are set again on every bind, so a
                        // recycled view's buttons act on this row's resident.
                        residentViewHolder.blockedTextView.setVisibility(View.GONE);
                        residentViewHolder.callImageView.setVisibility(View.VISIBLE);
                        residentViewHolder.callImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stored in the shared field because callResident takes no
                                // argument and reads selectedResident.
                                selectedResident = resident;
                                callResident();
                            }
                        });
                        residentViewHolder.optionsImageView.setVisibility(View.VISIBLE);
                        residentViewHolder.optionsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showOptionsMenu(v, true, resident);
                            }
                        });
                    }
                } else {
                    // With calling off or no person, all three controls are hidden, so a recycled
                    // row drops controls shown by an earlier bind.
                    residentViewHolder.blockedTextView.setVisibility(View.GONE);
                    residentViewHolder.callImageView.setVisibility(View.GONE);
                    residentViewHolder.optionsImageView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResidentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_resident, viewGroup, false);
        return new ResidentViewHolder(itemView);
    }

    /**
     * Reads selectedResident, which the call button sets just before calling this. If RECORD_AUDIO
     * is denied, it only requests the permission, with request code 1254, and shows no dialog; the
     * answer arrives in the activity's permission result callback. Otherwise it asks for
     * confirmation before starting the call.
     */
    public void callResident() {
        try {
            // Ask for the microphone permission first; the call is offered once it is granted
            if (activity.isRecordAudioDenied(activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Activity.requestPermissions exists only from API 23, hence the version
                    // check; below that, nothing is requested or shown.
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1254);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("You want to call " + selectedResident.getPerson().getName() + " via CommunityDesk app?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The Yes handler reads the shared field when tapped, not when the dialog
                        // was built.
                        if (selectedResident == null) {
                            return;
                        }
                        // caller holds the selected resident's person id and goes to getIntentData
                        // after the current user's id; an empty id ends the handler without
                        // starting anything.
                        String caller = selectedResident.getPerson().getId();
                        if (!TextUtils.isEmpty(caller)) {
                            String userId = AppUtils.getInstance().getPersonId(activity);
                            Logger.error("ResidentDirectoryAdapte", "userId : " + userId);
                            Logger.error("ResidentDirectoryAdapte", "caller : " + caller);
                            Intent intentData = VoipService.getIntentData(activity, userId, caller, VoipActivity.CALL_TYPE.VOICE_OUTGOING);

                            // The notification model carries the chosen resident's name and, when
                            // non-empty, photo, and travels under the extra key "model".
                            CallNotificationModel callNotificationModel = new CallNotificationModel();
                            callNotificationModel.setSourceUserName(selectedResident.getPerson().getName());
                            if (!TextUtils.isEmpty(selectedResident.getPerson().getPhoto())) {
                                callNotificationModel.setSourceProfilePic(selectedResident.getPerson().getPhoto());
                            }
                            intentData.putExtra("model", callNotificationModel);

                            // A missing apartment leaves out the destination apartment extras.
                            if (selectedResident.getApartment() != null && !TextUtils.isEmpty(selectedResident.getApartment().getName())) {
                                intentData.putExtra("destApartmentName", selectedResident.getApartment().getName());
                            }

                            if (selectedResident.getApartment() != null && !TextUtils.isEmpty(selectedResident.getApartment().getId())) {
                                intentData.putExtra("destApartmentId", selectedResident.getApartment().getId());
                            }

                            // The source apartment is the user's selected apartment; its name and
                            // id are each added only when non-empty.
                            Apartment sourceApt = AppUtils.getInstance().getSelectedApartment();

                            if (sourceApt != null && !TextUtils.isEmpty(sourceApt.getName())) {
                                intentData.putExtra("sourceApartmentName", sourceApt.getName());
                            }

                            if (sourceApt != null && !TextUtils.isEmpty(sourceApt.getId())) {
                                intentData.putExtra("sourceApartmentId", sourceApt.getId());
                            }

                            // The same intent first starts the service, then setClass retargets it
                            // at VoipActivity so the activity opens with identical extras. The
                            // order matters because setClass replaces the component the intent
                            // points to.
                            activity.startService(intentData);
                            intentData.setClass(activity, VoipActivity.class);
                            activity.startActivity(intentData);
                            AppUtils.hideKeyboard(activity);
                            VoipEvents.sendEvent(VoipEvents.CALL_START_CLICKED_SEARCH);
                        }

                    }
                });
                builder.setNegativeButton("NO", null);
                builder.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up each row view once at creation so every bind reuses the references.
     * occupancyTextView may be null when the layout lacks that id, which onBindViewHolder checks
     * before using it.
     */
    public class ResidentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView apartmentTextView;
        public TextView occupancyTextView;
        public TextView extTextView;
        public ImageView profileImageView;
        public TextView parkingTextView;
        private LinearLayout bottomLayout;
        private View dividerView;
        public ImageView callImageView;
        public TextView blockedTextView;
        public ImageView optionsImageView;

        public ResidentViewHolder(View itemView) {
            super(itemView);
            this.nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            this.apartmentTextView = (TextView) itemView.findViewById(R.id.apartmentNumberTextView);
            this.occupancyTextView = (TextView) itemView.findViewById(R.id.occupancyTextView);
            this.extTextView = (TextView) itemView.findViewById(R.id.interComNumberTextView);
            this.profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
            this.parkingTextView = (TextView) itemView.findViewById(R.id.parkingTextView);
            this.bottomLayout = (LinearLayout) itemView.findViewById(R.id.layoutBottom);
            this.dividerView = itemView.findViewById(R.id.dividerView);
            this.callImageView = (ImageView) itemView.findViewById(R.id.callImageView);
            this.blockedTextView = (TextView) itemView.findViewById(R.id.textViewBlocked);
            this.optionsImageView = (ImageView) itemView.findViewById(R.id.imageViewOptions);
        }
    }
}
