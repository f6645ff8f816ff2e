/*
 * Shows staff directory entries. ResidentModel items in a raw list become rows with a type badge,
 * name, formatted phone with a call action, and a circular photo or placeholder; items of any
 * other class are skipped during binding. Call taps go to the activity's callPhone and log an
 * analytics event, and photo taps are bound through AppUtils. Exceptions during binding, such as a
 * null person, are logged through Logger.
 */
package com.app.nobrokerhood.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.models.ResidentModel;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class StaffDirectoryAdapter extends RecyclerView.Adapter<StaffDirectoryAdapter.StaffViewHolder> {

    /**
     * The constructor replaces this initial empty list with its argument. addItems appends into
     * whatever list is held.
     */
    private List items = new ArrayList();
    public StaffDirectoryActivity activity;

    public StaffDirectoryAdapter(List items, StaffDirectoryActivity staffDirectoryActivity) {
        this.items = items;
        this.activity = staffDirectoryActivity;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void addItems(List items) {
        this.items.addAll(items);
    }

    public void onBindViewHolder(StaffViewHolder staffViewHolder, int position) {
        try {
            if (this.items.get(position) instanceof ResidentModel) {
                final ResidentModel residentModel = (ResidentModel) this.items.get(position);
                // A non-null type is upper-cased, so "abc" becomes "ABC", and then mapped through
                // resolveDisplayName. A null type shows "NA".
                if (residentModel.getType() != null) {
                    staffViewHolder.typeText.setText(AppUtils.getInstance().resolveDisplayName((residentModel == null || residentModel.getType() == null) ? "" : residentModel.getType().toUpperCase()));
                } else {
                    staffViewHolder.typeText.setText("NA");
                }
                ((GradientDrawable) staffViewHolder.typeText.getBackground()).setColor(AppUtils.getRoleColor(residentModel.getType(), this.activity));
                // The badge colour above takes the raw type, null included. getPerson() is not
                // null-checked, so a null person throws here and the exception is logged.
                if (residentModel.getPerson().getName() != null) {
                    staffViewHolder.nameText.setText(residentModel.getPerson().getName());
                } else {
                    staffViewHolder.nameText.setText("NA");
                }
                // A null phone shows "NA" and clears the call listener, so a recycled holder does
                // not dial another row's number.
                if (residentModel.getPerson().getPhone() != null) {
                    staffViewHolder.phoneText.setText(AppUtils.getInstance().formatPhoneForDisplay(residentModel.getPerson().getPhone()));
                    staffViewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // The phone is read from the captured model when the call area is
                            // tapped.
                            StaffDirectoryAdapter.this.activity.callPhone(residentModel.getPerson().getPhone());
                            AppUtils.getInstance().logAnalyticsEvent("SocietyDirectory", "CallStaff", new HashMap());
                        }
                    });
                } else {
                    staffViewHolder.phoneText.setText("NA");
                    staffViewHolder.callLayout.setOnClickListener(null);
                }
                if (residentModel.getPerson().getPhoto() != null) {
                    // Photo URLs are used as given for both loading and the click
                    // action.
                    Glide.with(this.activity).setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_services_profile_placeholder).error(R.drawable.ic_services_profile_placeholder)).load(residentModel.getPerson().getPhoto()).apply(RequestOptions.circleCropTransform()).into(staffViewHolder.photoView);
                    AppUtils.getInstance().bindDefaultClickAction(residentModel.getPerson().getPhoto(), this.activity, staffViewHolder.photoView, true);
                    // Returns so the placeholder steps below run only when there is no photo.
                    return;
                }
                // Sets the placeholder directly, without Glide or a circle crop, and binds the
                // photo click with null and false.
                staffViewHolder.photoView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_services_profile_placeholder));
                AppUtils.getInstance().bindDefaultClickAction(null, this.activity, staffViewHolder.photoView, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public StaffViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StaffViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.staff_item, viewGroup, false));
    }

    /**
     * Replaces the list reference without notifying the adapter.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public class StaffViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout callLayout;
        public TextView nameText;
        public TextView phoneText;
        public ImageView photoView;
        public TextView typeText;

        public StaffViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.nameTextView);
            this.typeText = (TextView) view.findViewById(R.id.titleTextView);
            this.phoneText = (TextView) view.findViewById(R.id.phoneNumberTextView);
            this.callLayout = (LinearLayout) view.findViewById(R.id.callLinearLayout);
            this.photoView = (ImageView) view.findViewById(R.id.photoImageView);
        }
    }
}
