/*
 * Lists staff approval requests, one card per StaffApprovalData. Each card shows the name, a role
 * chip tinted by role, gender, formatted phone, request date, photo, working flats and a count of
 * attached documents. Taps on the card body or the textView area go to the ItemActionCallback with
 * the data object, the tapped view and the current adapter position. The call button stores the
 * phone number before dialling, so callPhone can dial it again later. The context must be a
 * ScreenshotFeedbackActivity, since the call and photo click actions cast it.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ScreenshotFeedbackActivity;
import com.app.nobrokerhood.models.ApartmentResidentApproval;
import com.app.nobrokerhood.models.StaffApprovalData;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.MultiFlatApartmentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaffApprovalAdapter extends RecyclerView.Adapter<StaffApprovalAdapter.ApprovalHolder> {
    /**
     * Held by reference; addApprovals appends to it, so it must be mutable.
     */
    private List<StaffApprovalData> approvals;
    private Context context;
    private ItemActionCallback<Object> clickListener;
    private String phone;

    public StaffApprovalAdapter(Context context, List<StaffApprovalData> approvals) {
        this.context = context;
        this.approvals = approvals;
    }

    @Override
    public int getItemCount() {
        return approvals.size();
    }

    /**
     * Appends without notifying; the caller must tell the RecyclerView about the inserted rows.
     */
    public void addApprovals(List approvals) {
        this.approvals.addAll(approvals);
    }

    /**
     * Uses the phone field, which holds the number of the row whose call button the user tapped
     * last.
     */
    public void callPhone() {
        AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) context, phone);
    }

    @Override
    public void onBindViewHolder(ApprovalHolder holder, int position) {
        // Any failure here, such as a null DailyHelpUI or Person, is logged and the row is
        // hidden, so a recycled holder does not show or act on data from its previous row.
        try {
            // Reset first because the catch below hides a failed row, and holders are reused for
            // other rows.
            holder.itemView.setVisibility(View.VISIBLE);
            final StaffApprovalData staffApproval = approvals.get(position);
            holder.nameText.setText(staffApproval.getDailyHelpUI().getPerson().getName());
            // The type label shows only when it has text; its background must be a
            // GradientDrawable, and it is tinted with the role colour from the raw type, not the
            // display label.
            if (staffApproval.getDailyHelpUI().getTypeUI() != null && !TextUtils.isEmpty(staffApproval.getDailyHelpUI().getTypeUI())) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(staffApproval.getDailyHelpUI().getTypeUI());
                GradientDrawable drawable = (GradientDrawable) holder.typeText.getBackground();
                drawable.setColor(AppUtils.getRoleColor(staffApproval.getDailyHelpUI().getType(), context));
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // The whole gender group, label and value, is hidden when there is no gender text.
            if (staffApproval.getDailyHelpUI().getGenderUI() != null && !TextUtils.isEmpty(staffApproval.getDailyHelpUI().getGenderUI())) {
                holder.genderGroup.setVisibility(View.VISIBLE);
                holder.genderText.setText(staffApproval.getDailyHelpUI().getGenderUI());
            } else {
                holder.genderGroup.setVisibility(View.GONE);
            }
            holder.phoneText.setText(AppUtils.getInstance().formatPhoneNumber(staffApproval.getDailyHelpUI().getPerson().getPhone()));
            holder.dateText.setText(AppUtils.getInstance().formatDate("dd MMM, yyyy", staffApproval.getApprovalRequestCreatedOn()));
            // With a photo, the avatar loads it circle-cropped with a loading placeholder, and the
            // click action is bound with the photo URL; without one, the placeholder loads and the
            // action is bound with null and false.
            if (!TextUtils.isEmpty(staffApproval.getDailyHelpUI().getPerson().getPhoto())) {
                Glide.with(context)
                    .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif)
                        .error(R.drawable.ic_services_profile_placeholder))
                    .load(staffApproval.getDailyHelpUI().getPerson().getPhoto())
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.ic_services_profile_placeholder))
                    .into(holder.avatar);
                AppUtils.getInstance().bindDefaultClickAction(staffApproval.getDailyHelpUI().getPerson().getPhoto(), (ScreenshotFeedbackActivity) context, holder.avatar, true);
            } else {
                Glide.with(context).load(R.drawable.ic_services_profile_placeholder).into(holder.avatar);
                AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) context, holder.avatar, false);
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // holder.getAdapterPosition is read at tap time, so the position stays
                        // current after rows above this one are inserted or removed.
                        clickListener.onItemAction(staffApproval, v, holder.getAdapterPosition());
                    }
                }
            });
            // Apartment names are collected in list order; an empty or null list hides the view
            // instead of showing it blank.
            if (staffApproval.getDailyHelpUI().getWorkingApartments() != null && staffApproval.getDailyHelpUI().getWorkingApartments().size() > 0) {
                ArrayList<String> apartmentNames = new ArrayList<>();
                for (ApartmentResidentApproval obj : staffApproval.getDailyHelpUI().getWorkingApartments()) {
                    apartmentNames.add(obj.getName());
                }
                holder.apartmentsView.setVisibility(View.VISIBLE);
                holder.apartmentsView.setApartments(apartmentNames);

            } else {
                holder.apartmentsView.setVisibility(View.GONE);
            }
            // The phone field is set when this call button is tapped, so callPhone uses the row
            // the user chose.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaffApprovalAdapter.this.phone = staffApproval.getDailyHelpUI().getPerson().getPhone();
                    AppUtils.getInstance().logAnalyticsEvent("AdminApp", "CallServiceApproval", new HashMap<>());
                    // The number is passed to the call directly here; the stored copy is used only
                    // by callPhone.
                    AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) context, staffApproval.getDailyHelpUI().getPerson().getPhone());
                }
            });
            // Example: three verification details show "3 Document Attached", while zero or null
            // shows the no-document string.
            if (staffApproval.getDailyHelpUI().getPerson().getVerificationDetails() != null && staffApproval.getDailyHelpUI().getPerson().getVerificationDetails().size() != 0) {
                holder.attachText.setText(staffApproval.getDailyHelpUI().getPerson().getVerificationDetails().size() + " Document Attached");
            } else {
                holder.attachText.setText(context.getString(R.string.no_document_attached));
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemAction(staffApproval, v, holder.getAdapterPosition());
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
            // INVISIBLE keeps the row's space in the list while hiding its stale content.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public ApprovalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, so the row takes that
        // context's theme.
        View itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_service_approval, parent, false);
        return new ApprovalHolder(itemView);
    }

    public void setClickListener(ItemActionCallback<Object> clickListener) {
        this.clickListener = clickListener;
    }

    public class ApprovalHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView typeText;
        private TextView phoneText;
        private TextView dateText;
        private ImageView avatar;
        private View textView;
        private TextView attachText;
        private View callView;
        private MultiFlatApartmentView apartmentsView;
        private ConstraintLayout mainLayout;
        private boolean apartmentsExpanded;
        private TextView genderText;
        private Group genderGroup;

        public ApprovalHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            nameText = itemView.findViewById(R.id.textName);
            typeText = itemView.findViewById(R.id.textType);
            phoneText = itemView.findViewById(R.id.textPhoneNumber);
            dateText = itemView.findViewById(R.id.textRequestDate);
            attachText = itemView.findViewById(R.id.textAttacheFile);
            avatar = itemView.findViewById(R.id.imageUserIcon);
            apartmentsView = itemView.findViewById(R.id.mfv_apartments);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            callView = itemView.findViewById(R.id.viewCall);
            genderText = itemView.findViewById(R.id.textGender);
            genderGroup = itemView.findViewById(R.id.view_gender);

            // After each tap on the apartments view, the runnable copies its expanded state into
            // apartmentsExpanded; the flag belongs to the holder, so it follows the holder when it
            // is recycled.
            apartmentsView.setOnClickRunnable(new Runnable() {
                @Override
                public void run() {
                    apartmentsExpanded = apartmentsView.isExpanded();
                }
            });
        }
    }

    /**
     * Replaces the list reference without notifying; later addApprovals calls append to this new
     * list.
     */
    public void setApprovals(List data) {
        this.approvals = data;
    }
}
