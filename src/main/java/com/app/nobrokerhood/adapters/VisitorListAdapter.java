/*
 * Drives a RecyclerView of visitor records in one of four modes fixed at construction: upcoming
 * (0), checked out (1), currently inside (2) or rejected (3). Every row uses the mode's layout and
 * holder, whatever the item is, and onBindViewHolder sends each Visitor to that mode's bind
 * method. The bind methods fill in the name, type badge, photo or company logo, vehicle, times,
 * approval and health status, then wire the row buttons. Buttons open screens through the host
 * fragment's activity, or POST to the visit update endpoint through markIncorrectEntry or
 * cancelInvite; on success these reload the activity's visitor list. The visitor list is kept by
 * reference, and the popupMenu field is shared by all rows.
 */
package com.app.nobrokerhood.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.GatePassActivity;
import com.app.nobrokerhood.activities.NotifyGateOptionActivity;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.activities.SharePasscodeActivity;
import com.app.nobrokerhood.activities.VisitorsActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.fragments.BaseFragment;
import com.app.nobrokerhood.fragments.CurrentVisitorsFragment;
import com.app.nobrokerhood.fragments.InviteGuestFragment;
import com.app.nobrokerhood.fragments.ServiceFeedbackDialog;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.callbacks.TextChangeListener;
import com.app.nobrokerhood.callbacks.TextInputListener;
import com.app.nobrokerhood.models.Attributes;
import com.app.nobrokerhood.models.Contact;
import com.app.nobrokerhood.models.DailyHelps;
import com.app.nobrokerhood.models.GatePass;
import com.app.nobrokerhood.models.NotifyGateRemoteConfig;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.Visitor;
import com.app.nobrokerhood.utilities.ApiRequest;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.StatusColorProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose row type comes from the constructor's mode, not from the items, so one instance
 * never mixes row kinds. A holder is therefore only ever rebound in the mode it was created for.
 */
