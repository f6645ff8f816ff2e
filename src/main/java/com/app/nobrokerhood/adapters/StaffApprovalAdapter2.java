/*
 * Shows pending staff approval requests, one row per StaffApprovalData, with name, type badge,
 * formatted phone, request date, photo and a count of attached verification documents. Taps on the
 * row view or the main layout go to an optional ItemActionCallback with the item and its current
 * adapter position. A call tap logs an analytics event, stores that row's phone in the phone field
 * and starts a call through AppUtils. showCallDialog repeats the call with the stored phone, so it
 * relies on a call tap having happened first. The context must be a ScreenshotFeedbackActivity,
 * because several calls cast it.
 */
package com.app.nobrokerhood.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.StaffApprovalData;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class StaffApprovalAdapter2 extends RecyclerView.Adapter<StaffApprovalAdapter2.StaffApprovalViewHolder> {

    /**
     * Null until a call view is tapped, then holds the phone of the row tapped last.
     */
    private String phone;
    private Context context;
    private List<StaffApprovalData> staffList;
    /**
     * Optional, and taps are ignored while it is null. Handlers read this field at tap time, so
     * setListener works whether it is called before or after binding.
     */
    private ItemActionCallback<Object> listener;

    public StaffApprovalAdapter2(Context context, List<StaffApprovalData> staffList) {
        this.context = context;
        this.staffList = staffList;
    }

    public int getItemCount() {
        return this.staffList.size();
    }

    /**
     * Appends into the held list, which is the caller's list object, without notifying the
     * adapter.
     */
    public void addStaff(List staff) {
        this.staffList.addAll(staff);
    }

    /**
     * Uses the phone of the row whose call button the user tapped last.
     */
    public void showCallDialog() {
        AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) this.context, this.phone);
    }

    public void onBindViewHolder(final StaffApprovalViewHolder staffApprovalViewHolder, int position) {
        final StaffApprovalData staffApprovalData = this.staffList.get(position);
        try {
            // Made visible first because the catch below may have hidden this recycled holder for
            // an earlier row.
            staffApprovalViewHolder.itemView.setVisibility(View.VISIBLE);
            // getDailyHelpUI() and getPerson() are not null-checked here or below. A null throws,
            // and the catch hides the row.
            staffApprovalViewHolder.nameText.setText(staffApprovalData.getDailyHelpUI().getPerson().getName());
            // Blank or null type hides the badge.
            if (staffApprovalData.getDailyHelpUI().getTypeUI() == null || TextUtils.isEmpty(staffApprovalData.getDailyHelpUI().getTypeUI())) {
                staffApprovalViewHolder.typeText.setVisibility(View.GONE);
            } else {
                staffApprovalViewHolder.typeText.setVisibility(View.VISIBLE);
                staffApprovalViewHolder.typeText.setText(staffApprovalData.getDailyHelpUI().getTypeUI());
            }
            staffApprovalViewHolder.phoneText.setText(AppUtils.getInstance().formatPhoneForDisplay(staffApprovalData.getDailyHelpUI().getPerson().getPhone()));
            // Formats the creation time with the pattern "dd MMM, yyyy": two-digit day, short
            // month name and four-digit year.
            staffApprovalViewHolder.requestDateText.setText(AppUtils.getInstance().formatDate("dd MMM, yyyy", staffApprovalData.getApprovalRequestCreatedOn()));
            // Cleared before the steps that may throw, so a failure does not leave another row's
            // document text. The real text is set further down.
            staffApprovalViewHolder.attachedFileText.setText("");
            ((GradientDrawable) staffApprovalViewHolder.typeText.getBackground()).setColor(AppUtils.getRoleColor(staffApprovalData.getDailyHelpUI().getType(), this.context));
            // The badge colour above comes from getType(), while its text comes from getTypeUI(),
            // and the cast requires a GradientDrawable background. An empty or null photo URL
            // takes the placeholder branch.
            if (!TextUtils.isEmpty(staffApprovalData.getDailyHelpUI().getPerson().getPhoto())) {
                // Photo URLs are loaded as stored; the placeholder shows
                // during loading and on error.
                Glide.with(this.context).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif).error(R.drawable.ic_services_profile_placeholder)).load(staffApprovalData.getDailyHelpUI().getPerson().getPhoto()).apply(RequestOptions.circleCropTransform().error(R.drawable.ic_services_profile_placeholder)).into(staffApprovalViewHolder.userIconView);
                // The click action gets the URL as stored, the same one used for
                // loading.
                AppUtils.getInstance().bindDefaultClickAction(staffApprovalData.getDailyHelpUI().getPerson().getPhoto(), (ScreenshotFeedbackActivity) this.context, staffApprovalViewHolder.userIconView, true);
            } else {
                // Without a photo, the placeholder is loaded with no circle crop, and the photo
                // click is bound with null and false.
                Glide.with(this.context).load(R.drawable.ic_services_profile_placeholder).into(staffApprovalViewHolder.userIconView);
                AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) this.context, staffApprovalViewHolder.userIconView, false);
            }
            // rowView and mainLayout forward the same item. getAdapterPosition is read at tap
            // time, so the callback gets the row's current position, not the one it had when
            // bound.
            staffApprovalViewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (StaffApprovalAdapter2.this.listener != null) {
                        StaffApprovalAdapter2.this.listener.onItemAction(staffApprovalData, view, staffApprovalViewHolder.getAdapterPosition());
                    }
                }
            });
            staffApprovalViewHolder.callView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AppUtils.getInstance().logAnalyticsEvent("AdminApp", "CallStaffApproval", new HashMap());
                    // The call reads this row's captured data and keeps it for showCallDialog.
                    StaffApprovalAdapter2.this.phone = staffApprovalData.getDailyHelpUI().getPerson().getPhone();
                    AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) StaffApprovalAdapter2.this.context, StaffApprovalAdapter2.this.phone);
                }
            });
            // A list of 2 entries gives "2 Document Attached". A null or empty list uses the
            // no-document string resource.
            if (staffApprovalData.getDailyHelpUI().getPerson().getVerificationDetails() == null || staffApprovalData.getDailyHelpUI().getPerson().getVerificationDetails().size() == 0) {
                staffApprovalViewHolder.attachedFileText.setText(this.context.getString(R.string.no_document_attached));
            } else {
                staffApprovalViewHolder.attachedFileText.setText(staffApprovalData.getDailyHelpUI().getPerson().getVerificationDetails().size() + " Document Attached");
            }
            staffApprovalViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (StaffApprovalAdapter2.this.listener != null) {
                        StaffApprovalAdapter2.this.listener.onItemAction(staffApprovalData, view, staffApprovalViewHolder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception e) {
            // A row whose data is missing is hidden, so a recycled holder does not show or act on
            // its previous row.
            Logger.logException(e);
            staffApprovalViewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    public StaffApprovalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StaffApprovalViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_staff_approval, viewGroup, false));
    }

    public void setListener(ItemActionCallback<Object> itemActionCallback) {
        this.listener = itemActionCallback;
    }

    /**
     * Replaces the list reference; no notify method is called here.
     */
    public void setStaffList(List staffList) {
        this.staffList = staffList;
    }

    public class StaffApprovalViewHolder extends RecyclerView.ViewHolder {
        private TextView attachedFileText;
        private View callView;
        private ConstraintLayout mainLayout;
        private TextView nameText;
        private TextView phoneText;
        private TextView requestDateText;
        private View rowView;
        private TextView typeText;
        private ImageView userIconView;

        public StaffApprovalViewHolder(View view) {
            super(view);
            // The view with id textView is kept as rowView, a second tap target that reports the
            // same item as mainLayout.
            this.rowView = view.findViewById(R.id.textView);
            this.nameText = (TextView) view.findViewById(R.id.textName);
            this.typeText = (TextView) view.findViewById(R.id.textType);
            this.phoneText = (TextView) view.findViewById(R.id.textPhoneNumber);
            this.requestDateText = (TextView) view.findViewById(R.id.textRequestDate);
            this.attachedFileText = (TextView) view.findViewById(R.id.textAttacheFile);
            this.userIconView = (ImageView) view.findViewById(R.id.imageUserIcon);
            this.mainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            this.callView = view.findViewById(R.id.viewCall);
        }
    }
}
