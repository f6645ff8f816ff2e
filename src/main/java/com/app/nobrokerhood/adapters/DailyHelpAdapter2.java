/*
 * Binds a list of DailyHelps to RecyclerView rows for MyDailyHelpActivity and picks one of three
 * layouts. When isInviteMode is set, every row uses the invite layout. Otherwise each item's own
 * view type chooses a staff card (0) or an "add new" tile (2). For a staff card, binding fills in
 * the name, rating, first attendance span, flats in the selected society and visitor health
 * fields. It also wires clicks that either hand work back to the activity (calls, notification
 * changes, removal, dialogs) or start other activities with the item as an extra. In invite mode,
 * rows are inflated but onBindViewHolder writes nothing to them.
 */
package com.app.nobrokerhood.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.DailyHelpPaymentActivity;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.MyDailyHelpActivity;
import com.app.nobrokerhood.activities.ProfileActivity;
import com.app.nobrokerhood.activities.ServiceTransactionHistoryActivity;
import com.app.nobrokerhood.fragments.AttendanceDialog;
import com.app.nobrokerhood.models.Apartment;
import com.app.nobrokerhood.models.Attendance;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.HelpApartmentModel;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.DropDownView;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StatusColorProvider;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DailyHelpAdapter2 extends RecyclerView.Adapter<DailyHelpAdapter2.DailyHelpViewHolder> {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same entries;
     * setDailyHelps swaps the reference.
     */
    private List<DailyHelps> dailyHelps;
    /**
     * Serves both as the Android context and as the receiver of row actions: makeCall,
     * updateNotification, removeDailyHelp, showAddNewHelpDialog and its fragment manager for the
     * attendance dialog.
     */
    private MyDailyHelpActivity activity;

    /**
     * Fixed at construction; it decides both which layout is inflated and whether onBindViewHolder
     * binds anything at all.
     */
    private boolean isInviteMode=false;

    public DailyHelpAdapter2(List<DailyHelps> dailyHelps, MyDailyHelpActivity activity, boolean isInviteMode) {
        this.dailyHelps = dailyHelps;
        this.activity = activity;
        this.isInviteMode=isInviteMode;
    }

    @Override
    public int getItemCount() {
        return dailyHelps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In invite mode the base implementation returns 0 for every position, and
        // onCreateViewHolder ignores the type anyway; otherwise the item's own view type drives
        // layout choice.
        if (isInviteMode)
            return super.getItemViewType(position);
        else
            return dailyHelps.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull DailyHelpAdapter2.DailyHelpViewHolder holder, int position) {

        // Logged through Logger.error on every bind, not only on failures.
        Logger.error("DailyHelpAdapter","onBindViewHolder position "+position);
        // Invite-mode rows are left exactly as inflated or recycled; no field is set for them.
        if (!isInviteMode) {
            DailyHelps dailyHelp = dailyHelps.get(position);
            // A null entry returns early, so a recycled holder keeps whatever the previous item
            // bound into it.
            if (dailyHelp == null) {
                return;
            }

            // Only types 0 and 2 are bound; any other view type gets a list_item row with nothing
            // written to it.
            if (dailyHelp.getViewType() == 0) {

                // Reset first so a recycled row does not keep the "inside" marker; only the
                // still-inside branch below turns it back on.
                if (holder.greenImage != null)
                    holder.greenImage.setVisibility(View.GONE);

                holder.nameText.setText(dailyHelp.getPerson() != null ? dailyHelp.getPerson().getName() : "");
                // A missing rating shows zero stars and "(0)"; otherwise the average fills the bar
                // and the total goes in brackets, e.g. avg 4.5 and tot 12 show 4.5 stars and
                // "(12)".
                if (dailyHelp.getRating() != null) {
                    holder.ratingBar.setRating((float) dailyHelp.getRating().getAvg());
                    holder.totalRatingText.setText("(" + dailyHelp.getRating().getTot() + ")");
                } else {
                    holder.ratingBar.setRating(0f);
                    holder.totalRatingText.setText("(0)");
                }
                // Set only when the first attendance shows an open visit; it later decides whether
                // the gate pass action is enabled.
                boolean insideOrNot = false;

                // Only the first attendance entry is shown. A null or empty list gives "Has not
                // come yet".
                if (dailyHelp.getAttendances() == null || dailyHelp.getAttendances().size() == 0) {
                    holder.timeText.setText("Has not come yet");
                } else if (dailyHelp.getAttendances() != null) {
                    if (dailyHelp.getAttendances().size() > 0) {
                        // An entry with an in time but an out time of 0 counts as still inside,
                        // e.g. an in time of 9:05 in the morning gives "09:05AM - Still Inside"
                        // ("hh:mma" is a 12-hour clock with an AM/PM marker).
                        if (dailyHelp.getAttendances().get(0).getInTime() != 0 && dailyHelp.getAttendances().get(0).getOutTime() == 0) {
                            String text = new SimpleDateFormat("hh:mma").format(dailyHelp.getAttendances().get(0).getInTime()) + " - Still Inside";
                            holder.timeText.setText(text);
                            holder.greenImage.setVisibility(View.VISIBLE);
                            insideOrNot = true;
                        } else {
                            // A closed visit shows both times, e.g. "09:05AM - 11:40AM".
                            String text = new SimpleDateFormat("hh:mma").format(dailyHelp.getAttendances().get(0).getInTime()) + " - " +
                                    new SimpleDateFormat("hh:mma").format(dailyHelp.getAttendances().get(0).getOutTime());
                            holder.timeText.setText(text);
                        }
                    }
                }

                if (dailyHelp.getAttendances() != null && dailyHelp.getAttendances().size() > 1) {
                    holder.moreTimeText.setVisibility(View.VISIBLE);
                    // Counts the entries beyond the one already shown, e.g. 4 attendances give "+
                    // 3 more".
                    int remainingSize = (dailyHelp.getAttendances().size()) - 1;
                    holder.moreTimeText.setText("+ " + remainingSize + " more");
                    holder.moreTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dailyHelp != null && dailyHelp.getAttendances() != null && dailyHelp.getAttendances().size() > 0) {
                                // Builds today's label as day, month name and year.
                                // Date.getMonth() is zero-based, so it indexes MONTH_NAMES
                                // directly, and getYear() counts from 1900, hence the addition.
                                Date now = new Date();
                                int mDate = now.getDate();
                                int mYear = now.getYear() + 1900;
                                String currDate = mDate + " " + ApiUrls.MONTH_NAMES[now.getMonth()] + " " + mYear;
                                AttendanceDialog attendanceDialog = new AttendanceDialog();
                                Bundle args = new Bundle();
                                args.putString("date", currDate);
                                // The cast requires getAttendances() to return an ArrayList whose
                                // elements are Parcelable, since the dialog reads the whole list
                                // from its arguments.
                                args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) dailyHelp.getAttendances());
                                attendanceDialog.setArguments(args);
                                attendanceDialog.show(activity.getSupportFragmentManager(), "AttendanceDialogFragment");
                            }
                        }
                    });
                } else {
                    holder.moreTimeText.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row from opening the previous item's
                    // attendance dialog.
                    holder.moreTimeText.setOnClickListener(null);
                }

                // When nobody is inside, the gate pass action is greyed and its listener removed.
                // When someone is inside, it turns green and opens GatePassActivity.
                if (insideOrNot == false) {
                    holder.gatePassLayout.setOnClickListener(null);
                    holder.gatePassText.setTextColor(activity.getResources().getColor(R.color.grey));
                    holder.gatePassIcon.setColorFilter(activity.getResources().getColor(R.color.grey));
                } else {
                    holder.gatePassText.setTextColor(activity.getResources().getColor(R.color.green));
                    holder.gatePassIcon.setColorFilter(activity.getResources().getColor(R.color.green));

                    holder.gatePassLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "DomesticStaff-notifyGatePass", new HashMap<>());
                            Intent intent = new Intent(activity.getApplicationContext(), GatePassActivity.class);
                            // The first gate pass is sent only when one exists; the whole item
                            // always goes as "bundleListModel".
                            if (dailyHelp.getGatePass() != null && dailyHelp.getGatePass().size() > 0)
                                intent.putExtra("bundleGatePass", (Parcelable) dailyHelp.getGatePass().get(0));
                            intent.putExtra("bundleListModel", dailyHelp);
                            activity.startActivity(intent);
                            AppUtils.getInstance().logAnalyticsEvent("GatePass", "IssueGatePass-help", new HashMap<>());
                        }
                    });

                }

                // The header opens the profile screen for this item with bundleInviteHelp false,
                // i.e. as an existing help rather than an invite.
                holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
                        intent.putExtra("bundleInviteHelp", false);
                        intent.putExtra("bundleListModel", dailyHelp);
                        activity.startActivity(intent);
                    }
                });
                // With a photo, Glide loads it circle-cropped, falls back to the placeholder on
                // error, and a tap shows the photo zoomed.
                if (dailyHelp.getPerson() != null && dailyHelp.getPerson().getPhoto() != null) {
                    Glide.with(activity).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions().error(R.drawable.ic_services_profile_placeholder))
                            .load(dailyHelp.getPerson().getPhoto())
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(holder.profileImage);
                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().showZoomImage(activity, dailyHelp.getPerson().getPhoto());
                        }
                    });
                } else {
                    // Without a photo the placeholder drawable is loaded instead.
                    Glide.with(activity).setDefaultRequestOptions(AppUtils.getInstance().getPlaceholderOptions())
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                            .into(holder.profileImage);
                    // The no-op listener replaces any zoom listener left on a recycled holder.
                    holder.profileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                }

                // Views absent from the inflated layout come back null from findViewById, hence
                // these guards; with no person or phone, a tap only shows a toast.
                if (holder.callLayout != null) {
                    holder.callLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "CallHelp", new HashMap<>());
                            if (dailyHelp.getPerson() != null && dailyHelp.getPerson().getPhone() != null)
                                activity.makeCall(dailyHelp.getPerson().getPhone());
                            else
                                AppUtils.getInstance().showToast("Number is not assigned", activity);
                        }
                    });
                }

                // The stored string defaults to "true". Boolean.valueOf returns true only for
                // "true" in any letter case, and that result is also the fallback passed to
                // isFeatureEnabled. Pay Now shows only when both are true.
                Boolean payFeature = Boolean.valueOf(PreferenceStore.getInstance().getString(activity, "enablePayNowForServices", "true"));
                boolean enabledPayment = AppUtils.getInstance().isFeatureEnabled("DAILY_HELP_PAY", payFeature);

                if (holder.payNowLayout != null) {
                    if (payFeature && enabledPayment) {
                        holder.payNowLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.payNowLayout.setVisibility(View.GONE);
                    }

                    // The listener is attached even while the layout is hidden; it can only be
                    // tapped once visible.
                    holder.payNowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startPayment(dailyHelp
                                    .getId(), dailyHelp.getPerson().getName());
                        }
                    });
                }

                // The background must be a GradientDrawable for the role color to be set; a
                // missing type is passed on as null.
                if (holder.typeText != null) {
                    ((GradientDrawable) holder.typeText.getBackground()).setColor(AppUtils.getRoleColor(dailyHelp.getAttributes() == null ? null : dailyHelp.getAttributes().getType(), activity));
                    // The type is upper-cased, mapped to a display name and upper-cased again; a
                    // missing item, attributes or type gives an empty string.
                    holder.typeText.setText(AppUtils.getInstance().resolveDisplayName((dailyHelp == null || dailyHelp.getAttributes() == null || dailyHelp.getAttributes().getType() == null) ? "" : dailyHelp.getAttributes().getType().toUpperCase()).toUpperCase());
                }
                if (holder.muteImage != null) {
                    // Mute sets the level to "loading" before asking the activity to update, so a
                    // rebind shows neither icon while the request is pending.
                    holder.muteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "MuteNotification", new HashMap<>());
                            dailyHelp.getAttributes().setNotificationLevel("loading");
                            activity.updateNotification(dailyHelp, true);
                        }
                    });
                }
                if (holder.unmuteImage != null) {
                    // The unmute icon first asks for confirmation; only Yes marks the level
                    // "loading" and calls updateNotification with false, while Cancel just
                    // dismisses.
                    holder.unmuteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "UnmuteNotification", new HashMap<>());
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                            builder.setMessage("Do you really want to mute the notification ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dailyHelp.getAttributes().setNotificationLevel("loading");
                                    activity.updateNotification(dailyHelp, false);
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            androidx.appcompat.app.AlertDialog alert = builder.create();
                            alert.show();

                        }
                    });
                }
                // Level to icon mapping: no attributes, null, empty or "NONE" shows mute;
                // "APARTMENT" shows unmute; "loading" hides both. Any other value leaves the
                // visibility the holder already had.
                if (dailyHelp.getAttributes() == null || dailyHelp.getAttributes().getNotificationLevel() == null || dailyHelp.getAttributes().getNotificationLevel().equalsIgnoreCase("") || dailyHelp.getAttributes().getNotificationLevel().equalsIgnoreCase("NONE")) {
                    holder.unmuteImage.setVisibility(View.GONE);
                    holder.muteImage.setVisibility(View.VISIBLE);
                } else if (dailyHelp.getAttributes().getNotificationLevel().equalsIgnoreCase("APARTMENT")) {
                    holder.unmuteImage.setVisibility(View.VISIBLE);
                    holder.muteImage.setVisibility(View.GONE);
                } else if (dailyHelp.getAttributes().getNotificationLevel().equalsIgnoreCase("loading")) {
                    holder.unmuteImage.setVisibility(View.GONE);
                    holder.muteImage.setVisibility(View.GONE);
                }
                if (holder.overflowImage != null) {
                    holder.overflowImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu has two items, identified later by title, so the titles
                            // added here must match the comparisons in the click listener.
                            androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(activity, v);
                            popup.getMenu().add("Remove from flat");
                            popup.getMenu().add(activity.getString(R.string.view_all_transaction));

                            popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Removal is delegated to the activity; the transaction entry
                                    // opens the history screen with the same extras that Pay Now
                                    // uses.
                                    if (item.getTitle().equals("Remove from flat")) {
                                        AppUtils.getInstance().logAnalyticsEvent("DomesticStaff", "RemoveHelp", new HashMap<>());
                                        if (item.getTitle().toString().equalsIgnoreCase("Remove from flat"))
                                            activity.removeDailyHelp(dailyHelp);
                                    } else if (item.getTitle().equals(activity.getString(R.string.view_all_transaction))) {
                                        Intent intent = new Intent(activity, ServiceTransactionHistoryActivity.class);
                                        intent.putExtra("service_id", dailyHelp.getId());
                                        intent.putExtra("person_name", dailyHelp.getPerson().getName());
                                        activity.startActivity(intent);
                                    }
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }

                // Only the flats in the currently selected society are shown; this is null when no
                // society group matches.
                List<Apartment> allAptList = getApartmentsForSociety(dailyHelp.getApartments());

                if (holder.flatCountText != null) {
                    int size = 0;
                    if (allAptList != null) {
                        size = allAptList.size();
                    }
                    // The count is 0 when there is no match. 0 or 1 takes the singular, e.g. "0
                    // Flat" and "1 Flat", while 3 gives "3 Flats".
                    if (size <= 1) {
                        holder.flatCountText.setText(size + " Flat");
                    } else {
                        holder.flatCountText.setText(size + " Flats");
                    }
                }
                // The list is filled only inside the apartmentText branch, so without that view
                // the drop-down receives an empty list.
                List<String> aptNameList = new ArrayList<>();

                String aptName = null;
                if (holder.apartmentText != null) {
                    if (allAptList != null) {
                        // Names are joined with ", ", e.g. flats A-101 and B-202 give "A-101,
                        // B-202"; no names gives "--".
                        for (Apartment item : allAptList) {
                            aptNameList.add(item.getName());
                            if (aptName != null && aptName.length() > 0) {
                                aptName = aptName + ", " + item.getName();
                            } else {
                                aptName = item.getName();
                            }
                        }
                    }
                    if (aptName != null && aptName.length() > 0) {
                        holder.apartmentText.setText(aptName);
                    } else {
                        holder.apartmentText.setText("--");
                    }
                }
                // Gets the same names as the joined text, with "Flat" and "No Apartment" as its
                // labels.
                holder.apartmentDropDown.bindApartments(aptNameList, "Flat", "No Apartment");
                // Availability is always hidden on staff cards.
                holder.availabilityLayout.setVisibility(View.GONE);

                // The health block appears when any one of mask, temperature or health value is
                // present, and is hidden otherwise.
                if (dailyHelp.getVisitorWearMask() != null || !TextUtils.isEmpty(dailyHelp.getVisitorTemperature()) ||
                        !TextUtils.isEmpty(dailyHelp.getVisitorHealthValue())) {
                    holder.visitorStatusLayout.setVisibility(View.VISIBLE);
                    // An empty temperature or "NA" prints "NA" after the unit label; other values
                    // print as given.
                    if (!TextUtils.isEmpty(dailyHelp.getVisitorTemperature()) && !"NA".equalsIgnoreCase(dailyHelp.getVisitorTemperature())) {
                        holder.tempLayout.setVisibility(View.VISIBLE);
                        holder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), dailyHelp.getVisitorTemperature()));
                    } else {
                        holder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), "NA"));
                    }

                    // true shows a green check, false a red cross; a null mask value prints ": NA"
                    // and hides the icon.
                    if (dailyHelp.getVisitorWearMask() != null) {

                        holder.maskLayout.setVisibility(View.VISIBLE);
                        holder.maskStatusImage.setVisibility(View.VISIBLE);

                        holder.maskText.setText(String.format(":"));
                        if (dailyHelp.getVisitorWearMask()) {
                            holder.maskStatusImage.setImageResource(R.drawable.ic_check_circle_grey);
                            holder.maskStatusImage.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green), PorterDuff.Mode.SRC_IN);
                        } else {
                            holder.maskStatusImage.setImageResource(R.drawable.ic_close_chat);
                            holder.maskStatusImage.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.red), PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        holder.maskText.setText(String.format(": NA"));
                        holder.maskStatusImage.setVisibility(View.GONE);
                    }

                    // A non-empty health value is turned into a color and message by
                    // StatusColorProvider; an empty one hides that section.
                    String saStatus = dailyHelp.getVisitorHealthValue();
                    if (TextUtils.isEmpty(saStatus)) {
                        holder.saStatusLayout.setVisibility(View.GONE);
                    } else {
                        holder.saStatusLayout.setVisibility(View.VISIBLE);
                        StatusColorProvider.SaStatus saStatus1 = new StatusColorProvider(holder.itemView.getContext()).getStatusColor(saStatus);
                        holder.saStatusIcon.setColorFilter(saStatus1.getMainColor());
                        holder.saStatusText.setText(saStatus1.getMessage());
                    }

                } else {
                    holder.visitorStatusLayout.setVisibility(View.GONE);
                }
            }
            // View type 2 is the "add new" tile
            else if (dailyHelp.getViewType() == 2) {
                // On the add tile the whole row is clickable and asks the activity to show its
                // add-help dialog.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showAddNewHelpDialog();
                    }
                });
                holder.addImage.setVisibility(View.VISIBLE);

            }
        }

    }

    @NonNull
    @Override
    public DailyHelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // In invite mode every row is invite_help_item; otherwise type 2 gets add_new_item and
        // every other type gets list_item.
        View v = null;
        if (isInviteMode) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_help_item, parent, false);
        } else if (viewType != 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_item, parent, false);
        }
        // One holder class serves all three layouts; ids missing from a layout leave the matching
        // fields null.
        return new DailyHelpViewHolder(v);
    }

    /**
     * Returns the apartments of the first group whose society name equals the selected society's
     * name, ignoring case. It returns null for a null or empty list, or when no group matches.
     */
    private List<Apartment> getApartmentsForSociety(List<HelpApartmentModel> apartments) {
        if (apartments != null && apartments.size() > 0) {
            for (HelpApartmentModel apt : apartments) {
                if (apt.getSociety().toLowerCase().equalsIgnoreCase(AppUtils.getInstance().getSelectedSocietyName(activity))) {
                    return apt.getApartments();
                }

            }
        }
        return null;
    }

    /**
     * Takes a raw List and only replaces the reference; no change notification is sent from here.
     */
    public void setDailyHelps(List dailyHelps) {
        this.dailyHelps = dailyHelps;
    }


    /**
     * Holds every view any of the three layouts might contain, looked up once per holder so
     * binding doesn't search the tree again.
     */
    public class DailyHelpViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, timeText, typeText, totalRatingText, flatCountText, gatePassText, apartmentText, moreTimeText;
        public RatingBar ratingBar;
        public LinearLayout gatePassLayout, callLayout, payNowLayout, availabilityLayout, visitorStatusLayout;
        public RelativeLayout headerLayout, tempLayout, maskLayout;
        public ImageView gatePassIcon, profileImage, addImage, muteImage, unmuteImage,
                overflowImage, greenImage, maskStatusImage;
        public TextView maskText, tempText;
        private DropDownView apartmentDropDown;
        private LinearLayout saStatusLayout;
        private ImageView saStatusIcon;
        private TextView saStatusText;

        public DailyHelpViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameTextView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutHead);
            gatePassLayout = (LinearLayout) itemView.findViewById(R.id.llGatePass);
            profileImage = (ImageView) itemView.findViewById(R.id.profileImageView);
            addImage = (ImageView) itemView.findViewById(R.id.add_image_view);
            callLayout = (LinearLayout) itemView.findViewById(R.id.llCall);
            payNowLayout = (LinearLayout) itemView.findViewById(R.id.llpayNow);
            typeText = (TextView) itemView.findViewById(R.id.typeTextView);
            TextView avgRatingText = (TextView) itemView.findViewById(R.id.textViewAvgRating);
            totalRatingText = (TextView) itemView.findViewById(R.id.textViewTotalRating);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            muteImage = (ImageView) itemView.findViewById(R.id.muteImageView);
            unmuteImage = (ImageView) itemView.findViewById(R.id.unmuteImageView);
            overflowImage = (ImageView) itemView.findViewById(R.id.overflowImageView);
            flatCountText = (TextView) itemView.findViewById(R.id.flatCountTextView);
            gatePassText = (TextView) itemView.findViewById(R.id.textViewGatePass);
            gatePassIcon = (ImageView) itemView.findViewById(R.id.gatePassImageView);
            availabilityLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutAvailability);
            greenImage = (ImageView) itemView.findViewById(R.id.greenImageView);
            timeText = itemView.findViewById(R.id.timeTextView);
            moreTimeText = itemView.findViewById(R.id.moreTimeTextView);
            apartmentText = itemView.findViewById(R.id.apartmentTextView);
            apartmentDropDown = itemView.findViewById(R.id.dropDownView);
            maskStatusImage = itemView.findViewById(R.id.imageViewMaskStatus);
            tempText = itemView.findViewById(R.id.textViewTemp);
            visitorStatusLayout = itemView.findViewById(R.id.visitorStatus);
            maskLayout = itemView.findViewById(R.id.relativeLayoutMask);
            tempLayout = itemView.findViewById(R.id.relativeLayoutTemp);
            maskText = itemView.findViewById(R.id.textViewMask);
            saStatusLayout = itemView.findViewById(R.id.sa_status_linear_layout);
            saStatusIcon = itemView.findViewById(R.id.sa_status_icon_image_view);
            saStatusText = itemView.findViewById(R.id.sa_status_text_view);

        }
    }

    /**
     * Logs the click and opens DailyHelpPaymentActivity with the service id and person name as
     * extras.
     */
    private void startPayment(String serviceId, String personName) {
        AppUtils.getInstance().logAnalyticsEvent("Click", "Pay now clicked", new HashMap<>());
        Intent intent = new Intent(activity, DailyHelpPaymentActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("person_name", personName);
        activity.startActivity(intent);
        AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
    }
}