public class VisitorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host fragment, used for dialogs, Glide lifecycles and activity lookups. The casts in the
     * click handlers need its activity to be a VisitorsActivity and a ScreenshotFeedbackActivity.
     * The fragment itself must be a CurrentVisitorsFragment for current rows, a TextChangeListener
     * for past rows and a TextInputListener for upcoming rows.
     */
    BaseFragment fragment;
    /**
     * Raw list whose elements are cast to Visitor at bind time. The initial empty list is replaced
     * by the constructor's argument, so additions and clears also change the caller's list.
     */
    private List visitors = new ArrayList<>();
    /**
     * Row mode used by every row: 0 upcoming, 1 checked out, 2 currently inside, 3 rejected.
     */
    private int viewType;
    /**
     * The most recently created overflow menu from any row, replaced on each overflow tap so that
     * getPopupMenu can reach the one on screen.
     */
    PopupMenu popupMenu;


    /**
     * Keeps the given list itself rather than a copy. A null list makes getItemCount throw on the
     * first layout pass.
     */
    public VisitorListAdapter(BaseFragment fragment, List visitors, int viewType) {
        this.fragment = fragment;
        this.visitors = visitors;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        // Row count is simply the list size; there are no header or footer rows.
        return visitors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position and returns the adapter mode for every row. Any mode outside 0 to 3
        // yields -1, which matches no case in onCreateViewHolder, so that method returns null.
        if (viewType == 2) {
            return 2;    // CURRENT VISITOR
        } else if (viewType == 0) {
            return 0;            // UPCOMING
        } else if (viewType == 1) {
            return 1; // OUT VISITOR
        } else if (viewType == 3) {
            return 3; // REJECTED VISITOR
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The whole bind runs inside a try so that a bad item, such as a null visitor type or a
        // non-Visitor element, is logged instead of crashing the list. The row then keeps whatever
        // the recycled views last showed.
        try {
            // Switches on the holder's own type, which always equals the adapter mode, so each
            // cast below matches the holder built in onCreateViewHolder.
            switch (viewHolder.getItemViewType()) {
                case 0:
                    UpcomingVisitorViewHolder upcomingVisitorViewHolder = (UpcomingVisitorViewHolder) viewHolder;
                    // The upcoming row is bound before its overflow listener is set, so if binding
                    // throws, the overflow button of this row gets no new listener. The other
                    // modes set their listeners first.
                    bindUpcomingVisitor(upcomingVisitorViewHolder, (Visitor) visitors.get(position));
                    // The listener captures the position from bind time. It stays correct because
                    // addVisitors and clearVisitors rebind every row through notifyDataSetChanged.
                    upcomingVisitorViewHolder.overflowButton.setOnClickListener(v -> {
                        // A new menu is built on each tap and saved in the shared field, replacing
                        // the previous row's menu reference.
                        popupMenu = new PopupMenu(upcomingVisitorViewHolder.context, upcomingVisitorViewHolder.overflowButton);
                        popupMenu.getMenu().add("Incorrect CheckIn");
                        popupMenu.setOnMenuItemClickListener(item -> {
                            Visitor visitor = (Visitor) (visitors.get(position));
                            // Upcoming rows post the incorrect check-in immediately, with no
                            // confirmation dialog. The other modes go through confirmWrongEntry
                            // first.
                            markIncorrectEntry(visitor.getId(), upcomingVisitorViewHolder.context);
                            return true;
                        });
                        popupMenu.show();
                    });
                    break;
                case 1:// OUT VISITOR
                    PastVisitorViewHolder pastVisitorViewHolder = (PastVisitorViewHolder) viewHolder;
                    // Checked-out rows offer a single "Wrong Entry" item that opens the
                    // confirmation dialog for the visitor at this position.
                    pastVisitorViewHolder.overflowButton.setOnClickListener(v -> {
                        popupMenu = new PopupMenu(pastVisitorViewHolder.context, pastVisitorViewHolder.overflowButton);
                        popupMenu.getMenu().add("Wrong Entry");
                        popupMenu.setOnMenuItemClickListener(item -> {
                            confirmWrongEntry((Visitor) (visitors.get(position)));
                            return true;
                        });
                        popupMenu.show();
                    });
                    // Mode 1 is passed so that bindPastVisitor applies the collected or approved
                    // labels instead of the denial layout.
                    bindPastVisitor(pastVisitorViewHolder, (Visitor) visitors.get(position), 1);
                    break;
                case 2:
                    CurrentVisitorViewHolder currentVisitorViewHolder = (CurrentVisitorViewHolder) viewHolder;

                    // Current rows reach the same confirmation from two places, the dedicated
                    // report button and the overflow item. Only the button logs an analytics
                    // event.
                    currentVisitorViewHolder.wrongEntryButton.setOnClickListener(v -> {
                        confirmWrongEntry((Visitor) (visitors.get(position)));
                        AppUtils.getInstance().logAnalyticsEvent("Visitors", "WrongEntry-currentVisitor", new HashMap<>());
                    });
                    currentVisitorViewHolder.overflowButton.setOnClickListener(v -> {
                        popupMenu = new PopupMenu(currentVisitorViewHolder.context, currentVisitorViewHolder.overflowButton);
                        // This mode reads its menu label from a string resource, whereas modes 1
                        // and 3 use a literal label.
                        popupMenu.getMenu().add(currentVisitorViewHolder.context.getResources().getString(R.string.wrong_entry));
                        popupMenu.setOnMenuItemClickListener(item -> {
                            confirmWrongEntry((Visitor) (visitors.get(position)));
                            return true;
                        });
                        popupMenu.show();
                    });
                    bindCurrentVisitor(currentVisitorViewHolder, (Visitor) visitors.get(position));
                    break;
                case 3:// REJECTED VISITOR
                    // Rejected rows reuse the past-visitor holder and layout. The difference comes
                    // from bindPastVisitor receiving mode 3.
                    PastVisitorViewHolder rejectedVisitorViewHolder = (PastVisitorViewHolder) viewHolder;
                    rejectedVisitorViewHolder.overflowButton.setOnClickListener(v -> {
                        popupMenu = new PopupMenu(rejectedVisitorViewHolder.context, rejectedVisitorViewHolder.overflowButton);
                        popupMenu.getMenu().add("Wrong Entry");
                        popupMenu.setOnMenuItemClickListener(item -> {
                            confirmWrongEntry((Visitor) (visitors.get(position)));
                            return true;
                        });
                        popupMenu.show();
                    });
                    // With mode 3, bindPastVisitor hides the overflow, invite and wrong-entry
                    // controls and switches the label to "Denied By".
                    bindPastVisitor(rejectedVisitorViewHolder, (Visitor) visitors.get(position), 3);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Exceptions are only logged, so a failed row stays visible with partial or stale
            // content.
            Logger.logException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Remains null for a view type outside 0 to 3, since no case assigns it.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Each mode inflates its own layout, attached to the parent only for layout params.
        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.upcoming_visitor_list_item_layout, viewGroup, false);
                viewHolder = new UpcomingVisitorViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.past_visitor_list_item_layout, viewGroup, false);
                viewHolder = new PastVisitorViewHolder(v2);
                break;
            case 2:
                View v3 = inflater.inflate(R.layout.visitor_in_visitor_list_item_layout, viewGroup, false);
                viewHolder = new CurrentVisitorViewHolder(v3);
                break;
            case 3:
                // Mode 3 inflates the same past-visitor layout as mode 1, so both share every view
                // id that bindPastVisitor touches.
                View v4 = inflater.inflate(R.layout.past_visitor_list_item_layout, viewGroup, false);
                viewHolder = new PastVisitorViewHolder(v4);
                break;

        }
        return viewHolder;
    }

    /**
     * Appends to the shared list and rebinds every row. A null argument throws from addAll before
     * any notification is sent.
     */
    public void addVisitors(List visitorsList) {
        visitors.addAll(visitorsList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, which also empties the list the caller passed to the constructor,
     * then rebinds so that the RecyclerView shows no rows.
     */
    public void clearVisitors() {
        visitors.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null until the first overflow tap. After that it returns the last menu built, which
     * may already be dismissed.
     */
    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * View cache for checked-out and rejected rows. It looks each child up once per holder, so
     * binding never searches the view tree again.
     */
    public class PastVisitorViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view's context, used for Glide requests, resources, toasts and PopupMenu
         * anchors.
         */
        Context context;
        ImageView photo;
        TextView timeText;
        TextView dateText;
        TextView nameText;
        TextView approvedByText;
        ImageView overflowButton;
        TextView typeText;
        RelativeLayout timeLayout;
        RelativeLayout dateLayout;
        LinearLayout inviteButton;
        LinearLayout callButton;
        LinearLayout wrongEntryButton;
        TextView inviteText;
        LinearLayout vehicleLayout;
        TextView vehicleNoText;
        ImageView clockIcon;
        ImageView profileBadge;
        TextView approveByLabel;
        View wrongEntryView;
        View callView;
        ImageView vehicleImage;
        ImageView approvalIcon;
        ImageView collectedStamp;
        ImageView maskIcon;
        TextView tempText;
        LinearLayout statusLayout;
        RelativeLayout maskLayout;
        RelativeLayout tempLayout;
        TextView maskText;
        LinearLayout healthLayout;
        ImageView healthIcon;
        TextView healthText;

        /**
         * Finds every child by id in the past-visitor layout. An id missing from that layout
         * leaves its field null, and the first bind that uses it throws inside onBindViewHolder's
         * try.
         */
        public PastVisitorViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            photo = itemView.findViewById(R.id.imageViewForProfilePic);
            overflowButton = itemView.findViewById(R.id.overflow_image_button);
            timeText = itemView.findViewById(R.id.textViewTop);
            dateText = itemView.findViewById(R.id.textViewDateCenter);
            nameText = itemView.findViewById(R.id.textViewMiddle);
            approvedByText = itemView.findViewById(R.id.textViewApproved);
            typeText = itemView.findViewById(R.id.textViewBottom);
            timeLayout = itemView.findViewById(R.id.relativeLayoutTime);
            dateLayout = itemView.findViewById(R.id.relativeLayoutDate);
            inviteButton = itemView.findViewById(R.id.buttonInvite);
            callButton = itemView.findViewById(R.id.buttonCall);
            wrongEntryButton = itemView.findViewById(R.id.buttonWrongEntry);
            inviteText = itemView.findViewById(R.id.buttonInviteTextView);
            vehicleLayout = itemView.findViewById(R.id.layoutVehicle);
            vehicleNoText = itemView.findViewById(R.id.textViewVehicleNo);
            clockIcon = itemView.findViewById(R.id.imageViewClock);
            profileBadge = itemView.findViewById(R.id.imageViewForProfileIcon);
            approveByLabel = itemView.findViewById(R.id.textViewApproveBy);
            // Divider views are kept separately so that mode 3 can hide them together with the
            // buttons they separate.
            wrongEntryView = itemView.findViewById(R.id.wrongEntryView);
            callView = itemView.findViewById(R.id.callView);
            vehicleImage = itemView.findViewById(R.id.vehicleTypeImageView);
            approvalIcon = itemView.findViewById(R.id.approvalImageView);
            collectedStamp = itemView.findViewById(R.id.imageCollectedStamp);
            maskIcon = itemView.findViewById(R.id.imageViewMaskStatus);
            tempText = itemView.findViewById(R.id.textViewTemp);
            statusLayout = itemView.findViewById(R.id.visitorStatus);
            maskLayout = itemView.findViewById(R.id.relativeLayoutMask);
            tempLayout = itemView.findViewById(R.id.relativeLayoutTemp);
            maskText = itemView.findViewById(R.id.textViewMask);
            // The health status trio is shown or hidden as a group by the status block at the end
            // of bindPastVisitor.
            healthLayout = itemView.findViewById(R.id.sa_status_linear_layout);
            healthIcon = itemView.findViewById(R.id.sa_status_icon_image_view);
            healthText = itemView.findViewById(R.id.sa_status_text_view);

        }
    }

    /**
     * View cache for upcoming rows. It adds passcode sharing, two reschedule buttons and a
     * collect-at-gate label.
     */
    public class UpcomingVisitorViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ImageView photo;
        ImageView overflowButton;
        TextView nameText;
        TextView statusText;
        TextView timeText;
        TextView dateText;
        ImageView whatsappButton;
        RelativeLayout visitLayout;
        LinearLayout callButton;
        ImageView vehicleImage;
        LinearLayout vehicleLayout;
        TextView vehicleNoText;
        LinearLayout shareButton;
        LinearLayout deliveryRescheduleButton;
        LinearLayout cabRescheduleButton;
        ImageView iconView;
        TextView collectText;

        /**
         * Finds the upcoming layout's children once per holder. Unlike the other holders, it reads
         * the vehicle icon from a separate image id.
         */
        public UpcomingVisitorViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            photo = itemView.findViewById(R.id.imageViewForProfilePic);
            overflowButton = itemView.findViewById(R.id.overflow_image_button);
            whatsappButton = itemView.findViewById(R.id.imageViewForWhatsapp);
            nameText = itemView.findViewById(R.id.textViewMiddle);
            timeText = itemView.findViewById(R.id.textViewTop);
            dateText = itemView.findViewById(R.id.textViewDateCenter);
            statusText = itemView.findViewById(R.id.textViewBottom);
            visitLayout = itemView.findViewById(R.id.relativeLayoutTime);
            callButton = itemView.findViewById(R.id.buttonCall);
            vehicleImage = itemView.findViewById(R.id.imageViewVehicle);
            vehicleLayout = itemView.findViewById(R.id.layoutVehicle);
            vehicleNoText = itemView.findViewById(R.id.textViewVehicleNo);
            shareButton = itemView.findViewById(R.id.buttonShare);
            // The two reschedule buttons are shown or hidden together by visitor type. Only the
            // delivery one opens the reschedule screen directly.
            deliveryRescheduleButton = itemView.findViewById(R.id.buttonRescheduleDelivery);
            cabRescheduleButton = itemView.findViewById(R.id.buttonRescheduleCab);
            iconView=itemView.findViewById(R.id.imageViewForProfileIcon);
            collectText =itemView.findViewById(R.id.textViewCollect);


        }
    }

    /**
     * View cache for visitors currently inside. It adds the gate pass button, the waiting banner
     * and the approver row.
     */
    public class CurrentVisitorViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout timeLayout;
        RelativeLayout dateLayout;
        LinearLayout vehicleLayout;
        TextView timeText;
        TextView dateText;
        TextView nameText;
        TextView typeText;
        ImageView overflowButton;
        LinearLayout gatePassButton;
        LinearLayout callButton;
        LinearLayout wrongEntryButton;
        ImageView photo;
        Context context;
        TextView approveByLabel;
        TextView approvedByText;
        TextView vehicleNoText;
        ImageView profileIcon;
        TextView waitingText;
        LinearLayout approvedByLayout;
        ImageView approvalIcon;
        ImageView vehicleImage;
        RelativeLayout waitingLayout;
        LinearLayout statusLayout;
        RelativeLayout maskLayout;
        RelativeLayout tempLayout;
        ImageView maskIcon;
        TextView maskText;
        TextView tempText;
        LinearLayout healthLayout;
        ImageView healthIcon;
        TextView healthText;

        /**
         * Finds the current-visitor layout's children once per holder, taking the context from the
         * item view.
         */
        public CurrentVisitorViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            photo = itemView.findViewById(R.id.imageViewForProfilePic);
            overflowButton = itemView.findViewById(R.id.overflow_image_button);
            nameText = itemView.findViewById(R.id.textViewMiddle);
            dateText = itemView.findViewById(R.id.textViewDateCenter);
            typeText = itemView.findViewById(R.id.textViewBottom);
            timeText = itemView.findViewById(R.id.textViewTop);
            timeLayout = itemView.findViewById(R.id.relativeLayoutTime);
            dateLayout = itemView.findViewById(R.id.relativeLayoutDate);
            gatePassButton = itemView.findViewById(R.id.buttonGatePass);
            callButton = itemView.findViewById(R.id.buttonCall);
            // The wrong-entry control in this layout is the report container, not a dedicated
            // wrong-entry id.
            wrongEntryButton = itemView.findViewById(R.id.reportLinearLayout);
            approveByLabel = itemView.findViewById(R.id.textViewApproveBy);
            approvedByText = itemView.findViewById(R.id.textViewApproved);
            vehicleNoText = itemView.findViewById(R.id.textViewVehicleNo);
            vehicleLayout = itemView.findViewById(R.id.layoutVehicle);
            profileIcon=itemView.findViewById(R.id.imageViewForProfileIcon);
            vehicleImage = itemView.findViewById(R.id.vehicleTypeImageView);
            // The waiting banner and its text are shown only when the visitor carries a UI
            // message, as set in bindCurrentVisitor.
            waitingLayout = itemView.findViewById(R.id.relativeLayoutUserWaiting);
            approvedByLayout = itemView.findViewById(R.id.approvedByRelativeLayout);
            waitingText=itemView.findViewById(R.id.textViewUserWaiting);
            approvalIcon=itemView.findViewById(R.id.approvalImageView);
            maskIcon = itemView.findViewById(R.id.imageViewMaskStatus);
            tempText = itemView.findViewById(R.id.textViewTemp);
            statusLayout = itemView.findViewById(R.id.visitorStatus);
            maskLayout = itemView.findViewById(R.id.relativeLayoutMask);
            tempLayout = itemView.findViewById(R.id.relativeLayoutTemp);
            maskText = itemView.findViewById(R.id.textViewMask);
            healthLayout = itemView.findViewById(R.id.sa_status_linear_layout);
            healthIcon = itemView.findViewById(R.id.sa_status_icon_image_view);
            healthText = itemView.findViewById(R.id.sa_status_text_view);

        }
    }

    /**
     * Picks the company list that matches the visitor type: cab companies for "CAB", delivery
     * companies for "DELIVERY", and an empty list for anything else. With the empty list, the logo
     * loops run zero times and fall through to the placeholder. A null visitor type throws here.
     */
    private List<NotifyGateRemoteConfig> getVisitorConfigs(Visitor visitor) {
        List<NotifyGateRemoteConfig> datalist = new ArrayList<>();
        if (visitor.getVisitorType().equals("CAB")) {
            datalist = AppUtils.getInstance().getCabCompanies();
        } else if (visitor.getVisitorType().equals("DELIVERY")) {
            datalist = AppUtils.getInstance().getDeliveryCompanies();
        }
        return datalist;
    }

    /**
     * Fills a current-visitor row. The order of steps matters: the name is set before the type
     * switch because guests get "+N" appended to the text already shown, and the type badge
     * background is replaced at the end, after any subtype colouring.
     */
    private void bindCurrentVisitor(CurrentVisitorViewHolder currentVisitorViewHolder, final Visitor visitor) {
        // Logs the full visitor through the error channel each time a current row is bound.
        Logger.error("current visitor :: ",visitor.toString());
        // Name fallback order: the visit's own name, then the linked person's name, then the
        // literal "NA".
        String visitorName = "";
        if (!TextUtils.isEmpty(visitor.getVisitorName())) {
            visitorName = visitor.getVisitorName();
        } else if (visitor.getVisitor() != null && !TextUtils.isEmpty(visitor.getVisitor().getName())) {
            visitorName = visitor.getVisitor().getName();
        } else {
            visitorName = "NA";
        }

        // A non-empty company goes in front of the name; for example, company C with name N shows
        // "C, N".
        if (visitor.getCompany() != null && visitor.getCompany().length() > 0) {
            visitorName = visitor.getCompany() + ", " + visitorName;
        }
        currentVisitorViewHolder.nameText.setText(visitorName);

        // A subtype overrides the raw type. Its display name is upper-cased and the existing
        // background is recoloured in place. The cast needs the layout's background to be a
        // GradientDrawable.
        if (!TextUtils.isEmpty(visitor.getVisitorSubType())) {
            String subtype = visitor.getVisitorSubType();
            String displayName = AppUtils.getInstance().resolveDisplayName(subtype).toUpperCase();
            currentVisitorViewHolder.typeText.setText(displayName);

            GradientDrawable drawable = (GradientDrawable) currentVisitorViewHolder.typeText.getBackground();
            int resolvedColor = AppUtils.getRoleColor(subtype, currentVisitorViewHolder.context);

            drawable.setColor(resolvedColor);
        } else if (!TextUtils.isEmpty(visitor.getVisitorType())) {
            currentVisitorViewHolder.typeText.setText(visitor.getVisitorType());
        }
        AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) fragment.getActivity(), currentVisitorViewHolder.photo, false);
        // Photo priority: profile picture, then the person's photo, then the company logo, then
        // the placeholder. When none applies and the company is null, this method leaves the photo
        // view untouched.
        if (visitor.getVisitorProfile() != null && !TextUtils.isEmpty(visitor.getVisitorProfile().getProfilePic())) {
            currentVisitorViewHolder.profileIcon.setVisibility(View.VISIBLE);
            Glide.with(currentVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                    .load(visitor.getVisitorProfile().getProfilePic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(currentVisitorViewHolder.photo);
            // Tapping a loaded photo opens it zoomed through the host activity, using the same URL
            // Glide loaded.
            currentVisitorViewHolder.photo.setOnClickListener(v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitorProfile().getProfilePic());
            });

        } else if (visitor.getVisitor() != null && visitor.getVisitor().getPhoto() != null && visitor.getVisitor().getPhoto().length() > 0) {
            currentVisitorViewHolder.profileIcon.setVisibility(View.VISIBLE);
            Glide.with(currentVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder)).load(visitor.getVisitor().getPhoto()).apply(RequestOptions.circleCropTransform())
                    .into(currentVisitorViewHolder.photo);
            Logger.error("visiotr-in", visitor.getVisitor().getPhoto());
            currentVisitorViewHolder.photo.setOnClickListener(v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitor().getPhoto());
            });
        } else if (visitor.getCompany() != null) {
            boolean flag = false;
            // Compares display names with the company ignoring case and does not stop at the first
            // match. Each match starts a Glide load, so the last matching entry's logo is the one
            // displayed.
            for (NotifyGateRemoteConfig data : getVisitorConfigs(visitor)) {
                if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {

                    Glide.with(currentVisitorViewHolder.context)
                            .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                            .apply(RequestOptions.circleCropTransform())
                            .into(currentVisitorViewHolder.photo);
                    // The small profile badge is hidden when the company logo itself fills the
                    // photo.
                    currentVisitorViewHolder.profileIcon.setVisibility(View.GONE);
                    flag = true;
                }
            }
            // When no configured company matches, the placeholder is loaded as the image itself
            // and the badge stays visible.
            if (!flag) {

                Glide.with(currentVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                        .load(R.drawable.ic_services_profile_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(currentVisitorViewHolder.photo);
                currentVisitorViewHolder.profileIcon.setVisibility(View.VISIBLE);

            }

        }
        // The vehicle icon is set only when a vehicle number exists. "FOUR_WHEELER" in any case
        // selects the car icon; every other type, including null, gets the two-wheeler icon.
        if (visitor.getVehicleNo() != null && visitor.getVehicleNo().length() > 0) {
            if (visitor.getVehicleType() != null && "FOUR_WHEELER".equalsIgnoreCase(visitor.getVehicleType())) {
                // 4 wheeler
                Glide.with(currentVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.four_wheller).error(R.drawable.four_wheller))
                        .load(R.drawable.four_wheller)
                        .into(currentVisitorViewHolder.vehicleImage);
            } else {
                Glide.with(currentVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.two_wheller).error(R.drawable.two_wheller))
                        .load(R.drawable.two_wheller)
                        .into(currentVisitorViewHolder.vehicleImage);
            }
        }

        // The approver row is made visible first, because a recycled holder may have hidden it on
        // an earlier bind.
        currentVisitorViewHolder.approvedByLayout.setVisibility(View.VISIBLE);
        // Security approvals show the trimmed approver name plus " (Security)", and pre-approvals
        // show the name as is. Both branches need a non-null approver and approval type. Any other
        // type shows the name, or hides the row and sets "--" when the approver or the name is
        // missing.
        if (visitor.getApprovalType().equalsIgnoreCase("Security")) {
            currentVisitorViewHolder.approveByLabel.setText("Approved By :" + " ");
            currentVisitorViewHolder.approvalIcon.setImageDrawable(currentVisitorViewHolder.context.getResources().getDrawable(R.drawable.tick_with_stroke));
            currentVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName().trim() + " (Security)");
        } else if (visitor.getApprovalType().equalsIgnoreCase("Pre_Approved")) {
            currentVisitorViewHolder.approveByLabel.setText("Pre-Approved By :" + " ");
            currentVisitorViewHolder.approvalIcon.setImageDrawable(currentVisitorViewHolder.context.getResources().getDrawable(R.drawable.tick_with_stroke));
            currentVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName());
        } else {
            currentVisitorViewHolder.approveByLabel.setText("Approved By :" + " ");
            currentVisitorViewHolder.approvalIcon.setImageDrawable(currentVisitorViewHolder.context.getResources().getDrawable(R.drawable.tick_with_stroke));
            if (visitor.getApprovedBy() != null && visitor.getApprovedBy().getName() != null) {
                currentVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName());
            } else {
                currentVisitorViewHolder.approvedByLayout.setVisibility(View.GONE);
                currentVisitorViewHolder.approvedByText.setText("--");
            }
        }

        // The vehicle number row follows the same non-empty test as the vehicle icon above.
        if (visitor.getVehicleNo() != null && visitor.getVehicleNo().length() > 0) {
            currentVisitorViewHolder.vehicleLayout.setVisibility(View.VISIBLE);
            currentVisitorViewHolder.vehicleNoText.setText(visitor.getVehicleNo());
        } else {
            currentVisitorViewHolder.vehicleLayout.setVisibility(View.GONE);
        }

        // An in time of 0 means no check-in was recorded, so both the date and time rows are
        // hidden. Otherwise the time row reads, for example, "09:05AM - Still in" and the date row
        // shows the day of entry.
        if (visitor.getInTime() == 0L) {
            currentVisitorViewHolder.dateLayout.setVisibility(View.GONE);
            currentVisitorViewHolder.timeLayout.setVisibility(View.GONE);
        } else {
            String inTime = formatTime(visitor.getInTime(), "hh:mma");
            currentVisitorViewHolder.timeText.setText(inTime + " - Still in");
            String dateOnly = formatTime(visitor.getInTime(), "dd MMM, yyyy");

            currentVisitorViewHolder.dateText.setText(dateOnly);
            currentVisitorViewHolder.dateLayout.setVisibility(View.VISIBLE);
            currentVisitorViewHolder.timeLayout.setVisibility(View.VISIBLE);

        }

        // A non-blank UI message shows the waiting banner. If neither in nor out time is set, the
        // visitor is still at the gate: the approver row and gate pass are hidden and the text is
        // red. Otherwise the text is green and the gate pass is offered. The gate pass visibility
        // is only changed inside this block.
        if (visitor.getMessageOnUi() != null && visitor.getMessageOnUi().trim().length() > 0) {
            currentVisitorViewHolder.waitingLayout.setVisibility(View.VISIBLE);
            currentVisitorViewHolder.waitingText.setText(visitor.getMessageOnUi());
            if (visitor.getInTime() == 0L && visitor.getOutTime() == 0L) {
                currentVisitorViewHolder.approvedByLayout.setVisibility(View.GONE);
                currentVisitorViewHolder.waitingText.setTextColor(currentVisitorViewHolder.context.getResources().getColor(R.color.red_text));
                currentVisitorViewHolder.gatePassButton.setVisibility(View.GONE);
            } else {
                currentVisitorViewHolder.waitingText.setTextColor(currentVisitorViewHolder.context.getResources().getColor(R.color.green_text));
                currentVisitorViewHolder.gatePassButton.setVisibility(View.VISIBLE);
            }
        } else {
            currentVisitorViewHolder.waitingLayout.setVisibility(View.GONE);
        }

        // The badge is cleared before the type switch, so only a CAB or DELIVERY logo ever shows
        // on it and other types leave it empty. Switching on a null type throws.
        currentVisitorViewHolder.profileIcon.setImageDrawable(null);
        switch (visitor.getVisitorType()) {
            case "CAB":
                if (visitor.getCompany() != null) {
                    AppUtils.getInstance().loadCourierLogoCropped(currentVisitorViewHolder.profileIcon, visitor.getCompany(), true);
                }
                break;
            case "GUEST":
                if (!TextUtils.isEmpty(visitor.getAccompanyingGuests())) {
                    // Guests with accompanying guests get the count appended to the name already
                    // set; for example, "N" with "2" becomes "N +2".
                    currentVisitorViewHolder.nameText.setText(currentVisitorViewHolder.nameText.getText() + " +" + visitor.getAccompanyingGuests());
                }
                break;
            case "DELIVERY":
                if (visitor.getCompany() != null) {
                    boolean flag = false;
                    // Delivery badges use the delivery company list with the fragment as Glide's
                    // lifecycle owner. The last matching entry wins, and the generic "others" icon
                    // is shown when none matches.
                    for (NotifyGateRemoteConfig data : AppUtils.getInstance().getDeliveryCompanies()) {
                        if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {
                            Glide.with(fragment)
                                    .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(currentVisitorViewHolder.profileIcon);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        Glide.with(fragment)
                                .load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform())
                                .into(currentVisitorViewHolder.profileIcon);
                    }
                }
                break;
        }
        // The final type badge is a new rounded drawable coloured by the subtype if present, else
        // by the type. It replaces the background recoloured earlier.
        GradientDrawable typeBadge = AppUtils.getInstance().createRoundedDrawable(currentVisitorViewHolder.context, R.color.color_cccccc);
        typeBadge.setColor(AppUtils.getRoleColor(
                        !TextUtils.isEmpty(visitor.getVisitorSubType())
                                ? visitor.getVisitorSubType()
                                : visitor.getVisitorType(), currentVisitorViewHolder.context)
                );
        currentVisitorViewHolder.typeText.setBackgroundDrawable(typeBadge);

        // Opens the gate pass screen with the visitor's person and type wrapped in a DailyHelps
        // model. Name, subtype and company are added only when present.
        currentVisitorViewHolder.gatePassButton.setOnClickListener(v -> {
            AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Visitors-notifyGatePass", new HashMap<>());
            Attributes attributes = new Attributes();
            attributes.setType(visitor.getVisitorType());
            DailyHelps dailyHelps = new DailyHelps();
            dailyHelps.setPerson(visitor.getVisitor());
            dailyHelps.setAttributes(attributes);
            Intent gateIntent = new Intent(currentVisitorViewHolder.context, GatePassActivity.class);
            gateIntent.putExtra("bundleListModel", dailyHelps);
            gateIntent.putExtra("bundleTitleKey", true);
            if (!TextUtils.isEmpty(visitor.getVisitorSubType())) {
                gateIntent.putExtra("subType", visitor.getVisitorSubType());
            }
            if (!TextUtils.isEmpty(visitor.getVisitorName())) {
                gateIntent.putExtra("name", visitor.getVisitorName());
            }
            if (visitor.getCompany() != null) {
                gateIntent.putExtra("company", visitor.getCompany());
            }
            // Of the visitor's gate passes, only those issued by the logged-in user (ids compared
            // ignoring case) are attached. If several match, the last one overwrites the extra.
            if (visitor.getGatePass() != null && visitor.getGatePass().size() > 0) {
                for (GatePass gatePass : visitor.getGatePass()) {
                    if (gatePass.getIssuedBy() != null && gatePass.getIssuedBy().getId() != null && gatePass.getIssuedBy().getId().equalsIgnoreCase(AppUtils.getInstance().getUserId(currentVisitorViewHolder.context))) {
                        gateIntent.putExtra("bundleGatePass", gatePass);
                    }
                }
            }
            AppUtils.getInstance().logAnalyticsEvent("GatePass", "IssueGatePass-visitor", new HashMap<>());
            ((VisitorsActivity) fragment.getActivity()).startActivityForResult(gateIntent, 300);

        });

        // Passes the person's phone to the host fragment's text callback. Only null is rejected,
        // so an empty phone string is still forwarded.
        currentVisitorViewHolder.callButton.setOnClickListener(v -> {
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Call-currentVisitor", new HashMap<>());
            if (visitor.getVisitor() != null && visitor.getVisitor().getPhone() != null) {
                ((CurrentVisitorsFragment) fragment).onTextChanged(visitor.getVisitor().getPhone());
            } else {
                AppUtils.getInstance().showToast(currentVisitorViewHolder.context.getResources().getString(R.string.something_went_wrong), currentVisitorViewHolder.context);
            }
        });
        // The health status block is hidden only when mask, temperature and health value are all
        // absent. Otherwise each item shows its own value or "NA".
        if(visitor.getVisitorWearMask() == null && TextUtils.isEmpty(visitor.getVisitorTemperature()) && TextUtils.isEmpty(visitor.getVisitorHealthValue())){
            currentVisitorViewHolder.statusLayout.setVisibility(View.GONE);
        } else {
            currentVisitorViewHolder.statusLayout.setVisibility(View.VISIBLE);
            // An empty temperature or "NA" in any case shows "<unit> : NA". In that case
            // tempLayout keeps its previous visibility, since only the other branch sets it.
            if(!TextUtils.isEmpty(visitor.getVisitorTemperature()) && !"NA".equalsIgnoreCase(visitor.getVisitorTemperature())) {
                currentVisitorViewHolder.tempLayout.setVisibility(View.VISIBLE);
                currentVisitorViewHolder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), visitor.getVisitorTemperature()));
            } else {
                currentVisitorViewHolder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), "NA"));
            }
            // A known mask flag shows a green check for true or a red cross for false, beside a
            // bare ":" label. A null flag hides the icon and shows ": NA".
            if(visitor.getVisitorWearMask()!=null){
                currentVisitorViewHolder.maskText.setText(String.format(":"));
                currentVisitorViewHolder.maskIcon.setVisibility(View.VISIBLE);
                currentVisitorViewHolder.maskLayout.setVisibility(View.VISIBLE);
                if(visitor.getVisitorWearMask()) {
                    currentVisitorViewHolder.maskIcon.setImageResource(R.drawable.ic_check_circle_grey);
                    currentVisitorViewHolder.maskIcon.setColorFilter(ContextCompat.getColor(currentVisitorViewHolder.context, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    currentVisitorViewHolder.maskIcon.setImageResource(R.drawable.ic_close_chat);
                    currentVisitorViewHolder.maskIcon.setColorFilter(ContextCompat.getColor(currentVisitorViewHolder.context, R.color.red), PorterDuff.Mode.SRC_IN);
                }
            } else {
                currentVisitorViewHolder.maskText.setText(String.format(": NA"));
                currentVisitorViewHolder.maskIcon.setVisibility(View.GONE);
            }
            String healthString = visitor.getVisitorHealthValue();
            if(TextUtils.isEmpty(healthString)){
                currentVisitorViewHolder.healthLayout.setVisibility(View.GONE);
            } else {
                currentVisitorViewHolder.healthLayout.setVisibility(View.VISIBLE);
                // A new provider is built each bind to map the health string to a colour and
                // message. The colour tints the icon and the message replaces the text.
                StatusColorProvider.SaStatus saStatus = new StatusColorProvider(currentVisitorViewHolder.itemView.getContext())
                        .getStatusColor(healthString);
                currentVisitorViewHolder.healthIcon.setColorFilter(saStatus.getMainColor());
                currentVisitorViewHolder.healthText.setText(saStatus.getMessage());
            }
        }

    }


    /**
     * Formats epoch milliseconds with the device's default locale and time zone. A new formatter
     * per call avoids sharing SimpleDateFormat's mutable state. For example, "hh:mma" renders 9:05
     * in the morning as "09:05AM", and 0 formats the epoch instant in local time.
     */
    final String formatTime(long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    // Reports the visit to security as an incorrect entry
    private void markIncorrectEntry(String visitId, Context context) {
        // Raw callback typed to the Response model. On success it shows a green toast and asks the
        // host VisitorsActivity to reload its visitors. On error nothing is shown and the list is
        // not reloaded.
        ResponseCallback callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("Aarav", "onSuccess: " + response.toString());
                AppUtils.getInstance().showGreenToast(context.getResources().getString(R.string.security_has_been_notified), context);
                ((VisitorsActivity) fragment.getActivity()).loadVisitors(null);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        // The request body marks the visit's approval as "INCORRECT". A null visit id is still put
        // into the map.
        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitId);
        params.put("approval", "INCORRECT");
        // The same endpoint is used by cancelInvite with different params.
        ApiRequest request = new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/visit/update", params, Request.Method.POST, callback, Response.class);
        request.execute();
    }

    /**
     * Builds a confirmation dialog on the fragment's context. Only a confirmed "Yes" reaches
     * markIncorrectEntry, and "Cancel" or tapping outside leaves the visit unchanged.
     */
    private void confirmWrongEntry(Visitor visitor) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext());
        // The visit's own name is used, falling back to the person's name only when it is null. An
        // empty name string is kept as is.
        String visitorName = visitor.getVisitorName();
        if (visitorName == null) {
            if (visitor.getVisitor() != null) {
                visitorName = visitor.getVisitor().getName();
            }
        }

        String name = "";
        // A null approval type throws here; for Security an approver with no name is skipped.
        if (visitor.getApprovalType().equalsIgnoreCase("Security")) {
            if (visitor.getApprovedBy() != null && visitor.getApprovedBy().getName() != null) {
                name = visitor.getApprovedBy().getName().trim() + " (Security)";
            }
        } else if (visitor.getApprovalType().equalsIgnoreCase("Pre_Approved")) {
            if (visitor.getApprovedBy() != null) {
                name = visitor.getApprovedBy().getName();
            }
        } else {
            if (visitor.getApprovedBy() != null) {
                name = visitor.getApprovedBy().getName();
            }
        }

        // The approver sentence appears only when a non-empty approver name was found. A
        // pre-approved visit whose approver has a null name falls back to the short question.
        if (!TextUtils.isEmpty(name)) {
            alertDialogBuilder.setMessage(visitorName + " was approved by " + name + ". Are you sure it is a wrong entry ?");
        } else {
            alertDialogBuilder.setMessage("Are you sure it is a wrong entry ?");
        }
        alertDialogBuilder.setCancelable(true);
        // The reload after "Yes" happens only in markIncorrectEntry's success callback, so the row
        // stays until the server accepts the change.
        alertDialogBuilder.setPositiveButton("Yes", (dialog, id) -> {
            markIncorrectEntry(visitor.getId(), fragment.getContext());
            dialog.cancel();
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Cancels an invite by posting status "false" for the visit to the update endpoint. The
     * success toast names the person, else the company, else shows a generic message, then the
     * host activity reloads its visitors.
     */
    final void cancelInvite(final Visitor visitor, final Context context) {
        ResponseCallback callback = new ResponseCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                Logger.error("Aarav", "onSuccess: " + response.toString());
                String name = "";
                // A missing person makes getName throw, and the empty catch keeps name empty so
                // that the company or generic message is used instead.
                try {
                    name = visitor.getVisitor().getName();
                } catch (Exception e) {

                }
                if (name != null && name.length() > 0) {
                    AppUtils.getInstance().showGreenToast(context.getResources().getString(R.string.cancel_invite_for) + name, context);
                } else if (visitor.getCompany() != null && visitor.getCompany().length() > 0) {
                    AppUtils.getInstance().showGreenToast(context.getResources().getString(R.string.cancel_invite_for) + visitor.getCompany(), context);
                } else {
                    AppUtils.getInstance().showGreenToast("Invitation Cancelled", context);
                }
                ((VisitorsActivity) fragment.getActivity()).loadVisitors(null);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("visitId", visitor.getId());
        params.put("status", "false");
        ApiRequest request = new ApiRequest<>(ApiUrls.baseUrl + "api/v1/secured/visit/update", params, Request.Method.POST, callback, Response.class);
        request.execute();
    }


    /**
     * Fills a checked-out row (mode 1) or a rejected row (mode 3) with the same layout. Later
     * steps override earlier ones: the block after the guest branch and the mode 3 override near
     * the end rewrite the date and time set inside the branch.
     */
    private void bindPastVisitor(PastVisitorViewHolder pastVisitorViewHolder, final Visitor visitor, int viewType) {
        String TAG = VisitorListAdapter.class.getSimpleName();
        Logger.error(TAG, "Past Visitor : " + pastVisitorViewHolder.getAdapterPosition());
        // Unlike current rows, the vehicle icon here depends only on a non-null vehicle type, even
        // when no vehicle number is shown.
        if (visitor.getVehicleType() != null) {
            Logger.error("vehicle type =================", visitor.getVehicleType());
            if (visitor.getVehicleType() != null && "FOUR_WHEELER".equalsIgnoreCase(visitor.getVehicleType())) {
                // 4 wheeler
                Glide.with(pastVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.four_wheller).error(R.drawable.four_wheller))
                        .load(R.drawable.four_wheller)
                        .into(pastVisitorViewHolder.vehicleImage);
            } else {
                Glide.with(pastVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.two_wheller).error(R.drawable.two_wheller))
                        .load(R.drawable.two_wheller)
                        .into(pastVisitorViewHolder.vehicleImage);
            }
        }

        // Same name rule as current rows: the visit name, then the person's name, then "NA", with
        // a non-empty company in front.
        String visitorName = "";
        if (!TextUtils.isEmpty(visitor.getVisitorName())) {
            visitorName = visitor.getVisitorName();
        } else if (visitor.getVisitor() != null && !TextUtils.isEmpty(visitor.getVisitor().getName())) {
            visitorName = visitor.getVisitor().getName();
        } else {
            visitorName = "NA";
        }

        if (visitor.getCompany() != null && visitor.getCompany().length() > 0) {
            visitorName = visitor.getCompany() + ", " + visitorName;
        }
        pastVisitorViewHolder.nameText.setText(visitorName);
        // A subtype sets the upper-cased display name and recolours the layout background in
        // place. Types listed in the switch below then replace that background with a fixed
        // colour.
        if (!TextUtils.isEmpty(visitor.getVisitorSubType())) {
            String subtype = visitor.getVisitorSubType();
            String displayName = AppUtils.getInstance().resolveDisplayName(subtype).toUpperCase();
            pastVisitorViewHolder.typeText.setText(displayName);

            GradientDrawable drawable = (GradientDrawable) pastVisitorViewHolder.typeText.getBackground();
            int resolvedColor = AppUtils.getRoleColor(subtype, pastVisitorViewHolder.context);

            drawable.setColor(resolvedColor);
        } else if (!TextUtils.isEmpty(visitor.getVisitorType())) {
            pastVisitorViewHolder.typeText.setText(visitor.getVisitorType());
        }
        AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) fragment.getActivity(), pastVisitorViewHolder.photo, true);

        // Mode 1 labels delivery collection: true gives "Collected By", false gives "Not Collected
        // By", and both use the courier icon. No collection flag gives "Approved By" with a tick.
        if (1 == viewType) {
            if (visitor.getCollected() != null && visitor.getCollected()) {
                pastVisitorViewHolder.approveByLabel.setText("Collected By :" + " ");
                pastVisitorViewHolder.approvalIcon.setImageDrawable(pastVisitorViewHolder.context.getResources().getDrawable(R.drawable.ic_collect_courier));
            } else if (visitor.getCollected() != null && !visitor.getCollected()) {
                pastVisitorViewHolder.approveByLabel.setText("Not Collected By :" + " ");
                pastVisitorViewHolder.approvalIcon.setImageDrawable(pastVisitorViewHolder.context.getResources().getDrawable(R.drawable.ic_collect_courier));
            } else {
                pastVisitorViewHolder.approveByLabel.setText("Approved By :" + " ");
                pastVisitorViewHolder.approvalIcon.setImageDrawable(pastVisitorViewHolder.context.getResources().getDrawable(R.drawable.tick_with_stroke));
            }
        } else {
            pastVisitorViewHolder.approveByLabel.setText("Denied By :" + " ");
            pastVisitorViewHolder.approvalIcon.setImageDrawable(pastVisitorViewHolder.context.getResources().getDrawable(R.drawable.close_with_stroke));
            pastVisitorViewHolder.inviteButton.setVisibility(View.GONE);
            pastVisitorViewHolder.wrongEntryButton.setVisibility(View.GONE);
            pastVisitorViewHolder.overflowButton.setVisibility(View.GONE);
            pastVisitorViewHolder.wrongEntryView.setVisibility(View.GONE);
            pastVisitorViewHolder.callView.setVisibility(View.GONE);
        }

        // An empty listener replaces any zoom listener left by a recycled row. A new zoom listener
        // is set below only when a picture is actually loaded.
        pastVisitorViewHolder.photo.setOnClickListener(v -> {

        });
        // Same photo priority as current rows: profile picture, then person photo, then company
        // logo or placeholder when a company is set.
        if (visitor.getVisitorProfile() != null && !TextUtils.isEmpty(visitor.getVisitorProfile().getProfilePic())) {
            pastVisitorViewHolder.profileBadge.setVisibility(View.VISIBLE);
            Glide.with(pastVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                    .load(visitor.getVisitorProfile().getProfilePic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(pastVisitorViewHolder.photo);
            pastVisitorViewHolder.photo.setOnClickListener((View.OnClickListener) v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitorProfile().getProfilePic());
            });
        } else if (visitor.getVisitor() != null && visitor.getVisitor().getPhoto() != null && visitor.getVisitor().getPhoto().length() > 0) {
            pastVisitorViewHolder.profileBadge.setVisibility(View.VISIBLE);
            Glide.with(pastVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                    .load(visitor.getVisitor().getPhoto())
                    .apply(RequestOptions.circleCropTransform()).into(pastVisitorViewHolder.photo);
            pastVisitorViewHolder.photo.setOnClickListener(v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitor().getPhoto());
            });

        } else {
            AppUtils.getInstance().bindDefaultClickAction("", (ScreenshotFeedbackActivity) fragment.getActivity(), pastVisitorViewHolder.photo, false);
            if (visitor.getCompany() != null) {
                boolean flag = false;
                for (NotifyGateRemoteConfig data : getVisitorConfigs(visitor)) {
                    if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {
                        Glide.with(pastVisitorViewHolder.context)
                                .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                                .apply(RequestOptions.circleCropTransform())
                                .into(pastVisitorViewHolder.photo);
                        pastVisitorViewHolder.profileBadge.setVisibility(View.GONE);
                        flag = true;
                    }
                }
                if (!flag) {
                    Glide.with(pastVisitorViewHolder.context)
                            .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                            .load(R.drawable.ic_services_profile_placeholder)
                            .apply(RequestOptions.circleCropTransform())
                            .into(pastVisitorViewHolder.photo);
                    pastVisitorViewHolder.profileBadge.setVisibility(View.VISIBLE);
                }
            }

        }
        // The badge is cleared before the switch, so only DELIVERY and CAB rows end up showing a
        // logo on it.
        pastVisitorViewHolder.profileBadge.setImageDrawable(null);
        // Maps the raw type to a badge colour. CARPENTER, BEAUTY, OTHER and SERVICES keep the
        // background set for the subtype, and any unlisted type gets the electrician colour.
        switch (visitor.getVisitorType()) {

            case "GUEST":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.guest));
                if (!TextUtils.isEmpty(visitor.getAccompanyingGuests())) {
                    pastVisitorViewHolder.nameText.setText(pastVisitorViewHolder.nameText.getText() + " +" + visitor.getAccompanyingGuests());
                }
                break;
            case "DELIVERY":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.delivery));
                if (visitor.getCompany() != null) {
                    boolean flag = false;

                    // Delivery badges use the delivery company list; the last matching entry wins,
                    // with the generic "others" icon as fallback.
                    for (NotifyGateRemoteConfig data : AppUtils.getInstance().getDeliveryCompanies()) {
                        if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {

                            Glide.with(fragment)
                                    .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(pastVisitorViewHolder.profileBadge);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        Glide.with(fragment)
                                .load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform())
                                .into(pastVisitorViewHolder.profileBadge);
                    }
                }
                break;
            case "PLUMBER":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.plumber));
                break;
            case "CAB":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.driver));
                if (visitor.getCompany() != null) {
                    AppUtils.getInstance().loadCourierLogoCropped(pastVisitorViewHolder.profileBadge, visitor.getCompany(), true);
                }
                break;
            case "GARDENER":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.gardener));
                break;
            case "ELECTRICIAN":
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context, R.color.electrician));
                break;
            case "CARPENTER":
            case "BEAUTY":
            case "OTHER":
            case "SERVICES":
                break;
            default:
                pastVisitorViewHolder.typeText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(pastVisitorViewHolder.context,R.color.electrician));
        }
        // Guests get "Reinvite" and equal weights on the three buttons. Their date shows one day
        // when in and out fall on the same "dd/MM/yy" day, otherwise a range. For example, in at
        // 11:30PM and out at 12:30AM the next day gives two different days and therefore a range.
        if (visitor.getVisitorType().equalsIgnoreCase("Guest")) {
            pastVisitorViewHolder.callButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            pastVisitorViewHolder.inviteText.setText("Reinvite");
            pastVisitorViewHolder.inviteButton.setLayoutParams(param);
            pastVisitorViewHolder.wrongEntryButton.setLayoutParams(param);
            pastVisitorViewHolder.callButton.setLayoutParams(param);
            String inTime;
            // When either time is missing, a date is shown only if the collection flag is set and
            // a creation time exists; otherwise the date row is hidden.
            if (visitor.getInTime() == 0 || visitor.getOutTime() == 0) {
                if (visitor.getCollected() != null && visitor.getCreatedOn() != 0) {
                    inTime = formatTime(visitor.getInTime(), "dd MMM, yyyy");
                    pastVisitorViewHolder.dateText.setText(inTime);

                } else {
                    pastVisitorViewHolder.dateLayout.setVisibility(View.GONE);
                }
            } else {
                if (formatTime(visitor.getInTime(), "dd/MM/yy").equalsIgnoreCase(formatTime(visitor.getOutTime(), "dd/MM/yy"))) {
                    pastVisitorViewHolder.timeLayout.setVisibility(View.GONE);
                    inTime = formatTime(visitor.getInTime(), "dd MMM, yyyy");
                    pastVisitorViewHolder.dateText.setText(inTime);
                } else {
                    pastVisitorViewHolder.dateLayout.setVisibility(View.VISIBLE);
                    inTime = formatTime(visitor.getInTime(), "dd MMM, yyyy");
                    pastVisitorViewHolder.dateText.setText(inTime + " - " + formatTime(visitor.getOutTime(), "dd MMM, yyyy"));
                }
            }
            // Rejected guests have no visit span, so the date comes from when the visit was
            // created.
            if (3 == viewType) {
                inTime = formatTime(visitor.getCreatedOn(), "dd MMM, yyyy");
                pastVisitorViewHolder.dateText.setText(inTime);
                pastVisitorViewHolder.dateLayout.setVisibility(View.VISIBLE);
            }
            // Reinviting stores the guest as a Contact on the host activity before opening the
            // invite screen, which reads that selected contact.
            pastVisitorViewHolder.inviteButton.setOnClickListener(v -> {
                Contact contact = new Contact();
                contact.setName(visitor.getVisitorName());
                ArrayList<String> phoneList = new ArrayList<>();
                // A visitor with no person is reinvited with an empty phone list.
                if (visitor.getVisitor() != null) {
                    phoneList.add(visitor.getVisitor().getPhone());
                }
                contact.setPhoneList(phoneList);
                ((VisitorsActivity) fragment.getActivity()).selectedContact = contact;
                ((VisitorsActivity) fragment.getActivity()).showInviteGuestFragment(new InviteGuestFragment());
            });
            // Shows "in - out" in "hh:mma" when both times exist, for example "09:05AM - 11:40AM".
            // Otherwise the clock and time row are hidden.
            if (visitor.getInTime() != 0L && visitor.getOutTime() != 0L) {
                String inTimeStr = formatTime(visitor.getInTime(), "hh:mma");
                String outTimeStr = formatTime(visitor.getOutTime(), "hh:mma");
                pastVisitorViewHolder.timeText.setText(inTimeStr + " - " + outTimeStr);
                pastVisitorViewHolder.timeText.setVisibility(View.VISIBLE);
                pastVisitorViewHolder.clockIcon.setVisibility(View.VISIBLE);
                pastVisitorViewHolder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                pastVisitorViewHolder.timeText.setVisibility(View.GONE);
                pastVisitorViewHolder.clockIcon.setVisibility(View.GONE);
                pastVisitorViewHolder.timeLayout.setVisibility(View.GONE);
            }
            if (visitor.getVehicleNo() != null && visitor.getVehicleNo().length() > 0) {
                pastVisitorViewHolder.vehicleLayout.setVisibility(View.VISIBLE);
                pastVisitorViewHolder.vehicleNoText.setText(visitor.getVehicleNo());
            } else {
                pastVisitorViewHolder.vehicleLayout.setVisibility(View.GONE);
            }
        } else {

            // Other types get "Give Feedback" in place of reinvite. All three buttons get weight
            // 1, and the date row always shows the in time's day, even when that time is 0.
            pastVisitorViewHolder.callButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f);
            param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            pastVisitorViewHolder.callButton.setLayoutParams(param);
            pastVisitorViewHolder.inviteButton.setLayoutParams(param);
            pastVisitorViewHolder.wrongEntryButton.setLayoutParams(param);
            pastVisitorViewHolder.dateLayout.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.dateText.setText(formatTime(visitor.getInTime(), "dd MMM, yyyy"));
            pastVisitorViewHolder.inviteText.setText("Give Feedback");
            // The feedback dialog receives the review cached under this visit id, or null if none,
            // together with the visitor itself. Both are cast to Parcelable, and the dialog is
            // shown on the activity's support fragment manager.
            pastVisitorViewHolder.inviteButton.setOnClickListener((View.OnClickListener) v -> {
                AppUtils.getInstance().logAnalyticsEvent("Visitors", "ReinviteVisitor", new HashMap<>());
                Bundle bundle = new Bundle();
                bundle.putParcelable("bundle_key", (Parcelable) DoorAppController.getInstance().getReviewLists().get(visitor.getId()));
                bundle.putParcelable("bundleTitleKey", visitor);

                ServiceFeedbackDialog dialog = new ServiceFeedbackDialog();
                dialog.setArguments(bundle);
                dialog.show(fragment.getActivity().getSupportFragmentManager(), "");
            });
            // Rejected non-guests also show their creation date instead of the in time.
            if (3 == viewType) {
                String inTime = formatTime(visitor.getCreatedOn(), "dd MMM, yyyy");
                pastVisitorViewHolder.dateText.setText(inTime);
            }

        }

        // Vehicle and time are set again after the branch, so guests and non-guests finish in the
        // same state.
        if (visitor.getVehicleNo() != null && visitor.getVehicleNo().length() > 0) {
            pastVisitorViewHolder.vehicleLayout.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.vehicleNoText.setText(visitor.getVehicleNo());
        } else {
            pastVisitorViewHolder.vehicleLayout.setVisibility(View.GONE);
        }

        // Both times present gives an "in - out" time range. With no span but a known collection
        // flag and a creation time, the date and a single "hh:mma" time come from the creation
        // time. Otherwise the time row is hidden.
        if (visitor.getInTime() != 0L && visitor.getOutTime() != 0L) {
            String inTime = formatTime(visitor.getInTime(), "hh:mma");
            String outTime = formatTime(visitor.getOutTime(), "hh:mma");
            pastVisitorViewHolder.timeText.setText(inTime + " - " + outTime);
            pastVisitorViewHolder.timeText.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.clockIcon.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.timeLayout.setVisibility(View.VISIBLE);
        } else if (visitor.getCollected() != null && visitor.getCreatedOn() != 0L) {
            String inTime = formatTime(visitor.getCreatedOn(), "dd MMM, yyyy");
            pastVisitorViewHolder.dateLayout.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.dateText.setText(inTime);

            String time = formatTime(visitor.getCreatedOn(), "hh:mma");
            pastVisitorViewHolder.timeText.setText(time);
        } else {
            pastVisitorViewHolder.timeText.setVisibility(View.GONE);
            pastVisitorViewHolder.clockIcon.setVisibility(View.GONE);
            pastVisitorViewHolder.timeLayout.setVisibility(View.GONE);
        }

        // Runs last so that a rejected row shows when the visit was last updated, as a single
        // time, replacing any time set above. A lastUpdatedOn of 0 keeps the earlier result.
        if (3 == viewType && visitor.getLastUpdatedOn() != 0) {
            String inTimeStr = formatTime(visitor.getLastUpdatedOn(), "hh:mma");
            pastVisitorViewHolder.timeText.setText(inTimeStr);
            pastVisitorViewHolder.clockIcon.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.timeText.setVisibility(View.VISIBLE);
            pastVisitorViewHolder.timeLayout.setVisibility(View.VISIBLE);
        }

        // A visitor without the feedback flag never shows the invite button, including the guest
        // "Reinvite". With the flag set, only mode 1 shows it, because mode 3 hid it earlier.
        if (!visitor.isAskFeedback()) {
            pastVisitorViewHolder.inviteButton.setVisibility(View.GONE);
        } else if (1 == viewType) {
            pastVisitorViewHolder.inviteButton.setVisibility(View.VISIBLE);
        }

        // Requires a non-empty phone before passing it to the host fragment as a
        // TextChangeListener; otherwise it shows a toast.
        pastVisitorViewHolder.callButton.setOnClickListener(v -> {
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Call-pastVisitor", new HashMap<>());
            if (visitor != null && visitor.getVisitor() != null && visitor.getVisitor().getPhone() != null && visitor.getVisitor().getPhone().length() > 0) {
                ((TextChangeListener) fragment).onTextChanged(visitor.getVisitor().getPhone());
            } else {
                AppUtils.getInstance().showToast("Phone Number Not Available", pastVisitorViewHolder.context);
            }

        });
        pastVisitorViewHolder.wrongEntryButton.setOnClickListener(v -> {
            confirmWrongEntry(visitor);
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "WrongEntry-pastVisitor", new HashMap<>());
        });

        // Security or DENIED_FINAL approvals show the trimmed approver name with " (Security)",
        // which needs a non-null approver and name. For example, " Gate A " becomes "Gate A
        // (Security)". Other approvals show the name, or "--" when it is missing.
        if (!visitor.getApprovalType().equalsIgnoreCase("Security") && (visitor.getApprovalType() == null || !visitor.getApprovalType().equalsIgnoreCase("DENIED_FINAL"))) {
            if (visitor.getApprovalType().equalsIgnoreCase("Pre_Approved")) {
                pastVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName());
            } else if (visitor.getApprovedBy() != null && visitor.getApprovedBy().getName() != null) {
                pastVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName());
            } else {
                pastVisitorViewHolder.approvedByText.setText("--");
            }
        } else {
            pastVisitorViewHolder.approvedByText.setText(visitor.getApprovedBy().getName().trim() + " (Security)");
        }


        // The collected stamp is only managed in mode 1. Mode 3 rows keep the layout's default for
        // it.
        if (1 == viewType) {
            if (visitor.getCollected() != null && visitor.getCollected()) {
                pastVisitorViewHolder.collectedStamp.setVisibility(View.VISIBLE);
            } else {
                pastVisitorViewHolder.collectedStamp.setVisibility(View.GONE);
            }
        }
        // Same health block as current rows: it is hidden only when mask, temperature and health
        // value are all absent, and each missing item reads "NA".
        if(visitor.getVisitorWearMask() == null && TextUtils.isEmpty(visitor.getVisitorTemperature()) && TextUtils.isEmpty(visitor.getVisitorHealthValue())){
            pastVisitorViewHolder.statusLayout.setVisibility(View.GONE);
        } else {
            pastVisitorViewHolder.statusLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(visitor.getVisitorTemperature()) && !"NA".equalsIgnoreCase(visitor.getVisitorTemperature())) {
                pastVisitorViewHolder.tempLayout.setVisibility(View.VISIBLE);
                pastVisitorViewHolder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), visitor.getVisitorTemperature()));
            } else {
                pastVisitorViewHolder.tempText.setText(String.format("%s : %s", AppUtils.getInstance().getTemperatureUnitLabel(), "NA"));
            }
            if(visitor.getVisitorWearMask()!=null){
                pastVisitorViewHolder.maskText.setText(String.format(":"));
                pastVisitorViewHolder.maskLayout.setVisibility(View.VISIBLE);
                pastVisitorViewHolder.maskIcon.setVisibility(View.VISIBLE);
                if(visitor.getVisitorWearMask()) {
                    pastVisitorViewHolder.maskIcon.setImageResource(R.drawable.ic_check_circle_grey);
                    pastVisitorViewHolder.maskIcon.setColorFilter(ContextCompat.getColor(pastVisitorViewHolder.context, R.color.green), PorterDuff.Mode.SRC_IN);
                } else {
                    pastVisitorViewHolder.maskIcon.setImageResource(R.drawable.ic_close_chat);
                    pastVisitorViewHolder.maskIcon.setColorFilter(ContextCompat.getColor(pastVisitorViewHolder.context, R.color.red), PorterDuff.Mode.SRC_IN);
                }
            } else {
                pastVisitorViewHolder.maskText.setText(String.format(": NA"));
                pastVisitorViewHolder.maskIcon.setVisibility(View.GONE);
            }
            String healthString = visitor.getVisitorHealthValue();
            if(TextUtils.isEmpty(healthString)){
                pastVisitorViewHolder.healthLayout.setVisibility(View.GONE);
            } else {
                pastVisitorViewHolder.healthLayout.setVisibility(View.VISIBLE);
                StatusColorProvider.SaStatus saStatus = new StatusColorProvider(pastVisitorViewHolder.itemView.getContext())
                            .getStatusColor(healthString);
                pastVisitorViewHolder.healthIcon.setColorFilter(saStatus.getMainColor());
                pastVisitorViewHolder.healthText.setText(saStatus.getMessage());

            }
        }
    }

    /**
     * Fills an upcoming row with the passcode share, reschedule and call actions. The badge, time
     * and button layout depend on the visitor type, and a null type throws at the first
     * case-insensitive comparison.
     */
    private void bindUpcomingVisitor(UpcomingVisitorViewHolder upcommingVisitorViewHolder, final Visitor visitor) {
        // Upcoming names have no "NA" fallback. Company and name give "C, N", company alone gives
        // "C", and neither gives an empty name.
        String visitorName  = "";
        if (!TextUtils.isEmpty(visitor.getVisitorName())) {
            visitorName = visitor.getVisitorName();
        } else if (visitor.getVisitor() != null && !TextUtils.isEmpty(visitor.getVisitor().getName())) {
            visitorName = visitor.getVisitor().getName();
        } else {
            visitorName = "";
        }

        if (visitor.getCompany() != null && visitor.getCompany().length() > 0 && !TextUtils.isEmpty(visitorName)) {
            visitorName = visitor.getCompany() + ", " + visitorName;
        } else if (!TextUtils.isEmpty(visitor.getCompany())) {
            visitorName = visitor.getCompany();
        }
        upcommingVisitorViewHolder.nameText.setText(visitorName);

        // Here the subtype is upper-cased before the colour lookup. GUEST, DELIVERY and CAB later
        // replace this background with their own colour.
        if (!TextUtils.isEmpty(visitor.getVisitorSubType())) {
            String subtype = visitor.getVisitorSubType();
            String displayName = AppUtils.getInstance().resolveDisplayName(subtype).toUpperCase();
            upcommingVisitorViewHolder.statusText.setText(displayName);

            GradientDrawable drawable = (GradientDrawable) upcommingVisitorViewHolder.statusText.getBackground();
            int resolvedColor = AppUtils.getRoleColor(subtype.toUpperCase(), upcommingVisitorViewHolder.context);

            drawable.setColor(resolvedColor);
        } else if (!TextUtils.isEmpty(visitor.getVisitorType())) {
            upcommingVisitorViewHolder.statusText.setText(visitor.getVisitorType());
        }
        // Collect-at-gate visits swap the type badge for the collect label. The else branch hides
        // only the label.
        if(visitor.isCollectAtGate()){
            upcommingVisitorViewHolder.statusText.setVisibility(View.GONE);
            upcommingVisitorViewHolder.collectText.setVisibility(View.VISIBLE);
        }else{
            upcommingVisitorViewHolder.collectText.setVisibility(View.GONE);
        }

        AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) fragment.getActivity(), upcommingVisitorViewHolder.photo, false);
        // An empty listener clears any zoom action from a recycled row. It is replaced below only
        // when a picture URL exists.
        upcommingVisitorViewHolder.photo.setOnClickListener(v -> {

        });
        if (visitor.getVisitorProfile() != null && !TextUtils.isEmpty(visitor.getVisitorProfile().getProfilePic())) {
            upcommingVisitorViewHolder.iconView.setVisibility(View.VISIBLE);

            Glide.with(upcommingVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                    .load(visitor.getVisitorProfile().getProfilePic())
                    .apply(RequestOptions.circleCropTransform())
                    .into(upcommingVisitorViewHolder.photo);
            upcommingVisitorViewHolder.photo.setOnClickListener(v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitorProfile().getProfilePic());
            });
        } else if (visitor.getVisitor() != null && visitor.getVisitor().getPhoto() != null) {
            upcommingVisitorViewHolder.iconView.setVisibility(View.VISIBLE);
            Glide.with(upcommingVisitorViewHolder.context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                    .load(visitor.getVisitor().getPhoto())
                    .apply(RequestOptions.circleCropTransform())
                    .into(upcommingVisitorViewHolder.photo);
            upcommingVisitorViewHolder.photo.setOnClickListener(v -> {
                AppUtils.getInstance().showZoomImage(fragment.getActivity(), visitor.getVisitor().getPhoto());
            });

        } else if (visitor.getCompany() != null) {
            boolean flag = false;
            // The visitor type picks the company list. The last matching display name supplies the
            // logo; otherwise the placeholder is shown and the badge stays visible.
            for (NotifyGateRemoteConfig data : getVisitorConfigs(visitor)) {
                if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {

                    Glide.with(upcommingVisitorViewHolder.context)
                            .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                            .apply(RequestOptions.circleCropTransform())
                            .into(upcommingVisitorViewHolder.photo);
                    upcommingVisitorViewHolder.iconView.setVisibility(View.GONE);
                    flag = true;
                }
            }
            if (!flag) {

                Glide.with(upcommingVisitorViewHolder.context)
                        .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder))
                        .load(R.drawable.ic_services_profile_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .into(upcommingVisitorViewHolder.photo);
                upcommingVisitorViewHolder.iconView.setVisibility(View.VISIBLE);

            }


        }

        if (visitor.getVehicleNo() != null && visitor.getVehicleNo().length() > 0) {
            upcommingVisitorViewHolder.vehicleLayout.setVisibility(View.VISIBLE);
            upcommingVisitorViewHolder.vehicleNoText.setText(visitor.getVehicleNo());
        } else {
            upcommingVisitorViewHolder.vehicleLayout.setVisibility(View.GONE);
        }
        // Cab and delivery visits (type compared ignoring case) replace call and share with the
        // two reschedule buttons. The switch inside the reschedule listener compares exact
        // upper-case values, so other casings only log the tap.
        if (visitor.getVisitorType().equalsIgnoreCase("cab") || visitor.getVisitorType().equalsIgnoreCase("delivery")) {
            upcommingVisitorViewHolder.callButton.setVisibility(View.GONE);
            upcommingVisitorViewHolder.shareButton.setVisibility(View.GONE);
            upcommingVisitorViewHolder.cabRescheduleButton.setVisibility(View.VISIBLE);
            upcommingVisitorViewHolder.deliveryRescheduleButton.setVisibility(View.VISIBLE);
            upcommingVisitorViewHolder.cabRescheduleButton.setOnClickListener(new VisitorCancelClickListener(this, upcommingVisitorViewHolder, visitor));
            upcommingVisitorViewHolder.deliveryRescheduleButton.setOnClickListener(v -> {
                AppUtils.getInstance().logAnalyticsEvent("Visitors", "RescheduleVisit", new HashMap<>());
                switch (visitor.getVisitorType()) {
                    // The delivery reschedule screen receives the visit id, the expected in and
                    // out times in milliseconds with a preformatted "hh:mma - hh:mma" label, the
                    // company, the pickup flag, the name, and the phone when known. It is started
                    // with request code 300 from the host activity.
                    case "DELIVERY":
                        Intent intent = new Intent(upcommingVisitorViewHolder.context, NotifyGateOptionActivity.class);
                        intent.putExtra("bundleTitleKey", "delivery");
                        intent.putExtra("flag", true);
                        intent.putExtra("id", visitor.getId());
                        intent.putExtra("delivery_in_time", visitor.getExpectedInTime());
                        intent.putExtra("delivery_out_time", visitor.getExpectedOutTime());
                        intent.putExtra("delivery_time", formatTime(visitor.getExpectedInTime(),"hh:mma")+" - "+formatTime(visitor.getExpectedOutTime(),"hh:mma"));
                        intent.putExtra("selected_delivery", visitor.getCompany());
                        intent.putExtra("delivery_pickup_courier", visitor.isPickup());
                        if (visitor != null && visitor.getVisitor() != null && visitor.getVisitor().getPhone() != null) {
                            intent.putExtra("delivery_phone_number", visitor.getVisitor().getPhone());
                        }
                        intent.putExtra("delivery_phone_name", visitor.getVisitorName());

                        ((VisitorsActivity) fragment.getActivity()).startActivityForResult(intent, 300);
                        break;
                    case "CAB":
                        // The cab reschedule screen receives the visit id, the vehicle number, the
                        // company, and the expected times both raw and as an "hh:mma - hh:mma"
                        // label, with request code 300.
                        Intent cabIntent = new Intent(upcommingVisitorViewHolder.context, NotifyGateOptionActivity.class);
                        cabIntent.putExtra("bundleTitleKey", "cab");
                        cabIntent.putExtra("flag", true);
                        cabIntent.putExtra("id", visitor.getId());
                        cabIntent.putExtra("cab_number", visitor.getVehicleNo());
                        cabIntent.putExtra("selected_cab", visitor.getCompany());
                        cabIntent.putExtra("cab_in_time", visitor.getExpectedInTime());
                        cabIntent.putExtra("cab_out_time", visitor.getExpectedOutTime());
                        cabIntent.putExtra("cab_time",formatTime(visitor.getExpectedInTime(),"hh:mma")+" - "+formatTime(visitor.getExpectedOutTime(),"hh:mma"));
                        ((VisitorsActivity) fragment.getActivity()).startActivityForResult(cabIntent, 300);
                        break;
                }
            });

        } else {
            // All other types show call and share, and hide both reschedule buttons that a
            // recycled cab or delivery row may have shown.
            upcommingVisitorViewHolder.callButton.setVisibility(View.VISIBLE);
            upcommingVisitorViewHolder.shareButton.setVisibility(View.VISIBLE);
            upcommingVisitorViewHolder.cabRescheduleButton.setVisibility(View.GONE);
            upcommingVisitorViewHolder.deliveryRescheduleButton.setVisibility(View.GONE);

        }
        upcommingVisitorViewHolder.whatsappButton.setVisibility(View.GONE);
        // Sharing needs a passcode; without one, only a generic error toast is shown. Apartment
        // and society names default to empty, and each expected date is formatted only when
        // non-zero.
        upcommingVisitorViewHolder.shareButton.setOnClickListener(v -> {
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "SharePasscode", new HashMap<>());
            if (visitor.getPassCode() != null) {
                String defaultShareText = "", apartmentName = "", societyName = "";

                if (visitor.getVisitingApartment() != null && visitor.getVisitingApartment().getName() != null) {
                    apartmentName = visitor.getVisitingApartment().getName();
                }
                if (visitor.getSociety() != null) {
                    societyName = visitor.getSociety().getName();
                }
                String inTime = "";
                if (visitor.getExpectedInTime() != 0) {
                    inTime = formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy");
                }
                String outTime = "";
                if (visitor.getExpectedOutTime() != 0) {
                    outTime = formatTime(visitor.getExpectedOutTime(), "dd MMM, yyyy");
                }
                upcommingVisitorViewHolder.nameText.getText().toString();
                String time = "";
                // The dates are compared after formatting. If both fall on the same day, or both
                // are unset and empty, the text says "on <date>"; otherwise it says "from <in> to
                // <out>".
                if(inTime.equalsIgnoreCase(outTime))
                    time = inTime;
                else
                    time = inTime + " - " + outTime;
                defaultShareText = "Hey, I have invited you to my apartment " + apartmentName + ", " + societyName + " using GateHub App. Please use " + visitor.getPassCode() + " as your passcode at the entry gate for your visit " + (inTime.equalsIgnoreCase(outTime)?("on "+inTime) : ("from "+inTime + " to "+outTime));
                // Commercial societies get a message without the apartment name. Residential
                // societies get the apartment-and-society text built just above.
                String commercialShareText = AppUtils.isCurrentSocietyCommercial() ? "Hey, I have invited you to " + societyName + " using GateHub App. Please use " + visitor.getPassCode() + " as your passcode at the entry gate for your visit " + (inTime.equalsIgnoreCase(outTime)?("on "+inTime) : ("from "+inTime + " to "+outTime)) : defaultShareText;

                Intent sharePassodeIntent = new Intent(upcommingVisitorViewHolder.context, SharePasscodeActivity.class);
                // This extra carries the name AppUtils.getUserName returns for this context, not a
                // field of the visitor.
                sharePassodeIntent.putExtra("VISITOR_NAME", AppUtils.getInstance().getUserName(upcommingVisitorViewHolder.context));
                sharePassodeIntent.putExtra("APARTMENT", apartmentName);
                sharePassodeIntent.putExtra("SOCIETY", visitor.getSociety() != null ? visitor.getSociety().getName() : "");
                sharePassodeIntent.putExtra("PASSCODE", visitor.getPassCode());
                sharePassodeIntent.putExtra("TIME", time);
                sharePassodeIntent.putExtra("SHARE_TEXT", commercialShareText);
                upcommingVisitorViewHolder.context.startActivity(sharePassodeIntent);
            } else {
                AppUtils.getInstance().
                        showToast(upcommingVisitorViewHolder.context.getResources().getString(R.string.something_went_wrong), upcommingVisitorViewHolder.context);
            }

        });
        // The badge is cleared before the switch, so only DELIVERY and CAB rows show a company
        // logo on it. Other types keep the subtype badge colour.
        upcommingVisitorViewHolder.iconView.setImageDrawable(null);
        switch (visitor.getVisitorType()) {
            case "GUEST":
                upcommingVisitorViewHolder.statusText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(upcommingVisitorViewHolder.context, R.color.guest));
                break;
            case "DELIVERY":
                upcommingVisitorViewHolder.statusText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(upcommingVisitorViewHolder.context, R.color.delivery));
                if (visitor.getCompany() != null) {
                    boolean flag = false;
                    for (NotifyGateRemoteConfig data : AppUtils.getInstance().getDeliveryCompanies()) {
                        if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {
                            Glide.with(fragment)
                                    .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(upcommingVisitorViewHolder.iconView);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        Glide.with(fragment)
                                .load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform())
                                .into(upcommingVisitorViewHolder.iconView);
                    }
                }
                break;

            case "CAB":
                upcommingVisitorViewHolder.statusText.setBackgroundDrawable(AppUtils.getInstance().createRoundedDrawable(upcommingVisitorViewHolder.context, R.color.driver));
                if (visitor.getCompany() != null) {
                    boolean flag = false;
                    // Cab logos come from the cab company list. As with deliveries, the last match
                    // wins and the "others" icon is the fallback.
                    for (NotifyGateRemoteConfig data : AppUtils.getInstance().getCabCompanies()) {
                        if (data.getDisplayName().equalsIgnoreCase(visitor.getCompany())) {
                            Glide.with(fragment)
                                    .load(AppUtils.getInstance().getLogoBaseUrl() + data.getIconName())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(upcommingVisitorViewHolder.iconView);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        Glide.with(fragment)
                                .load(R.drawable.others)
                                .apply(RequestOptions.circleCropTransform())
                                .into(upcommingVisitorViewHolder.iconView);
                    }
                }
                break;
            case "CARPENTER":
                break;
            case "BEAUTY":
                break;
            case "SERVICES":
                break;
            case "OTHER":
                break;
            default:
                break;
        }

        String visitorType = visitor.getVisitorType();
        // Guests show only a date or date range and hide the time row. Other types also show an
        // "hh:mma" in-to-out range in the time row.
        if (visitor.getVisitorType().equalsIgnoreCase("Guest")) {
            upcommingVisitorViewHolder.visitLayout.setVisibility(View.GONE);
            if (formatTime(visitor.getExpectedInTime(), "dd/MM/yy").equalsIgnoreCase(formatTime(visitor.getExpectedOutTime(), "dd/MM/yy"))) {
                Logger.error("upcoming time", formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy") + " :: " + visitor.getExpectedInTime());
                upcommingVisitorViewHolder.dateText.setText(formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy"));

            } else {
                upcommingVisitorViewHolder.dateText.setText(formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy") + " - " + formatTime(visitor.getExpectedOutTime(), "dd MMM, yyyy"));
            }
        } else {
            upcommingVisitorViewHolder.visitLayout.setVisibility(View.VISIBLE);
            if (formatTime(visitor.getExpectedInTime(), "dd/MM/yy").equalsIgnoreCase(formatTime(visitor.getExpectedOutTime(), "dd/MM/yy"))) {
                upcommingVisitorViewHolder.dateText.setText(formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy"));
            } else {
                upcommingVisitorViewHolder.dateText.setText(formatTime(visitor.getExpectedInTime(), "dd MMM, yyyy") + " - " + formatTime(visitor.getExpectedOutTime(), "dd MMM, yyyy"));
            }
            String inTime = formatTime(visitor.getExpectedInTime(), "hh:mma");
            // Identical start and end times are shown as a slot ending one minute earlier
            if (String.valueOf(visitor.getExpectedInTime()).equalsIgnoreCase(String.valueOf(visitor.getExpectedOutTime()))) {
                upcommingVisitorViewHolder.timeText.setText(inTime + " - " + formatTime(visitor.getExpectedOutTime() - 60000, "hh:mma"));
            } else {
                upcommingVisitorViewHolder.timeText.setText(inTime + " - " + formatTime(visitor.getExpectedOutTime(), "hh:mma"));

            }
        }
        upcommingVisitorViewHolder.whatsappButton.setOnClickListener(v -> {
            if (AppUtils.isPackageInstalled(fragment.getActivity(), "com.whatsapp")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                String number = "910000000000";
                number = PhoneNumberUtils.stripSeparators(number);
                intent.putExtra("jid", number + "@s.whatsapp.net");
                intent.putExtra(Intent.EXTRA_TEXT, "hello");
                upcommingVisitorViewHolder.context.startActivity(intent);
            } else {
                AppUtils.getInstance().showToast("Whatsapp in not installed.", upcommingVisitorViewHolder.context);
            }
        });

        upcommingVisitorViewHolder.vehicleImage.setOnClickListener(new VisitorActionClickListener(this, upcommingVisitorViewHolder, visitorType, visitor));

        // Passes the person's phone to the host fragment as a TextInputListener. A person without
        // a phone passes null; only a missing person triggers the error toast.
        upcommingVisitorViewHolder.callButton.setOnClickListener(v -> {
            AppUtils.getInstance().logAnalyticsEvent("Visitors", "Call-expectedVisitor", new HashMap<>());
            if (visitor.getVisitor() != null) {
                ((TextInputListener) fragment).onTextChanged(visitor.getVisitor().getPhone());
            } else {
                AppUtils.getInstance().showToast(upcommingVisitorViewHolder.context.getResources().getString(R.string.something_went_wrong), upcommingVisitorViewHolder.context);
            }
        });
    }

    // Cancelled by VisitorsActivity when it pauses; no row of this adapter starts one.
    private android.os.CountDownTimer activeTimer;

    public android.os.CountDownTimer getActiveTimer() {
        return activeTimer;
    }
}
