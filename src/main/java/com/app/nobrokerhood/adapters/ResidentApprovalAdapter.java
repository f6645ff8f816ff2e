/*
 * Lists pending resident approval requests, showing each person's name, resident type, phone,
 * request date, photo, flat and how many verification documents are attached. Taps on the row body
 * or its text view go to an ItemActionCallback with the item and the current adapter position. The
 * call button dials the resident and keeps the number for callResident. The adapter works on the
 * list it is given, and appendItems and setItems change that list without notifying the
 * RecyclerView, so callers must notify it themselves.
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
import com.app.nobrokerhood.models.ResidentApprovalData;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ItemActionCallback;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.MultiFlatApartmentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResidentApprovalAdapter extends RecyclerView.Adapter<ResidentApprovalAdapter.ResidentApprovalViewHolder> {

    /**
     * Cast to ScreenshotFeedbackActivity for photo clicks and calls, so it must be such an
     * activity.
     */
    private Context context;
    private List<ResidentApprovalData> residentApprovals;
    private ItemActionCallback<Object> listener;
    /**
     * Holds the phone of the row whose call button was tapped most recently.
     */
    private String lastPhone;

    /**
     * Keeps the caller's list itself, so appendItems also changes that list.
     */
    public ResidentApprovalAdapter(Context activity, List<ResidentApprovalData> items) {
        context = activity;
        residentApprovals = items;

    }

    @Override
    public int getItemCount() {
        return residentApprovals.size();
    }

    /**
     * Adds to the shared list without notifying; the caller must notify the adapter for the new
     * rows to appear.
     */
    public void appendItems(List appendItems) {
        residentApprovals.addAll(appendItems);
    }

    /**
     * Uses lastPhone, so it acts on the row whose call button was tapped last.
     */
    public void callResident() {
        // Before any call button tap lastPhone is null, and that null is passed on. The cast here
        // is outside any try, so a context of another type throws a ClassCastException.
        AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) context, lastPhone);
    }

    @Override
    public void onBindViewHolder(ResidentApprovalViewHolder holder, int position) {
        final ResidentApprovalData residentApproval = residentApprovals.get(position);

        try {
            // A null item gets no content; only the row-body click below is bound for it.
            if (residentApproval != null) {
                // The nested getters assume the owner/tenant and person objects exist; if one is
                // missing, the exception is caught below and the rest of the row isn't filled.
                holder.nameText.setText(residentApproval.getOwnerORTenantUI().getPerson().getName());
                // The type label is shown only for a non-empty resident type; its background must
                // be a GradientDrawable, which is recoloured with the role's color.
                if (residentApproval.getOwnerORTenantUI().getResidentType() != null && !TextUtils.isEmpty(residentApproval.getOwnerORTenantUI().getResidentType())) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.typeText.setText(residentApproval.getOwnerORTenantUI().getResidentTypeUI());
                    GradientDrawable drawable = (GradientDrawable) holder.typeText.getBackground();
                    drawable.setColor(AppUtils.getRoleColor(residentApproval.getOwnerORTenantUI().getResidentType(), context));
                } else {
                    holder.typeText.setVisibility(View.GONE);
                }

                // Read for this row only; lastPhone is set when the call button is tapped.
                String phone = residentApproval.getOwnerORTenantUI().getPerson().getPhone();
                holder.phoneText.setText(AppUtils.getInstance().formatPhoneForDisplay(phone));
                // The request date is shown as the day, the short month name and the year.
                holder.dateText.setText(AppUtils.getInstance().formatDate("dd MMM, yyyy", residentApproval.getApprovalRequestCreatedOn()));
                // With a photo, Glide shows the loading image while fetching and the placeholder
                // on error, cropped to a circle; without one the placeholder is shown and the
                // click action is bound with no photo.
                if (!TextUtils.isEmpty(residentApproval.getOwnerORTenantUI().getPerson().getPhoto())) {
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.loading_gif)
                            .error(R.drawable.ic_services_profile_placeholder))
                            .load(residentApproval.getOwnerORTenantUI().getPerson().getPhoto())
                            .apply(RequestOptions.circleCropTransform()
                                    .error(R.drawable.ic_services_profile_placeholder))
                            .into(holder.profileImage);
                    AppUtils.getInstance().bindDefaultClickAction(residentApproval.getOwnerORTenantUI().getPerson().getPhoto(), (ScreenshotFeedbackActivity) context, holder.profileImage, true);
                } else {
                    Glide.with(context).load(R.drawable.ic_services_profile_placeholder).into(holder.profileImage);
                    AppUtils.getInstance().bindDefaultClickAction(null, (ScreenshotFeedbackActivity) context, holder.profileImage, false);
                }

                // The text view and the row body send the same item to the listener; the clicked
                // view v lets the callback tell them apart.
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read at click time, so it follows later moves;
                            // RecyclerView gives NO_POSITION if the row is being removed.
                            listener.onItemAction(residentApproval, v, holder.getAdapterPosition());
                        }
                    }
                });

                // Only one flat, the approval's apartment, is passed to the apartments view;
                // without an apartment the view is hidden.
                if (residentApproval.getOwnerORTenantUI().getApartment() != null) {
                    List<String> flatNames = new ArrayList<>();
                    flatNames.add(residentApproval.getOwnerORTenantUI().getApartment().getName());
                    holder.apartmentsView.setVisibility(View.VISIBLE);
                    holder.apartmentsView.setApartments(flatNames);
                } else {
                    holder.apartmentsView.setVisibility(View.GONE);
                }

                // Reads the phone from this row's data and keeps it for callResident, so both
                // call the resident shown.
                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.getInstance().logAnalyticsEvent("AdminApp", "CallResidentApproval", new HashMap<>());
                        lastPhone = residentApproval.getOwnerORTenantUI().getPerson().getPhone();
                        AppUtils.getInstance().callWithPermission((ScreenshotFeedbackActivity) context,
                                lastPhone);
                    }
                });

                // A null or empty verification list shows the no-document text; otherwise the
                // count is shown, so 2 documents give "2 Document Attached".
                if (residentApproval.getOwnerORTenantUI().getPerson().getVerificationDetails() == null || residentApproval.getOwnerORTenantUI().getPerson().getVerificationDetails().size() == 0) {
                    holder.attachedFileText.setText(context.getString(R.string.no_document_attached));
                } else {
                    holder.attachedFileText.setText(residentApproval.getOwnerORTenantUI().getPerson().getVerificationDetails().size() + " Document Attached");
                }

            }

        } catch (Exception e) {
            // Exceptions during binding are logged, not rethrown.
            Logger.logException(e);
        }

        // Bound outside the try, so the row body stays clickable even when binding failed part
        // way.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(residentApproval, v, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public ResidentApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_resident_approval, parent, false);
        ResidentApprovalViewHolder residentApprovalViewHolder = new ResidentApprovalViewHolder(v);

        return residentApprovalViewHolder;
    }

    /**
     * Until a listener is set, taps on the row body and text view do nothing.
     */
    public void setOnItemClickListener(ItemActionCallback<Object> listener) {
        this.listener = listener;
    }

    public class ResidentApprovalViewHolder extends RecyclerView.ViewHolder {

        private View textView;
        private TextView nameText,typeText;
        private TextView phoneText;
        private TextView dateText;
        private TextView attachedFileText;
        private ImageView profileImage;
        private MultiFlatApartmentView apartmentsView;
        private View callButton;
        private ConstraintLayout contentLayout;
        /**
         * Copied from the apartments view after each of its clicks; it belongs to the holder, not
         * to the data item it shows.
         */
        private boolean expanded;

        public ResidentApprovalViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            nameText = view.findViewById(R.id.textName);
            typeText = view.findViewById(R.id.textType);
            phoneText = view.findViewById(R.id.textPhoneNumber);
            dateText = view.findViewById(R.id.textRequestDate);
            attachedFileText = view.findViewById(R.id.textAttacheFile);
            profileImage = view.findViewById(R.id.imageUserIcon);
            apartmentsView = view.findViewById(R.id.mfv_apartments);
            callButton = view.findViewById(R.id.viewCall);
            contentLayout = view.findViewById(R.id.mainLayout);
            apartmentsView.setOnClickRunnable(new Runnable() {
                @Override
                public void run() {
                    expanded = apartmentsView.isExpanded();
                }
            });
        }
    }

    /**
     * Replaces the list without notifying the RecyclerView; the caller must notify the adapter.
     */
    public void setItems(List items) {
        residentApprovals = items;
    }
}
